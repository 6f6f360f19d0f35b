/*
 * Captures and trims stack traces and renders them as text, one frame per line joined by the
 * system line separator. Trimming removes leading frames, so a result starts nearer the original
 * caller.
 */
package aries.base;

import aries.util.SystemProperty;

public class ThreadStack {
    private ThreadStack() {
    }
    public static String getStackTraceToString(Thread thread, int cutn) {
        return toString(getStack(thread, cutn));
    }

    /**
     * Returns the whole trace when cutn is 0; otherwise drops the first cutn frames. Any failure,
     * such as cutting more frames than exist, yields an empty array.
     */
    public static StackTraceElement[] getStack(Thread thread, int cutn) {
        try {
            StackTraceElement[] stack = thread.getStackTrace();
            if(cutn == 0) {
                return stack;
            } else {
              return cut(stack, cutn);
            }
        } catch(Exception e) {
            return new StackTraceElement[0];
        }
    }

    public static StackTraceElement[] getStack(int cutn) {
        // The Throwable is created here, so one extra frame is cut to drop this method itself.
        // Example: a 10-frame trace with cutn 3 starts at index 4 and keeps 6 frames.
        return getStack(new Throwable(), 1 + cutn);
    }

    public static StackTraceElement[] getStack(Throwable throwable, int cutn) {
        return getStack(throwable, cutn, throwable.getStackTrace().length);
    }

    public static StackTraceElement[] getStack(Throwable throwable, int start, int end) {
        try {
            return cut(throwable.getStackTrace(), start, end);
        } catch(Exception e) {
            return cut(throwable.getStackTrace(), 1 + start, end);
        }
    }

    public static StackTraceElement[] cut(StackTraceElement[] old, int n) {
        StackTraceElement[] newStack = new StackTraceElement[old.length - n];
        System.arraycopy(old, n, newStack, 0, newStack.length);

        return newStack;
    }

    public static StackTraceElement[] cut(StackTraceElement[] old, int start, int end) {
        if(old == null) {
            return new StackTraceElement[0];
        }
        // An end past the trace is clamped to its length, and the copy runs from start up to, but
        // not including, end.
        int revisionCount = end;
        if(old.length - revisionCount < 0) {
            revisionCount = old.length;
        }
        if(old.length - start >= revisionCount - start) {
            StackTraceElement[] newStack = new StackTraceElement[revisionCount - start];
            System.arraycopy(old, start, newStack, 0, newStack.length);

            return newStack;
        } else {
            return new StackTraceElement[0];
        }
    }

    public static String getStackTrace(Throwable throwable) {
        if(throwable != null) {
            return stackTraceToString(throwable.getStackTrace());
        }

        return null;
    }

    private static String stackTraceToString(StackTraceElement[] stackTrace) {
        if(stackTrace != null) {
            StringBuilder sb = new StringBuilder();
            for (StackTraceElement aStackTrace : stackTrace) {
                sb.append(aStackTrace.toString()).append(SystemProperty.line_separator);
            }

            return sb.toString();
        }

        return null;
    }

    /**
     * Returns an empty string where stackTraceToString would return null.
     */
    public static String toString(StackTraceElement[] stackTrace) {
        String convertString = stackTraceToString(stackTrace);
        if(convertString != null) {
            return convertString;
        }
        return "";
    }
}
