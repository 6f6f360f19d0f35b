/*
 * Sends performance and error statistic queries from the view layer to data servers and turns the
 * replies into maps, tables and lists for display. Single-domain lookups build a request body,
 * send one CommandRequest through DataServerCommandCaller to the domain named by sid, and decode
 * the reply. A body is either a TMAP serialized with toBytes or a view-data object serialized with
 * ViewDataSerializer, and the reply is decoded in the matching way. Longer searches take two
 * steps: a create method returns a session key, and the matching get method returns one batch per
 * call with hasNext and progress, so callers repeat the get until hasNext is false. Multi-domain
 * searches go through MultiDomainSearch constants rather than a single sid, and private converters
 * at the end turn statistic rows into string-keyed maps.
 */
package com.aries.view.service.perf;

import aries.def.ErrorTypeDef;
import aries.lang.BYTE;
import aries.lang.INT;
import aries.lang.INTS;
import aries.lang.LONG;
import aries.lang.SHORT;
import aries.lang.TABLE;
import aries.lang.TMAP;
import aries.lang.util.TypeConverter;
import aries.net.CommandRequest;
import aries.net.CommandResponse;

import com.aries.data.command.ApplicationErrorCombinationStatistic;
import com.aries.data.command.CountForOneApplication;
import com.aries.data.command.CountForOneErrorType;
import com.aries.data.command.GetErrorCountForOneApplicationRequest;
import com.aries.data.command.GetErrorCountForOneErrorTypeRequest;
import com.aries.data.command.GetErrorCountGroupByDateAndErrorTypeAndApplicationOrderByCountRequest;
import com.aries.data.command.OidFilter;
import com.aries.data.command.service.GroupingServiceStatisticFilter;
import com.aries.data.def.StatisticGroupingTypeDef;
import com.aries.data.record.ExtendedCICSMetricsStatistic;
import com.aries.data.util.ConvertedList;
import com.aries.data.viewdata.ApplicationErrorCombinationStatisticFilter;
import com.aries.data.viewdata.ApplicationStatisticFilter;
import com.aries.data.viewdata.ApplicationToRemoteCallStatisticFilter;
import com.aries.data.viewdata.DailyObjectStatisticKey;
import com.aries.data.viewdata.MetricValuesForPerformanceBrowserRequest;
import com.aries.data.viewdata.MetricValuesForPerformanceBrowserResponse;
import com.aries.data.viewdata.OTypeOidPairViewData;
import com.aries.data.viewdata.PartialResponseBySession;
import com.aries.data.viewdata.RemoteCallStatisticFilter;
import com.aries.data.viewdata.TimeRangeAndOidFilter;
import com.aries.data.viewdata.TimeRangeAndOidSupportingSearchRequest;
import com.aries.data.viewdata.TimeRangeViewData;
import com.aries.data.viewdata.ViewDataSerializer;
import com.aries.handler.perf.ExtendedApplicationStatistic;
import com.aries.handler.perf.ExtendedRemoteCallStatistic;
import com.aries.view.core.nio.CommandResponseUtil;
import com.aries.view.core.nio.DataServerCommandCaller;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.ql.MetricsCollection;
import com.aries.view.ql.MetricsData;
import com.aries.view.service.GroupedStatistic;
import com.aries.view.service.LimitedList;
import com.aries.view.service.MultiDomainSearch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.stereotype.Service;

/**
 * Spring registers this as a service bean. The class has no fields, so each call stands alone, and
 * the state of a paged search lives behind the session key returned to the caller.
 */
