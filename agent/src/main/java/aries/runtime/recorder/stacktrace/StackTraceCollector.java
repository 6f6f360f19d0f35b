/*
 * Walks a thread-to-stack map and passes each entry to a consumer, skipping threads in state NEW
 * or TERMINATED and the calling thread itself.
 */
package aries.runtime.recorder.stacktrace;

import aries.util.Consumer;

import java.util.Map;
import java.util.Map.Entry;

public class StackTraceCollector {
    public static void traverseAllStackTraces(Map<Thread, StackTraceElement[]> stackPerThread, Consumer<Entry<Thread, StackTraceElement[]>> consumer) {
        long currentThreadId = Thread.currentThread().getId();
        for (Entry<Thread, StackTraceElement[]> stack : stackPerThread.entrySet()) {
            Thread.State state = stack.getKey().getState();
            if (state == Thread.State.NEW || state == Thread.State.TERMINATED //
                    || stack.getKey().getId() == currentThreadId) {
                continue;
            }
            consumer.consume(stack);
        }
    }
}
