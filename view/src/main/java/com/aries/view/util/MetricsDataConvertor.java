/*
 * Turns monitoring data from the data server (TMAP, TLIST, TABLE and NUMBERA structures, plus the
 * active-service view data and response objects) into JSON strings or nested maps for the view
 * layer. Most string builders nest the payload under a caller-supplied key, then under string
 * forms of sid, and then of mxid or oid. The active-service methods sort the caller's oid array in
 * place and split counts into four sections bounded by the range1, range2 and range3 thresholds;
 * the per-oid conversions also add a total under oid 0. The class holds no state; the trailing
 * methods pass their arguments on to JSONUtil unchanged.
 */
package com.aries.view.util;

import aries.core.OID;
import aries.def.ErrorTypeDef;
import aries.def.MxDef;
import aries.lang.FLOATS;
import aries.lang.INT;
import aries.lang.NUMBERA;
import aries.lang.TABLE;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.TYPE;
import aries.lang.TYPE_MAP;
import aries.lang.TableHelper;

import com.aries.data.db.StoreKey;
import com.aries.data.record.RealtimeMetricsRecord;
import com.aries.data.viewdata.ActiveServiceCountAsInstanceBunchAndDomainSummaryViewData;
import com.aries.data.viewdata.ActiveServiceCountBySecondRangeResponse;
import com.aries.data.viewdata.ActiveServiceViewData;
import com.aries.data.viewdata.ActiveSqlCountAsInstanceBunchAndDomainSummaryViewData;
import com.aries.data.viewdata.ActiveSqlCountBySecondRangeResponse;
import com.aries.data.viewdata.CountAsElapsedTimeOrRunningTimeSecondSectionViewData;
import com.aries.data.viewdata.GetRecentDetailHeapUsageResponse;
import com.aries.data.viewdata.GetRecentGcTimeDiffByMemoryAreaResponse;
import com.aries.data.viewdata.RecentDetailHeapUsageResponseV2;
import com.aries.data.viewdata.SecondRange;
import com.aries.view.domain.DataServer;
import com.aries.view.wrapper.RecentDetailGcTimeUsageWrapper;
import com.aries.view.wrapper.RecentDetailHeapUsageWrapper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holder of static conversion methods only; nothing here keeps state between calls, so any method
 * can be called alone in any order.
 */
public class MetricsDataConvertor {
    /**
     * Private so that the class cannot be instantiated.
     */
    private MetricsDataConvertor() {}

    /**
     * Builds {key: {"ErrorCode": code}}; the short is boxed, and org.json writes it as a plain
     * number.
     */
    public static String getErrorMessage(String key, short code) {
        Map<String, Map<String, Short>> result = new HashMap<>();

        Map<String, Short> codeMap = new HashMap<>();
        codeMap.put("ErrorCode", code);
        result.put(key, codeMap);

        return new JSONObject(result).toString();
    }

    /**
     * Produces {key: {sid: {mxid: {dataServerTime, list: {oid: {snapshotId, list: [{time,
     * value}...]}}}}}}. Each TMAP under a sid and mxid must hold "dataServerTime" and a "values"
     * TMAP whose keys are decimal store-key strings. Each of those maps to a TMAP with "pairs" and
     * "snapshotId".
     */
    public static String getRecentData(String key, Map<Short, Map<Short, TMAP>> dataMap) {
        Map<String, Object> resultMap = new HashMap<>();
        Map<Short, Object> map = new HashMap<>();

        Set<Short> set = dataMap.keySet();
        for (Short sidObj : set) {
            Map<Short, Object> infoMapBySid = new HashMap<>();
            short sid = sidObj;
            Map<Short, TMAP> domainMap = dataMap.get(sid);
            Set<Short> mxidSet = domainMap.keySet();
            for (Short mxidObj : mxidSet) {
                Map<Integer, Object> temp = new HashMap<>();
                Map<String, Object> infoMapByMxid = new HashMap<>();
                short mxid = mxidObj;
                TMAP data = domainMap.get(mxid);
                // Copied once per mxid entry, so every oid under the same mxid shares this server
                // timestamp.
                long dataServerTime = data.longValue("dataServerTime");
                TMAP values = (TMAP) data.get("values");
                Enumeration enumeration = values.keys();

                while (enumeration.hasMoreElements()) {
                    Map<String, Object> infoMapByOid = new HashMap<>();
                    String storeKey = (String) enumeration.nextElement();
                    // The key string is parsed as a long, so a non-numeric key throws
                    // NumberFormatException. If two store keys yield the same OID, the one
                    // enumerated later replaces the earlier entry in temp.
                    StoreKey skey = new StoreKey(Long.parseLong(storeKey));
                    TMAP infoTMapByOid = (TMAP) values.get(storeKey);
                    TLIST tlist = (TLIST) infoTMapByOid.get("pairs");
                    String snapshotId = infoTMapByOid.stringValue("snapshotId");
                    List<Map<String, Object>> tempList = new ArrayList<>();
                    int max = tlist.size();

                    for (int i = 0; i < max; i++) {
                        Map<String, Object> rowMap = new HashMap<>();
                        TMAP row = (TMAP) tlist.get(i);
                        long time = row.longValue("time");
                        double value = row.doubleValue("value");
                        rowMap.put("time", time);
                        // The value is passed through FormatUtil.toFixed with 2 before it is
                        // stored; time is kept as a boxed Long.
                        rowMap.put("value", FormatUtil.toFixed(value, 2));
                        tempList.add(rowMap);
                    }

                    tempList.sort((first, second) -> {
                        Long key1 = (Long) first.get("time");
                        Long key2 = (Long) second.get("time");

                        return key1.compareTo(key2);
                    });

                    infoMapByOid.put("snapshotId", snapshotId);
                    infoMapByOid.put("list", tempList);
                    // JSON keys become strings, so the integer OID appears as its decimal text in
                    // the output.
                    temp.put(skey.getOID(), infoMapByOid);
                }

                infoMapByMxid.put("dataServerTime", dataServerTime);
                infoMapByMxid.put("list", temp);
                infoMapBySid.put(mxid, infoMapByMxid);
            }

            map.put(sid, infoMapBySid);
        }

        resultMap.put(key, map);
        return new JSONObject(resultMap).toString();
    }