@Service
public class StatisticsAnalysisServiceImpl implements StatisticsAnalysisService {
	/**
	 * Returns one object's statistic values for one day. The reply bytes are unmarshalled and then
	 * cast to double[], so a reply of any other type throws ClassCastException at the return.
	 */
	@Override
	public double[] oneDayStatistic(short sid, int oid, byte otype, String dateString, short mxid) throws DataServerException {
		// The object type and oid are paired into one OTypeOidPairViewData. The date string and
		// mxid are passed on as given, and the date is not parsed here.
		DailyObjectStatisticKey param = new DailyObjectStatisticKey(new OTypeOidPairViewData(otype, oid), dateString, mxid);
		
		// The body is ViewDataSerializer output, not a TMAP, so the reply is also read as bytes
		// and unmarshalled rather than read with getDataAsTMAP.
		CommandRequest commandRequest = new CommandRequest((short) 550, (byte) 65, ViewDataSerializer.marshall(param));
		
		// The third argument to call is 5000 here, while the other single-domain lookups in this
		// class pass 30000 or 60000.
		return (double[]) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(DataServerCommandCaller.call(sid, commandRequest, 5000)));
	}
	
	/**
	 * Object-based form of findPerformanceData. The same six filter values travel inside a
	 * MetricValuesForPerformanceBrowserRequest, and the reply is unmarshalled into a typed
	 * response instead of a TMAP.
	 */
	@Override
	public MetricValuesForPerformanceBrowserResponse findPerformanceDataV2(short sid, byte otype, short mxid, int oid, long stime, long etime, int preferDotCount) throws DataServerException {
		// The request constructor takes the values in a different order from this method's
		// parameters (stime, etime, mxid, otype, oid, preferDotCount), so keep the two aligned if
		// either signature changes.
		MetricValuesForPerformanceBrowserRequest params = new MetricValuesForPerformanceBrowserRequest(stime, etime, mxid, otype, oid, preferDotCount);
		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 62, ViewDataSerializer.marshall(params));
		// Passes 60000 to call, the same value findPerformanceData uses.
		return (MetricValuesForPerformanceBrowserResponse) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(DataServerCommandCaller.call(sid, commandRequest, 60000)));
	}
	
	/**
	 * Sends the filter as a TMAP in which each value sits under a fixed string key. The key
	 * strings become part of the serialized body, so renaming one changes what the server
	 * receives.
	 */
	@Override
	public TMAP findPerformanceData(short sid, byte otype, short mxid, int oid, long stime, long etime, int preferDotCount) throws DataServerException {
		TMAP param = new TMAP();
		// Each Java primitive is wrapped in the matching aries.lang box (LONG, SHORT, BYTE, INT)
		// before it is put into the TMAP.
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		param.put("mxid", new SHORT(mxid));
		param.put("otype", new BYTE(otype));
		param.put("oid", new INT(oid));
		param.put("preferDotCount", new INT(preferDotCount));
		// param.toBytes() serializes the whole map into the request body. The reply is decoded
		// with getDataAsTMAP.
		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 55, param.toBytes());
		return CommandResponseUtil.getDataAsTMAP(DataServerCommandCaller.call(sid, commandRequest, 60000));
	}
	
	/**
	 * Sends one time range, one object type and several oids, together with a search string.
	 */
	@Override
	public TMAP crud(short sid, long stime, long etime, byte otype, int[] oid, String searchKey) throws DataServerException {
		TMAP param = new TMAP();
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		param.put("otype", new BYTE(otype));
		// The whole oid array goes as a single INTS value under the plural key "oids".
		param.put("oids", new INTS(oid));
		// The search text is stored under "searchKeyOrEmpty" after TypeConverter.toSTRING.
		param.put("searchKeyOrEmpty", TypeConverter.toSTRING(searchKey));
		
		CommandRequest commandRequest = new CommandRequest((short) 726, (byte) 1, param.toBytes());
		
		return CommandResponseUtil.getDataAsTMAP(DataServerCommandCaller.call(sid, commandRequest, 30000));
	}
	
	/**
	 * Queries a single oid over an epoch time range and returns the reply map as decoded.
	 */
	@Override
	public TMAP browser(short sid, long stime, long etime, byte otype, int oid) throws DataServerException {
		TMAP param = new TMAP();
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		param.put("otype", new BYTE(otype));
		param.put("oid", new INT(oid));
		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 11, param.toBytes());
		
		return CommandResponseUtil.getDataAsTMAP(DataServerCommandCaller.call(sid, commandRequest, 30000));
	}
	
	@Override
	public TMAP visitDay(short sid, String sdate, String edate, byte otype, int oid) throws DataServerException {
		TMAP param = new TMAP();
		param.put("sdate", TypeConverter.toSTRING(sdate));
		param.put("edate", TypeConverter.toSTRING(edate));
		param.put("otype", new BYTE(otype));
		param.put("oid", new INT(oid));
		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 12, param.toBytes());
		
		return CommandResponseUtil.getDataAsTMAP(DataServerCommandCaller.call(sid, commandRequest, 30000));
	}
	
	@Override
	public TMAP hitDay(short sid, String sdate, String edate, byte otype, int oid) throws DataServerException {
		TMAP param = new TMAP();
		param.put("sdate", TypeConverter.toSTRING(sdate));
		param.put("edate", TypeConverter.toSTRING(edate));
		param.put("otype", new BYTE(otype));
		param.put("oid", new INT(oid));
		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 11, param.toBytes());
		
		return CommandResponseUtil.getDataAsTMAP(DataServerCommandCaller.call(sid, commandRequest, 30000));
	}
	
	/**
	 * application, sql and txcall build identical bodies and differ only in the command byte they
	 * send (21, 22 or 23). Each decodes its reply as a TABLE.
	 */
	@Override
	public TABLE application(short sid, long stime, long etime, byte otype, int[] oids) throws DataServerException {
		TMAP param = new TMAP();
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oids));
		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 21, param.toBytes());
		
		return CommandResponseUtil.getDataAsTABLE(DataServerCommandCaller.call(sid, commandRequest, 30000));
	}
	
	@Override
	public TABLE sql(short sid, long stime, long etime, byte otype, int[] oids) throws DataServerException {
		TMAP param = new TMAP();
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oids));
		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 22, param.toBytes());
		
		return CommandResponseUtil.getDataAsTABLE(DataServerCommandCaller.call(sid, commandRequest, 30000));
	}
	
	@Override
	public TABLE txcall(short sid, long stime, long etime, byte otype, int[] oids) throws DataServerException {
		TMAP param = new TMAP();
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oids));
		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 23, param.toBytes());
		
		return CommandResponseUtil.getDataAsTABLE(DataServerCommandCaller.call(sid, commandRequest, 30000));
	}
	
	/**
	 * The serviceType parameter goes under the key "serviceDBType". The key and the parameter name
	 * differ, so keep the key if the parameter is renamed.
	 */
	@Override
	public TABLE nameList(short sid, long stime, long etime, String name, byte serviceType, int hash) throws DataServerException {
		TMAP param = new TMAP();
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		param.put("name", TypeConverter.toSTRING(name));
		param.put("serviceDBType", new BYTE(serviceType));
		param.put("hash", new INT(hash));
		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 40, param.toBytes());
		
		return CommandResponseUtil.getDataAsTABLE(DataServerCommandCaller.call(sid, commandRequest, 30000));
	}
	
	/**
	 * Opens a server-side error-count session grouped by type and returns its key. The key is read
	 * back with getErrorCountGroupByTypeBySession on the same sid. The create step uses byte 3 and
	 * the fetch step uses byte 4.
	 */
	@Override
	public String createGetErrorCountGroupByTypeSession(short sid, byte otype, long stime, long etime, int[] oids) throws DataServerException {
		TimeRangeViewData timeRange = new TimeRangeViewData(stime, etime);
		// TimeRangeAndOidFilter takes a map from domain to oids, so the single domain becomes a
		// one-entry immutable map from sid to the oid set.
		Map<Short, Set<Integer>> domainOidPairs = Collections.singletonMap(sid, getOidSet(oids));
		
		TimeRangeAndOidFilter params = new TimeRangeAndOidFilter(timeRange, otype, domainOidPairs);
		
		CommandRequest req = new CommandRequest((short) 733, (byte) 3, ViewDataSerializer.marshall(params));
		
		// The unmarshalled reply is cast to String, and that string is the session key.
		return (String) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(DataServerCommandCaller.call(sid, req, 30000)));
	}
	
	/**
	 * Fetches one batch for a key from createGetErrorCountGroupByTypeSession. The result map holds
	 * hasNext, progress and a list of rows sorted by count.
	 */
	@Override
	public Map<String, Object> getErrorCountGroupByTypeBySession(short sid, String key) throws DataServerException {
		
		CommandRequest req = new CommandRequest((short) 733, (byte) 4, ViewDataSerializer.marshall(key));
		
		// The cast is unchecked because unmarshall returns Object and the generic type cannot be
		// verified at run time.
		@SuppressWarnings("unchecked")
		PartialResponseBySession<List<CountForOneErrorType>> data = (PartialResponseBySession<List<CountForOneErrorType>>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(DataServerCommandCaller.call(sid, req, 30000)));
		
		Map<String, Object> result = new HashMap<>();
		result.put("hasNext", data.hasNext);
		result.put("progress", data.progress);
		// The raw CountForOneErrorType items are replaced by maps that also carry the error type
		// name, ordered from highest count to lowest.
		result.put("list", convertToMapForErrorCount(data.partialData));
		
		return result;
	}
	
	/**
	 * Opens a session for a single error type over the given oids. The create step uses byte 5 and
	 * the fetch step (getErrorCountGroupForOneTypeBySession) uses byte 6.
	 */
	@Override
	public String createGetErrorCountForOneTypeSession(short sid, byte otype, long stime, long etime, int[] oids, short errorType) throws DataServerException {
		TimeRangeViewData timeRange = new TimeRangeViewData(stime, etime);
		// This request takes an OidFilter of type and oid set, not a domain map, because sid
		// already names the one domain.
		OidFilter oidList = new OidFilter(otype, getOidSet(oids));
		
		GetErrorCountForOneErrorTypeRequest params = new GetErrorCountForOneErrorTypeRequest(timeRange, oidList, errorType);
		
		CommandRequest req = new CommandRequest((short) 733, (byte) 5, ViewDataSerializer.marshall(params));
		
		return (String) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(DataServerCommandCaller.call(sid, req, 30000)));
	}
	
	/**
	 * Fetches one batch for a key from createGetErrorCountForOneTypeSession. Unlike the by-type
	 * fetch, the list holds the CountForOneApplication objects as they are, not converted maps.
	 */
	@Override
	public Map<String, Object> getErrorCountGroupForOneTypeBySession(short sid, String key) throws DataServerException {
		
		CommandRequest req = new CommandRequest((short) 733, (byte) 6, ViewDataSerializer.marshall(key));
		
		@SuppressWarnings("unchecked")
		PartialResponseBySession<List<CountForOneApplication>> data = (PartialResponseBySession<List<CountForOneApplication>>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(DataServerCommandCaller.call(sid, req, 30000)));
		
		Map<String, Object> result = new HashMap<>();
		result.put("hasNext", data.hasNext);
		result.put("progress", data.progress);
		// Null partial data is replaced by an empty list, so "list" in this result is never null.
		result.put("list", data.partialData != null ? data.partialData : Collections.emptyList());
		
		return result;
	}
	
	/**
	 * Opens a session for one application, identified by applHash. The create step uses byte 1 and
	 * the fetch step uses byte 2.
	 */
	@Override
	public String createGetErrorCountForOneApplicationSession(short sid, byte otype, long stime, long etime, int[] oids, int applHash) throws DataServerException {
		TimeRangeViewData timeRange = new TimeRangeViewData(stime, etime);
		OidFilter oidList = new OidFilter(otype, getOidSet(oids));
		
		GetErrorCountForOneApplicationRequest params = new GetErrorCountForOneApplicationRequest(timeRange, oidList, applHash);
		
		CommandRequest req = new CommandRequest((short) 733, (byte) 1, ViewDataSerializer.marshall(params));
		
		return (String) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(DataServerCommandCaller.call(sid, req, 30000)));
	}
	
	/**
	 * Fetches one batch for a key from createGetErrorCountForOneApplicationSession and shapes it
	 * like getErrorCountGroupByTypeBySession: hasNext, progress and the sorted error-type rows.
	 */
	@Override
	public Map<String, Object> getErrorCountForOneApplicationBySession(short sid, String key) throws DataServerException {
		CommandRequest req = new CommandRequest((short) 733, (byte) 2, ViewDataSerializer.marshall(key));
		// The response is held in a local before decoding. The result is the same as the inline
		// form used by the other fetch methods.
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);
		
		@SuppressWarnings("unchecked")
		PartialResponseBySession<List<CountForOneErrorType>> data = (PartialResponseBySession<List<CountForOneErrorType>>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
		Map<String, Object> result = new HashMap<>();
		result.put("hasNext", data.hasNext);
		result.put("progress", data.progress);
		result.put("list", convertToMapForErrorCount(data.partialData));
		
		return result;
	}
	
	/**
	 * Opens a session that counts errors by date, error type and application, limited to topN. The
	 * create step uses byte 7, and each batch is fetched with byte 8. The opStime and opEtime pair
	 * becomes a second time range passed as the running-hour range, and the filter list is passed
	 * through unchanged.
	 */
	@Override
	public String createGetErrorCountGroupByDateAndErrorTypeAndApplicationOrderByCountSession(short sid, byte otype, int[] oids, long stime, long etime, long opStime, long opEtime, int topN, List<Map<Short, Integer>> errorTypeWithApplicationNameKeyFilterOrEmptyMap) throws DataServerException {
		TimeRangeViewData timeRange = new TimeRangeViewData(stime, etime);
		OidFilter oidList = new OidFilter(otype, getOidSet(oids));
		TimeRangeViewData runningHourRange = new TimeRangeViewData(opStime, opEtime);
		
		GetErrorCountGroupByDateAndErrorTypeAndApplicationOrderByCountRequest params = new GetErrorCountGroupByDateAndErrorTypeAndApplicationOrderByCountRequest(timeRange, oidList, runningHourRange, topN, errorTypeWithApplicationNameKeyFilterOrEmptyMap);
		
		CommandRequest req = new CommandRequest((short) 733, (byte) 7, ViewDataSerializer.marshall(params));
		
		return (String) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(DataServerCommandCaller.call(sid, req, 30000)));
	}
	
	/**
	 * Drains a whole session. It fetches a batch with the key, merges that batch's metrics into
	 * one collection, and repeats while the batch reports hasNext. The do-while makes the first
	 * fetch happen even when that batch is the last. For example, batches reporting true, true,
	 * false give three fetches and three merges.
	 */
	@Override
	public MetricsCollection getErrorApplicationDatas(short sid, String sessionKey) throws DataServerException {
		MetricsCollection c = new MetricsCollection();
		boolean hasNext;
		do {
			Map<String, Object> firstResult = getErrorCountGroupByDateAndErrorTypeAndApplicationOrderByCountSession(sid, sessionKey);
			// hasNext is read from the batch just fetched, so the loop condition always reflects
			// the latest reply.
			hasNext = (boolean) firstResult.get("hasNext");
			@SuppressWarnings("unchecked")
			Map<Long, Map<Short, Map<Integer, CountForOneApplication>>> result = (Map<Long, Map<Short, Map<Integer, CountForOneApplication>>>) firstResult.get("list");
			c.merge(convertCountForOneApplicationToMetrics(sid, result));
		} while (hasNext);
		
		return c;
	}
	
	/**
	 * Flattens the nested map into one MetricsData per innermost entry. For example, one time key
	 * holding two error types with one application each yields two MetricsData.
	 */
	private static MetricsCollection convertCountForOneApplicationToMetrics(short sid, Map<Long, Map<Short, Map<Integer, CountForOneApplication>>> result) {
		MetricsCollection collection = new MetricsCollection();
		for (Long timeKey : result.keySet()) {
			Map<Short, Map<Integer, CountForOneApplication>> t = result.get(timeKey);
			for (Short errorTypeKey : t.keySet()) {
				Map<Integer, CountForOneApplication> t2 = t.get(errorTypeKey);
				for (Integer applicationNameKey : t2.keySet()) {
					CountForOneApplication app = t2.get(applicationNameKey);
					// Each metric carries sid, error type, time key, count, application name and
					// application name key, in that constructor order.
					collection.add(new MetricsData(sid, errorTypeKey, timeKey, app.count, app.applicationName, applicationNameKey));
				}
			}
		}
		
		return collection;
	}
	
	/**
	 * Fetches one batch of the date, error type and application session. The partial data is
	 * passed on without conversion so that getErrorApplicationDatas can flatten it.
	 */
	@Override
	public Map<String, Object> getErrorCountGroupByDateAndErrorTypeAndApplicationOrderByCountSession(short sid, String key) throws DataServerException {
		CommandRequest req = new CommandRequest((short) 733, (byte) 8, ViewDataSerializer.marshall(key));
		
		@SuppressWarnings("unchecked")
		PartialResponseBySession<Map<Long, Map<Short, Map<Integer, CountForOneApplication>>>> data = (PartialResponseBySession<Map<Long, Map<Short, Map<Integer, CountForOneApplication>>>>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(DataServerCommandCaller.call(sid, req, 30000)));
		
		Map<String, Object> result = new HashMap<>();
		result.put("hasNext", data.hasNext);
		result.put("progress", data.progress);
		result.put("list", data.partialData);
		
		return result;
	}
	
	/**
	 * Opens a multi-domain application statistic session. Null hashes become an empty list;
	 * otherwise ArrayUtils.toObject boxes each int and Arrays.asList wraps the result as a
	 * fixed-size list.
	 */
	@Override
	public String getSessionKeyForApplication(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype, int[] hashes, StatisticGroupingTypeDef period) {
		TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(new TimeRangeViewData(stime, etime), otype, domainToOids);
		
		ApplicationStatisticFilter filter = new ApplicationStatisticFilter(hashes == null ? Collections.emptyList() : Arrays.asList(ArrayUtils.toObject(hashes)), period);
		
		// The statistic filter is wrapped in a GroupingServiceStatisticFilter and combined with
		// the time range and domain-to-oid filter into one search request.
		return MultiDomainSearch.GET_APPLICATION_STATISTIC.createSession(new TimeRangeAndOidSupportingSearchRequest(new GroupingServiceStatisticFilter(filter), timeRangeAndOidFilter));
	}
	
	/**
	 * Reads one batch for the key, converts each grouped row with
	 * GroupedExtendedApplicationStatisticToMap, and copies hasNext and progress unchanged.
	 */
	@Override
	public PartialResponseBySession<List<Map<String, Object>>> getApplicationWithSessionKey(String sessionKey) throws DataServerException {
		PartialResponseBySession<LimitedList<GroupedStatistic<String, ExtendedApplicationStatistic>>> data = MultiDomainSearch.GET_APPLICATION_STATISTIC.get(sessionKey);
		
		List<Map<String, Object>> list = new ArrayList<>();
		for (GroupedStatistic<String, ExtendedApplicationStatistic> row : data.partialData.list) {
			list.add(GroupedExtendedApplicationStatisticToMap.convert(row));
		}
		
		return new PartialResponseBySession<>(data.hasNext, data.progress, list);
	}
	
	/**
	 * SQL counterpart of getSessionKeyForApplication, using RemoteCallStatisticFilter and
	 * GET_SQL_STATISTIC. Null hashes are handled the same way.
	 */
	@Override
	public String getSessionKeyForSQL(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype, int[] hashes, StatisticGroupingTypeDef period) {
		TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(new TimeRangeViewData(stime, etime), otype, domainToOids);
		RemoteCallStatisticFilter filter = new RemoteCallStatisticFilter(hashes == null ? Collections.emptyList() : Arrays.asList(ArrayUtils.toObject(hashes)), period);
		
		return MultiDomainSearch.GET_SQL_STATISTIC.createSession(new TimeRangeAndOidSupportingSearchRequest(new GroupingServiceStatisticFilter(filter), timeRangeAndOidFilter));
	}
	
	/**
	 * Rows are mapped with GroupedSqlStatisticToMap.INSTANCE through ConvertedList, and the paging
	 * fields are copied unchanged.
	 */
	@Override
	public PartialResponseBySession<List<Map<String, Object>>> getSQLWithSessionKey(String sessionKey) throws DataServerException {
		PartialResponseBySession<LimitedList<GroupedStatistic<String, ExtendedRemoteCallStatistic>>> data = MultiDomainSearch.GET_SQL_STATISTIC.get(sessionKey);
		
		List<Map<String, Object>> convertedList = ConvertedList.create(data.partialData.list, GroupedSqlStatisticToMap.INSTANCE);
		
		return new PartialResponseBySession<>(data.hasNext, data.progress, convertedList);
	}
	
	/**
	 * Package-private. Puts the application key in the first slot of
	 * ApplicationToRemoteCallStatisticFilter and 0 in the second, with REMOTE_CALL_NAME as the
	 * grouping type. getSessionKeyForSqlPerApplication swaps the slots and groups by
	 * APPLICATION_NAME.
	 */
	String getSessionKeyForSQLByApplication(Map<Short, Set<Integer>> domainToOids, long startTime, long endTime, byte otype, int applicationNameKey) {
		TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(new TimeRangeViewData(startTime, endTime), otype, domainToOids);
		ApplicationToRemoteCallStatisticFilter filter = new ApplicationToRemoteCallStatisticFilter(applicationNameKey, 0, StatisticGroupingTypeDef.REMOTE_CALL_NAME);
		
		return MultiDomainSearch.GET_APPLICATION_SQL_COMBINATION_STATISTIC.createSession(new TimeRangeAndOidSupportingSearchRequest(new GroupingServiceStatisticFilter(filter), timeRangeAndOidFilter));
	}
	
	/**
	 * Reads a batch from GET_APPLICATION_SQL_COMBINATION_STATISTIC and uses the same converter as
	 * getSQLWithSessionKey.
	 */
	PartialResponseBySession<List<Map<String, Object>>> getSQLByApplicationWithSessionKey(String sessionKey) throws DataServerException {
		PartialResponseBySession<LimitedList<GroupedStatistic<String, ExtendedRemoteCallStatistic>>> data = MultiDomainSearch.GET_APPLICATION_SQL_COMBINATION_STATISTIC.get(sessionKey);
		
		List<Map<String, Object>> convertedList = ConvertedList.create(data.partialData.list, GroupedSqlStatisticToMap.INSTANCE);
		
		return new PartialResponseBySession<>(data.hasNext, data.progress, convertedList);
	}
	
	/**
	 * Mirror of getSessionKeyForSQLByApplication. It puts 0 first and the SQL name key second, and
	 * groups by APPLICATION_NAME.
	 */
	String getSessionKeyForSqlPerApplication(Map<Short, Set<Integer>> domainToOids, long startTime, long endTime, byte otype, int sqlNameKey) {
		TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(new TimeRangeViewData(startTime, endTime), otype, domainToOids);
		ApplicationToRemoteCallStatisticFilter filter = new ApplicationToRemoteCallStatisticFilter(0, sqlNameKey, StatisticGroupingTypeDef.APPLICATION_NAME);
		
		return MultiDomainSearch.GET_APPLICATION_SQL_COMBINATION_STATISTIC.createSession(new TimeRangeAndOidSupportingSearchRequest(new GroupingServiceStatisticFilter(filter), timeRangeAndOidFilter));
	}
	
	/**
	 * Same body as getSQLByApplicationWithSessionKey. Both kinds of session sit on the same
	 * MultiDomainSearch constant, and the key alone selects which filter's results come back.
	 */
	PartialResponseBySession<List<Map<String, Object>>> getSqlPerApplicationWithSessionKey(String sessionKey) throws DataServerException {
		PartialResponseBySession<LimitedList<GroupedStatistic<String, ExtendedRemoteCallStatistic>>> data = MultiDomainSearch.GET_APPLICATION_SQL_COMBINATION_STATISTIC.get(sessionKey);
		
		List<Map<String, Object>> convertedList = ConvertedList.create(data.partialData.list, GroupedSqlStatisticToMap.INSTANCE);
		
		return new PartialResponseBySession<>(data.hasNext, data.progress, convertedList);
	}
	
	/**
	 * External-call counterpart of getSessionKeyForSQL, built on GET_EXTERNAL_CALL_STATISTIC.
	 */
	@Override
	public String getSessionKeyForExternalCall(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype, int[] hashes, StatisticGroupingTypeDef period) {
		TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(new TimeRangeViewData(stime, etime), otype, domainToOids);
		RemoteCallStatisticFilter filter = new RemoteCallStatisticFilter(hashes == null ? Collections.emptyList() : Arrays.asList(ArrayUtils.toObject(hashes)), period);
		
		return MultiDomainSearch.GET_EXTERNAL_CALL_STATISTIC.createSession(new TimeRangeAndOidSupportingSearchRequest(new GroupingServiceStatisticFilter(filter), timeRangeAndOidFilter));
	}
	
	/**
	 * Rows are mapped with GroupedExternalCallStatisticToMap.INSTANCE instead of the SQL
	 * converter.
	 */
	@Override
	public PartialResponseBySession<List<Map<String, Object>>> getExternalCallWithSessionKey(String sessionKey) throws DataServerException {
		PartialResponseBySession<LimitedList<GroupedStatistic<String, ExtendedRemoteCallStatistic>>> data = MultiDomainSearch.GET_EXTERNAL_CALL_STATISTIC.get(sessionKey);
		
		List<Map<String, Object>> convertedList = ConvertedList.create(data.partialData.list, GroupedExternalCallStatisticToMap.INSTANCE);
		
		return new PartialResponseBySession<>(data.hasNext, data.progress, convertedList);
	}
	
	/**
	 * External-call form of getSessionKeyForSQLByApplication, with the same slot layout and
	 * REMOTE_CALL_NAME grouping, on the external-call combination constant.
	 */
	String getSessionKeyForExternalCallByApplication(Map<Short, Set<Integer>> domainToOids, long startTime, long endTime, byte otype, int applicationNameKey) {
		TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(new TimeRangeViewData(startTime, endTime), otype, domainToOids);
		ApplicationToRemoteCallStatisticFilter filter = new ApplicationToRemoteCallStatisticFilter(applicationNameKey, 0, StatisticGroupingTypeDef.REMOTE_CALL_NAME);
		
		return MultiDomainSearch.GET_APPLICATION_EXTERNALCALL_COMBINATION_STATISTIC.createSession(new TimeRangeAndOidSupportingSearchRequest(new GroupingServiceStatisticFilter(filter), timeRangeAndOidFilter));
	}
	
	/**
	 * Reads a batch of the external-call combination session and maps it with the external-call
	 * converter.
	 */
	PartialResponseBySession<List<Map<String, Object>>> getExternalCallByApplicationWithSessionKey(String sessionKey) throws DataServerException {
		PartialResponseBySession<LimitedList<GroupedStatistic<String, ExtendedRemoteCallStatistic>>> data = MultiDomainSearch.GET_APPLICATION_EXTERNALCALL_COMBINATION_STATISTIC.get(sessionKey);
		
		List<Map<String, Object>> convertedList = ConvertedList.create(data.partialData.list, GroupedExternalCallStatisticToMap.INSTANCE);
		
		return new PartialResponseBySession<>(data.hasNext, data.progress, convertedList);
	}
	
	/**
	 * Puts 0 first and the external-call name key second, grouping by APPLICATION_NAME.
	 */
	String getSessionKeyForExternalCallPerApplication(Map<Short, Set<Integer>> domainToOids, long startTime, long endTime, byte otype, int externalCallNameKey) {
		TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(new TimeRangeViewData(startTime, endTime), otype, domainToOids);
		ApplicationToRemoteCallStatisticFilter filter = new ApplicationToRemoteCallStatisticFilter(0, externalCallNameKey, StatisticGroupingTypeDef.APPLICATION_NAME);
		
		return MultiDomainSearch.GET_APPLICATION_EXTERNALCALL_COMBINATION_STATISTIC.createSession(new TimeRangeAndOidSupportingSearchRequest(new GroupingServiceStatisticFilter(filter), timeRangeAndOidFilter));
	}
	
	/**
	 * Same body as getExternalCallByApplicationWithSessionKey, and the key decides which filter's
	 * rows are returned.
	 */
	PartialResponseBySession<List<Map<String, Object>>> getExternalCallPerApplicationWithSessionKey(String sessionKey) throws DataServerException {
		PartialResponseBySession<LimitedList<GroupedStatistic<String, ExtendedRemoteCallStatistic>>> data = MultiDomainSearch.GET_APPLICATION_EXTERNALCALL_COMBINATION_STATISTIC.get(sessionKey);
		
		List<Map<String, Object>> convertedList = ConvertedList.create(data.partialData.list, GroupedExternalCallStatisticToMap.INSTANCE);
		
		return new PartialResponseBySession<>(data.hasNext, data.progress, convertedList);
	}
	
	/**
	 * Delegates with type and period swapped to match the parameter order of
	 * getSessionKeyForErrorByGroupingType.
	 */
	@Override
	public String getSessionKeyForError(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype, StatisticGroupingTypeDef period, short type) {
		return getSessionKeyForErrorByGroupingType(domainToOids, stime, etime, otype, type, period);
	}
	
	/**
	 * Delegates unchanged, so rows have the type, count and name keys.
	 */
	@Override
	public PartialResponseBySession<List<Map<String, Object>>> getErrorWithSessionKey(String sessionKey) throws DataServerException {
		return getErrorByGroupingTypeWithSessionKey(sessionKey);
	}
	
	/**
	 * The filter is built before the branch, and stype only picks the MultiDomainSearch constant:
	 * 2 picks the SQL combination and 3 the external-call combination. Any other value returns
	 * null without creating a session.
	 */
	@Override
	public String getSessionKeyForApplicationDetail(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype, int hash, byte stype) {
		TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(new TimeRangeViewData(stime, etime), otype, domainToOids);
		ApplicationToRemoteCallStatisticFilter filter = new ApplicationToRemoteCallStatisticFilter(hash, 0, StatisticGroupingTypeDef.REMOTE_CALL_NAME);
		TimeRangeAndOidSupportingSearchRequest searchRequest = new TimeRangeAndOidSupportingSearchRequest(new GroupingServiceStatisticFilter(filter), timeRangeAndOidFilter);
		
		if (stype == 2) {
			return MultiDomainSearch.GET_APPLICATION_SQL_COMBINATION_STATISTIC.createSession(searchRequest);
		} else if (stype == 3) {
			return MultiDomainSearch.GET_APPLICATION_EXTERNALCALL_COMBINATION_STATISTIC.createSession(searchRequest);
		} else {
			return null;
		}
	}
	
	/**
	 * Pass the same stype that created the session, because it picks the constant the key is
	 * looked up on. Any value other than 2 or 3 returns null without a lookup.
	 */
	@Override
	public PartialResponseBySession<List<Map<String, Object>>> getApplicationDetailWithSessionKey(String sessionKey, byte stype) throws DataServerException {
		PartialResponseBySession<LimitedList<GroupedStatistic<String, ExtendedRemoteCallStatistic>>> data = null;
		
		if (stype == 2) {
			data = MultiDomainSearch.GET_APPLICATION_SQL_COMBINATION_STATISTIC.get(sessionKey);
		} else if (stype == 3) {
			data = MultiDomainSearch.GET_APPLICATION_EXTERNALCALL_COMBINATION_STATISTIC.get(sessionKey);
		}
		
		if (data != null) {
			List<Map<String, Object>> list = new ArrayList<>();
			for (GroupedStatistic<String, ExtendedRemoteCallStatistic> row : data.partialData.list) {
				// The stype value is copied into each row's "type" field.
				list.add(convertToMapForRemoteCallData(row.group, row.statistic, stype));
			}
			
			return new PartialResponseBySession<>(data.hasNext, data.progress, list);
		} else {
			return null;
		}
	}
	
	/**
	 * Groups SQL calls for one SQL hash by application, with 0 in the first slot of the filter.
	 */
	@Override
	public String getSessionKeyForSQLDetail(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype, int hash) {
		TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(new TimeRangeViewData(stime, etime), otype, domainToOids);
		ApplicationToRemoteCallStatisticFilter filter = new ApplicationToRemoteCallStatisticFilter(0, hash, StatisticGroupingTypeDef.APPLICATION_NAME);
		
		return MultiDomainSearch.GET_APPLICATION_SQL_COMBINATION_STATISTIC.createSession(new TimeRangeAndOidSupportingSearchRequest(new GroupingServiceStatisticFilter(filter), timeRangeAndOidFilter));
	}
	
	/**
	 * Every row here is tagged with type 1, not with a caller-supplied stype.
	 */
	@Override
	public PartialResponseBySession<List<Map<String, Object>>> getSQLDetailWithSessionKey(String sessionKey) throws DataServerException {
		PartialResponseBySession<LimitedList<GroupedStatistic<String, ExtendedRemoteCallStatistic>>> data = MultiDomainSearch.GET_APPLICATION_SQL_COMBINATION_STATISTIC.get(sessionKey);
		
		List<Map<String, Object>> list = new ArrayList<>();
		for (GroupedStatistic<String, ExtendedRemoteCallStatistic> row : data.partialData.list) {
			list.add(convertToMapForRemoteCallData(row.group, row.statistic, (byte) 1));
		}
		
		return new PartialResponseBySession<>(data.hasNext, data.progress, list);
	}
	
	/**
	 * External-call form of getSessionKeyForSQLDetail on the external-call combination constant.
	 */
	@Override
	public String getSessionKeyForExternalCallDetail(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype, int hash) {
		TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(new TimeRangeViewData(stime, etime), otype, domainToOids);
		ApplicationToRemoteCallStatisticFilter filter = new ApplicationToRemoteCallStatisticFilter(0, hash, StatisticGroupingTypeDef.APPLICATION_NAME);
		
		return MultiDomainSearch.GET_APPLICATION_EXTERNALCALL_COMBINATION_STATISTIC.createSession(new TimeRangeAndOidSupportingSearchRequest(new GroupingServiceStatisticFilter(filter), timeRangeAndOidFilter));
	}
	
	/**
	 * As getSQLDetailWithSessionKey, reading the external-call combination and also tagging rows
	 * with type 1.
	 */
	@Override
	public PartialResponseBySession<List<Map<String, Object>>> getExternalCallDetailWithSessionKey(String sessionKey) throws DataServerException {
		PartialResponseBySession<LimitedList<GroupedStatistic<String, ExtendedRemoteCallStatistic>>> data = MultiDomainSearch.GET_APPLICATION_EXTERNALCALL_COMBINATION_STATISTIC.get(sessionKey);
		
		List<Map<String, Object>> list = new ArrayList<>();
		for (GroupedStatistic<String, ExtendedRemoteCallStatistic> row : data.partialData.list) {
			list.add(convertToMapForRemoteCallData(row.group, row.statistic, (byte) 1));
		}
		
		return new PartialResponseBySession<>(data.hasNext, data.progress, list);
	}
	
	/**
	 * Passes ApplicationErrorCombinationStatisticFilter straight into the search request, without
	 * the GroupingServiceStatisticFilter wrapper the remote-call searches use. Grouping is fixed
	 * to APPLICATION_NAME.
	 */
	@Override
	public String getSessionKeyForErrorDetail(Map<Short, Set<Integer>> domainToOids, long startTime, long endTime, byte otype, short errorType) {
		TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(new TimeRangeViewData(startTime, endTime), otype, domainToOids);
		
		ApplicationErrorCombinationStatisticFilter filter = new ApplicationErrorCombinationStatisticFilter(errorType, StatisticGroupingTypeDef.APPLICATION_NAME);
		
		return MultiDomainSearch.GET_ERROR_STATISTIC_BY_GROUPING_TYPE.createSession(new TimeRangeAndOidSupportingSearchRequest(filter, timeRangeAndOidFilter));
	}
	
	/**
	 * Works in two passes. The first builds the rows and sums their counts; the second adds
	 * occurRate as each count's percentage of that sum. The sum covers only this batch, so the
	 * rates of each batch add up to 100 on their own.
	 */
	@Override
	public PartialResponseBySession<List<Map<String, Object>>> getErrorDetailWithSessionKey(String sessionKey) throws DataServerException {
		PartialResponseBySession<LimitedList<GroupedStatistic<String, ApplicationErrorCombinationStatistic>>> data = MultiDomainSearch.GET_ERROR_STATISTIC_BY_GROUPING_TYPE.get(sessionKey);
		List<Map<String, Object>> list = new ArrayList<>();
		int total = 0;
		for (GroupedStatistic<String, ApplicationErrorCombinationStatistic> row : data.partialData.list) {
			int count = row.statistic.count;
			Map<String, Object> map = new HashMap<>();
			map.put("applicationName", row.group);
			map.put("applicationHash", row.statistic.applicationNameKey);
			map.put("count", count);
			total += count;
			
			list.add(map);
		}
		
		for (Map<String, Object> row : list) {
			int count = (int) row.get("count");
			float occurRate = 0;
			// When the batch is empty or every count is 0, the rate stays 0 instead of becoming
			// NaN from 0/0.
			if (total != 0) {
				// Casting count to float before the division keeps the fraction. For counts 3 and
				// 1 the total is 4, so the rates are 75.0 and 25.0 instead of 0 from integer
				// division.
				occurRate = (float) count / total * 100;
			}
			row.put("occurRate", occurRate);
		}
		
		return new PartialResponseBySession<>(data.hasNext, data.progress, list);
	}
	
	/**
	 * General form used by getSessionKeyForError, where the caller picks both the error type and
	 * the grouping type.
	 */
	public String getSessionKeyForErrorByGroupingType(Map<Short, Set<Integer>> domainToOids, long startTime, long endTime, byte otype, short errorType, StatisticGroupingTypeDef groupingType) {
		TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(new TimeRangeViewData(startTime, endTime), otype, domainToOids);
		
		ApplicationErrorCombinationStatisticFilter filter = new ApplicationErrorCombinationStatisticFilter(errorType, groupingType);
		
		return MultiDomainSearch.GET_ERROR_STATISTIC_BY_GROUPING_TYPE.createSession(new TimeRangeAndOidSupportingSearchRequest(filter, timeRangeAndOidFilter));
	}
	
	/**
	 * Each row gets the error type, the count and the group value under the key "name".
	 */
	public PartialResponseBySession<List<Map<String, Object>>> getErrorByGroupingTypeWithSessionKey(String sessionKey) throws DataServerException {
		PartialResponseBySession<LimitedList<GroupedStatistic<String, ApplicationErrorCombinationStatistic>>> data = MultiDomainSearch.GET_ERROR_STATISTIC_BY_GROUPING_TYPE.get(sessionKey);
		
		List<Map<String, Object>> list = new ArrayList<>();
		for (GroupedStatistic<String, ApplicationErrorCombinationStatistic> row : data.partialData.list) {
			Map<String, Object> map = new HashMap<>();
			map.put("type", row.statistic.errorType);
			map.put("count", row.statistic.count);
			map.put("name", row.group);
			
			list.add(map);
		}
		
		return new PartialResponseBySession<>(data.hasNext, data.progress, list);
	}
	
	/**
	 * The search carries no statistic filter (null), and the object type is fixed at 1 instead of
	 * coming from the caller.
	 */
	@Override
	public String getSessionKeyForCICS(Map<Short, Set<Integer>> domainToOids, long stime, long etime) {
		return MultiDomainSearch.CICS_STATISTIC.createSession(new TimeRangeAndOidSupportingSearchRequest(null, new TimeRangeAndOidFilter(new TimeRangeViewData(stime, etime), (byte) 1, domainToOids)));
	}
	
	/**
	 * Copies a fixed set of getters from each CICS row into a map under matching keys, and copies
	 * hasNext and progress unchanged.
	 */
	@Override
	public PartialResponseBySession<List<Map<String, Object>>> getCICSWithSessionKey(String sessionKey) throws DataServerException {
		PartialResponseBySession<LimitedList<GroupedStatistic<String, ExtendedCICSMetricsStatistic>>> data = MultiDomainSearch.CICS_STATISTIC.get(sessionKey);
		
		List<Map<String, Object>> list = new ArrayList<>();
		for (GroupedStatistic<String, ExtendedCICSMetricsStatistic> row : data.partialData.list) {
			Map<String, Object> map = new HashMap<>();
			
			map.put("name", row.group);
			
			map.put("callCount", row.statistic.getCallCount());
			map.put("avgExecutionCount", row.statistic.getAvgExecutionCount());
			map.put("avgDb2RequestCount", row.statistic.getAvgDb2RequestCount());
			map.put("avgCicsLinkCount", row.statistic.getAvgCicsLinkCount());
			map.put("avgFileAccessCount", row.statistic.getAvgFileAccessCount());
			map.put("avgSyncPointCount", row.statistic.getAvgSyncPointCount());
			
			// Performance
			map.put("totalCpuTime", row.statistic.getTotalCpuTime());
			map.put("ziipCpuTime", row.statistic.getZiipCpuTime());
			map.put("generalCpuTime", row.statistic.getGeneralCpuTime());
			
			map.put("avgTotalCpuTime", row.statistic.getAvgTotalCpuTime());
			map.put("avgZiipCpuTime", row.statistic.getAvgZiipCpuTime());
			map.put("avgGeneralCpuTime", row.statistic.getAvgGeneralCpuTime());
			
			map.put("avgTotalSuspendTime", row.statistic.getAvgTotalSuspendTime());
			map.put("avgDispatchWaitTime", row.statistic.getAvgDispatchWaitTime());
			map.put("avgTcbSwitchCount", row.statistic.getAvgTcbSwitchCount());
			
			map.put("avgFirstDispatchWaitTime", row.statistic.getAvgFirstDispatchWaitTime());
			map.put("avgResourceSuspendTime", row.statistic.getAvgResourceSuspendTime());
			map.put("avgStartWaitTime", row.statistic.getAvgStartWaitTime());
			map.put("avgMroLinkWaitTime", row.statistic.getAvgMroLinkWaitTime());
			
			map.put("avgJavaClassRequestCount", row.statistic.getAvgJavaClassRequestCount());
			map.put("avgJvmElapsedTime", row.statistic.getAvgJvmElapsedTime());
			map.put("avgJvmSuspendTime", row.statistic.getAvgJvmSuspendTime());
			map.put("avgMaxTcbDelayTime", row.statistic.getAvgMaxTcbDelayTime());
			
			map.put("avgJvmThreadWaitTime", row.statistic.getAvgJvmThreadWaitTime());
			map.put("avgPthreadWaitTime", row.statistic.getAvgPthreadWaitTime());
			
			list.add(map);
		}
		
		return new PartialResponseBySession<>(data.hasNext, data.progress, list);
	}
	
	/**
	 * Count, max response time, failure count and slow count come from statistic.original.value.
	 * Average response time and standard deviation come from fields on the extended statistic
	 * itself. Fields named OrN1 are copied as they are.
	 */
	private Map<String, Object> convertToMapForRemoteCallData(String group, ExtendedRemoteCallStatistic statistic, byte stype) {
		Map<String, Object> map = new HashMap<>();
		map.put("name", group);
		map.put("type", stype);
		map.put("count", statistic.original.value.callCount);
		map.put("averageResponseTime", statistic.responseTimeOrN1);
		map.put("maxResponseTime", statistic.original.value.maxResponseTimeOrN1);
		map.put("responseTimeStandardDeviation", statistic.responseTimeStandardDeviationOrN1);
		map.put("errCount", statistic.original.value.failureCount);
		map.put("slowCount", statistic.original.value.badResponseCount);
		
		return map;
	}
	
	/**
	 * Builds one map per error type with its count and the name from ErrorTypeDef.names, then
	 * sorts by count descending. For example, counts 2, 5 and 3 come out as 5, 3, 2.
	 */
	private List<Map<String, Object>> convertToMapForErrorCount(List<CountForOneErrorType> list) {
		List<Map<String, Object>> result = new ArrayList<>();
		for (CountForOneErrorType data : list) {
			Map<String, Object> row = new HashMap<>();
			row.put("type", data.type);
			row.put("count", data.count);
			row.put("name", ErrorTypeDef.names.getName(data.type));
			
			result.add(row);
		}
		
		result.sort((o1, o2) -> {
			int key1 = (int) o1.get("count");
			int key2 = (int) o2.get("count");
			
			// The arguments are swapped to get descending order, and Integer.compare avoids the
			// overflow that subtracting large counts could cause.
			return Integer.compare(key2, key1);
		});
		
		return result;
	}
	
	/**
	 * Copies the oids into a HashSet, so duplicates collapse to one entry and input order is lost.
	 * An empty array gives an empty set.
	 */
	private Set<Integer> getOidSet(int[] oids) {
		Set<Integer> oidSet = new HashSet<>();
		for (int oid : oids) {
			oidSet.add(oid);
		}
		
		return oidSet;
	}
}
