package aries.runtime;

public interface IPerformanceRecorder {
    boolean prepare();
    void process(PerformanceData instance);
    int interval();
}
