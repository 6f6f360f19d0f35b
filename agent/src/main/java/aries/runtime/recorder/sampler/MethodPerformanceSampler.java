/*
 * Starts periodic whole-JVM stack sampling when configured: each tick snapshots every thread's
 * stack and passes each thread to MethodPerformanceCalculator.INSTANCE through
 * StackTraceCollector.
 */
package aries.runtime.recorder.sampler;

import aries.base.config.ConfigCache;
import aries.runtime.RuntimeModuleExecutors;
import aries.runtime.RuntimeModuleScheduler;
import aries.runtime.recorder.stacktrace.StackTraceCollector;

public class MethodPerformanceSampler {

    public static long SAMPLING_PERIOD = ConfigCache.getLong("method_sampling_period");

    /**
     * Records whether the last startIfEnabled call scheduled the task.
     */
    static boolean isSampling = false;

    public static void startIfEnabled() {
        SAMPLING_PERIOD = ConfigCache.getLong("method_sampling_period");
        // Periods below 100 are refused; nothing is then scheduled and isSampling becomes false.
        if (ConfigCache.getBoolean("enable_method_sampling") && SAMPLING_PERIOD >= 100L) {

            RuntimeModuleScheduler.scheduleRepeatedlyWithTimeBreak(SAMPLING_PERIOD, SAMPLING_PERIOD,
                    RuntimeModuleExecutors.METHOD_PERFORMANCE_SAMPLER, new Runnable() {
                        @Override
                        public void run() {
                            StackTraceCollector.traverseAllStackTraces(Thread.getAllStackTraces(),
                                    MethodPerformanceCalculator.INSTANCE);
                        }
                    });
            isSampling = true;
        } else {
            isSampling = false;
        }
    }
}
