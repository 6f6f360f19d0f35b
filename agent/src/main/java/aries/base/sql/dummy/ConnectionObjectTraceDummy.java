/*
 * Provides a do-nothing IConnectionObjectTrace that is shared through one static instance. Calls
 * to remove and deallocate are ignored. Every count reports zero, getDbSessionId answers -1, and
 * allocation returns null rather than a ConnectionObject.
 */
package aries.base.sql.dummy;

import aries.base.sql.ConnectionObject;
import aries.base.sql.IConnectionObjectTrace;

import java.sql.Connection;

public class ConnectionObjectTraceDummy implements IConnectionObjectTrace {

    private static IConnectionObjectTrace instance = new ConnectionObjectTraceDummy();

    public static IConnectionObjectTrace getInstance() {
        return instance;
    }

    public void remove(ConnectionObject connectionObject, int threadHashKey) {
    }

    public int getTotalCount() {
        return 0;
    }

    public int getAllocCount() {
        return 0;
    }

    public int getActiveCount() {
        return 0;
    }

    public void deallocate(ConnectionObject connectionObject, int threadHashKey) {
    }

    public void deallocate(ConnectionObject connectionObject) {
    }

    /**
     * Callers of either allocate overload must handle null, because no ConnectionObject is ever
     * built here.
     */
    public ConnectionObject allocate(Connection innerConnection, int threadHashKey) {
        return null;
    }

    public ConnectionObject allocate(Connection innerConnection) {
        return null;
    }

    public long getDbSessionId(Connection innerConnection, String className) {
        return -1L;
    }

}
