/*
 * Builds a consumer that, for a selected active object, reads its thread's stack trace at once
 * and, if that works, schedules repeated captures on a given executor. Each capture passes the
 * frames to AgentText and gets back an array of hashes. Each repeated run wraps those hashes,
 * together with the transaction id, service hash and thread hash, into marshall data and queues it
 * for sending. The active object's transactionFinishNotifier is passed to the scheduler as the
 * stopper, so it must be set before consume is called; StackTraceTakeAndSendingProcessor sets it
 * just before handing the object over.
 */
package aries.runtime.recorder.stacktrace;

import aries.base.AgentSendPriority;
import aries.base.RawDataSender;
import aries.base.config.ConfigCache;
import aries.runtime.RuntimeModuleScheduler;
import aries.runtime.marshalldata.StackTraceMarshallData;
import aries.runtime.recorder.active.RawDataFromAgentObject;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.AgentText;
import aries.util.Consumer;
import aries.util.JMXManagementFactory;

import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.concurrent.ExecutorService;

public class StackTraceCollectingActiveObjectConsumer {
    /**
     * Null when the thread MXBean is unavailable; every capture then returns an empty array.
     */
    private static final ThreadMXBean THREAD_MX_BEAN = JMXManagementFactory.getThreadMXBeanOrNull();

    public static Consumer<ActiveObject> create(final ExecutorService consumingExecutor, final Consumer<ActiveObject> consumedActiveObjectNotifier) {
        return new Consumer<ActiveObject>() {

            @Override
            public void consume(final ActiveObject activeObject) {
                // Set first so that the once-per-second selector skips this object on later
                // passes, even when the capture below returns nothing.
                activeObject.gotStackTraceByAutoStackTraceFeature = true;

                // The first capture is not sent as marshall data; it only tests that a stack can
                // be read. An empty result means there is no thread, no MXBean or no thread info,
                // and then nothing is scheduled.
                Integer[] stackTraceHashes = sendStackTraceTextData(activeObject);
                if (stackTraceHashes.length == 0) {
                    return;
                }

                // The interval and the repeat count are read from config each time an object is
                // consumed.
                RuntimeModuleScheduler.scheduleRepeatedlyWithLimitedCountAndStopper( //
                        ConfigCache.getLong("auto_stack_trace_interval"), //
                        ConfigCache.getInt("auto_stack_trace_collect_count"), //
                        consumingExecutor, //

                        new Runnable() {

                            @Override
                            public void run() {
                                // Each run takes a fresh capture, and its hashes are empty if the
                                // thread is no longer alive, because getThreadInfo then returns
                                // null.
                                final StackTraceMarshallData data = new StackTraceMarshallData(//
                                        activeObject.txid, //
                                        activeObject.serviceHash, //
                                        sendStackTraceTextData(activeObject), //
                                        activeObject.threadHash, //
                                        (byte) 1, //
                                        System.currentTimeMillis()//
                                );
                                sendRawData(data);

                                // Called after every send, so the notifier runs once per
                                // repetition rather than once per object.
                                consumedActiveObjectNotifier.consume(activeObject);
                            }

                            private void sendRawData(StackTraceMarshallData data) {
                                // Queued at ESSENTIAL_LOW priority, and the result of the enqueue
                                // is ignored.
                                RawDataSender.enqueSendingAndGetResult(AgentSendPriority.ESSENTIAL_LOW, 20, RawDataFromAgentObject.STACK_TRACE_V2.marshall(data));
                            }

                        },

                        //
                        activeObject.transactionFinishNotifier);
            }

            private Integer[] sendStackTraceTextData(ActiveObject activeObject) {
                if (activeObject == null || activeObject.thread == null) {
                    return new Integer[0];
                }

                if (THREAD_MX_BEAN == null) {
                    return new Integer[0];
                }

                // Integer.MAX_VALUE asks for the full stack depth.
                ThreadInfo info = THREAD_MX_BEAN.getThreadInfo(activeObject.thread.getId(), Integer.MAX_VALUE);
                if (info == null) {
                    return new Integer[0];
                }

                return AgentText.addStackTrace(info.getStackTrace());
            }
        };
    }
}
