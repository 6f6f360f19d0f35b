/*
 * Runs a selection pass once per second over all active objects and picks long-running
 * transactions, or transactions of configured services, for automatic stack trace collection. run
 * schedules the pass on the target-selector executor. Each pass builds a collecting consumer bound
 * to the stack-trace processor executor and calls the selector with it. A selected object gets a
 * new transaction finish notifier and is handed to the consumer, which marks it so that later
 * passes skip it.
 */
package aries.runtime.recorder.stacktrace;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.runtime.RuntimeModuleExecutors;
import aries.runtime.RuntimeModuleScheduler;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.service.TransactionFinishNotifier;
import aries.util.Consumer;
import aries.util.StringUtils;

import java.util.Enumeration;

public class StackTraceTakeAndSendingProcessor implements Runnable {
    public static final StackTraceTakeAndSendingProcessor INSTANCE = new StackTraceTakeAndSendingProcessor();
    private final ActiveObjectMeter activeObjectMeter = ActiveObjectMeter.getInstance();

    private StackTraceTakeAndSendingProcessor() {
    }

    @Override
    public void run() {
        Logger.info("I010", "Jennifer-StackTraceTakeAndSendingProcessor start");

        RuntimeModuleScheduler.scheduleRepeatedlyWithTimeBreak(//
                1000L, // interval
                1000L, // timeBreak
                RuntimeModuleExecutors.STACK_TRACE_TARGET_SELECTOR, //
                new Runnable() {
                    @Override
                    public void run() {
                        // The threshold defaults to 8000 ms when it is not configured.
                        long configuredThreshold = ConfigCache.getLong("auto_stack_trace_threshold", 8000L);
                        // Example: 8000 becomes 7000. Values below 2000 stay unchanged, so 1500
                        // stays 1500, and any value below 1000 turns the time check off in
                        // satisfiedThreshold.
                        if (configuredThreshold >= 2000L) {
                            /*
                             * 선택 배치는 1초에 한번씩 실행하므로 기준 시간에서 1초를 빼 둔다.
                             */
                            configuredThreshold -= 1000L;
                        }

                        // A new consumer is built on every pass.
                        selectActiveObjectToCollectStackTrace(configuredThreshold, StackTraceCollectingActiveObjectConsumer.create(RuntimeModuleExecutors.STACK_TRACE_PROCESSOR, ConsumedActiveObjectNotifier.INSTANCE));
                    }
                });
    }

    void selectActiveObjectToCollectStackTrace(long configuredThreshold, Consumer<ActiveObject> selectedActiveObjectConsumer) {
        // Checked on every pass, so changing the setting takes effect on the next pass.
        if (!ConfigCache.getBoolean("enable_auto_stack_trace")) {
            return;
        }

        Enumeration<?> activeObjects = activeObjectMeter.elements();

        while (activeObjects.hasMoreElements()) {
            ActiveObject activeObject = (ActiveObject) activeObjects.nextElement();

            // An object without a thread or a start mark can't be timed or captured.
            if (activeObject == null || activeObject.thread == null || activeObject.startTimeMarkOrNull == null) {
                continue;
            }

            if (activeObject.gotStackTraceByAutoStackTraceFeature) {
                continue;
            }

            long elapsedTimeInMillis = activeObject.startTimeMarkOrNull.getDuration();
            // An object qualifies by elapsed time or by service name, and in both cases only while
            // the meter still holds an entry for its thread.
            if ((satisfiedThreshold(configuredThreshold, elapsedTimeInMillis) //
                    || satisfiedTraceOnStartByApplicationName(activeObject)) //
                    && activeObjectMeter.getOrNull(activeObject.thread) != null) {// 활성 객체 미터에서 아직 지워지지 않은 스레드만 대상으로 한다
                // Must be set before consume, because the consumer passes it to the scheduler as
                // the stopper for the repeated captures.
                activeObject.transactionFinishNotifier = TransactionFinishNotifier.create();
                
                selectedActiveObjectConsumer.consume(activeObject);
            }
        }
    }

    private boolean satisfiedThreshold(long configuredThreshold, long elapsedTimeInMillis) {
        // Example: with threshold 7000, an elapsed time of 7001 passes and 7000 does not; a
        // threshold of 900 never passes.
        return configuredThreshold >= 1000L && elapsedTimeInMillis > configuredThreshold;
    }

    private boolean satisfiedTraceOnStartByApplicationName(ActiveObject activeObject) {
        // A service with no name can't match the configured set.
        if (StringUtils.isNone(activeObject.serviceName)) {
            return false;
        }

        return ConfigCache.getStringSet("service_names_get_auto_stack_trace_on_start").contains(activeObject.serviceName);
    }
}
