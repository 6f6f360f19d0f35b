/*
 * Reads and writes response rules, PLC settings and repetitive-call settings on a data server
 * selected by sid, and reshapes the replies into maps and lists for the view. Each method builds a
 * CommandRequest from a command code, a subcode and a payload, sends it through
 * DataServerCommandCaller.call with a timeout of 30000, and reads the reply. Requests on command
 * 0x26f carry aries.lang values (NULL, TMAP, TABLE); requests on commands 630 and 738 carry
 * ViewDataSerializer bytes. The injected AgentService is the class's only state, and only
 * getRepetitiveCallSettings uses it.
 */
package com.aries.view.service.mng;

import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.NULL;
import aries.lang.TABLE;
import aries.lang.TMAP;
import aries.net.CommandRequest;
import aries.net.CommandResponse;

import com.aries.data.viewdata.PLCGroupSettingViewData;
import com.aries.data.viewdata.PLCSettingItemViewData;
import com.aries.data.viewdata.PLCSettingUpdateViewData;
import com.aries.data.viewdata.RepetitiveCallObservationSettingViewData;
import com.aries.data.viewdata.RepetitiveCallSummaryViewData;
import com.aries.data.viewdata.ViewDataInputViewDataOutputAgentCallProcessorResult;
import com.aries.data.viewdata.ViewDataSerializer;
import com.aries.view.core.nio.CommandResponseUtil;
import com.aries.view.core.nio.DataServerCommandCaller;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.domain.ResponseRule;
import com.aries.view.service.perf.CommandCallTimeout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ResponseRuleServiceImpl implements ResponseRuleService {
	
	/**
	 * Supplies the agent rows that getRepetitiveCallSettings fills in and orders by.
	 */
	private final AgentService agentService;
	
	@Autowired
	public ResponseRuleServiceImpl(AgentService agentService) {
		this.agentService = agentService;
	}

	@Override
	public TABLE list(short sid) throws DataServerException {
		// A serialized NULL is sent as the empty payload, and the reply body is read back as a
		// TABLE of rules.
		CommandRequest req = new CommandRequest((short)0x0000026f, (byte)0x0b, (new NULL()).toBytes());
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);
		return CommandResponseUtil.getDataAsTABLE(res);
	}

	@Override
	public void saveConfig(short sid, int bad_response_service, int bad_response_sql, int bad_response_txcall) throws DataServerException {
		// The three thresholds travel as INT values under fixed key names. The reply is discarded,
		// so the caller learns nothing of the outcome beyond any exception thrown.
		TMAP param = new TMAP();
		param.put("bad_response_service", new INT(bad_response_service));
		param.put("bad_response_sql", new INT(bad_response_sql));
		param.put("bad_response_txcall", new INT(bad_response_txcall));
		CommandRequest req = new CommandRequest((short)0x0000026f, (byte)0x0e, param.toBytes());
		DataServerCommandCaller.call(sid, req, 30000);
	}

	@Override
	public boolean remove(short sid, long rowid) throws DataServerException {
		TMAP param = new TMAP();
		param.put("rowid", new LONG(rowid));
		CommandRequest req = new CommandRequest((short)0x0000026f, (byte)0x0d, param.toBytes());
		// Returns true for any non-null response; the reply's content is not inspected.
		return DataServerCommandCaller.call(sid, req, 30000) != null;
	}

	@Override
	public boolean save(short sid, ResponseRule responseRule) throws DataServerException {
		// The rule is sent as the TMAP built by its own toMap.
		CommandRequest req = new CommandRequest((short)0x0000026f, (byte)0x0c, responseRule.toMap().toBytes());
		return DataServerCommandCaller.call(sid, req, 30000) != null;
	}

	@Override
	public List<Map<String, Object>> getPlcListV2(short sid) throws DataServerException {
		List<Map<String, Object>> list = new ArrayList<>();
		// Subcode 98 with a marshalled null fetches every PLC setting as a map keyed by seq.
		// getPlcGroupV2 sends the same request.
		CommandRequest req = new CommandRequest((short) 630, (byte) 98, ViewDataSerializer.marshall(null));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);
		// The raw cast is unchecked, and rows come out in the map's keySet order. Only the sizes
		// of the high and low group lists are exposed here; their contents come from
		// getPlcGroupV2.
		Map<Integer, PLCSettingItemViewData> map = (Map) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
		for (Integer key : map.keySet()) {
			PLCSettingItemViewData data = map.get(key);
			Map<String, Object> row = new HashMap<>();
			row.put("seq", key);
			row.put("oids", (data.instanceOids).toArray());
			row.put("activeLimit", data.baseActiveServiceNumber);
			row.put("rejectType", data.rejectActionType);
			row.put("rejectUrl", data.rejectRedirectionUrl);
			row.put("rejectMessage", data.rejectTextMessage);
			row.put("highCount", data.highPriorityGroups.size());
			row.put("lowCount", data.lowPriorityGroups.size());
			list.add(row);
		}
		return list;
	}

	@Override
	public Map<String, List<Map<String, Object>>> getPlcGroupV2(short sid, int seq) throws DataServerException {
		Map<String, List<Map<String, Object>>> result = new HashMap<>();
		List<Map<String, Object>> highList = new ArrayList<>();
		List<Map<String, Object>> lowList = new ArrayList<>();
		CommandRequest req = new CommandRequest((short) 630, (byte) 98, ViewDataSerializer.marshall(null));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);
		// The whole map is fetched again and scanned for the entry whose key equals seq. The
		// Integer key is unboxed for the comparison.
		Map<Integer, PLCSettingItemViewData> map = (Map) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
		for (Integer key : map.keySet()) {
			PLCSettingItemViewData data = map.get(key);
			if (key != seq) {
				continue;
			}
			for (int i = 0; i < data.highPriorityGroups.size(); i++) {
				PLCGroupSettingViewData group = (PLCGroupSettingViewData) data.highPriorityGroups.get(i);
				Map<String, Object> row = new HashMap<>();
				row.put("activeLimit", group.activeServiceNumber);
				row.put("patterns", (group.patterns).toArray());
				highList.add(row);
			}
			for (int i = 0; i < data.lowPriorityGroups.size(); i++) {
				PLCGroupSettingViewData group = (PLCGroupSettingViewData) data.lowPriorityGroups.get(i);
				Map<String, Object> row = new HashMap<>();
				row.put("activeLimit", group.activeServiceNumber);
				row.put("patterns", (group.patterns).toArray());
				lowList.add(row);
			}
			// Keys are unique, so the scan stops after the matching entry. If no key matches, both
			// lists stay empty.
			break;
		}
		// Both "high" and "low" are always present, even when empty.
		result.put("high", highList);
		result.put("low", lowList);
		return result;
	}

	@Override
	public boolean addPlcDataV2(short sid, int[] oids, int activeLimit, byte rejectType, String rejectMessage,
			String rejectUrl, int[] highActiveLimit, String[] highPatterns, int[] lowActiveLimit,
			String[] lowPatterns) throws DataServerException {
		// getPlcData assembles the item from the flat form arrays; subcode 99 adds it as a new
		// entry, and the reply unmarshals to a Boolean result.
		PLCSettingItemViewData param = this.getPlcData(oids, activeLimit, rejectType, rejectMessage, rejectUrl,
				highActiveLimit, highPatterns, lowActiveLimit, lowPatterns);
		CommandRequest req = new CommandRequest((short) 630, (byte) 99, ViewDataSerializer.marshall(param));
		return (Boolean) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(DataServerCommandCaller.call(sid, req, 30000)));
	}

	@Override
	public boolean updatePlcDataV2(short sid, int[] oids, int seq, int activeLimit, byte rejectType,
			String rejectMessage, String rejectUrl, int[] highActiveLimit, String[] highPatterns,
			int[] lowActiveLimit, String[] lowPatterns) throws DataServerException {
		PLCSettingItemViewData data = this.getPlcData(oids, activeLimit, rejectType, rejectMessage, rejectUrl,
				highActiveLimit, highPatterns, lowActiveLimit, lowPatterns);
		// The seq marks the existing entry that the rebuilt item replaces under subcode 100.
		PLCSettingUpdateViewData param = new PLCSettingUpdateViewData(seq, data);
		CommandRequest req = new CommandRequest((short) 630, (byte) 100, ViewDataSerializer.marshall(param));
		return (Boolean) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(DataServerCommandCaller.call(sid, req, 30000)));
	}

	@Override
	public boolean removePlcDataV2(short sid, int seq) throws DataServerException {
		CommandRequest req = new CommandRequest((short) 630, (byte) 101, ViewDataSerializer.marshall(seq));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);
		// The reply is unmarshalled but ignored, so true is returned whenever no exception is
		// thrown.
		ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
		return true;
	}

	/**
	 * Rebuilds a PLC item from parallel arrays. oids must be non-null, because the for-each loop
	 * would throw on null. Each side's groups are built only when both of its arrays are non-null,
	 * and the loop runs over the activeLimit array, so the pattern array must be at least as long.
	 * Example: highActiveLimit {5, 10} with highPatterns {"/a|/b", "/c"} yields the groups (5,
	 * [/a, /b]) and (10, [/c]).
	 */
	private PLCSettingItemViewData getPlcData(int[] oids, int activeLimit, byte rejectType,
			String rejectMessage, String rejectUrl, int[] highActiveLimit, String[] highPatterns, int[] lowActiveLimit, String[] lowPatterns) {
		List<Integer> oidList = new ArrayList<>();
		List<PLCGroupSettingViewData> highPriorityGroups = new ArrayList<>();
		List<PLCGroupSettingViewData> lowPriorityGroups = new ArrayList<>();
		for (int oid : oids) {
			oidList.add(oid);
		}
		if (highActiveLimit != null && highPatterns != null) {
			for (int i = 0; i < highActiveLimit.length; i++) {
				highPriorityGroups.add(getPriorityGroups(highActiveLimit[i], highPatterns[i]));
			}
		}
		if (lowActiveLimit != null && lowPatterns != null) {
			for (int i = 0; i < lowActiveLimit.length; i++) {
				lowPriorityGroups.add(getPriorityGroups(lowActiveLimit[i], lowPatterns[i]));
			}
		}
		return new PLCSettingItemViewData(oidList, activeLimit, rejectType, rejectMessage, rejectUrl, highPriorityGroups, lowPriorityGroups);
	}
	
	private PLCGroupSettingViewData getPriorityGroups (int activeLimit, String pattern) {
		List<String> patternList = new ArrayList<>();
		// split takes a regex, so the pipe is escaped to match it literally. Inner empty segments
		// are kept and trailing ones are dropped: "a||b" gives [a, , b], but "a|" gives [a]. An
		// empty pattern still yields one empty entry.
		String[] patterns = pattern.split("\\|");
		Collections.addAll(patternList, patterns);
		return new PLCGroupSettingViewData(activeLimit, patternList);
	}

	@Override
	public List<Map<String, Object>> getRepetitiveCallSettings(short sid) throws DataServerException {
		List<Map<String, Object>> result = new ArrayList<>();
		// The agent list is fetched first, with (short) 50 and a fresh CommandCallTimeout, and its
		// order sets the order of the result. The settings list then comes from command 630,
		// subcode 1.
		List<Map<String, Object>> agentList = agentService.getOrderedAgentList(sid, (short) 50, new CommandCallTimeout());
		CommandRequest req = new CommandRequest((short) 630, (byte) 1, ViewDataSerializer.marshall(null));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);
		List<RepetitiveCallObservationSettingViewData> list = (List) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
		for (Map<String, Object> row : agentList) {
			// Each agent row must hold an Integer under "oid", which is unboxed here.
			int targetOid = (Integer) row.get("oid");
			for (RepetitiveCallObservationSettingViewData data : list) {
				// Matching setting values are written into the agent row itself, so the maps
				// returned by AgentService are changed. Agents with no matching setting are left
				// out of the result. If several settings share an oid, the same row object is
				// added once per match, holding the last one's values.
				if (targetOid == data.settingExcludingIpAddress.getInstanceOid()) {
					row.put("measureTime", data.settingExcludingIpAddress.getMeasureSecondTimeRange());
					row.put("callCount", data.settingExcludingIpAddress.getCallCount());
					row.put("rejectType", data.settingExcludingIpAddress.getRejectType());
					row.put("rejectMessage", data.settingExcludingIpAddress.getRejectMessage());
					row.put("rejectUrl", data.settingExcludingIpAddress.getRejectRedirectUrl());
					row.put("allowIpAddresses", data.allowingIpAddresses);
					row.put("blockIpAddresses", data.blockingIpAddresses);
					row.put("checkOnlyClientId", data.settingExcludingIpAddress.getCheckOnlyClientIdIsZero());
					row.put("checkOnlySameUrlCall", data.settingExcludingIpAddress.getCheckOnlySameUrlCall());
					result.add(row);
				}
			}
		}
		return result;
	}

	@Override
	public void saveRepetitiveCallSetting(short sid, int oid, int measureTime, int callCount, byte rejectType, boolean checkOnlyClientId,
			boolean checkOnlySameUrlCall, String rejectMessage, String rejectRedirectUrl, String[] allowingIpAddresses,
			String[] blockingIpAddresses) throws DataServerException {
		// Arrays.asList throws on null arrays and returns list views backed by the caller's
		// arrays.
		RepetitiveCallObservationSettingViewData params = new RepetitiveCallObservationSettingViewData(oid, measureTime, callCount, rejectType, rejectMessage,
				rejectRedirectUrl, Arrays.asList(allowingIpAddresses), Arrays.asList(blockingIpAddresses), checkOnlyClientId, checkOnlySameUrlCall);
		// Subcode 3 saves the setting and removeRepetitiveCallSetting uses subcode 4 with only the
		// oid; both replies are discarded.
		CommandRequest req = new CommandRequest((short) 630, (byte) 3, ViewDataSerializer.marshall(params));
		DataServerCommandCaller.call(sid, req, 30000);
	}

	@Override
	public void removeRepetitiveCallSetting(short sid, int oid) throws DataServerException {
		CommandRequest req = new CommandRequest((short) 630, (byte) 4, ViewDataSerializer.marshall(oid));
		DataServerCommandCaller.call(sid, req, 30000);
	}

	@Override
	public List<Map<String, Object>> getBlockedIpList(short sid, int oid) throws DataServerException {
		List<Map<String, Object>> result = new ArrayList<>();
		// Command 738 returns one result per processing call, each wrapping a list of IP
		// summaries. The nested lists are flattened into a single list of rows.
		CommandRequest req = new CommandRequest((short) 738, (byte) 1, ViewDataSerializer.marshall(oid));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);
		List<ViewDataInputViewDataOutputAgentCallProcessorResult<List<RepetitiveCallSummaryViewData>>> list =
				(List) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
		for (ViewDataInputViewDataOutputAgentCallProcessorResult<List<RepetitiveCallSummaryViewData>> data : list) {
			List<RepetitiveCallSummaryViewData> ipInfoList = (List) data.serializableViewData;
			for (RepetitiveCallSummaryViewData ipInfo : ipInfoList) {
				Map<String, Object> row = new HashMap<>();
				row.put("ip", ipInfo.getIp());
				row.put("time", ipInfo.getCreatedTimeMillis());
				row.put("type", ipInfo.getType());
				// "text" holds the summary's own toString alongside its separate fields.
				row.put("text", ipInfo.toString());
				row.put("blockingUrl", ipInfo.getBlockingUrl());
				result.add(row);
			}
		}
		return result;
	}
}
