/*
 * Reports a killed thread's active object as an error event, using one error code for a manual
 * kill and another for any other kill, with detail text made of the thread name and its formatted
 * stack trace.
 */
package aries.runtime.tracer;

import aries.base.ThreadStack;

public class ThreadKillErrorRaiser {
    public static void raise(ActiveObject activeObject, boolean manual, boolean highestPriority) {
        if (activeObject == null)
            return;
        ActiveObjectErrorRaiser.raise(activeObject,
                manual ? (short) 1100
                       : (short) 1101,
                createDetailMessage(activeObject),
                highestPriority);
    }

    /**
     * Returns an empty string when the active object has no thread attached.
     */
    private static String createDetailMessage(ActiveObject activeObject) {
        StringBuilder sb = new StringBuilder();
        if (activeObject.thread != null) {
            sb.append("Thread: ").append(activeObject.thread.getName()).append("\n");
            sb.append(ThreadStack.toString(activeObject.thread.getStackTrace()));
        }
        return sb.toString();
    }
}