    /**
     * Returns {key: {sid: {oid: wrapper}}}. The org.json bean constructor turns the wrapper into
     * an object by reading its public getters, so the fields written are those the wrapper
     * exposes, not those of the raw response.
     */
    public static String getRecentHeapDetailUsage(String key, short sid, int oid,
            GetRecentDetailHeapUsageResponse recentDetailSunHeapUsageResponse) throws JSONException {
        RecentDetailHeapUsageWrapper wrapper = new RecentDetailHeapUsageWrapper(recentDetailSunHeapUsageResponse);
        JSONObject result = new JSONObject();
        // Each level is created empty first, then fetched back by key and cast, so the next level
        // can be added inside it; sid and oid are written as strings because JSON object keys must
        // be strings.
        result.put(key, new JSONObject());
        ((JSONObject) result.get(key)).put(String.valueOf(sid), new JSONObject());
        ((JSONObject) ((JSONObject) result.get(key)).get(String.valueOf(sid))).put(String.valueOf(oid),
                new JSONObject(wrapper));
        return result.toString();
    }

    /**
     * Same {key: {sid: {oid: ...}}} layout as the method above, but built with Gson. toJsonTree
     * serializes the response object's own fields directly, with no wrapper in between.
     */
    public static String getRecentHeapDetailUsageV2(String key, short sid, int oid,
            RecentDetailHeapUsageResponseV2 recentDetailHeapUsageResponseV2) throws JSONException {
        JsonObject wrapper = new JsonObject();
        wrapper.add(key, new JsonObject());
        wrapper.getAsJsonObject(key).add(String.valueOf(sid), new JsonObject());
        wrapper.getAsJsonObject(key).getAsJsonObject(String.valueOf(sid)).add(String.valueOf(oid),
                new Gson().toJsonTree(recentDetailHeapUsageResponseV2));
        return wrapper.toString();
    }

    /**
     * Returns the same three-level nesting, but the leaf holds only {"snapshotId": snapshotId}
     * instead of heap data.
     */
    public static String getRecentHeapDetailUsagePacket(String key, short sid, int oid, String snapshotId) throws JSONException {
        JSONObject result = new JSONObject();
        result.put(key, new JSONObject());
        result.getJSONObject(key).put(String.valueOf(sid), new JSONObject());
        JSONObject o = new JSONObject();
        o.put("snapshotId", snapshotId);
        result.getJSONObject(key).getJSONObject(String.valueOf(sid)).put(String.valueOf(oid), o);
        return result.toString();
    }

    /**
     * Mirrors getRecentHeapDetailUsage for GC time: the response is wrapped, and the wrapper's
     * getters become the leaf object under key, sid and oid.
     */
    public static String getRecentGcTimeDetailUsage(String key, short sid, int oid,
            GetRecentGcTimeDiffByMemoryAreaResponse recentDetailGcTimeUsageResponse) throws JSONException {
        RecentDetailGcTimeUsageWrapper wrapper = new RecentDetailGcTimeUsageWrapper(recentDetailGcTimeUsageResponse);
        JSONObject result = new JSONObject();
        result.put(key, new JSONObject());
        ((JSONObject) result.get(key)).put(String.valueOf(sid), new JSONObject());
        ((JSONObject) ((JSONObject) result.get(key)).get(String.valueOf(sid))).put(String.valueOf(oid),
                new JSONObject(wrapper));
        return result.toString();
    }

