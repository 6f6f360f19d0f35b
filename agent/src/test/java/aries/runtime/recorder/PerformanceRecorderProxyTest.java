package aries.runtime.recorder;

import aries.lang.record.RealtimeObjectRecord;
import aries.runtime.IPerformanceRecorder;
import aries.runtime.PerformanceData;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** A7: each recorder runs at most once per its interval in seconds; a negative interval means 1. */
class PerformanceRecorderProxyTest {

    static class CountingRecorder implements IPerformanceRecorder {
        final int interval;
        int processed;

        CountingRecorder(int interval) {
            this.interval = interval;
        }

        public boolean prepare() {
            return true;
        }

        public void process(PerformanceData instance) {
            processed++;
        }

        public int interval() {
            return interval;
        }
    }

    private static PerformanceData data() {
        return new PerformanceData(new RealtimeObjectRecord((byte) 1, 0));
    }

    @Test
    void recorderRunsOncePerInterval() {
        CountingRecorder recorder = new CountingRecorder(60);
        PerformanceRecorderProxy proxy = new PerformanceRecorderProxy(recorder);
        proxy.process(data());
        proxy.process(data());
        assertEquals(1, recorder.processed);
    }

    @Test
    void zeroIntervalRunsEveryTime() {
        CountingRecorder recorder = new CountingRecorder(0);
        PerformanceRecorderProxy proxy = new PerformanceRecorderProxy(recorder);
        proxy.process(data());
        proxy.process(data());
        assertEquals(2, recorder.processed);
    }

    @Test
    void negativeIntervalCountsAsOneSecond() {
        CountingRecorder recorder = new CountingRecorder(-5);
        PerformanceRecorderProxy proxy = new PerformanceRecorderProxy(recorder);
        proxy.process(data());
        proxy.process(data());
        assertEquals(1, recorder.processed);
    }
}
