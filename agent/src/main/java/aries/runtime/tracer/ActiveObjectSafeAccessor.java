/*
 * Reads and writes fields of the current thread's active object without the caller checking for
 * null: when the thread has no active object, the shared DummyActiveObject.INSTANCE is used
 * instead.
 */
package aries.runtime.tracer;

public class ActiveObjectSafeAccessor {
    private ActiveObjectSafeAccessor() {
    }

    private static ActiveObject getOrDummy() {
        ActiveObject activeObjectOrNull = ActiveObjectMeter.getInstance().getOrNull();
        if (activeObjectOrNull == null) {
            return DummyActiveObject.INSTANCE;
        }
        return activeObjectOrNull;
    }

    public static byte[] getIpAddress() {
        // Returns an empty array rather than null when no address is set.
        byte[] ipAddress = getOrDummy().ipaddr;
        if (ipAddress == null) {
            return new byte[0];
        }
        return ipAddress;
    }

    public static long getWmonIdOrZero() {
        return getOrDummy().wmonid;
    }

    /**
     * When there is no active object, the write goes to the shared dummy and is seen by every
     * thread that uses it.
     */
    public static void setActiveServiceStatusCode(int statusCode) {
        getOrDummy().activeServiceStatusCode = statusCode;
    }

    public static int getActiveServiceStatusCode() {
        return getOrDummy().activeServiceStatusCode;
    }

    public static String getServiceName() {
        return getOrDummy().serviceName;
    }

    public static int getServiceHash() {
        return getOrDummy().serviceHash;
    }

    public static void setErrorType(short errorTypeOrZero) {
        getOrDummy().errorTypeOrZero = errorTypeOrZero;
    }
}