    /**
     * Same nesting as the GC detail method, with an empty object at the oid leaf.
     */
    public static String getRecentGcTimeDetailUsagePacket(String key, short sid, int oid) throws JSONException {
        JSONObject result = new JSONObject();
        result.put(key, new JSONObject());
        result.getJSONObject(key).put(String.valueOf(sid), new JSONObject());
        result.getJSONObject(key).getJSONObject(String.valueOf(sid)).put(String.valueOf(oid), new JSONObject());
        return result.toString();
    }

    /**
     * Walks the date conditions of min5ValuesByDateCondition, not of timeByDateCondition. A
     * condition whose time is missing still appears, but its time is null, and org.json's map
     * constructor leaves null values out of the output.
     */
    public static String getBaselineDate(String key, Map<String, Long> timeByDateCondition,
            Map<String, NUMBERA> min5ValuesByDateCondition) {
        Map<String, Map<String, Object>> result = new HashMap<>();
        Iterator<String> dateConditions = min5ValuesByDateCondition.keySet().iterator();
        Map<String, Object> resultMap = new HashMap<>();

        while (dateConditions.hasNext()) {
            String dateCondition = dateConditions.next();
            NUMBERA data = min5ValuesByDateCondition.get(dateCondition);
            Long time = timeByDateCondition.get(dateCondition);

            // A null NUMBERA drops the date condition from the result entirely, rather than
            // emitting an empty data list.
            if (data != null) {
                Map<String, Object> dataNDateMap = new HashMap<>();
                List<Float> resultData = new ArrayList<>();
                int max = data.length();
                // Copies every element through floatValue, so the JSON "data" array holds floats
                // in index order, e.g. a NUMBERA of length 288 gives 288 entries.
                for (int j = 0; j < max; j++) {
                    resultData.add(data.floatValue(j));
                }

                dataNDateMap.put("data", resultData);
                dataNDateMap.put("time", time);
                resultMap.put(dateCondition, dataNDateMap);
            }
        }

        result.put(key, resultMap);
        return new JSONObject(result).toString();
    }

    /**
     * Produces {key: {sid: {oid: [float...]}}}. An oid whose NUMBERA is null is left out, but its
     * sid is still written, even when all of its oids were skipped and its map is empty.
     */
    public static String standardMinSingle(String key, Map<Short, Map<Integer, NUMBERA>> dataMap) {
        Map<String, Map<Short, Map<Integer, List<Float>>>> result = new HashMap<>();
        Set<Short> setSid = dataMap.keySet();
        Iterator<Short> iterator = setSid.iterator();
        Map<Short, Map<Integer, List<Float>>> map = new HashMap<>();

        while (iterator.hasNext()) {
            short sid = iterator.next();
            Map<Integer, NUMBERA> dataByOid = dataMap.get(sid);
            Map<Integer, List<Float>> resultOidMap = new HashMap<>();
            Set<Integer> setOid = dataByOid.keySet();
            for (Integer oid : setOid) {
                NUMBERA data = dataByOid.get(oid);
                if (data != null) {
                    List<Float> resultData = new ArrayList<>();
                    int max = data.length();
                    for (int j = 0; j < max; j++) {
                        resultData.add(data.floatValue(j));
                    }

                    resultOidMap.put(oid, resultData);
                }
            }

            map.put(sid, resultOidMap);
        }

        result.put(key, map);
        return new JSONObject(result).toString();
    }

    public static String getEvent(String key, Map<Short, TABLE> tableMap, Map<Short, TYPE_MAP> serviceNameMap,
            Map<Short, TYPE_MAP> messageMap) {
        Set<Short> sidSet = tableMap.keySet();
        Iterator<Short> iterator = sidSet.iterator();
        Map<String, Map<Short, List<Map<String, Object>>>> result = new HashMap<>();
        Map<Short, List<Map<String, Object>>> map = new HashMap<>();

        while (iterator.hasNext()) {
            short sid = iterator.next();
            TABLE table = tableMap.get(sid);
            TYPE_MAP serviceName = serviceNameMap.get(sid);
            TYPE_MAP message = messageMap.get(sid);
            TableHelper helper = new TableHelper(table);
            List<Map<String, Object>> list = new ArrayList<>();

            for (int i = 0; i < helper.size(); i++) {
                Map<String, Object> row = new HashMap<>();
                row.put("time", helper.longValue(i, "time"));
                row.put("oid", helper.intValue(i, "oid"));
                row.put("errorType", helper.shortValue(i, "errorType"));
                // The numeric errorType is kept alongside its display name, which is looked up in
                // ErrorTypeDef.names.
                row.put("errorTypeName", ErrorTypeDef.names.getName(helper.shortValue(i, "errorType")));
                row.put("mxid", helper.shortValue(i, "mxid"));
                // Only a positive mxid is resolved through MxDef.names; zero or negative gives an
                // empty name.
                row.put("mxName", helper.shortValue(i, "mxid") > 0 ? MxDef.names.getName(helper.shortValue(i, "mxid")) : "");
                row.put("eventLevel", helper.byteValue(i, "eventLevel"));
                row.put("message", helper.stringValue(i, "message"));
                row.put("value", helper.doubleValue(i, "value"));
                row.put("otype", helper.byteValue(i, "otype"));
                row.put("detailMessageHash", helper.intValue(i, "detailMessageHash"));
                row.put("relevantServiceNameHash", helper.intValue(i, "relevantServiceNameHash"));
                row.put("relevantTxId", helper.intValue(i, "relevantTxId"));
                // The full texts are not stored in the table; they are resolved by wrapping the
                // row's hash in INT and looking it up in this sid's TYPE_MAP.
                row.put("detailMessage", message.stringValue(new INT(helper.intValue(i, "detailMessageHash"))));
                row.put("relevantServiceName", serviceName.stringValue(new INT(helper.intValue(i, "relevantServiceNameHash"))));
                list.add(row);
            }

            map.put(sid, list);
        }

        result.put(key, map);
        return new JSONObject(result).toString();
    }

