/*
 * Contract behind ConnectionObjectTrace for counting ConnectionObjects and allocating them per
 * connection and thread; the facade forwards only the thread-keyed overloads.
 */
package aries.base.sql;

import java.sql.Connection;

public interface IConnectionObjectTrace {

    public int getTotalCount();

    @Deprecated
    public int getAllocCount();

    public int getActiveCount();

    public ConnectionObject allocate(Connection innerConnection);

    public ConnectionObject allocate(Connection innerConnection, int threadHashKey);

    public void deallocate(ConnectionObject connectionObject);

    public void deallocate(ConnectionObject connectionObject, int threadHashKey);

    public void remove(ConnectionObject connectionObject, int threadHashKey);

    public long getDbSessionId(Connection innerConnection, String className);
}
