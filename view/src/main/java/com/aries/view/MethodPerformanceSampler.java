/*
 * Samples the stacks of every live thread except the sampling thread on a fixed schedule. For each
 * class-and-method pair whose class name contains a configured text, it keeps a rolling sum of two
 * times: sampled time (elapsed) and time spent as the topmost matching frame (self). The scheduled
 * task calls sample, which feeds collectors built by INITIAL_ONE_METHOD_COLLECTOR_FACTORY and held
 * in COLLECTORS, and getStatisticFor100s reads them back. Both methods are synchronized static and
 * so lock on the class, which keeps the plain HashMap consistent between the sampling thread and
 * readers.
 */
package com.aries.view;

import aries.util.CollectingAction;
import aries.util.Function;
import aries.util.MapUtil;
import aries.util.Mark;
import aries.util.Pair;
import aries.util.TimeLimitedRecentStatisticCollectorV2;

import com.aries.data.ServerTimeLimitedRecentStatisticCollector;
import com.aries.view.concurrent.ViewServerElapsedTimeCalculator;
import com.aries.view.concurrent.ViewServerManagedExecutors;
import com.aries.view.config.ConfigValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MethodPerformanceSampler {
    /**
     * Keyed by (class name, method name), with one collector for each distinct method seen;
     * nothing in this class removes a key once added.
     */
    private static final Map<Pair<String, String>, TimeLimitedRecentStatisticCollectorV2<MethodPerformance, MethodPerformance, MethodPerformance>> COLLECTORS = new HashMap<>();
    /**
     * Read once when the class loads. Zero disables sampling, and otherwise each sample credits
     * this many units, so the interval also serves as the weight of one hit.
     */
    private static final long PERIOD = ConfigValue.method_sampling_period;

    public static void startIfEnabled() {
        // When the period is zero nothing is scheduled, COLLECTORS stays empty and
        // getStatisticFor100s returns an empty list.
        if (PERIOD != 0) {
            ViewServerManagedExecutors.INSTANCE.scheduleRepeatedlyWithPeriod(PERIOD, PERIOD,
                    ViewServerManagedExecutors.SELF_METHOD_PERFORMANCE_SAMPLER,
                    () -> sample(Thread.getAllStackTraces()));
        }
    }

    private synchronized static void sample(Map<Thread, StackTraceElement[]> allStackTraces) {
        // Drops the sampler's own thread so its sampling frames are never counted.
        allStackTraces.remove(Thread.currentThread());
        for (Map.Entry<Thread, StackTraceElement[]> e : allStackTraces.entrySet()) {
            StackTraceElement[] elements = e.getValue();
            // Created fresh for each thread, so a method that recurs deeper in the same stack, as
            // in recursion, adds only once for that thread in this sample.
            Set<Pair<String, String>> alreadyProcessed = new HashSet<>();
            // One time mark per thread, shared by every record added for that thread.
            Mark currentTimeMark = ViewServerElapsedTimeCalculator.INSTANCE.getCurrentMark();
            for (StackTraceElement element : elements) {
                // Substring match anywhere in the class name, not only at its start.
                if (element.getClassName().contains(ConfigValue.method_sampling_target_prefix)) {
                    Pair<String, String> key = Pair.create(element.getClassName(), element.getMethodName());

                    if (!alreadyProcessed.contains(key)) {
                        // only the topmost matching frame of the stack gets the self time
                        boolean top = alreadyProcessed.isEmpty();
                        // Stack frames run from the innermost call outward. For a stack [A.run,
                        // B.call, A.run] where A and B match, A.run gets (PERIOD, PERIOD), B.call
                        // gets (PERIOD, 0) and the second A.run is skipped.
                        long selfTime = top ? PERIOD : 0L;
                        MethodPerformance performance = new MethodPerformance(PERIOD, selfTime);

                        MapUtil.getExistOrInitial(COLLECTORS, key, INITIAL_ONE_METHOD_COLLECTOR_FACTORY)
                                .add(performance, currentTimeMark);
                        alreadyProcessed.add(key);
                    }
                }
            }
        }
    }

    /**
     * Each new collector starts at (0, 0) and is created with a 100_000L argument to createV2.
     * Adding a record adds both fields and removing one subtracts them, so adding (PERIOD, PERIOD)
     * and then (PERIOD, 0) holds (2*PERIOD, PERIOD).
     */
    private static final Function<Pair<String, String>, TimeLimitedRecentStatisticCollectorV2<MethodPerformance, MethodPerformance, MethodPerformance>> INITIAL_ONE_METHOD_COLLECTOR_FACTORY = new Function<Pair<String, String>, TimeLimitedRecentStatisticCollectorV2<MethodPerformance, MethodPerformance, MethodPerformance>>() {
        @Override
        public TimeLimitedRecentStatisticCollectorV2<MethodPerformance, MethodPerformance, MethodPerformance> get(Pair<String, String> k) {
            return ServerTimeLimitedRecentStatisticCollector.createV2(100_000L, new MethodPerformance(0L, 0L),
                new CollectingAction<MethodPerformance, MethodPerformance, MethodPerformance>() {
                    @Override
                    public MethodPerformance getAddedAccumulated(MethodPerformance current, MethodPerformance addedData) {
                        return new MethodPerformance(current.elapsed + addedData.elapsed, current.self + addedData.self);
                    }

                    @Override
                    public MethodPerformance getRemovedAccumulated(MethodPerformance current, MethodPerformance removedData) {
                        return new MethodPerformance(current.elapsed - removedData.elapsed, current.self - removedData.self);
                    }

                    @Override
                    public MethodPerformance getStatistic(MethodPerformance accumulated, int count) {
                        return accumulated;
                    }
                });
        }
    };

    /**
     * Builds a new list on each call, pairing each key with its collector's current statistic; the
     * order follows HashMap iteration and is unspecified.
     */
    public synchronized static ArrayList<Pair<Pair<String, String>, MethodPerformance>> getStatisticFor100s() {
        ArrayList<Pair<Pair<String, String>, MethodPerformance>> r = new ArrayList<>();

        for (Map.Entry<Pair<String, String>, TimeLimitedRecentStatisticCollectorV2<MethodPerformance, MethodPerformance, MethodPerformance>> e : COLLECTORS.entrySet()) {
            r.add(Pair.create(e.getKey(), e.getValue().getStatistic()));
        }

        return r;
    }
}
