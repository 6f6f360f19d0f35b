/*
 * Answers a realtime last-value request for one metric across the domains named in a JSON command.
 * process submits the work to the shared dashboard chart executor and then hands the future to the
 * realtime handler, so the caller waits on it. Inside the task, each domain with an oid list gets
 * a store-key request through a static cache. The results are gathered per domain, converted to a
 * {sid: {oid: value}} map and wrapped as a snapshot under the command's key. That snapshot is sent
 * over the connection only when real is true.
 */
package com.aries.view.websocket.command;

import aries.lang.TLIST;
import aries.util.Cast;

import com.aries.data.db.StoreKey;
import com.aries.data.db.TypeConverter;
import com.aries.view.Logger;
import com.aries.view.concurrent.ChartCallable;
import com.aries.view.concurrent.ConfiguredExecutors;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.ViewDataResponseFuture;
import com.aries.view.service.perf.DataServerCallTimeoutMillis;
import com.aries.view.service.perf.RealtimeDataService;
import com.aries.view.util.JSONUtil;
import com.aries.view.util.MetricsDataConvertor;
import com.aries.view.websocket.ConnectionWithDataCheck;
import com.aries.view.websocket.DashboardCacheForAsync;
import com.aries.view.websocket.RealtimeHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

import kotlin.Pair;

import org.json.JSONException;
import org.json.JSONObject;

public class RealtimeLastSingle {

    private RealtimeHandler realtimeHandler;
    private RealtimeDataService realtimeDataService;
    
    /**
     * Stays null until setConnectionWithDataCheck is called, so a process call with real set to
     * true fails when sending if the setter has not run.
     */
    private ConnectionWithDataCheck connectionWithDataCheck;

    public RealtimeLastSingle(RealtimeHandler realtimeHandler, RealtimeDataService realtimeDataService) {
        this.realtimeHandler = realtimeHandler;
        this.realtimeDataService = realtimeDataService;
    }
    
    public void setConnectionWithDataCheck(ConnectionWithDataCheck connectionWithDataCheck) {
        this.connectionWithDataCheck = connectionWithDataCheck;
    }

    /**
     * Static, so every instance and every connection goes through the same cache.
     */
    private static final DashboardCacheForAsync<TLIST> cache = new DashboardCacheForAsync<>();

    public void process(
            final boolean real,
            JSONObject cmd,
            final DataServerCallTimeoutMillis timeoutMillis)
            throws JSONException, IOException, DataServerException, TimeoutException {

        Future<Void> future = ConfiguredExecutors.dashboardChartDataExecutor.submit(new ChartCallable(cmd) {

            @Override
            public void callChartData() throws JSONException, IOException, DataServerException, TimeoutException {
                String key = new Cast(cmd.get("key")).cString();
                short mxid = new Cast(cmd.get("mxid")).cshort();
                byte otype = (byte) new Cast(cmd.get("otype")).cint();
                // The metric id is swapped through replaceMxidForRealtime before the store keys
                // and the cache key are built, so both use the replaced id.
                mxid = RealtimeHandler.replaceMxidForRealtime(mxid);
                List<StoreKey> storeKeyList = new ArrayList<>();
                short[] sids = realtimeHandler.getDomains(cmd);
                // oidsBySid, dataSourceBySid은 해당 sid에 해당하는 항목들은 key가 없음
                // (데이터가 없으면 빈 자료가 아니라 아예 key를 첨부하지 않음)
                Map<Short, int[]> oidsBySid = new HashMap<>();
                Map<Short, TLIST> dataSourceBySid = new HashMap<>();
                Map<Short, Pair<int[], ViewDataResponseFuture<TLIST>>> commandResults = new HashMap<>();
                // domain별로 oid가 다르고, oid순서대로 TLIST가 들어올 것이라고 가정하고 변환함.
                for (short sid : sids) {
                    // Domains with no oid list are skipped and get no entry in any map.
                    int[] oids = RealtimeHandler.getOidsOrNull(sid, cmd);
                    if (null != oids) {
                        storeKeyList.clear();
                        for (int oid : oids) {
                            storeKeyList.add(new StoreKey(otype, mxid, oid));
                        }
                        // The cache key lists domain, replaced metric id, object type and the oid
                        // list, so requests differing in any of these are kept apart.
                        ViewDataResponseFuture<TLIST> future = cache.retain(
                                Arrays.asList(sid, mxid, otype, TypeConverter.toList(oids)),
                                () -> realtimeDataService.getLast(sid, storeKeyList, timeoutMillis));
                        // The oid array is kept beside its future so the converter can later pair
                        // it with that domain's TLIST.
                        commandResults.put(sid, new Pair<>(oids, future));
                    }

                }

                // Futures are read one domain at a time. A domain whose value is null, or whose
                // call throws DataServerException, is left out of both maps, and the remaining
                // domains still report.
                commandResults.forEach((sid, pair) -> {
                    try {
                        TLIST value = pair.getSecond().get();
                        if (value != null) {
                            dataSourceBySid.put(sid, value);
                            oidsBySid.put(sid, pair.getFirst());
                        }
                    } catch (DataServerException e) {
                        Logger.warn("Cannot get last metric value. domain=" + sid + ", e=" + e);
                    }
                });
                // return {sid: {oid:value}}
                Map<Short, Map<Integer, Object>> dataBySid = MetricsDataConvertor.getRealtime(oidsBySid, dataSourceBySid);
                JSONObject resultJSON = JSONUtil.getSnapShot(key, dataBySid);
                // With real false the data is still fetched and built but not sent.
                if (real) {
                    connectionWithDataCheck.sendStringByFuture(resultJSON.toString());
                }
            }
        });
        realtimeHandler.futureGetAfterThrowException(future);
    }

}
