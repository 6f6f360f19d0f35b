/*
 * Checks CPU and GC statistics every second. On a breach it logs a warning at once and raises a
 * flag. A separate task checks that flag every second and writes the full monitor report, at most
 * once per 10 seconds however many warnings arrive.
 */
package com.aries.view.selfmonitor;

import com.aries.data.GcStatistic;
import com.aries.data.GcStatisticMonitor;
import com.aries.view.Logger;
import com.aries.view.concurrent.ConfiguredExecutors;

import java.util.concurrent.TimeUnit;

/**
 * 警告状態を検知して監視状態をログに出力する
 */
public class WarningCheckLogger {

    /**
     * Divisor that turns System.nanoTime nanoseconds into milliseconds.
     */
    private static final int NANO_TIME = 1_000_000;
    //ミリ秒
    private static final int LOG_INTERVAL = 10_000;

    private static volatile boolean requestLog = false;
    private static volatile long lastLogTime;

    public static void request(String message) {
        Logger.warn("View Server is in warning status - " + message);
        requestLog = true;
    }

    public static void startCheckAfterLog() {
        ConfiguredExecutors.selfMonitorExecutor.scheduleAtFixedRate(() -> {
            long currentTime = System.nanoTime() / NANO_TIME;
            // Logs only if a warning was requested and more than LOG_INTERVAL ms have passed since
            // the last report. The flag is then cleared, so warnings that arrive during the wait
            // end up in a single report.
            if (requestLog && lastLogTime < currentTime - LOG_INTERVAL) {
                Logger.info(MonitorRepresentation.Companion.toLog());
                lastLogTime = currentTime;
                requestLog = false;
            }
        }, 10, 1, TimeUnit.SECONDS);
    }

    public static void startLogIfWarningStatus() {
        ConfiguredExecutors.selfMonitorExecutor.scheduleAtFixedRate(() -> {

            checkCPU();
            checkGC();
        }, 1, 1, TimeUnit.SECONDS);
    }

    private static void checkCPU() {
        final Double systemSun7OrNullFor10Sec = CpuMonitor.SYSTEM_CPU_SUN7_COLLECTOR.getStatistic();
        final Double processSun7OrNullFor10Sec = CpuMonitor.PROCESS_CPU_SUN7_COLLECTOR.getStatistic();

        if (systemSun7OrNullFor10Sec != null &&
                systemSun7OrNullFor10Sec * 0.1 > 90.0) {
            request(
                    String.format("High system cpu - %.1f %%",
                            systemSun7OrNullFor10Sec * 0.1));
        }

        if (processSun7OrNullFor10Sec != null &&
                processSun7OrNullFor10Sec * 0.1 > 90.0) {
            request(
                    String.format("High process cpu - %.1f %%",
                            processSun7OrNullFor10Sec * 0.1));
        }
    }

    private static void checkGC() {
        final GcStatistic statistic = GcStatisticMonitor.PER_MINUTE_COLLECTOR.getStatistic();

        double timeRatio = statistic.time / 60_000.0;
        // A ratio above 0.2 means more than 12000 ms of GC within one minute.
        if (timeRatio > 0.2) {
            request(
                    String.format("Garbage collection is consuming much time. timeUsage=%.2f%%.",
                            timeRatio * 100));
        }
    }
}