    /**
     * Wraps the already computed per-sid, per-oid section counts under "data" and a text legend of
     * the section bounds under "range". Both sit under the single key; org.json converts the
     * nested maps and arrays.
     */
    public static String getActiveServiceCountByRunningModeString(String key, Map<Short, Map<Integer, Map<Byte, int[]>>> dataMap,
            Map<String, Integer> range) throws JSONException {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("data", dataMap);
        resultMap.put("range", getLegendForActiveServiceRange(range));
        JSONObject json = new JSONObject();
        json.put(key, resultMap);
        return json.toString();
    }

    /**
     * Each of range1, range2 and range3 must be present, or unboxing throws NullPointerException.
     * Integer division by 1000 truncates, e.g. 3000, 8000 and 15500 become 3, 8 and 15. These are
     * the second boundaries used to index the per-second section lists.
     */
    public static int[] conversionActiveServiceRangeUnit(Map<String, Integer> range) {
        int range1 = range.get("range1").intValue() / 1000;
        int range2 = range.get("range2").intValue() / 1000;
        int range3 = range.get("range3").intValue() / 1000;
        return new int[] { range1, range2, range3 };
    }

    /**
     * Builds four labels from the three boundaries, with the last one open-ended, e.g. 3, 8 and 15
     * give "0-3,3-8,8-15,15-".
     */
    public static String getLegendForActiveServiceRange(Map<String, Integer> range) {
        int[] ranges = conversionActiveServiceRangeUnit(range);
        return String.format("0-%d,%d-%d,%d-%d,%d-", ranges[0] , ranges[0], ranges[1], ranges[1], ranges[2], ranges[2]);
    }

    /**
     * Pairs the i-th TLIST entry of each sid with oids[i] for that sid, so the oid array must be
     * at least as long as the list, and in the same order. Numbers become a Double built from
     * FormatUtil.toFixed with 2, while FLOATS arrays pass through as float[].
     */
    public static Map<Short, Map<Integer, Object>> getRealtime(Map<Short, int[]> oidsBySid,
            Map<Short, TLIST> data) {
        Map<Short, Map<Integer,Object>> map = new HashMap<>();

        for(Short sid : data.keySet()){
            TLIST list = data.get(sid);
            // A sid in data but missing from oidsBySid gives a null array, which fails at oids[i]
            // once that list has any entries.
            int[] oids = oidsBySid.get(sid);
            Map<Integer, Object> innerMap = new HashMap<>();
            int cnt = list.size();

            for(int i = 0; i< cnt; i++){
                int oid = oids[i];
                TYPE value = list.get(i);
                float f = 0;
                float[] fa = null;
                if (value.isNumber())
                    f = (float)value.getNumberValue();
                else if (value instanceof FLOATS)
                    fa = ((FLOATS)value).value;
                // A value that is neither a number nor FLOATS keeps f at 0, so it is stored as
                // formatted zero and not skipped.
                innerMap.put(oid, fa != null ? fa : Double.valueOf(FormatUtil.toFixed(f,2)));
            }

            map.put(sid, innerMap);
        }

        return map;
    }

