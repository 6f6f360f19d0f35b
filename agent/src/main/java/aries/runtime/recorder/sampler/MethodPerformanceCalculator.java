/*
 * Turns each thread's stack snapshot into per-method time samples and keeps them in a shared map
 * of time-windowed collectors keyed by class and method name. INSTANCE is the consumer fed one
 * thread's stack per call. getStatisticFor100s reads the window sums, and clear empties the map.
 */
package aries.runtime.recorder.sampler;

import aries.base.config.ConfigCache;
import aries.runtime.AgentElapsedTimeCalculator;
import aries.util.Consumer;
import aries.util.MapUtil;
import aries.util.Mark;
import aries.util.Pair;
import aries.util.TimeLimitedRecentStatisticCollectorV2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MethodPerformanceCalculator {
    /**
     * Read once when the class loads, so every sample is credited with the period configured at
     * that time.
     */
    static long PERIOD_OR_ZERO = (ConfigCache.getLong("method_sampling_period"));

    
    static private boolean matchingByClassPrefix(String className) {
        // matches when the class name contains any configured prefix; no prefixes matches everything
        String[] prefixes = ConfigCache.getValues("method_sampling_class_prefix");
        if(prefixes.length == 0) { return true; }
        for (String classPrefix : prefixes) {
            if (className.indexOf(classPrefix) > -1) return true;
        }
        return false;
    }

    /**
     * An entry is created on first sight of a key through MethodPerformanceCollectorFactory and
     * removed only by clear.
     */
    final static Map<Pair<String, String>, TimeLimitedRecentStatisticCollectorV2<MethodPerformance, MethodPerformance, MethodPerformance>> COLLECTORS = new ConcurrentHashMap<Pair<String, String>, TimeLimitedRecentStatisticCollectorV2<MethodPerformance, MethodPerformance, MethodPerformance>>();

    final static Consumer<Map.Entry<Thread, StackTraceElement[]>> INSTANCE = new Consumer<Map.Entry<Thread, StackTraceElement[]>>() {
        @Override
        public void consume(Map.Entry<Thread, StackTraceElement[]> v) {
            // Threads whose name lacks the configured filter text are ignored entirely.
            if (!v.getKey().getName().contains(ConfigCache.getValue("method_sampling_thread_name_filter"))) {
                return;
            }
            StackTraceElement[] elements = v.getValue();
            // Makes a method count once per snapshot even when recursion puts it on the stack
            // several times.
            Set<Pair<String, String>> alreadyProcessed = new HashSet<Pair<String, String>>();
            Mark currentTimeMark = AgentElapsedTimeCalculator.INSTANCE.getCurrentMark();
            for (StackTraceElement element : elements) {
                if (matchingByClassPrefix(element.getClassName())) {
                    Pair<String, String> key = Pair.create(element.getClassName(), element.getMethodName());
                    if (alreadyProcessed.contains(key)) {
                        continue;
                    }
                    // The first matching frame, scanning from index 0, which is the top of the
                    // stack, gets the self time; every later distinct method gets only elapsed.
                    // Example with period 500 and stack [A.x, B.y, A.x]: A.x adds (500, 500), B.y
                    // adds (500, 0), and the second A.x is skipped.
                    boolean top = alreadyProcessed.isEmpty();
                    long selfTime = top ? PERIOD_OR_ZERO : 0L;
                    MethodPerformance performance = new MethodPerformance(PERIOD_OR_ZERO, selfTime);
                    MapUtil.getExistOrInitial(COLLECTORS, key, MethodPerformanceCollectorFactory.INSTANCE).add(performance, currentTimeMark);
                    alreadyProcessed.add(key);
                }
            }
        }
    };

    /**
     * Returns one entry per key holding its window sum; it and clear both lock the class, so a
     * read cannot interleave with emptying the map.
     */
    static synchronized public List<Pair<Pair<String, String>, MethodPerformance>> getStatisticFor100s() {
        ArrayList<Pair<Pair<String, String>, MethodPerformance>> r = new ArrayList<Pair<Pair<String, String>, MethodPerformance>>();
        for (Map.Entry<Pair<String, String>, TimeLimitedRecentStatisticCollectorV2<MethodPerformance, MethodPerformance, MethodPerformance>> e : COLLECTORS
                .entrySet()) {
            r.add(Pair.create(e.getKey(), e.getValue().getStatistic()));
        }
        return r;
    }

    synchronized static public void clear() {
        COLLECTORS.clear();
    }
}
