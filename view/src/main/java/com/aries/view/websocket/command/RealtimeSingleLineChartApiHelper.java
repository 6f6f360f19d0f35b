/*
 * Builds and caches recent-data requests for one domain of a realtime line chart.
 * resultMapOfOneDomain works out a start time and the domain's slice of requestInfo, then asks
 * getRecentData for the main metric and, if given, a max metric. getRecentData looks each series
 * up in a static synchronous cache keyed by snapshot info, domain, object type, oids and metric.
 * On a miss it sends one data server command carrying per-oid snapshot ids and a start time, and
 * decodes the reply as a TMAP.
 */
package com.aries.view.websocket.command;

import aries.lang.LONG;
import aries.lang.TMAP;
import aries.net.CommandRequest;
import aries.net.CommandResponse;
import aries.util.Cast;

import com.aries.data.db.StoreKey;
import com.aries.data.db.TypeConverter;
import com.aries.view.core.nio.CommandResponseUtil;
import com.aries.view.core.nio.DataServerCommandCaller;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.perf.DataServerCallTimeoutMillis;
import com.aries.view.websocket.DashboardCacheForSync;
import com.aries.view.websocket.RealtimeHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealtimeSingleLineChartApiHelper {

    /**
     * Pass-through to RealtimeHandler.getOidsOrNull for one domain.
     */
    public static int[] oidListOf(
            short domainId,
            JSONObject cmd)
            throws JSONException, DataServerException {
        return RealtimeHandler.getOidsOrNull(domainId, cmd);
    }

    /**
     * The result is keyed by the metric id as requested, even when a replaced id was fetched. For
     * metricId 100 and mxidmax 101 it holds keys 100 and 101, and a max id equal to metricId
     * overwrites the first entry.
     */
    @NotNull
    public static Map<Short, TMAP> resultMapOfOneDomain(
            JSONObject cmd,
            JSONObject requestInfo,
            short domainId,
            short metricId,
            byte otype,
            boolean isBusinessType,
            int[] oids,
            DataServerCallTimeoutMillis timeoutMillis)
            throws JSONException, DataServerException {
        Map<Short, TMAP> result = new HashMap<>();
        long startTimeForNoSnapshot = retainStartTimeForNoSnapshot(cmd);
        // Business types keep their metric id; other types fetch the id returned by
        // replaceMxidForRealtime.
        short normalMetricId = isBusinessType ? metricId : RealtimeHandler.replaceMxidForRealtime(metricId);
        JSONObject domainRequestInfo = domainRequestInfoOf(domainId, requestInfo);
        TMAP normalResult = getRecentData(domainRequestInfo, domainId, otype, oids, normalMetricId, startTimeForNoSnapshot, timeoutMillis);
        result.put(metricId, normalResult);
        if (cmd.has("mxidmax")) {
            short maxMetricId = new Cast(cmd.get("mxidmax")).cshort();
            // An mxidmax of 0 means no max series is fetched.
            if (maxMetricId != 0) {
                TMAP maxResult = getRecentData(domainRequestInfo, domainId, otype, oids, maxMetricId, startTimeForNoSnapshot, timeoutMillis);
                result.put(maxMetricId, maxResult);
            }
        }
        return result;
    }

    /**
     * Scans every param object and keeps the last stime found. When none is found, or it is 0, it
     * falls back to five minutes before now, so now = 1,000,000 ms gives 700,000.
     */
    private static long retainStartTimeForNoSnapshot(
            JSONObject cmd)
            throws JSONException {
        long stime = 0L;
        if (cmd.has("param")) {
            JSONArray params = (JSONArray) cmd.get("param");
            for (int k = 0; k < params.length(); k++) {
                JSONObject param = (JSONObject) params.get(k);
                if (param.has("stime")) {
                    stime = new Cast(param.get("stime")).clong();
                }
            }
        }
        if (stime == 0L) {
            stime = System.currentTimeMillis() - 5 * 60 * 1000L; // 5분 전
        }
        return stime;
    }

    @Nullable
    private static JSONObject domainRequestInfoOf(
            short domainId,
            JSONObject requestInfo)
            throws JSONException {
        // requestInfo is keyed by the domain id as a decimal string, so domain 3 looks up "3".
        // Returns null when requestInfo or that key is absent.
        if (null != requestInfo
            && requestInfo.has(String.valueOf(domainId))
        ) {
            return requestInfo.getJSONObject(String.valueOf(domainId));
        } else {
            return null;
        }
    }

    /**
     * Static, so all callers share the cached series.
     */
    private static final DashboardCacheForSync<TMAP> dashboardCacheByChart = new DashboardCacheForSync<>();

    private static TMAP getRecentData(
            JSONObject domainRequestInfo,
            short domainId,
            byte otype,
            int[] oids,
            short metricId,
            long startTimeForNoSnapshot,
            DataServerCallTimeoutMillis timeoutMillis)
            throws JSONException, DataServerException {
        JSONObject snapshotIdInfo = null;
        if (null != domainRequestInfo) {
            // A present domain entry must hold snapshotIdInfo, or getJSONObject throws
            // JSONException.
            snapshotIdInfo = domainRequestInfo.getJSONObject("snapshotIdInfo");
        }
        // Concatenating with an empty string turns a null snapshot info into "null" and each
        // different snapshot state into a distinct key element.
        Object cacheKey = Arrays.asList("" + snapshotIdInfo, domainId, otype, TypeConverter.toList(oids), metricId);
        return dashboardCacheByChart.retain(cacheKey, () -> {
            final List<StoreKey> storeKeyList = storeKeyListOf(otype, oids, metricId);
            return getRecentDataV2(domainId, storeKeyList, domainRequestInfo, startTimeForNoSnapshot, timeoutMillis);
        });
    }

    @NotNull
    private static List<StoreKey> storeKeyListOf(
            byte otype,
            int[] oids,
            short metricId) {
        List<StoreKey> storeKeyList = new ArrayList<>();
        for (int oid : oids) {
            StoreKey storeKey = new StoreKey(otype, metricId, oid);
            storeKeyList.add(storeKey);
        }
        return storeKeyList;
    }


    private static TMAP getRecentDataV2(
            short domainId,
            List<StoreKey> storeKeyList,
            JSONObject domainRequestInfo,
            long startTimeForNoSnapshot,
            DataServerCallTimeoutMillis timeoutMillis)
            throws JSONException, DataServerException {
        CommandRequest commandRequest = constructRequestOfSearchRecentAndGetSnapshotId(storeKeyList, domainRequestInfo, startTimeForNoSnapshot);
        // Sends the request to the given domain with the timeout's int value and decodes the reply
        // as a TMAP.
        CommandResponse call = DataServerCommandCaller.call(domainId, commandRequest, timeoutMillis.intValue());
        return CommandResponseUtil.getDataAsTMAP(call);
    }

    @NotNull
    private static CommandRequest constructRequestOfSearchRecentAndGetSnapshotId(
            List<StoreKey> storeKeyList,
            JSONObject domainRequestInfo,
            long startTimeForNoSnapshot)
            throws JSONException {
        TMAP storeKeyToSnapshotIdOrEmptyMap = new TMAP();
        JSONObject snapshotIdInfo = null;
        if (null != domainRequestInfo) {
            // When the domain entry exists, its dataServerTime replaces the computed start time.
            // Both dataServerTime and snapshotIdInfo must then be present, or JSONException is
            // thrown.
            startTimeForNoSnapshot = domainRequestInfo.getLong("dataServerTime");
            snapshotIdInfo = domainRequestInfo.getJSONObject("snapshotIdInfo");
        }
        for (StoreKey storeKey : storeKeyList) {
            // Oids without a snapshot id are sent with an empty string, so every store key appears
            // in the map.
            String snapshotId = "";
            if (null != snapshotIdInfo) {
                String oid = String.valueOf(storeKey.getOID());
                if (snapshotIdInfo.has(oid)) {
                    snapshotId = snapshotIdInfo.getString(oid);
                }
            }
            storeKeyToSnapshotIdOrEmptyMap.put(
                    String.valueOf(storeKey.getKey()),
                    aries.lang.util.TypeConverter.toSTRING(snapshotId)
            );
        }
        TMAP param = new TMAP();
        param.put("storeKeyToSnapshotIdOrEmptyMap", storeKeyToSnapshotIdOrEmptyMap);
        param.put("startTimeForNoSnapshot", new LONG(startTimeForNoSnapshot));
        // The param TMAP is serialized to bytes and sent under the fixed command codes 520 and 70.
        return new CommandRequest((short) 520, (byte) 70, param.toBytes());
    }

}
