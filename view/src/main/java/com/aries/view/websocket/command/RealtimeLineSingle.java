/*
 * Handles a realtime single line chart request on the calling thread. It reads key, metric id and
 * object type from the command and takes the optional per-domain requestInfo. It then gets recent
 * series per domain from RealtimeSingleLineChartApi, formats them under the request key, and sends
 * the text only when real is true.
 */
package com.aries.view.websocket.command;

import aries.lang.TMAP;
import aries.util.Cast;

import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.perf.DataServerCallTimeoutMillis;
import com.aries.view.util.MetricsDataConvertor;
import com.aries.view.websocket.ConnectionWithDataCheck;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class RealtimeLineSingle {

    private ConnectionWithDataCheck connectionWithDataCheck;

    public void setConnectionWithDataCheck(ConnectionWithDataCheck connectionWithDataCheck) {
        this.connectionWithDataCheck = connectionWithDataCheck;
    }

    public void process(
            final boolean real,
            JSONObject cmd,
            DataServerCallTimeoutMillis timeoutMillis)
            throws JSONException, IOException, DataServerException, TimeoutException {

        JSONObject requestInfo = null;
        String key = new Cast(cmd.get("key")).cString();
        short mxid = new Cast(cmd.get("mxid")).cshort();
        byte otype = (byte) new Cast(cmd.get("otype")).cint();
        // Object type 2 is flagged as a business type and passed on together with the metric id.
        boolean isBusinessType = otype == 2;
        if (cmd.has("requestInfo")) {
            requestInfo = cmd.getJSONObject("requestInfo");
        }

        Map<Short, Map<Short, TMAP>> map = RealtimeSingleLineChartApi
                .process(cmd, requestInfo, otype, isBusinessType, mxid, timeoutMillis);
        String data = MetricsDataConvertor.getRecentData(key, map);
        if (real) {
            // Needs setConnectionWithDataCheck called first, since the field starts out null.
            connectionWithDataCheck.sendStringByFuture(data);
        }

    }

}
