/*
 * Sends analysis requests to the data server for one domain and converts the replies for the view.
 * Each public method builds its arguments, wraps them in a CommandRequest with a command code and
 * sub-code, passes it to DataServerCommandCaller.call together with the value 30000, and reads the
 * CommandResponse. Agent commands under codes 170 and 130 nest their arguments under paramToAgent
 * next to oid, and every stack command under 130 reads back a simpleAgentCallResultCode. Code 511
 * sends a flat map, and code 731 marshals view-data objects with ViewDataSerializer. The service
 * holds no fields, so calls share no state.
 */
package com.aries.view.service;

import aries.lang.BOOL;
import aries.lang.BYTE;
import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.LONGS;
import aries.lang.TABLE;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.TableHelper;
import aries.lang.util.TypeConverter;
import aries.net.CommandRequest;
import aries.net.CommandResponse;

import com.aries.data.viewdata.PartialResponseBySession;
import com.aries.data.viewdata.TimeRangeViewData;
import com.aries.data.viewdata.UserAgentSummarySearchCondition;
import com.aries.data.viewdata.UserAgentSummaryViewData;
import com.aries.data.viewdata.ViewDataSerializer;
import com.aries.view.core.nio.CommandResponseUtil;
import com.aries.view.core.nio.DataServerCommandCaller;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.util.ColoringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class AnalysisServiceImpl implements AnalysisService {
	
	@Override
	public TLIST getChildLoadedClassTreeNodes(short domainId, int oid, String[] treePath, boolean onlyProfilable) throws DataServerException {
		// The filter flag, the oid and the whole tree path go into one flat map, with the path
		// converted to the library's string-array type; the reply is returned as a TLIST without
		// further mapping.
		final TMAP param = new TMAP();
		param.put("oid", new INT(oid));
		param.put("onlyProfilable", new BOOL(onlyProfilable));
		param.put("treePath", TypeConverter.toSTRINGS(treePath));
		CommandRequest req = new CommandRequest((short) 511, (byte) 1, param.toBytes());
		return CommandResponseUtil.getDataAsTLIST(DataServerCommandCaller.call(domainId, req, 30000));
	}
	
	@Override
	public TMAP getLoadedClassList(short domainId, int oid, String keyword, byte searchType, int countLimit, boolean onlyProfilable) throws DataServerException {
		final TMAP param = new TMAP();
		param.put("oid", new INT(oid));
		param.put("keyword", TypeConverter.toSTRING(keyword));
		param.put("countLimit", new INT(countLimit));
		param.put("searchType", new BYTE(searchType));
		param.put("onlyProfilable", new BOOL(onlyProfilable));
		// Uses the same command code 511 as the tree request but sub-code 3, and the result TMAP
		// is passed back unconverted.
		CommandRequest req = new CommandRequest((short) 511, (byte) 3, param.toBytes());
		return CommandResponseUtil.getDataAsTMAP(DataServerCommandCaller.call(domainId, req, 30000));
	}
	
	/* 파일 객체를 찾는 Agent Command 이다 */
	@Override
	public Map<String, Object> getSearchClassList(short domainId, int oid, byte searchType, String keyword, int countLimit) throws DataServerException {
		final Map<String, Object> result = new HashMap<>();
		int count = 0;
		final List<Map<String, Object>> list = new ArrayList<>();

		// The search arguments go in an inner map that is nested under paramToAgent beside oid,
		// and the keyword is sent under the key directoryOrFileName.
		TMAP params = new TMAP();
		params.put("searchType", new BYTE(searchType));
		params.put("directoryOrFileName", TypeConverter.toSTRING(keyword));
		params.put("countLimit", new INT(countLimit));

		TMAP innerParams = new TMAP();
		innerParams.put("paramToAgent", params);
		innerParams.put("oid", new INT(oid));

		CommandRequest commandRequest = new CommandRequest((short) 170, (byte) 27, innerParams.toBytes());
		final CommandResponse res = DataServerCommandCaller.call(domainId, commandRequest, 30000);

		// When no response or no result map arrives, the method still returns count 0 and an empty
		// list, so callers always get both keys.
		if(res != null) {
			final TMAP tmpData = CommandResponseUtil.getDataAsTMAP(res);
			final TMAP tmpResult = (TMAP) tmpData.get("result");
			if(tmpResult != null) {
				final INT tmpCount = (INT) tmpResult.get("count");
				final TLIST tmpList = (TLIST) tmpResult.get("limitedList");

				for(int i = 0; i < tmpList.size(); i++) {
					final Map<String, Object> row = new HashMap<>();

					final TMAP tmpRow = (TMAP) tmpList.get(i);
					row.put("className", TypeConverter.getString(tmpRow, "className"));
					row.put("jarFileName", TypeConverter.getString(tmpRow, "jarFileName"));

					row.put("directory", TypeConverter.getString(tmpRow, "directory"));
					// lastModified is unboxed to a long, and used becomes a boolean where any
					// non-zero byte means true.
					row.put("lastModified", ((LONG) tmpRow.get("lastModified")).value);
					row.put("used", ((BYTE) tmpRow.get("used")).value != 0);
					list.add(row);
				}

				// count comes from the reply's own count field, not from the number of rows
				// copied, so it need not match the list length.
				count = tmpCount.value;

			}
		}

		result.put("count", count);
		result.put("list", list);

		return result;
	}
	
	/** 수정된 파일 Search **/
	@Override
	public Map<String, Object> getModifiedFileList(short domainId, int oid, String dir, int countLimit, long stime, long etime) throws DataServerException {
		final Map<String, Object> result = new HashMap<>();
		int count = 0;
		// Both status codes default to 1 and are returned even when nothing arrives. agentStatus
		// is read whenever a response exists, but searchStatus only when a result map is present.
		byte agentStatus = 1;
		byte searchStatus = 1;
		final List<Map<String, Object>> list = new ArrayList<>();

		TMAP params = new TMAP();
		params.put("directoryName", TypeConverter.toSTRING(dir));
		params.put("countLimit", new INT(countLimit));
		params.put("stime", new LONG(stime));
		params.put("etime", new LONG(etime));

		TMAP innerParams = new TMAP();
		innerParams.put("paramToAgent", params);
		innerParams.put("oid", new INT(oid));

		CommandRequest commandRequest = new CommandRequest((short) 170, (byte) 28, innerParams.toBytes());
		final CommandResponse res = DataServerCommandCaller.call(domainId, commandRequest, 30000);

		// For example, a reply with a call code but no result map yields count 0, an empty list,
		// the reply's agentStatus and searchStatus 1.
		if(res != null) {
			final TMAP tmpData = CommandResponseUtil.getDataAsTMAP(res);
			final TMAP tmpResult = (TMAP) tmpData.get("result");
			agentStatus = ((BYTE) tmpData.get("simpleAgentCallResultCode")).value;
			if(tmpResult != null) {
				final INT tmpCount = (INT) tmpResult.get("count");
				final TLIST tmpList = (TLIST) tmpResult.get("limitedList");

				for(int i = 0; i < tmpList.size(); i++) {
					final Map<String, Object> row = new HashMap<>();
					final TMAP tmpRow = (TMAP) tmpList.get(i);
					row.put("fileName", TypeConverter.getString(tmpRow, "fileName"));
					row.put("directory", TypeConverter.getString(tmpRow, "directory"));
					row.put("lastModified", ((LONG) tmpRow.get("lastModified")).value);
					// Unlike the class search, each row carries fileName and a long size instead
					// of class and jar names.
					row.put("size", ((LONG) tmpRow.get("size")).value);
					list.add(row);
				}

				count = tmpCount.value;
				searchStatus = ((BYTE) tmpResult.get("searchModifiedFileResultCode")).value;

			}
		}

		result.put("count", count);
		result.put("list", list);
		result.put("agentStatus", agentStatus);
		result.put("searchStatus", searchStatus);

		return result;
	}
	
	/* Received Stack 객체를 추가하기 위한 Agent Command 이다 */
	@Override
	public byte addReceivedStackClass(short domainId, int oid, String key) throws DataServerException {
		final TMAP params = new TMAP();
		// The single key is wrapped in a one-element string array under
		// profile_method_stack_class.
		params.put("profile_method_stack_class", TypeConverter.toSTRINGS(new String[] { key }));

		final TMAP innerParams = new TMAP();
		innerParams.put("paramToAgent", params);
		innerParams.put("oid", new INT(oid));
		
		final CommandRequest commandRequest = new CommandRequest((short) 130, (byte) 10, innerParams.toBytes());
		final CommandResponse res = DataServerCommandCaller.call(domainId, commandRequest, 30000);

		// -1 marks that no response came back; otherwise the agent's simpleAgentCallResultCode is
		// returned unchanged.
		byte result = -1;
		
		if(res != null) {
			final TMAP tmpData = CommandResponseUtil.getDataAsTMAP(res);
			result = ((BYTE)tmpData.get("simpleAgentCallResultCode")).byteValue();
		}

		return result;
	}

	/* New Stack Class의 정보를 가져오기 위한 Agent Command 이다 */
	@Override
	public Map<String, Object> getReceivedStackClasses(final short domainId, final int oid) throws DataServerException{
		final Map<String, Object> result = new HashMap<>();
		final List<Map<String, Object>> list = new ArrayList<>();

		// An empty inner map is still sent, so the request keeps the same paramToAgent and oid
		// layout as the other agent commands.
		final TMAP params = new TMAP();

		final TMAP innerParams = new TMAP();
		innerParams.put("paramToAgent", params);
		innerParams.put("oid", new INT(oid));

		final CommandRequest commandRequest = new CommandRequest((short) 130, (byte) 11, innerParams.toBytes());
		final CommandResponse res = DataServerCommandCaller.call(domainId, commandRequest, 30000);

		if(res != null) {
			final TMAP tmpData = CommandResponseUtil.getDataAsTMAP(res);
			final BYTE resultCode = (BYTE)tmpData.get("simpleAgentCallResultCode");

			// Rows are read only when the result code is 1; any other code, or a missing table,
			// leaves the list empty.
			if(resultCode.value == 1) {
				final TABLE table = (TABLE)tmpData.get("result");

				if(table != null) {
					final TableHelper helper = new TableHelper(table);
					final int max = helper.size();

					for(int i = 0; i < max; i++) {
						final Map<String, Object> row = new HashMap<>();
						row.put("key", helper.longValue(i, "key"));
						row.put("time", helper.longValue(i, "time"));
						row.put("name", helper.stringValue(i, "name"));
						// Only the stack text passes through ColoringUtil.stackColoring. The other
						// columns are copied as read, with key and time as longs.
						row.put("stack", ColoringUtil.stackColoring(helper.stringValue(i, "stack")));
						row.put("newStack", helper.stringValue(i, "newStack"));
						row.put("classLoader", helper.stringValue(i, "classLoader"));
						list.add(row);
					}
				}
			}
		}

		// Here count is the number of rows actually built, so it is 0 whenever the call returns no
		// usable table.
		result.put("count", list.size());
		result.put("list", list);
		return result;
	}

	/* New Stack Class의 정보를 Reset 하기 위한 Agent Command 이다 */
	@Override
	public byte receiveNewStack(short domainId, int oid, long key) throws DataServerException {
		final TMAP params = new TMAP();
		// A single key is sent as one LONG under keys, whereas removeStackClasses sends a LONGS
		// array under the same name.
		params.put("keys", new LONG(key));

		final TMAP innerParams = new TMAP();
		innerParams.put("paramToAgent", params);
		innerParams.put("oid", new INT(oid));

		final CommandRequest commandRequest = new CommandRequest((short) 130, (byte) 12, innerParams.toBytes());
		final CommandResponse res = DataServerCommandCaller.call(domainId, commandRequest, 30000);

		if(res != null) {
			final TMAP tmpData = CommandResponseUtil.getDataAsTMAP(res);
			return ((BYTE)tmpData.get("simpleAgentCallResultCode")).byteValue();
		}

		// -1 is returned when no response arrives, the same convention the other stack commands
		// use.
		return -1;
	}

	@Override
	public byte clearAllNewStack(short domainId, int oid) throws DataServerException {
		// The request carries no arguments besides oid.
		final TMAP params = new TMAP();

		final TMAP innerParams = new TMAP();
		innerParams.put("paramToAgent", params);
		innerParams.put("oid", new INT(oid));

		final CommandRequest commandRequest = new CommandRequest((short) 130, (byte) 15, innerParams.toBytes());
		final CommandResponse res = DataServerCommandCaller.call(domainId, commandRequest, 30000);

		if(res != null) {
			final TMAP tmpData = CommandResponseUtil.getDataAsTMAP(res);
			return ((BYTE)tmpData.get("simpleAgentCallResultCode")).byteValue();
		}

		return -1;
	}

	@Override
	public byte removeStackClasses(short domainId, int oid, long[] keys) throws DataServerException {
		final TMAP params = new TMAP();
		// All keys are sent together in one LONGS value, so one result code covers the whole
		// batch.
		params.put("keys", new LONGS(keys));

		final TMAP innerParams = new TMAP();
		innerParams.put("paramToAgent", params);
		innerParams.put("oid", new INT(oid));

		final CommandRequest commandRequest = new CommandRequest((short) 130, (byte) 13, innerParams.toBytes());
		final CommandResponse res = DataServerCommandCaller.call(domainId, commandRequest, 30000);

		if(res != null) {
			final TMAP tmpData = CommandResponseUtil.getDataAsTMAP(res);
			return ((BYTE)tmpData.get("simpleAgentCallResultCode")).byteValue();
		}

		return -1;
	}

	@Override
	public String createUserAgentSummarySession(short domainId, long stime, long etime, byte otype, int[] oids) throws DataServerException {
		// The time range, object type and oids are packed into a search condition and marshalled
		// rather than built as a TMAP. The unmarshalled reply is cast to String and returned as
		// the session value.
		final UserAgentSummarySearchCondition param = new UserAgentSummarySearchCondition(new TimeRangeViewData(stime, etime), otype, getArrayToListForOids(oids));
		final CommandRequest req = new CommandRequest((short) 731, (byte) 1, ViewDataSerializer.marshall(param));
		final CommandResponse res = DataServerCommandCaller.call(domainId, req, 30000);
		return (String) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));


	}

	@Override
	public Map<String, Object> getUserAgentSummaryBySession(short domainId, String progress) throws DataServerException {
		final CommandRequest req = new CommandRequest((short) 731, (byte) 2, ViewDataSerializer.marshall(progress));
		final CommandResponse res = DataServerCommandCaller.call(domainId, req, 30000);
		// The progress string is marshalled as the whole request body. The reply unmarshals to a
		// partial response holding a list of summaries, and its hasNext and progress values are
		// passed through unchanged next to the converted rows.
		final PartialResponseBySession<List<UserAgentSummaryViewData>> data = (PartialResponseBySession<List<UserAgentSummaryViewData>>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));

		final Map<String, Object> result = new HashMap<>();
		result.put("hasNext", data.hasNext);
		result.put("progress", data.progress);
		result.put("list", convertToMapForUserAgentData(domainId, data.partialData));
		return result;
	}

	/**
	 * Boxes each oid in array order, so {3, 7} becomes [3, 7]; an empty array gives an empty list.
	 */
	private List<Integer> getArrayToListForOids(int[] oids) {
		List<Integer> oidList = new ArrayList<>();
		for(int oid : oids) {
			oidList.add(oid);
		}
		return oidList;
	}

	/**
	 * Flattens each summary into a map. deviceVersion is always the empty string, and hit and
	 * responseTime take the hitSum and responseTimeSum totals from the summary's statistics.
	 */
	private List<Map<String, Object>> convertToMapForUserAgentData(short domainId, List<UserAgentSummaryViewData> list) {
		List<Map<String, Object>> temp = new ArrayList<>();
		for(UserAgentSummaryViewData data : list) {
			Map<String, Object> map = new HashMap<>();
			map.put("hash", data.userAgentHash);
			map.put("device", data.device);
			map.put("deviceVersion", "");
			map.put("os", data.os);
			map.put("osVersion", data.osVersion);
			map.put("browser", data.browser);
			map.put("browserVersion", data.browserVersion);
			map.put("hit", data.statistics.hitSum);
			map.put("responseTime", data.statistics.responseTimeSum);
			temp.add(map);
		}
		return temp;
	}

}
