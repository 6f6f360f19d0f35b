package aries.runtime.recorder.sampler;

import aries.base.config.ConfigCache;
import aries.util.Pair;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class MethodPerformanceSamplerStartStopManagerTest {
    private static final String[] KEYS = { "enable_method_sampling", "method_sampling_period",
            "method_sampling_thread_name_filter", "method_sampling_class_prefix" };

    private Thread sampled;

    @BeforeEach
    void sampledThread() {
        sampled = new Thread(new Runnable() {
            public void run() {
                sampledMethod();
            }
        }, "method-sampling-test");
        sampled.start();
        ConfigCache.put("enable_method_sampling", "true");
        ConfigCache.put("method_sampling_period", "100");
        ConfigCache.put("method_sampling_thread_name_filter", "method-sampling-test");
        ConfigCache.put("method_sampling_class_prefix", MethodPerformanceSamplerStartStopManagerTest.class.getName());
    }

    @AfterEach
    void end() throws Exception {
        for (String key : KEYS) {
            ConfigCache.remove(key);
        }
        sampled.interrupt();
        sampled.join(5000);
    }

    @Test
    void samplesWithOneTaskWhileEnabledAndAgainOnceReenabled() throws Exception {
        MethodPerformanceSamplerStartStopManager.operationControl();

        Thread.sleep(4500);
        long before = samples();
        Thread.sleep(1000);
        long inOneSecond = samples() - before;
        assertTrue(inOneSecond > 0 && inOneSecond <= 11, "samples in one second, every 100 ms: " + inOneSecond);

        ConfigCache.put("enable_method_sampling", "false");
        for (int i = 0; i < 80 && samples() > 0; i++) {
            Thread.sleep(100);
        }
        assertTrue(samples() == 0, "sampling stopped");

        ConfigCache.put("enable_method_sampling", "true");
        for (int i = 0; i < 80 && samples() == 0; i++) {
            Thread.sleep(100);
        }
        assertTrue(samples() > 0, "sampling started again");
    }

    private static void sampledMethod() {
        try {
            Thread.sleep(60000);
        } catch (InterruptedException ignore) {
        }
    }

    private static long samples() {
        long self = 0;
        for (Pair<Pair<String, String>, MethodPerformance> method : MethodPerformanceCalculator.getStatisticFor100s()) {
            self += method.v2.self;
        }
        return self / MethodPerformanceCalculator.PERIOD_OR_ZERO;
    }
}
