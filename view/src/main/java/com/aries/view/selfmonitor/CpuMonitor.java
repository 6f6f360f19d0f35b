/*
 * Samples process and system CPU load on each scheduled run and stores each reading as an integer
 * per-mille value with a timestamp mark. Each kind of load keeps its own 10-second window. The
 * shared ACTION keeps a running sum as samples enter and leave a window and turns it into a mean,
 * which readers get through getStatistic on the two public collectors. The core count is read
 * once, when the class loads.
 */
package com.aries.view.selfmonitor;

import aries.util.CollectingAction;
import aries.util.ManagedScheduler;
import aries.util.TimeLimitedRecentStatisticCollectorV2;

import com.aries.data.ServerPlatformMXBeans;
import com.aries.data.ServerTimeLimitedRecentStatisticCollector;
import com.aries.view.concurrent.ViewServerElapsedTimeCalculator;

import java.util.concurrent.Executor;

public class CpuMonitor {

    // サーバーCPUコア数
    private static final int CORE_COUNT_OR_NULL = getAvailableProcessorCountOrZero();

    static int getAvailableProcessorCountOrZero() {
        return ServerPlatformMXBeans.INSTANCE.getOPERATING_SYSTEM().getAvailableProcessors();
    }

    // sun7系CPU
    private static final CollectingAction<Integer, Integer, Double> ACTION =
            new CollectingAction<Integer, Integer, Double>() {
                @Override
                public Integer getAddedAccumulated(Integer current, Integer addedData) {
                    return current + addedData;
                }

                @Override
                public Integer getRemovedAccumulated(Integer current, Integer removedData) {
                    return current - removedData;
                }

                @Override
                public Double getStatistic(Integer accumulated, int count) {
                    // An empty window yields null, which callers treat as unknown.
                    if (count == 0) {
                        return null;
                    }

                    // Mean per-mille over the window, capped at 1000; for samples 400 and 600 the
                    // sum is 1000 and the count 2, giving 500.0.
                    double v = (double) accumulated / count;
                    if (v > 1000) {
                        return 1000.0;
                    } else {
                        return v;
                    }
                }
            };

    // 過去10秒間のsun7系システムCPU負荷
    public static final TimeLimitedRecentStatisticCollectorV2<Integer, Integer, Double> SYSTEM_CPU_SUN7_COLLECTOR =
            ServerTimeLimitedRecentStatisticCollector.createV2(10_000L, 0, ACTION);

    // 過去10秒間のsun7系プロセスCPU負荷
    public static final TimeLimitedRecentStatisticCollectorV2<Integer, Integer, Double> PROCESS_CPU_SUN7_COLLECTOR =
            ServerTimeLimitedRecentStatisticCollector.createV2(10_000L, 0, ACTION);

    public static void startMonitoring(ManagedScheduler scheduler, Executor executor) {
        // cpu
        scheduler.scheduleFinishJob(1_000, executor, () -> {

            // 負荷
            double processSun7OrNegative = ServerPlatformMXBeans.INSTANCE.getProcessCpuLoadOrN1();
            // Only readings above zero are recorded; a load of 0.4567 becomes 456.
            if (processSun7OrNegative > 0) {
                PROCESS_CPU_SUN7_COLLECTOR.add(
                        (int) (processSun7OrNegative * 1_000),
                        ViewServerElapsedTimeCalculator.INSTANCE.getCurrentMark()
                );
            }
            double systemSun7OrNegative = ServerPlatformMXBeans.INSTANCE.getSystemCpuLoadOrN1();
            if (systemSun7OrNegative > 0) {
                SYSTEM_CPU_SUN7_COLLECTOR.add(
                        (int) (systemSun7OrNegative * 1_000),
                        ViewServerElapsedTimeCalculator.INSTANCE.getCurrentMark()
                );
            }
        });
    }

    public static int getCoreCountOrZero() {
        return CORE_COUNT_OR_NULL;
    }
}
