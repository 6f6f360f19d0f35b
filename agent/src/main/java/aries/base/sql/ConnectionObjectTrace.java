/*
 * Static front for connection-object tracking. Every call is forwarded to one
 * IConnectionObjectTrace held in a static field. That field starts as the dummy instance and can
 * be swapped with set. Only the thread-keyed overloads of allocate and deallocate are exposed
 * here.
 */
package aries.base.sql;

import aries.base.sql.dummy.ConnectionObjectTraceDummy;

import java.sql.Connection;

public class ConnectionObjectTrace {

    private static IConnectionObjectTrace connectionTrace = ConnectionObjectTraceDummy.getInstance();

    private ConnectionObjectTrace() {
    }

    /**
     * Takes effect for every later static call; calls made before it went to the dummy instance.
     */
    public static void set(IConnectionObjectTrace impl) {
        connectionTrace = impl;
    }

    public static int getTotalCount() {
        return connectionTrace.getTotalCount();
    }

    public static int getActiveCount() {
        return connectionTrace.getActiveCount();
    }

    public static ConnectionObject allocate(Connection innerConnection, int threadHashKey) {
        return connectionTrace.allocate(innerConnection, threadHashKey);
    }

    public static void deallocate(ConnectionObject connectionObject, int threadHashKey) {
        connectionTrace.deallocate(connectionObject, threadHashKey);
    }

    public static void remove(ConnectionObject connectionObject, int threadHashKey) {
        connectionTrace.remove(connectionObject, threadHashKey);
    }

    public static long getDbSessionId(Connection innerConnection, String className) {
        return connectionTrace.getDbSessionId(innerConnection, className);
    }
}