    /**
     * Sums per-second counts into four sections: [0, r0), [r0, r1), [r1, r2) and [r2, 300].
     * Example: ranges 3, 8 and 15 add seconds 0–2, 3–7, 8–14 and 15–300. Both lists must hold at
     * least 301 entries, since index 300 is read. The returned map has byte 0 for service counts
     * and byte 1 for SQL counts.
     */
    private static Map<Byte, int[]> calculateActiveServiceNActiveSqlCount(
            List<Integer> activeServiceCountPerSecondSectionFrom0To300Over,
            List<Integer> activeSqlCountPerSecondSectionFrom0To300Over,
            Map<String, Integer> range) {
        // An empty list on either side means no data for this oid; the null result makes the
        // caller omit the oid.
        if(activeServiceCountPerSecondSectionFrom0To300Over.size() == 0 ||
                activeSqlCountPerSecondSectionFrom0To300Over.size() == 0){
            return null;
        }
        int[] ranges = conversionActiveServiceRangeUnit(range);
        int[] activeServiceCount4Section = new int[4];
        int[] activeSqlCount4Section = new int[4];
        for(int sec = 0; sec < ranges[0]; sec++){
            activeServiceCount4Section[0] += activeServiceCountPerSecondSectionFrom0To300Over.get(sec);
            activeSqlCount4Section[0] += activeSqlCountPerSecondSectionFrom0To300Over.get(sec);
        }
        for(int sec = ranges[0]; sec < ranges[1]; sec++){
            activeServiceCount4Section[1] += activeServiceCountPerSecondSectionFrom0To300Over.get(sec);
            activeSqlCount4Section[1] += activeSqlCountPerSecondSectionFrom0To300Over.get(sec);
        }
        for(int sec = ranges[1]; sec < ranges[2]; sec++){
            activeServiceCount4Section[2] += activeServiceCountPerSecondSectionFrom0To300Over.get(sec);
            activeSqlCount4Section[2] += activeSqlCountPerSecondSectionFrom0To300Over.get(sec);
        }
        // The bound is inclusive, so index 300 is added to the last section along with every
        // second from r2 up to it.
        for(int sec = ranges[2]; sec <= 300; sec++){
            activeServiceCount4Section[3] += activeServiceCountPerSecondSectionFrom0To300Over.get(sec);
            activeSqlCount4Section[3] += activeSqlCountPerSecondSectionFrom0To300Over.get(sec);
        }

        Map<Byte, int[]> countMap = new HashMap<>();
        countMap.put((byte) 0, activeServiceCount4Section);
        countMap.put((byte) 1, activeSqlCount4Section);
        return countMap;
    }

    /**
     * Copies already sectioned counts from the responses into four-slot arrays per oid. Oid 0
     * takes the domain counts, and any other oid takes its instance counts, or 0 when the instance
     * is absent. The oids array is sorted in place, which the caller sees.
     */
    public static Map<Integer, Map<Byte, int[]>> getActiveServiceCountByRunningMode(
            int[] oids,
            ActiveServiceCountBySecondRangeResponse activeServiceCountData,
            ActiveSqlCountBySecondRangeResponse activeSqlCountData) {
        Map<Integer, Map<Byte, int[]>> resultMap = new HashMap<>();
        if(oids.length > 1)
            Arrays.sort(oids);

        Map<SecondRange, Integer> activeServiceCountByDomain = activeServiceCountData.getCountForDomainOrEmpty();
        Map<Integer, Map<SecondRange, Integer>> activeServiceCountByInstance = activeServiceCountData.getCountByInstanceOrEmpty();
        Map<SecondRange, Integer> activeSqlCountByDomain = activeSqlCountData.getCountForDomainOrEmpty();
        Map<Integer, Map<SecondRange, Integer>> activeSqlCountByInstance = activeSqlCountData.getCountByInstanceOrEmpty();

        for (int oid : oids) {
            // Slots are filled in the iteration order of the service domain map's SecondRange
            // keys, so that order decides which section lands in which index. More than four keys
            // would overrun the arrays.
            Iterator<SecondRange> it = activeServiceCountByDomain.keySet().iterator();
            int[] activeServiceCountIn4Section = new int[4];
            int[] activeSqlCountIn4Section = new int[4];
            short indexRange = 0;

            while (it.hasNext()) {
                SecondRange secondRange = it.next();
                if (oid == 0){
                    activeServiceCountIn4Section[indexRange] = activeServiceCountByDomain.get(secondRange);
                    // The SQL domain map and each present instance map must hold every SecondRange
                    // found in the service domain map. Otherwise the null Integer is unboxed and
                    // throws.
                    activeSqlCountIn4Section[indexRange] = activeSqlCountByDomain.get(secondRange);
                }else {
                    activeServiceCountIn4Section[indexRange] = activeServiceCountByInstance.containsKey(oid) ? activeServiceCountByInstance.get(oid).get(secondRange) : 0;
                    activeSqlCountIn4Section[indexRange] = activeSqlCountByInstance.containsKey(oid) ? activeSqlCountByInstance.get(oid).get(secondRange) : 0;
                }
                indexRange++;
            }

            Map<Byte, int[]> countMap = new HashMap<>();
            countMap.put((byte) 0, activeServiceCountIn4Section);
            countMap.put((byte) 1, activeSqlCountIn4Section);
            resultMap.put(oid, countMap);
        }

        return resultMap;
    }

