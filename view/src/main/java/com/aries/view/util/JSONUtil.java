/*
 * Builds JSON payloads for view responses from metric arrays, realtime CPU records, snapshot maps
 * and agent tables, and turns JSON text back into Java maps, sets and lists. Per-domain results
 * are usually objects holding "sid" and "data" (from dataInnerFormat), and dataFormat wraps a list
 * of them in a one-element array under the caller's key. Agent lists take one path:
 * makeAccessibleAgents widens the allowed oid list in place, makeAgentList turns matching table
 * rows into JSON rows, and a getSortingAgentList overload orders them by short name or by a
 * per-agent order map. The class holds no state and cannot be instantiated.
 */
package com.aries.view.util;

import aries.core.OID;
import aries.lang.FLOAT;
import aries.lang.FLOATS;
import aries.lang.NUMBERA;
import aries.lang.TABLE;
import aries.lang.TLIST;
import aries.lang.TableHelper;

import com.aries.data.SupportedAgentFeatureChecker;
import com.aries.data.db.TypeConverter;
import com.aries.data.record.RealtimeMetricsRecord;
import com.aries.view.Logger;
import com.aries.view.domain.DataServer;
import com.aries.view.helper.ViewFormatHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
	
	private JSONUtil() {
	}

	/**
	 * Merges every map in the list into one "data" object keyed by the decimal string of each
	 * Short key, each value being a JSON array of that NUMBERA's int values. JSONObject.put
	 * overwrites, so when two maps share a key the later map wins: [{3:[1,2]}, {3:[5]}] yields
	 * {"sid": sid, "data": {"3": [5]}}.
	 */
	private static JSONObject getArrayForMetrics(short sid, List<Map<Short, NUMBERA>> list) throws JSONException {
		JSONObject data = new JSONObject();
		NUMBERA d;
		JSONArray value;
		for (Map<Short, NUMBERA> map : list) {
			Set<Short> keys = map.keySet();
			short key;
			for (Iterator<Short> iter = keys.iterator(); iter.hasNext();) {
				key = iter.next();
				d = map.get(key);
				value = new JSONArray();
				for (int i = 0, max = d.length(); i < max; i++) {
					value.put(d.intValue(i));
				}
				
				data.put(String.valueOf(key), value);
			}
		}
		return new JSONObject().put("sid", sid).put("data", data);

	}

	/**
	 * Gives [{key: [{"sid": ..., "data": {...}}]}]; the single domain object sits in an array so
	 * the shape matches the multi-domain builders.
	 */
	static String standardMinSingleByMetrics(String key, short sid, List<Map<Short, NUMBERA>> list) throws JSONException {
		JSONArray json = new JSONArray().put(getArrayForMetrics(sid, list));
		return new JSONArray().put(new JSONObject().put(key, json)).toString();
	}

	/**
	 * Returns an empty array, not null, for null input, so the result can always be embedded
	 * directly.
	 */
	public static JSONArray getArray(NUMBERA data) {
		JSONArray jsonArray = new JSONArray();
		if (data != null) {
			for (int i = 0, max = data.length(); i < max; i++) {
				jsonArray.put(data.intValue(i));
			}
		}
		return jsonArray;
	}

	/**
	 * Packs two series into "data" as [previous, today]; a null side becomes an empty array, so
	 * each series keeps its position.
	 */
	@Deprecated
	public static JSONObject getArray(short sid, NUMBERA previous, NUMBERA today) throws JSONException {
		JSONArray previousJson = new JSONArray();
		if (previous != null) {
			for (int i = 0, count = previous.length(); i < count; i++) {
				previousJson.put(previous.intValue(i));
			}
		}

		JSONArray todayJson = new JSONArray();
		if (today != null) {
			for (int i = 0, count = today.length(); i < count; i++) {
				todayJson.put(today.intValue(i));
			}
		}

		return new JSONObject().put("sid", sid).put("data", new JSONArray().put(previousJson).put(todayJson));
	}

	/**
	 * Calls getSnapShot once per mxid, using the mxid string as a temporary key only to pull the
	 * per-sid array back out, then regroups the arrays as {key: {"<mxid>": [...]}}.
	 */
	public static JSONObject getSnapShotMerge(String key, Map<Short, Map<Short, Map<Integer, Object>>> dataByMxid) throws JSONException {
		JSONObject resultJSON = new JSONObject();
		JSONArray domainDataJSONArray = null;
		JSONObject dataJSONByMxid = new JSONObject();
		for (Short mxid : dataByMxid.keySet()) {
			JSONObject dataJSON = getSnapShot(String.valueOf(mxid), dataByMxid.get(mxid));
			domainDataJSONArray = dataJSON.getJSONArray(String.valueOf(mxid));
			dataJSONByMxid.put(String.valueOf(mxid), domainDataJSONArray);
		}
		resultJSON.put(key, dataJSONByMxid);
		return resultJSON;
	}

	/**
	 * Yields {key: [{"sid": s, "data": [[oid, [values]], ...]}, ...]}, each instance being a
	 * two-element array of its oid and its value array. Output order follows the key iteration
	 * order of the input maps.
	 */
	public static JSONObject getSnapShot(String key, Map<Short, Map<Integer, Object>> dataBySid) throws JSONException {
		JSONObject resultJSON = new JSONObject();
		JSONArray domainDataJSONArray = new JSONArray();
		JSONObject domainDataJSON;
		for (Short sidKey : dataBySid.keySet()) {
			domainDataJSON = new JSONObject();
			short sid = sidKey;
			Map<Integer, Object> dataByOid = dataBySid.get(sid);
			JSONArray dataJSONByOid = new JSONArray();
			JSONArray instanceDataJSON = null;
			for (Integer oid : dataByOid.keySet()) {
				instanceDataJSON = new JSONArray();
				instanceDataJSON.put(oid);
				Object o = dataByOid.get(oid);
				// float arrays are rounded element by element with FormatUtil.toFixed(..., 2); any
				// other value is wrapped in a one-element array, so every entry keeps the [oid,
				// [...]] shape.
				if (o instanceof float[]) {
					float[] fa = (float[]) o;
					JSONArray dataArr = new JSONArray();
					for (float faValue : fa) {
						dataArr.put(FormatUtil.toFixed(faValue, 2));
					}
					instanceDataJSON.put(dataArr);
				} else {
					instanceDataJSON.put(new JSONArray().put(o));
				}
				dataJSONByOid.put(instanceDataJSON);
			}
			domainDataJSON.put("sid", sid);
			domainDataJSON.put("data", dataJSONByOid);
			domainDataJSONArray.put(domainDataJSON);
		}
		resultJSON.put(key, domainDataJSONArray);
		return resultJSON;
	}

	/**
	 * Outer envelope shared by most string builders: a one-element array holding {key: inner},
	 * serialized to text.
	 */
	private static String dataFormat(String key, JSONArray inner) throws JSONException {
		return new JSONArray().put(new JSONObject().put(key, inner)).toString();
	}

	private static JSONObject dataInnerFormat(short sid, JSONArray data) throws JSONException {
		return new JSONObject().put("sid", sid).put("data", data);
	}

	/**
	 * Same as the overload above, with an added "legend" field.
	 */
	private static JSONObject dataInnerFormat(short sid, String legend, JSONArray data) throws JSONException {
		return new JSONObject().put("sid", sid).put("legend", legend).put("data", data);
	}

	/**
	 * The key set is copied into an int array and sorted, so instances come out in ascending oid
	 * order whatever the map's own order. For example, keys {7, 2} give data [{"oid": 2, "scope":
	 * [...]}, {"oid": 7, ...}].
	 */
	public static String getActiveService(String key, short sid, Map<Integer, int[]> map, String legend) throws JSONException {
		Set<Integer> set = map.keySet();
		int[] oids = new int[set.size()];
		Integer[] tempOids = set.toArray(new Integer[] {});
		for (int i = 0; i < oids.length; i++) {
			oids[i] = tempOids[i];
		}
		Arrays.sort(oids);
		JSONArray data = new JSONArray();
		JSONArray ja;
		for (int oid : oids) {
			int[] scope = map.get(oid);
			ja = new JSONArray();
			for (int scopeValue : scope) {
				ja.put(scopeValue);
			}
			data.put(new JSONObject().put("oid", oid).put("scope", ja));
		}
		return dataFormat(key, new JSONArray().put(dataInnerFormat(sid, legend, data)));
	}

	/**
	 * Walks the record's entries from getFirst through getNext. FLOATS values become {"oid": key,
	 * "cpu": [rounded values]}, a single FLOAT becomes the pair [rounded key, rounded value], and
	 * entries of any other type are skipped. A null record gives an empty "data".
	 */
	private static JSONObject getSysCpuDetails(short sid, RealtimeMetricsRecord record) throws JSONException {
		JSONArray data = new JSONArray();
		if (record != null) {

			for (RealtimeMetricsRecord.Entry m = record.getFirst(); m != null; m = m.getNext()) {
				if (m.getValue() instanceof FLOATS) {
					FLOATS f = (FLOATS) m.getValue();
					JSONArray ja = new JSONArray();
					for (int i = 0; i < f.length(); i++) {
						ja.put(FormatUtil.toFixed(f.get(i), 2));
					}
					data.put(new JSONObject().put("oid", m.getKey()).put("cpu", ja));
				} else {
					if ((Object) m.getValue() instanceof FLOAT) {
						FLOAT f = (FLOAT) (Object) m.getValue();
						data.put(new JSONArray().put(FormatUtil.toFixed(m.getKey(), 2)).put(FormatUtil.toFixed(f.getNumberValue(), 2)));
					}
				}
			}
		}
		return dataInnerFormat(sid, data);
	}

	/**
	 * sids[i] is paired with record[i] by index, so sids must be at least as long as record; the
	 * output follows record order.
	 */
	static String getSysCpuDetails(String key, short[] sids, RealtimeMetricsRecord[] record) throws JSONException {
		JSONArray inner = new JSONArray();
		for (int i = 0, max = record.length; i < max; i++) {
			inner.put(getSysCpuDetails(sids[i], record[i]));
		}
		return dataFormat(key, inner);
	}

	/**
	 * Each TLIST entry expands into one inner array with one {"oid", "cpu"} object per list
	 * element, and every object repeats the entry's key as "oid". Each list element must be a
	 * FLOATS, or the cast throws ClassCastException. Non-TLIST entries are skipped.
	 */
	private static JSONObject getSysCpuCoreDetails(short sid, RealtimeMetricsRecord record) throws JSONException {
		JSONArray data = new JSONArray();
		if (record != null) {
			for (RealtimeMetricsRecord.Entry m = record.getFirst(); m != null; m = m.getNext()) {
				if (m.getValue() instanceof TLIST) {
					TLIST list = (TLIST) m.getValue();
					JSONArray inner = new JSONArray();
					for (int i = 0, max = list.size(); i < max; i++) {
						FLOATS f = (FLOATS) list.get(i);
						JSONArray ja = new JSONArray();
						for (int j = 0; j < f.length(); j++) {
							ja.put(FormatUtil.toFixed(f.get(j), 2));
						}
						inner.put(new JSONObject().put("oid", m.getKey()).put("cpu", ja));
					}
					data.put(inner);
				}
			}
		}
		return dataInnerFormat(sid, data);
	}

	/**
	 * Same index pairing rule as getSysCpuDetails: sids[i] goes with record[i].
	 */
	static String getSysCpuCoreDetails(String key, short[] sids, RealtimeMetricsRecord[] record) throws JSONException {
		JSONArray inner = new JSONArray();
		for (int i = 0, max = record.length; i < max; i++) {
			inner.put(getSysCpuCoreDetails(sids[i], record[i]));
		}
		return dataFormat(key, inner);
	}

	/**
	 * Delegates unchanged, so this and getSysCpuDetails give identical output.
	 */
	static String getSysCpus(String key, short[] sids, RealtimeMetricsRecord[] record) throws JSONException {
		return getSysCpuDetails(key, sids, record);
	}

	/**
	 * Sorts dataList in place by "shortName" in ascending String.compareTo order, then copies it
	 * into a JSONArray. If reading a name throws, the error is logged and any key not yet read
	 * stays the empty string, which sorts first.
	 */
	private static JSONArray getSortingAgentList(List<JSONObject> dataList) {
		JSONArray dataJSON = new JSONArray();

		dataList.sort((o1, o2) -> {
			String key1 = "", key2 = "";
			try {
				key1 = o1.getString("shortName");
				key2 = o2.getString("shortName");
			} catch (JSONException e) {
				Logger.warn(e);
			}
			return key1.compareTo(key2);
		});

		for (JSONObject dataItem : dataList) {
			dataJSON.put(dataItem);
		}

		return dataJSON;
	}

	/**
	 * Stamps each row with "order" taken from orders by its "agent" oid, or 0 when the oid is
	 * absent, then sorts ascending by it. List.sort is stable, so rows with equal order keep the
	 * order makeAgentList gave them. For example, orders {5:2, 9:1} and rows 5, 7, 9 give 7 (0), 9
	 * (1), 5 (2). Orders come from shorts, so the subtraction comparator cannot overflow.
	 */
	private static JSONArray getSortingAgentList(List<JSONObject> dataList, Map<Integer, Short> orders) {
		JSONArray dataJSON = new JSONArray();

		for (JSONObject instance : dataList) {
			try {
				// makeAgentList stores "agent" as an int, so the stored value is an Integer.
				int oid = (Integer) instance.get("agent");
				int order = 0;
				if (orders.containsKey(oid)) {
					order = orders.get(oid).intValue();
				}
				instance.put("order", order);
			} catch (JSONException e) {
				Logger.warn(e);
			}
		}

		dataList.sort((o1, o2) -> {
			int key1 = 0, key2 = 0;
			try {
				key1 = o1.getInt("order");
				key2 = o2.getInt("order");
			} catch (JSONException e) {
				Logger.warn(e);
			}
			return key1 - key2;
		});

		for (JSONObject dataItem : dataList) {
			dataJSON.put(dataItem);
		}

		return dataJSON;
	}

	/**
	 * Sorts the table on the oid column before reading it, then appends one JSON row per table row
	 * whose oid is in agents, or per row when agents is null. Column indexes are resolved once by
	 * name; connectedVersion and languageType are looked up by name on each row.
	 */
	private static void makeAgentList(List<JSONObject> dataList, TABLE table, List<Integer> agents, short code) throws JSONException {
		TableHelper helper = new TableHelper(table);
		int sid = helper.getColumnIndex("sid");
		int oid = helper.getColumnIndex("oid");
		int instId = helper.getColumnIndex("instId");
		int shortName = helper.getColumnIndex("shortName");
		int longName = helper.getColumnIndex("longName");
		int status = helper.getColumnIndex("status");
		int licenseStatus = helper.getColumnIndex("license_status");
		table.sort(new int[] { oid });

		for (int i = 0; i < helper.size(); i++) {
			short sidValue = helper.shortValue(i, sid);
			int oidValue = helper.intValue(i, oid);
			if (agents == null || agents.contains(oidValue)) {
				String name = helper.stringValue(i, shortName);
				JSONObject row = new JSONObject();
				byte agentStatus = helper.byteValue(i, status);
				byte licenseStatusValue = helper.byteValue(i, licenseStatus);
				String connectedVersion = helper.stringValue(i, "connectedVersion");
				byte languageType = helper.byteValue(i, "languageType");
				String statusMsg = "Stopped";
				String minimumVersion = "";
				boolean isSupport = false;
				// Only a license status of 3 with a positive language type triggers the feature
				// checks and message, and code is passed to all three calls. Every other row keeps
				// "Stopped", an empty minimumVersion and isSupport false.
				if (licenseStatusValue == 3 && languageType > 0) {
					minimumVersion = SupportedAgentFeatureChecker.getMinimumSupportedVersionOrNull(languageType, code);
					isSupport = SupportedAgentFeatureChecker.isSupporting(languageType, connectedVersion, code);
					statusMsg = ViewFormatHelper.getAgentFeatureMessage(languageType, licenseStatusValue, isSupport, minimumVersion, code);
				}

				// A null or empty short name falls back to DeprecatedUtil.toOID(oid) for the
				// display name.
				row.put("name", name == null || "".equals(name) ? (Object) DeprecatedUtil.toOID(oidValue) : (Object) name);
				row.put("id", ID.agent(sidValue, oidValue));
				row.put("parent", ID.domain(sidValue));
				row.put("sid", sidValue);
				row.put("agent", helper.intValue(i, oid));
				row.put("hostId", 1);
				row.put("instId", helper.shortValue(i, instId));
				row.put("shortName", helper.get(i, shortName));
				row.put("longName", helper.get(i, longName));
				row.put("status", agentStatus);
				row.put("license_status", licenseStatusValue);
				row.put("selected", false);
				row.put("statusMsg", statusMsg);
				row.put("minimumVersion", minimumVersion);
				row.put("isSupport", isSupport);
				dataList.add(row);
			}
		}
	}

	/**
	 * Mutates the caller's list, appending the host oid of each entry unless it is already
	 * present. The loop re-reads size() on each pass, so appended hosts are visited too, and the
	 * list keeps growing until no new host oid appears.
	 */
	private static void makeAccessibleAgents(List<Integer> accessibleAgents) {
		for (int i = 0; i < accessibleAgents.size(); i++) {
			OID hostOid = DeprecatedUtil.getHostOid(accessibleAgents.get(i).intValue());
			if (!accessibleAgents.contains(hostOid.getOid())) {
				accessibleAgents.add(hostOid.getOid()); // add host of accessible agent.
			}
		}
	}

	/**
	 * A null table gives an empty array. Feature code 1 is used, rows are unfiltered and sorted by
	 * short name.
	 */
	private static JSONArray getAgentList(TABLE table) throws JSONException {
		List<JSONObject> dataList = new ArrayList<>();
		if (table != null) {
			makeAgentList(dataList, table, null, (short) 1);
		}
		return getSortingAgentList(dataList);
	}

	/**
	 * accessibleAgents is widened in place with host oids before it filters the rows, so the
	 * caller sees the added hosts afterwards.
	 */
	private static JSONArray getAgentList(TABLE table, List<Integer> accessibleAgents) throws JSONException {
		List<JSONObject> dataList = new ArrayList<>();
		if (table != null) {
			makeAccessibleAgents(accessibleAgents);
			makeAgentList(dataList, table, accessibleAgents, (short) 1);
		}
		return getSortingAgentList(dataList);
	}

	/**
	 * Unfiltered rows for the given feature code, ordered through the orders map.
	 */
	private static JSONArray getAgentList(TABLE table, short code, Map<Integer, Short> orders) throws JSONException {
		List<JSONObject> dataList = new ArrayList<>();
		if (table != null) {
			makeAgentList(dataList, table, null, code);
		}
		return getSortingAgentList(dataList, orders);
	}

	/**
	 * Widens accessibleAgents in place, filters to it, and orders the rows through the orders map.
	 */
	private static JSONArray getAgentList(TABLE table, List<Integer> accessibleAgents, short code, Map<Integer, Short> orders) throws JSONException {
		List<JSONObject> dataList = new ArrayList<>();
		if (table != null) {
			makeAccessibleAgents(accessibleAgents);
			makeAgentList(dataList, table, accessibleAgents, code);
		}
		return getSortingAgentList(dataList, orders);
	}

	private static JSONObject getAgentList(short sid, TABLE table) throws JSONException {
		return dataInnerFormat(sid, getAgentList(table));
	}

	/**
	 * table[i] is paired with sids[i]; each domain's agents are sorted by short name.
	 */
	public static String getAgentList(String key, short[] sids, TABLE[] table) throws JSONException {
		JSONArray inner = new JSONArray();
		for (int i = 0, max = table.length; i < max; i++) {
			inner.put(getAgentList(sids[i], table[i]));
		}
		return dataFormat(key, inner);
	}

	private static JSONObject createDomain(DataServer dataServer) throws JSONException {
		JSONObject domain = new JSONObject();
		// The id takes the form "/<sid>/1/0", so sid 12 gives "/12/1/0".
		domain.put("id", new StringBuilder().append("/").append(dataServer.getSid()).append("/").append(1).append("/0").toString());
		domain.put("sid", dataServer.getSid());
		domain.put("ip", dataServer.getIp());
		domain.put("port", dataServer.getPort());
		domain.put("shortName", dataServer.getShortName());
		domain.put("longName", dataServer.getLongName());
		domain.put("batchjob", dataServer.isBatchJob());
		domain.put("selected", false);
		return domain;
	}

	/**
	 * Returns [{key: {"data": [...]}}]; unlike getDomainIncludeAgent, the result is wrapped in an
	 * outer array.
	 */
	public static String getDomainList(String key, DataServer[] domains) throws JSONException {
		JSONArray data = new JSONArray();
		for (DataServer dataServer : domains) {
			data.put(createDomain(dataServer));
		}
		return new JSONArray().put(new JSONObject().put(key, new JSONObject().put("data", data))).toString();
	}

	/**
	 * domains[i] pairs with agents[i]. A JSONException while building one domain is logged and
	 * that domain is left out, so the remaining domains still appear.
	 */
	static String getDomainIncludeAgent(String key, DataServer[] domains, TABLE[] agents) throws JSONException {
		JSONArray data = new JSONArray();
		for (int i = 0, max = domains.length; i < max; i++) {
			try {
				JSONObject domain = createDomain(domains[i]);
				domain.put("agent", getAgentList(agents[i]));
				data.put(domain);
			} catch (JSONException e) {
				Logger.warn(e);
			}
		}
		return new JSONObject().put(key, new JSONObject().put("data", data)).toString();
	}

	/**
	 * accessibleAgents must hold an entry for every domain sid, because its size is read directly.
	 * A non-empty list limits agents to those oids plus their hosts; an empty list shows all of
	 * the domain's agents.
	 */
	static String getDomainIncludeAgent(String key, DataServer[] domains, Map<Short, TABLE> agents, Map<Short, List<Integer>> accessibleAgents)
			throws JSONException {
		JSONArray data = new JSONArray();
		for (DataServer domainServer : domains) {
			short sid = domainServer.getSid();
			JSONObject domain = createDomain(domainServer);
			if (accessibleAgents.get(sid).size() > 0) {
				domain.put("agent", getAgentList(agents.get(sid), accessibleAgents.get(sid)));
			} else {
				domain.put("agent", getAgentList(agents.get(sid)));
			}
			data.put(domain);
		}
		return new JSONObject().put(key, new JSONObject().put("data", data)).toString();
	}

	/**
	 * Same selection as the overload above, but rows are ordered by the orderInfo entry for the
	 * domain's sid instead of by short name, and code picks the feature checked.
	 */
	static String getDomainIncludeAgent(String key, DataServer[] domains, Map<Short, TABLE> agents, Map<Short, List<Integer>> accessibleAgents,
			short code, Map<Short, Map<Integer, Short>> orderInfo) throws JSONException {
		JSONArray data = new JSONArray();
		for (DataServer domainServer : domains) {
			short sid = domainServer.getSid();
			JSONObject domain = createDomain(domainServer);
			Map<Integer, Short> orders = orderInfo.get(domainServer.getSid());
			if (accessibleAgents.get(sid).size() > 0) {
				domain.put("agent", getAgentList(agents.get(sid), accessibleAgents.get(sid), code, orders));
			} else {
				domain.put("agent", getAgentList(agents.get(sid), code, orders));
			}
			data.put(domain);
		}
		return new JSONObject().put(key, new JSONObject().put("data", data)).toString();
	}

	/**
	 * Flattens the tree into one "data" array: each domain object, stamped with agentCount, is
	 * followed directly by its agent rows, for example [domainA, a1, a2, domainB, b1]. Agent rows
	 * carry a "parent" field and domain rows do not.
	 */
	static String getDomainInstanceList(String key, DataServer[] domains, Map<Short, TABLE> agents, Map<Short, List<Integer>> accessibleAgents,
			short code, Map<Short, Map<Integer, Short>> orderInfo) throws JSONException {
		JSONArray data = new JSONArray();
		for (DataServer domainServer : domains) {
			short sid = domainServer.getSid();
			JSONObject domain = createDomain(domainServer);
			JSONArray agentList;
			Map<Integer, Short> orders = orderInfo.get(domainServer.getSid());
			if (accessibleAgents.get(sid).size() > 0) {
				agentList = getAgentList(agents.get(sid), accessibleAgents.get(sid), code, orders);
			} else {
				agentList = getAgentList(agents.get(sid), code, orders);
			}
			domain.put("agentCount", agentList.length());
			data.put(domain);
			for (int i = 0, agentLength = agentList.length(); i < agentLength; i++) {
				data.put(agentList.getJSONObject(i));
			}
		}
		return new JSONObject().put(key, new JSONObject().put("data", data)).toString();
	}

	/**
	 * Returns null, not an empty list, for null input. Each element is parsed from its string
	 * form, so both 5 and "5" give 5, while a non-numeric element throws NumberFormatException.
	 */
	public static List<Integer> toList(JSONArray array) throws JSONException {
		List<Integer> list = null;
		if (array != null) {
			list = new ArrayList<>();
			for (int i = 0, max = array.length(); i < max; i++) {
				list.add(Integer.parseInt(array.get(i).toString()));
			}
		}
		return list;
	}

	/**
	 * Returns null for null input; each element is stored as its toString() form.
	 */
	public static List<String> toStringList(JSONArray array) throws JSONException {
		List<String> list = null;
		if (array != null) {
			list = new ArrayList<>();
			for (int i = 0, max = array.length(); i < max; i++) {
				list.add(array.get(i).toString());
			}
		}
		return list;
	}

	static String getDomainGroupList(String key, List<Map<String, Object>> domainGroupList) throws JSONException {
		JSONArray data = new JSONArray();
		for (Map<String, Object> domainGroup : domainGroupList) {
			// Each map is turned into a JSONObject through JSONObject's Map constructor.
			JSONObject item = new JSONObject(domainGroup);
			data.put(item);
		}
		return new JSONObject().put(key, new JSONObject().put("data", data)).toString();
	}

	/**
	 * Parses text such as {"1": [10, "11"]} into {1: {10, 11}}. Each key must parse as a short and
	 * each element, through its string form, as an int.
	 */
	public static Map<Short, Set<Integer>> getDomainToOids(String datasBySid) throws JSONException {
		Map<Short, Set<Integer>> result = new HashMap<>();
		JSONObject json = new JSONObject(datasBySid);
		for (Iterator itr = json.keys(); itr.hasNext();) {
			String sid = (String) itr.next();
			JSONArray datas = json.getJSONArray(sid);
			int[] values = new int[datas.length()];
			for (int i = 0, max = datas.length(); i < max; i++) {
				values[i] = Integer.parseInt(String.valueOf(datas.get(i)));
			}
			result.put(Short.parseShort(sid), TypeConverter.toSet(values));
		}
		return result;
	}

	/**
	 * Like getDomainToOids, but each element is read with getString and parsed as a long, and the
	 * values are collected into a HashSet.
	 */
	public static Map<Short, Set<Long>> getDomainToTxids(String txidsBySid) throws JSONException {
		Map<Short, Set<Long>> result = new HashMap<>();
		JSONObject json = new JSONObject(txidsBySid);
		for (Iterator itr = json.keys(); itr.hasNext();) {
			String sid = (String) itr.next();
			JSONArray datas = json.getJSONArray(sid);
			Set<Long> values = new HashSet<>();
			for (int i = 0, max = datas.length(); i < max; i++) {
				values.add(Long.parseLong(datas.getString(i)));
			}
			result.put(Short.parseShort(sid), values);
		}
		return result;
	}

	/**
	 * Writes each sid as its decimal string, for example 3 as "3", so getDomainToOids can read the
	 * result back.
	 */
	public static String convertDomainToOids(Map<Short, Set<Integer>> oidMap) throws JSONException {
		JSONObject json = new JSONObject();
		for (Short sid : oidMap.keySet()) {
			json.put("" + sid, oidMap.get(sid));
		}
		return json.toString();
	}

	/**
	 * Recursively turns nested JSONObject and JSONArray values into Maps and Lists. The
	 * LinkedHashMap keeps the JSONObject's key iteration order, and any other value, including
	 * JSONObject.NULL, passes through unchanged.
	 */
	public static Map<String, Object> toMap(JSONObject jsonobj) throws JSONException {
		Map<String, Object> map = new LinkedHashMap<>();
		Iterator<String> keys = jsonobj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = jsonobj.get(key);
			if (value instanceof JSONArray) {
				value = arrayToList((JSONArray) value);
			} else if (value instanceof JSONObject) {
				value = toMap((JSONObject) value);
			}
			map.put(key, value);
		}
		return map;
	}

	/**
	 * Mirrors toMap for arrays, keeping element order; the two methods recurse into each other for
	 * nested values.
	 */
	public static List<Object> arrayToList(JSONArray array) throws JSONException {
		List<Object> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			Object value = array.get(i);
			if (value instanceof JSONArray) {
				value = arrayToList((JSONArray) value);
			} else if (value instanceof JSONObject) {
				value = toMap((JSONObject) value);
			}
			list.add(value);
		}
		return list;
	}
}
