/*
 * Sends per-object system CPU figures for the requested domains, grouped by section. The work runs
 * on the dashboard chart executor while process waits on the future through the realtime handler.
 * For each domain the whole section map is fetched, then the requested oids are picked out and
 * wrapped. The result is serialized with Jackson into a {key: {"data": {sid: {oid: value}}}}
 * message that is sent only when real is true.
 */
package com.aries.view.websocket.command;

import aries.util.Cast;

import com.aries.data.viewdata.CpuUsageViewData;
import com.aries.view.concurrent.ChartCallable;
import com.aries.view.concurrent.ConfiguredExecutors;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.perf.DataServerCallTimeoutMillis;
import com.aries.view.service.perf.RealtimeDataService;
import com.aries.view.websocket.ConnectionWithDataCheck;
import com.aries.view.websocket.RealtimeHandler;
import com.aries.view.wrapper.CPUPercentDataWrapper;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class SysCpuBySection {

    private RealtimeHandler realtimeHandler;
    private RealtimeDataService realtimeDataService;
    
    /**
     * Must be set through the setter before a call with real true.
     */
    private ConnectionWithDataCheck connectionWithDataCheck;

    public SysCpuBySection(RealtimeHandler realtimeHandler, RealtimeDataService realtimeDataService) {
        this.realtimeHandler = realtimeHandler;
        this.realtimeDataService = realtimeDataService;
    }

    public void setConnectionWithDataCheck(ConnectionWithDataCheck connectionWithDataCheck) {
        this.connectionWithDataCheck = connectionWithDataCheck;
    }

    public void process(
            final boolean real,
            JSONObject cmd,
            DataServerCallTimeoutMillis timeoutMillis)
            throws JSONException, IOException, DataServerException, TimeoutException {
        Future<Void> future = ConfiguredExecutors.dashboardChartDataExecutor.submit(new ChartCallable(cmd) {

            @Override
            public void callChartData() throws JSONException, IOException, DataServerException, TimeoutException {
                String key = new Cast(cmd.get("key")).cString();
                short[] sids = realtimeHandler.getDomains(cmd);
                Map<Short, Map<Integer, CPUPercentDataWrapper>> dataMap = new HashMap<>();
                for (short sid : sids) {

                    Map<Integer, CpuUsageViewData> data = realtimeDataService.getSysCPUBySection(sid, timeoutMillis);
                    Map<Integer, CPUPercentDataWrapper> wrapData = new HashMap<>();
                    // A domain with no oid list is left out of dataMap.
                    int[] oids = RealtimeHandler.getOidsOrNull(sid, cmd);
                    if (null != oids) {
                        for (int oid : oids) {
                            CpuUsageViewData cpuData = data.get(oid);
                            // An oid with no CPU data still gets an entry holding null, so every
                            // requested oid appears in the output.
                            wrapData.put(oid, null == cpuData ? null : new CPUPercentDataWrapper(cpuData));
                        }
                        dataMap.put(sid, wrapData);
                    }
                }

                // Jackson writes the map as JSON text and org.json parses it back so it nests as
                // an object; the Short and Integer map keys become strings such as "3".
                ObjectMapper mapper = new ObjectMapper();
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("data", new JSONObject(mapper.writeValueAsString(dataMap)));
                JSONObject json = new JSONObject();
                json.put(key, resultMap);

                if (real) {
                    connectionWithDataCheck.sendStringByFuture(json.toString());
                }
            }
        });
        realtimeHandler.futureGetAfterThrowException(future);
    }

}