    /**
     * Sums the per-second lists from the view data through calculateActiveServiceNActiveSqlCount,
     * using the given thresholds. Oid 0 reads the domain summary, and other oids read their
     * instance entry. The caller's oids array is sorted in place.
     */
    public static Map<Integer, Map<Byte, int[]>> getActiveServiceCountByRunningMode(
            int[] oids,
            ActiveServiceCountAsInstanceBunchAndDomainSummaryViewData activeServiceCountViewData,
            ActiveSqlCountAsInstanceBunchAndDomainSummaryViewData activeSqlCountViewData,
            Map<String, Integer> range) {
        Map<Integer, Map<Byte, int[]>> map = new HashMap<>();
        if(oids.length > 1)
            Arrays.sort(oids);

        for (int oid : oids) {
            // These empty defaults remain when an instance has no entry. An empty list on either
            // the service or the SQL side makes the helper return null, so that oid is absent from
            // the result, even if the other side had data.
            List<Integer> activeServiceCountPerSecondSectionFrom0To300Over = new ArrayList<>(300);
            List<Integer> activeSqlCountPerSecondSectionFrom0To300Over = new ArrayList<>(300);
            if(oid == 0) {
                activeServiceCountPerSecondSectionFrom0To300Over = activeServiceCountViewData.countForDomain.countPerSecondSection;
                activeSqlCountPerSecondSectionFrom0To300Over = activeSqlCountViewData.countForDomain.countPerSecondSection;
            }else {
                if(activeServiceCountViewData.countForInstanceBunch.containsKey(oid)){
                    // The instance bunch values are cast to the section view-data type to reach
                    // countPerSecondSection, so any other value type there throws
                    // ClassCastException.
                    activeServiceCountPerSecondSectionFrom0To300Over = ((CountAsElapsedTimeOrRunningTimeSecondSectionViewData) activeServiceCountViewData.countForInstanceBunch.get(oid)).countPerSecondSection;
                }
                if(activeSqlCountViewData.countForInstanceBunch.containsKey(oid)){
                    activeSqlCountPerSecondSectionFrom0To300Over = ((CountAsElapsedTimeOrRunningTimeSecondSectionViewData) activeSqlCountViewData.countForInstanceBunch.get(oid)).countPerSecondSection;
                }
            }
            Map<Byte, int[]> countMap = calculateActiveServiceNActiveSqlCount(activeServiceCountPerSecondSectionFrom0To300Over,
                    activeSqlCountPerSecondSectionFrom0To300Over,
                    range);
            if (countMap != null)
                map.put(oid, countMap);
        }

        return map;
    }

