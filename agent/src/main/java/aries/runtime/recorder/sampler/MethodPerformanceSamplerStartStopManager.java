/*
 * Keeps method sampling in step with configuration through a repeating scheduled check. Each tick
 * resets the sampler when the period changed or sampling is off, then starts it if it is enabled,
 * the period is at least 100 and no sampling is running.
 */
package aries.runtime.recorder.sampler;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.runtime.RuntimeModuleExecutors;
import aries.runtime.RuntimeModuleScheduler;

import java.util.concurrent.atomic.AtomicLong;

public class MethodPerformanceSamplerStartStopManager {
    public static void operationControl() {
        // An AtomicLong holds the last seen period because the anonymous Runnable cannot reassign
        // a captured local.
        final AtomicLong previousSamplingPeriod = new AtomicLong(ConfigCache.getLong("method_sampling_period"));

        RuntimeModuleScheduler.scheduleRepeatedlyWithTimeBreak(1000L, 3000L,
                RuntimeModuleExecutors.PERIODICAL_EXECUTOR_START_STOP_MANAGER, new Runnable() {
                    @Override
                    public void run() {
                        boolean enabled = ConfigCache.getBoolean("enable_method_sampling");
                        long currentSamplingPeriod = ConfigCache.getLong("method_sampling_period");

                        // While sampling is disabled this resets on every tick; on a change, say
                        // 200 to 150, it resets once and stores 150 as the new baseline.
                        if(resetSamplerIfPeriodModifiedOrDisabled(enabled, currentSamplingPeriod, previousSamplingPeriod.longValue())) {
                            previousSamplingPeriod.set(currentSamplingPeriod);
                            if (!validateSamplingPeriod(currentSamplingPeriod)) {
                                Logger.info("method sampling period configured under 100ms(current=" + currentSamplingPeriod + ")");
                            }
                        }

                        // The isSampling check keeps a running sampler from being started again on
                        // each tick.
                        if(enabled && validateSamplingPeriod(currentSamplingPeriod) && !MethodPerformanceSampler.isSampling) {
                            MethodPerformanceSampler.startIfEnabled();
                        }
                    }
                });
    }

    private static boolean validateSamplingPeriod(long currentSamplingPeriod) {
        return currentSamplingPeriod >= 100L;
    }

    /**
     * Returns true after a reset so the caller records the new period; the shut-down executor is
     * replaced by a fresh one.
     */
    static boolean resetSamplerIfPeriodModifiedOrDisabled(boolean enabled, long currentSamplingPeriod, final long previousSamplingPeriod) {
        if(previousSamplingPeriod != currentSamplingPeriod || !enabled) {
            RuntimeModuleExecutors.METHOD_PERFORMANCE_SAMPLER.shutdownNow();
            RuntimeModuleExecutors.METHOD_PERFORMANCE_SAMPLER = RuntimeModuleExecutors.newMethodPerformanceSampler();
            MethodPerformanceSampler.isSampling = false;
            MethodPerformanceCalculator.clear();
            return true;
        } else return false;
    }
}
