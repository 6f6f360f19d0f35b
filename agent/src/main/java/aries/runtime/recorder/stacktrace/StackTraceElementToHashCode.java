/*
 * Computes an int hash for a stack frame from its class name, method name, file name and line
 * number, combined with the multiplier 31; any null name counts as 0.
 */
package aries.runtime.recorder.stacktrace;

public class StackTraceElementToHashCode {
    private StackTraceElementToHashCode() {
    }

    public static int hashCode(StackTraceElement stackTraceElement) {
        return hashCode(stackTraceElement.getClassName(), stackTraceElement.getMethodName(), stackTraceElement.getFileName(), stackTraceElement.getLineNumber());
    }

    static int hashCode(String className, String methodName, String fileName, int lineNumber) {
        int result = 31 * nullSafeHashCode(className) + nullSafeHashCode(methodName);
        result = 31 * result + nullSafeHashCode(fileName);
        result = 31 * result + lineNumber;
        return result;
    }

    private static int nullSafeHashCode(Object o) {
        return o != null ? o.hashCode() : 0;
    }
}
