/*
 * Once a minute, starting after the first minute, turns the server's total response bytes into a
 * per-second average and resets the totals.
 */
package com.aries.view.selfmonitor;

import com.aries.view.Main;
import com.aries.view.concurrent.ConfiguredExecutors;

import java.util.concurrent.TimeUnit;

public class HTTPMonitor {

    private volatile static long responseBytes;

    public static void startMonitoring() {
        ConfiguredExecutors.selfMonitorExecutor.scheduleAtFixedRate(() -> {
            long responsesBytesTotal = Main.stats.getResponsesBytesTotal();
            // 1分間の合計から毎秒の平均を求める
            responseBytes = responsesBytesTotal > 0 ? responsesBytesTotal / 60 : 0;
            // Reset after reading, so the next run counts only the following minute.
            Main.stats.statsReset();
        }, 60, 60, TimeUnit.SECONDS);
    }

    static long getResponseBytes(){ return responseBytes;}


}
