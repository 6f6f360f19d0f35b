/*
 * Builds, once when the class is loaded, the shared executors that the view server's background
 * work runs on: statistics collection, method sampling, file-open checks, session checks,
 * dashboard cache loading, and RDB and file export. Each comes from ManagedExecutor.create with
 * its own name and the UNLIMITED constant. The ones typed as ManagedExecutor rather than Executor
 * keep that type's own methods visible to callers. INSTANCE wraps a scheduled pool with one core
 * thread.
 */
package com.aries.view.concurrent;

import aries.util.ManagedScheduler;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ViewServerManagedExecutors {
    /**
     * Integer.MAX_VALUE, passed as the third argument of every create call below.
     */
    private static final int UNLIMITED = Integer.MAX_VALUE;

    // 통계 체크

    public static final Executor SELF_STATISTIC_COLLECTOR = ManagedExecutor.create("SelfStatisticCollector", 1, UNLIMITED, 5);
    public static final Executor SELF_METHOD_PERFORMANCE_SAMPLER = ManagedExecutor.create("SelfMethodPerformanceSampler", 1, UNLIMITED, 10, 0);

    public static final Executor MANAGED_FILE_OPEN_CHECKER = ManagedExecutor.create("MANAGED_FILE_OPEN_CHECKER", 1, UNLIMITED, 5);
    public static final Executor ELAPSED_TIME_CALCULATOR = ManagedExecutor.create("ElapsedTimeCalculator", 1, UNLIMITED, 10, 0);

    public static final Executor SESSION_CHECKER = ManagedExecutor.create("SessionChecker", 1, UNLIMITED, 10, 0);
    public static final ManagedExecutor MY_BACKGROUND_JOB_PROCESSOR = ManagedExecutor.create("MyBackgroundJobProcessor", 1, UNLIMITED, 5, 0);

    public static final ManagedExecutor DASHBOARD_CACHE_LOADER = ManagedExecutor.create("DashboardCacheLoader", 1, UNLIMITED, 5, 0);

    public static final ManagedExecutor RDB_EXPORT_EXECUTOR_REALTIME = ManagedExecutor.create("RDBExportRealtime", 1, UNLIMITED, 5, 0);
    public static final ManagedExecutor RDB_EXPORT_EXECUTOR_BATCH = ManagedExecutor.create("RDBExportBatch", 1, UNLIMITED, 5, 0);

    public static final ManagedExecutor FILE_EXPORT_EXECUTOR = ManagedExecutor.create("FileExport", 1, UNLIMITED, 5, 0);

    public static final ManagedScheduler INSTANCE = new ManagedScheduler(Executors.newScheduledThreadPool(1));
}
