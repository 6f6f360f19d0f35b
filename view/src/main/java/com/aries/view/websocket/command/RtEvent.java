/*
 * Gathers the alive iconized events of each requested domain and sends them as one message.
 * process runs the work on the dashboard chart executor and waits on it through the realtime
 * handler. For each domain the event table is stored; when it has rows, the nonzero service-name
 * and detail-message hashes are collected along with the earliest and latest event times, then
 * resolved to texts through TextDataService. MetricsDataConvertor.getEvent merges tables and texts
 * under the request key, and the result is sent only when real is true.
 */
package com.aries.view.websocket.command;

import aries.lang.TABLE;
import aries.lang.TYPE_MAP;
import aries.lang.TableHelper;
import aries.util.Cast;

import com.aries.view.concurrent.ChartCallable;
import com.aries.view.concurrent.ConfiguredExecutors;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.perf.DataServerCallTimeoutMillis;
import com.aries.view.service.perf.EventService;
import com.aries.view.service.perf.TextDataService;
import com.aries.view.util.MetricsDataConvertor;
import com.aries.view.websocket.ConnectionWithDataCheck;
import com.aries.view.websocket.RealtimeHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.context.WebApplicationContext;

public class RtEvent {

    private RealtimeHandler realtimeHandler;
    private EventService eventService;
    private TextDataService textDataService;
    
    /**
     * Null until the setter runs, so sending with real true needs it set first.
     */
    private ConnectionWithDataCheck connectionWithDataCheck;

    public RtEvent(RealtimeHandler realtimeHandler, EventService eventService, WebApplicationContext webApplicationContext) {
        this.realtimeHandler = realtimeHandler;
        this.eventService = eventService;
        // TextDataService is pulled from the Spring context once at construction, so a missing
        // bean fails here rather than on each request.
        this.textDataService = webApplicationContext.getBean(TextDataService.class);
    }

    public void setConnectionWithDataCheck(ConnectionWithDataCheck connectionWithDataCheck) {
        this.connectionWithDataCheck = connectionWithDataCheck;
    }

    public void process(
            final boolean real,
            JSONObject cmd,
            final DataServerCallTimeoutMillis timeoutMillis)
            throws JSONException, IOException, DataServerException, TimeoutException {

        Future<Void> future = ConfiguredExecutors.dashboardChartDataExecutor.submit(new ChartCallable(cmd) {

            @Override
            public void callChartData() throws JSONException, IOException, DataServerException, TimeoutException {
                String key = new Cast(cmd.get("key")).cString();
                short[] sids = realtimeHandler.getDomains(cmd);
                Map<Short, TABLE> dataMap = new HashMap<>();
                Map<Short, TYPE_MAP> serviceNameMap = new HashMap<>();
                Map<Short, TYPE_MAP> messageMap = new HashMap<>();
                for (short sid : sids) {
                    TABLE table = eventService.getAliveIconizeEvents(sid);
                    TableHelper helper = new TableHelper(table);
                    // Every domain's table goes into dataMap, even an empty one.
                    dataMap.put(sid, table);

                    // Empty tables skip the text lookups, so such domains have no entry in
                    // serviceNameMap or messageMap.
                    if (helper.size() != 0) {
                        List<Integer> relevantServiceNameHashes = new ArrayList<>();
                        List<Integer> detailMessageHashes = new ArrayList<>();
                        // Starting at the extreme long values lets the first row set both bounds;
                        // rows at times 1000, 1500 and 1200 give the window 1000 to 1500.
                        long stime = Long.MAX_VALUE;
                        long etime = Long.MIN_VALUE;
                        for (int j = 0; j < helper.size(); j++) {
                            long time = helper.longValue(j, "time");
                            stime = Math.min(stime, time);
                            etime = Math.max(etime, time);
                            // A hash of 0 is not looked up, and repeated hashes are kept as they
                            // are.
                            if (helper.intValue(j, "relevantServiceNameHash") != 0) {
                                relevantServiceNameHashes.add(helper.intValue(j, "relevantServiceNameHash"));
                            }
                            if (helper.intValue(j, "detailMessageHash") != 0) {
                                detailMessageHashes.add(helper.intValue(j, "detailMessageHash"));
                            }
                        }
                        // Copies the boxed lists into int arrays for getTexts. An array can be
                        // empty when every hash in the table was 0.
                        int[] relevantServiceNameHashArr = new int[relevantServiceNameHashes.size()];
                        for (int j = 0; j < relevantServiceNameHashes.size(); j++) {
                            relevantServiceNameHashArr[j] = relevantServiceNameHashes.get(j);
                        }
                        int[] detailMessageHashArr = new int[detailMessageHashes.size()];
                        for (int j = 0; j < detailMessageHashes.size(); j++) {
                            detailMessageHashArr[j] = detailMessageHashes.get(j);
                        }
                        // text type 4: service names
                        serviceNameMap.put(sid,
                                textDataService.getTexts(
                                        sid,
                                        stime,
                                        etime,
                                        relevantServiceNameHashArr,
                                        (byte) 4,
                                        timeoutMillis));
                        // text type 3: detail messages
                        messageMap.put(sid,
                                textDataService.getTexts(
                                        sid,
                                        stime,
                                        etime,
                                        detailMessageHashArr,
                                        (byte) 3,
                                        timeoutMillis));
                    }
                }

                String data = MetricsDataConvertor.getEvent(key, dataMap, serviceNameMap, messageMap);
                if (real) {
                    connectionWithDataCheck.sendStringByFuture(data);
                }
            }
        });
        // process returns only after this call on the future does.
        realtimeHandler.futureGetAfterThrowException(future);
    }

}
