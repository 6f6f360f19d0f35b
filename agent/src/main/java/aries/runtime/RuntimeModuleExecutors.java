package aries.runtime;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class RuntimeModuleExecutors {
    public static final ExecutorService PERFORMANCE_RECORDER_MANAGER;
    public static final ExecutorService ACTIVE_SERVICE_SUMMARY;
    public static final ExecutorService JMX_DATASOURCE__PROCESSOR;
    public static final ExecutorService THREAD_AUTO_KILL_WORKER;
    public static final ExecutorService THREAD_DUMP_PROCESSOR;
    public static final ExecutorService SERVICE_DUMP_PROCESSOR;
    public static final ScheduledExecutorService AUTO_METHOD_PROFILER_START_STOP_PROCESSOR;
    public static final ScheduledExecutorService STACK_TRACE_TARGET_SELECTOR;
    public static final ExecutorService STACK_TRACE_PROCESSOR;
    public static ExecutorService METHOD_PERFORMANCE_SAMPLER;
    public static final ExecutorService PERIODICAL_EXECUTOR_START_STOP_MANAGER;
    public static final ExecutorService ACTIVE_SERVICE_DUMP_PROCESSOR;
    public static final ScheduledExecutorService LAZY_PROFILER_PROCESSOR;
    public static final ExecutorService ELAPSED_TIME_CALCULATOR;

    static {
        PERFORMANCE_RECORDER_MANAGER = Executors.newSingleThreadExecutor(RuntimeModuleThreadFactory.createFactory("Jennifer-PerformanceRecorderManager", 10));
        ACTIVE_SERVICE_SUMMARY = Executors.newSingleThreadExecutor(RuntimeModuleThreadFactory.createFactory("Jennifer-ActiveServiceSummary", 10));
        JMX_DATASOURCE__PROCESSOR = Executors.newSingleThreadExecutor(RuntimeModuleThreadFactory.createFactory("Jennifer-JMXDataSourceRecorder", 5));
        THREAD_AUTO_KILL_WORKER = Executors.newSingleThreadExecutor(RuntimeModuleThreadFactory.createFactory("Jennifer-ThreadAutoKillWorker", 5));
        THREAD_DUMP_PROCESSOR = Executors.newSingleThreadExecutor(RuntimeModuleThreadFactory.createFactory("Jennifer-ThreadDumpProcessor", 5));
        SERVICE_DUMP_PROCESSOR = Executors.newSingleThreadExecutor(RuntimeModuleThreadFactory.createFactory("Jennifer-ServiceDumpProcessor", 5));
        AUTO_METHOD_PROFILER_START_STOP_PROCESSOR = Executors.newSingleThreadScheduledExecutor(RuntimeModuleThreadFactory.createFactory("Jennifer-AutoMethodProfilerStartStop", 5));
        STACK_TRACE_TARGET_SELECTOR = Executors.newSingleThreadScheduledExecutor(RuntimeModuleThreadFactory.createFactory("Jennifer-StackTraceTargetSelector", 5));
        STACK_TRACE_PROCESSOR = Executors.newSingleThreadExecutor(RuntimeModuleThreadFactory.createFactory("Jennifer-StackTraceProcessor", 5));
        METHOD_PERFORMANCE_SAMPLER = newMethodPerformanceSampler();
        PERIODICAL_EXECUTOR_START_STOP_MANAGER = Executors.newSingleThreadExecutor(RuntimeModuleThreadFactory.createFactory("Jennifer-PeriodicalExecutorStartStopManager", 5));
        ACTIVE_SERVICE_DUMP_PROCESSOR = Executors.newSingleThreadExecutor(RuntimeModuleThreadFactory.createFactory("Jennifer-ActiveServiceDumpProcessor", 5));
        LAZY_PROFILER_PROCESSOR = Executors.newSingleThreadScheduledExecutor(RuntimeModuleThreadFactory.createFactory("Jennifer-LazyProfiler", 5));
        ELAPSED_TIME_CALCULATOR = Executors.newSingleThreadExecutor(RuntimeModuleThreadFactory.createFactory("Jennifer-ElapsedTimeCalculator", 10));
    }

    public static ExecutorService newMethodPerformanceSampler() {
        return Executors.newSingleThreadExecutor(RuntimeModuleThreadFactory.createFactory("Jennifer-MethodPerformanceSampler", 5));
    }

    static void shutdownNowAll() {
        PERFORMANCE_RECORDER_MANAGER.shutdownNow();
        ACTIVE_SERVICE_SUMMARY.shutdownNow();
        JMX_DATASOURCE__PROCESSOR.shutdownNow();
        THREAD_AUTO_KILL_WORKER.shutdownNow();
        THREAD_DUMP_PROCESSOR.shutdownNow();
        SERVICE_DUMP_PROCESSOR.shutdownNow();
        AUTO_METHOD_PROFILER_START_STOP_PROCESSOR.shutdownNow();
        STACK_TRACE_TARGET_SELECTOR.shutdownNow();
        STACK_TRACE_PROCESSOR.shutdownNow();
        ACTIVE_SERVICE_DUMP_PROCESSOR.shutdownNow();
        LAZY_PROFILER_PROCESSOR.shutdownNow();
        ELAPSED_TIME_CALCULATOR.shutdownNow();
    }
}