    /**
     * Classifies each active service by elapsed time into four sections per oid, using the raw
     * thresholds without dividing by 1000. Running modes 1 and 2 are counted by running time into
     * SQL (byte 1) or external-call (byte 2) sections. Domain-wide totals replace whatever sits
     * under oid 0. The oids array must be non-empty once list has entries, since oids[0] is read.
     */
    @Deprecated
    public static Map<Integer, Map<Byte, int[]>> getActiveServiceCountByRunningMode(short sid, int[] oids,
            ActiveServiceViewData[] list, Map<String, Integer> range) {
        Map<Integer, Map<Byte, int[]>> map = new HashMap<>();
        int[] activeServiceCountTot = new int[] { 0, 0, 0, 0 };
        int[] activeSqlCountTot = new int[] { 0, 0, 0, 0 };
        int[] activeExternalCallCountTot = new int[] { 0, 0, 0, 0 };
        int runningTime = 0;
        if(oids.length > 1)
            Arrays.sort(oids);

        if (list != null)
            for (ActiveServiceViewData activeService : list) {
                int oid = activeService.getOid();
                // After the ascending sort, a 0 in the first slot acts as a wildcard that accepts
                // every oid. Otherwise binarySearch keeps only listed oids, since any non-negative
                // index means a match.
                if (oids[0] == 0 || Arrays.binarySearch(oids, oid) > -1) {
                    int[] activeServiceCountArr;
                    int[] activeSqlCountArr;
                    int[] activeExternalcallCountArr;
                    // Arrays are created once per oid and registered in the map before counting,
                    // so later services of the same oid increment the same arrays in place.
                    if (map.containsKey(oid)) {
                        Map<Byte, int[]> countMap = map.get(oid);
                        activeServiceCountArr = countMap.get((byte) 0);
                        activeSqlCountArr = countMap.get((byte) 1);
                        activeExternalcallCountArr = countMap.get((byte) 2);
                    } else {
                        activeServiceCountArr = new int[] { 0, 0, 0, 0 };
                        activeSqlCountArr = new int[] { 0, 0, 0, 0 };
                        activeExternalcallCountArr = new int[] { 0, 0, 0, 0 };
                        Map<Byte, int[]> countMap = new HashMap<>();
                        countMap.put((byte) 0, activeServiceCountArr);
                        countMap.put((byte) 1, activeSqlCountArr);
                        countMap.put((byte) 2, activeExternalcallCountArr);
                        map.put(oid, countMap);
                    }
                    int elapsedTime = activeService.getElapsedTime();
                    runningTime = activeService.getRunningTime();
                    int range1 = range.get("range1").intValue();
                    int range2 = range.get("range2").intValue();
                    int range3 = range.get("range3").intValue();
                    // Example with range1=3000, range2=8000 and range3=15000: an elapsed time of
                    // 2500 goes to slot 0, 9000 to slot 2, and 15000 to slot 3, because each bound
                    // is exclusive.
                    if (elapsedTime < range1) {
                        activeServiceCountArr[0]++;
                        activeServiceCountTot[0]++;
                    } else {
                        if (elapsedTime < range2) {
                            activeServiceCountArr[1]++;
                            activeServiceCountTot[1]++;
                        } else {
                            if (elapsedTime < range3) {
                                activeServiceCountArr[2]++;
                                activeServiceCountTot[2]++;
                            } else {
                                activeServiceCountArr[3]++;
                                activeServiceCountTot[3]++;
                            }
                        }
                    }
                    // Mode 0 adds nothing to the SQL or external-call counts. Modes other than 1
                    // and 2 reach the branches but match neither, so they are not counted either.
                    if (activeService.getRunningMode() != 0)
                        if (runningTime < range1) {
                            if (activeService.getRunningMode() == 1) {
                                activeSqlCountArr[0]++;
                                activeSqlCountTot[0]++;
                            } else if (activeService.getRunningMode() == 2) {
                                activeExternalcallCountArr[0]++;
                                activeExternalCallCountTot[0]++;
                            }
                        } else if (runningTime < range2) {
                            if (activeService.getRunningMode() == 1) {
                                activeSqlCountArr[1]++;
                                activeSqlCountTot[1]++;
                            } else if (activeService.getRunningMode() == 2) {
                                activeExternalcallCountArr[1]++;
                                activeExternalCallCountTot[1]++;
                            }
                        } else {
                            if (runningTime < range3) {
                                if (activeService.getRunningMode() == 1) {
                                    activeSqlCountArr[2]++;
                                    activeSqlCountTot[2]++;
                                } else if (activeService.getRunningMode() == 2) {
                                    activeExternalcallCountArr[2]++;
                                    activeExternalCallCountTot[2]++;
                                }
                            } else if (activeService.getRunningMode() == 1) {
                                activeSqlCountArr[3]++;
                                activeSqlCountTot[3]++;
                            } else if (activeService.getRunningMode() == 2) {
                                activeExternalcallCountArr[3]++;
                                activeExternalCallCountTot[3]++;
                            }
                        }
                }
            }
        // Oids with no matching service all receive this single zero array, so the same instance
        // is shared by every such oid and by all three count types.
        int[] noData = { 0, 0, 0, 0 };
        for (int oid : oids) {
            if (!map.containsKey(oid)) {
                Map<Byte, int[]> countMap = new HashMap<>();
                countMap.put((byte) 0, noData);
                countMap.put((byte) 1, noData);
                countMap.put((byte) 2, noData);
                map.put(oid, countMap);
            }
        }
        Map<Byte, int[]> countMap = new HashMap<>();
        countMap.put((byte) 0, activeServiceCountTot);
        countMap.put((byte) 1, activeSqlCountTot);
        countMap.put((byte) 2, activeExternalCallCountTot);
        // Written last, so the totals replace any per-instance entry that an oid of 0 would have
        // received.
        map.put(Integer.valueOf(0), countMap);
        return map;
    }

    /**
     * Counts active services per oid into four elapsed-time sections, comparing against the raw
     * thresholds, with a running total across all matched services. The oids array is sorted in
     * place and must be non-empty once list has entries, because oids[0] is read.
     */
    public static Map<Integer, int[]> getActiveService(short sid, int[] oids, ActiveServiceViewData[] list,
            Map<String, Integer> range) {
        if(oids.length > 1)
            Arrays.sort(oids);
        Map<Integer, int[]> map = new HashMap<>();
        int[] tot = { 0, 0, 0, 0 };

        if (list != null) {
            for (ActiveServiceViewData activeService : list) {
                int oid = activeService.getOid();

                // A leading 0 after sorting means every service is counted; otherwise only
                // services whose oid is in the array are counted.
                if (oids[0] == 0 || Arrays.binarySearch(oids, oid) > -1) {
                    int[] arr;

                    if (map.containsKey(oid)) {
                        arr = map.get(oid);
                    } else {
                        arr = new int[] { 0, 0, 0, 0 };
                        map.put(oid, arr);
                    }

                    int elapsedTime = activeService.getElapsedTime();

                    // Each comparison unboxes range's Integer again; a missing key throws
                    // NullPointerException at the first service that reaches that comparison.
                    if (elapsedTime < range.get("range1")) {
                        arr[0]++;
                        tot[0]++;
                    } else if (elapsedTime < range.get("range2")) {
                        arr[1]++;
                        tot[1]++;
                    } else if (elapsedTime < range.get("range3")) {
                        arr[2]++;
                        tot[2]++;
                    } else {
                        arr[3]++;
                        tot[3]++;
                    }
                }
            }
        }

        int[] noData = { 0, 0, 0, 0 };

        for (int oid : oids) {
            if (!map.containsKey(oid)) {
                // Every oid without data shares this one zero array instance.
                map.put(oid, noData);
            }
        }

        // Put after the per-oid entries, so the total always occupies key 0, replacing an oid 0
        // entry if there was one.
        map.put(Integer.valueOf(0), tot);
        return map;
    }

