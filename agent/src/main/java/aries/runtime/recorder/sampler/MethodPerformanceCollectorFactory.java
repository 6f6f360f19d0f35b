/*
 * Supplies the factory that builds one collector per method key, each holding a running sum of
 * MethodPerformance samples over a window of 100000 passed to
 * AgentTimeLimitedRecentStatisticCollector.create.
 */
package aries.runtime.recorder.sampler;

import aries.runtime.AgentTimeLimitedRecentStatisticCollector;
import aries.util.CollectingAction;
import aries.util.Function;
import aries.util.Pair;
import aries.util.TimeLimitedRecentStatisticCollectorV2;

public class MethodPerformanceCollectorFactory {
    final static Function<Pair<String, String>, TimeLimitedRecentStatisticCollectorV2<MethodPerformance, MethodPerformance, MethodPerformance>> INSTANCE = new Function<Pair<String, String>, TimeLimitedRecentStatisticCollectorV2<MethodPerformance, MethodPerformance, MethodPerformance>>() {
        @Override
        public TimeLimitedRecentStatisticCollectorV2<MethodPerformance, MethodPerformance, MethodPerformance> get(Pair<String, String> k) {
            // The sum starts at (0, 0); adding a sample adds both fields, and a sample leaving the
            // window is subtracted, so the sum covers only the samples currently held. Example:
            // adding (500, 500) and (500, 0) gives (1000, 500); when the first expires it drops to
            // (500, 0).
            return AgentTimeLimitedRecentStatisticCollector.create(100000L, new MethodPerformance(0L, 0L),
                    new CollectingAction<MethodPerformance, MethodPerformance, MethodPerformance>() {
                        @Override
                        public MethodPerformance getAddedAccumulated(MethodPerformance current, MethodPerformance addedData) {
                            return new MethodPerformance(current.elapsed + addedData.elapsed,
                                    current.self + addedData.self);
                        }

                        @Override
                        public MethodPerformance getRemovedAccumulated(MethodPerformance current, MethodPerformance removedData) {
                            return new MethodPerformance(current.elapsed - removedData.elapsed,
                                    current.self - removedData.self);
                        }

                        @Override
                        public MethodPerformance getStatistic(MethodPerformance accumulated, int count) {
                            // The count is ignored, so the statistic is the window total, not an
                            // average.
                            return accumulated;
                        }
                    });
        }
    };

}
