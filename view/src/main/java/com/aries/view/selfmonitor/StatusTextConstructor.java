/*
 * Appends sections of a plain-text server status report to the caller's StringBuilder: CPU, GC,
 * network traffic, slowest methods and running background jobs. Each section starts with a
 * fixed-width header from printTopic, and every line ends with the platform line separator.
 */
package com.aries.view.selfmonitor;

import aries.util.JavaParser;
import aries.util.Pair;

import com.aries.data.GcStatistic;
import com.aries.data.GcStatisticMonitor;
import com.aries.data.TrafficMonitoringByteStreamProtocol;
import com.aries.view.MethodPerformance;
import com.aries.view.MethodPerformanceSampler;
import com.aries.view.mybackgroundjob.MyBackgroundJobManager;

import java.util.ArrayList;

/**
 * サーバー稼働状況文字列構築
 */
public class StatusTextConstructor {

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public static void printCpuStatus(final StringBuilder out) {
        printTopic(out, "CPU");

        final int coreCountOrZero = CpuMonitor.getCoreCountOrZero();
        final Double systemSun7OrNull = CpuMonitor.SYSTEM_CPU_SUN7_COLLECTOR.getStatistic();
        final Double processSun7OrNull = CpuMonitor.PROCESS_CPU_SUN7_COLLECTOR.getStatistic();

        // A core count of zero or less means it is unknown, and it is shown as "?".
        final String core = coreCountOrZero > 0
                ? (coreCountOrZero + "")
                : "?";

        println(out, String.format("Core: %s, System: %s, Process: %s",
                core,
                toPercentStringOrUnknown(systemSun7OrNull),
                toPercentStringOrUnknown(processSun7OrNull)
        ));
    }

    /**
     * Turns per-mille into percent with one decimal, so 456.7 prints as "45.7 %"; null prints "?".
     */
    private static String toPercentStringOrUnknown(Double perMilOrNull) {
        return perMilOrNull != null
                ? String.format("%.1f %%", perMilOrNull / 10.0)
                : "?";
    }

    public static void printGC(final StringBuilder out) {
        printTopic(out, "GC STATUS (1 MIN)");

        final GcStatistic stat = GcStatisticMonitor.PER_MINUTE_COLLECTOR.getStatistic();
        // GC time in milliseconds as a share of one minute: 3000 ms gives 5.00%.
        double timePercent = stat.time * 100.0 / 60_000.0;
        println(out, String.format("Count: %d, Time: %,d ms, TimeUsage: %.2f%%",
                stat.count, stat.time, timePercent
        ));
    }

    public static void printNetworkTraffic(final StringBuilder out, final String title) {
        // Passes -1, so the ThreadUsage column shows "?".
        printNetworkTraffic(out, title, -1);
    }

    private static void printNetworkTraffic(final StringBuilder out, final String title, double usageOrN1) {
        printTopic(out, title);

        final long sent = TrafficMonitoringByteStreamProtocol.SENT_STATISTIC.getStatistic();
        final long received = TrafficMonitoringByteStreamProtocol.RECEIVED_STATISTIC.getStatistic();
        println(out, String.format("%15s %15s %15s", "Sent", "Received", "ThreadUsage"));
        println(out, String.format("%,11d B/s %,11d B/s %15s",
                sent,
                received,
                usageOrN1 != -1
                        ? Math.min(100, (int) (usageOrN1 * 100)) + " %"
                        : "?"
        ));
    }

    static void printMethodPerformance(final StringBuilder out) {
        printTopic(out, "TOP ELAPSED TIME METHOD FOR 100s");

        ArrayList<Pair<Pair<String, String>, MethodPerformance>> list = MethodPerformanceSampler.getStatisticFor100s();
        // Sorts the same list in place by descending elapsed time and later re-sorts it by
        // descending self time, so each printed table follows the sort just before it.
        list.sort((o1, o2) -> {
            return -Long.compare(o1.v2.elapsed, o2.v2.elapsed);
        });
        printMethodPerformanceList(out, list);

        printTopic(out, "TOP SELF TIME METHOD FOR 100s");

        list.sort((o1, o2) -> {
            return -Long.compare(o1.v2.self, o2.v2.self);
        });
        printMethodPerformanceList(out, list);
    }

    private static void printMethodPerformanceList(final StringBuilder out, ArrayList<Pair<Pair<String, String>, MethodPerformance>> list) {
        println(out, String.format("%7s %7s  %s", "Elapsed", "Self", "MethodName"));
        // Prints at most the first 100 entries; elapsed and self are divided by 1000 and printed
        // with one decimal and an "s" suffix.
        for (int i = 0; i < Math.min(list.size(), 100); i++) {
            final Pair<Pair<String, String>, MethodPerformance> pair = list.get(i);
            // The class name is passed to the parser with ".a()" appended and a null second
            // argument, and the method name from the inner pair is printed after it.
            String simpleClassName = JavaParser.INSTANCE.getSimpleClassName(pair.v1.v1 + ".a()", null);
            println(out, String.format("%5.1f s %5.1f s  %s.%s",
                    pair.v2.elapsed / 1_000.0,
                    pair.v2.self / 1_000.0,
                    simpleClassName,
                    pair.v1.v2
            ));
        }
    }

    public static void printTopic(final StringBuilder out, final String title) {
        final String dash10 = "----------";
        // With 30 leading dashes and a 60-dash tail cut by the title length, every header is 92
        // characters wide: "CPU" gets 30 dashes, " CPU ", then 57 dashes. A title longer than 60
        // characters makes substring throw.
        final String end = dash10 + dash10 + dash10 + dash10 + dash10 + dash10;
        println(out, dash10 + dash10 + dash10 + " " + title + " " + end.substring(0, end.length() - title.length()));
    }

    private static void println(final StringBuilder out, final String s) {
        out.append(s);
        out.append(LINE_SEPARATOR);
    }

    public static void printRunningMyBackgroundJobs(final StringBuilder out) {
        final String statusOrEmpty = MyBackgroundJobManager.getStatus();
        // An empty status prints nothing at all, not even the header.
        if (statusOrEmpty.isEmpty()) {
            return;
        }

        printTopic(out, "RUNNING MY BACKGROUND JOB");
        println(out, statusOrEmpty);
    }
}