    /**
     * Counts services per business oid instead of per instance oid. A null oids array returns an
     * empty map with no total. Unlike the methods above, 0 is not a wildcard here; only business
     * oids in the array are counted.
     */
    public static Map<Integer, int[]> getActiveServiceForBusiness(short sid, int[] oids, ActiveServiceViewData[] list, Map<String, Integer> range) {
        if (oids == null)
            return new HashMap<>();

        if (oids.length > 0) {
            Arrays.sort(oids);
        }

        Map<Integer, int[]> map = new HashMap<>();
        int[] tot = { 0, 0, 0, 0 };

        if (list != null) {
            for (ActiveServiceViewData activeServiceViewData : list) {
                // A service without a business oid set contributes nothing.
                OID[] bizOids = activeServiceViewData.getBizOidSet() != null ? activeServiceViewData.getBizOidSet().getAllOids() : new OID[0];
                // A service is counted once for each of its business oids found in the array, and
                // tot grows on each of those matches too. For example, a service in two requested
                // business oids adds 2 to the total's section.
                for (OID bizOid : bizOids) {
                    if(Arrays.binarySearch(oids, bizOid.getOid()) > -1) {
                        int[] arr;

                        if (map.containsKey(bizOid.getOid())) {
                            arr = map.get(bizOid.getOid());
                        }else {
                            arr = new int[] { 0, 0, 0, 0 };
                            map.put(bizOid.getOid(), arr);
                        }
                        int elapsedTime = activeServiceViewData.getElapsedTime();
                        if (elapsedTime < range.get("range1")) {
                            arr[0]++;
                            tot[0]++;
                        } else if (elapsedTime < range.get("range2")) {
                            arr[1]++;
                            tot[1]++;
                        } else if (elapsedTime < range.get("range3")) {
                            arr[2]++;
                            tot[2]++;
                        } else {
                            arr[3]++;
                            tot[3]++;
                        }
                    }
                }
            }
        }

        int[] noData = { 0, 0, 0, 0 };
        for (int oid : oids) {
            if (!map.containsKey(oid)) {
                map.put(oid, noData);
            }
        }

        // The total goes in last, so it occupies key 0 even if 0 was one of the requested business
        // oids.
        map.put(Integer.valueOf(0), tot);
        return map;
    }

    /**
     * This method and the ones below pass their arguments to JSONUtil unchanged, so their JSON
     * layout is defined there, not in this class.
     */
    public static String getSysCpus(String key, short[] sids, RealtimeMetricsRecord[] record) throws JSONException {
        return JSONUtil.getSysCpus(key, sids, record);
    }

    public static String getAgentList(String key, short[] sids, TABLE[] list) throws JSONException {
        return JSONUtil.getAgentList(key, sids, list);
    }

    public static String getDomainList(String key, DataServer[] list) throws JSONException {
        return JSONUtil.getDomainList(key, list);
    }

    public static String getDomainIncludeAgent(String key, DataServer[] domains, TABLE[] agents) throws JSONException {
        return JSONUtil.getDomainIncludeAgent(key, domains, agents);
    }

    /**
     * This overload and the two longer ones below also pass the agent tables by sid and the
     * per-sid accessible agent oid lists on to JSONUtil.
     */
    public static String getDomainIncludeAgent(String key, DataServer[] domains, Map<Short, TABLE> agents,
            Map<Short, List<Integer>> accessibleAgentsList) throws JSONException {
        return JSONUtil.getDomainIncludeAgent(key, domains, agents, accessibleAgentsList);
    }

    public static String getDomainIncludeAgent(String key, DataServer[] domains, Map<Short, TABLE> agents,
            Map<Short, List<Integer>> accessibleAgentsList, short code, Map<Short, Map<Integer, Short>> orderInfo)
            throws JSONException {
        return JSONUtil.getDomainIncludeAgent(key, domains, agents, accessibleAgentsList, code, orderInfo);
    }

    public static String getDomainInstanceList(String key, DataServer[] domains, Map<Short, TABLE> agents,
            Map<Short, List<Integer>> accessibleAgentsList, short code, Map<Short, Map<Integer, Short>> orderInfo)
            throws JSONException {
        return JSONUtil.getDomainInstanceList(key, domains, agents, accessibleAgentsList, code, orderInfo);
    }

    public static String getDomainGroupList(String key, List<Map<String, Object>> domainGroupList) throws JSONException {
        return JSONUtil.getDomainGroupList(key, domainGroupList);
    }
}
