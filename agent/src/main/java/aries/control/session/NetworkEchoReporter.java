/*
 * When the echo property is true, logs the share of enqueued bytes against enqueued plus pending
 * as a one-shot job scheduled 1000 after reportEnqueueStatus is called, then zeroes both counters.
 */
package aries.control.session;

import aries.base.log.Logger;
import aries.control.AgentNetworkThreadManager;

public class NetworkEchoReporter {

    private static final boolean echoNetworkStatus =
            Boolean.parseBoolean(PropertyLookup.get("jennifer.unofficial.echo.network.status", "false"));

    /**
     * Each report reads enqueuedBytes once, then sets both counters back to zero.
     */
    static volatile long enqueuedBytes = 0;
    static volatile long pendingBytes = 0;

    static void reportEnqueueStatus() {
        if (echoNetworkStatus) {
            AgentNetworkThreadManager.SCHEDULER.scheduleFinishJob(1000, AgentNetworkThreadManager.SEQUENTIAL_IO_JOB_PROCESSOR, new Runnable() {

                @Override
                public void run() {
                    long enqued = enqueuedBytes;
                    long totalBytes = enqued + pendingBytes;
                    // With enqueued 300 and pending 100 the log shows 300 / 400 Bytes (75.0%);
                    // with both zero it shows 100%.
                    double percentage = totalBytes > 0 ? (double) enqued / totalBytes : 1.;
                    Logger.info(
                            String.format("Enque %,d / %,d Bytes (%.1f%%)", enqued, totalBytes, 100 * percentage));
                    enqueuedBytes = 0;
                    pendingBytes = 0;
                }
            });
        }
    }
}
