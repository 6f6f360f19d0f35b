/*
 * Hooks along a MongoDB connection's life: init and close, allocate and release for wrapped and
 * legacy connections with their lock object, opening a database, JMX registration and pool
 * allocation. Every method takes the instrumented object as me except jmxUnRegister, which takes
 * only an address.
 */
package aries.base.profile;

public interface IProfileMongoDBConnection {
    Object internalConnectionInit(Object me, Object connection);
    void internalConnectionClose(Object me, Object connection);

    void wrappedLegacyConnectionAllocate(Object me, Object connectionLock);
    void wrappedLegacyConnectionRelease(Object me, Object connectionLock);

    void jmxRegister(Object me, Object stat);
    void jmxUnRegister(String address);

    void wrappedConnectionAllocate(Object me, Object connectionLock, Object connection);

    void openDatabase(Object me, String databaseName);

    void jmxLegacyRegister(Object me, Object stat, int bufferSize);
    void jmxLegacyUnRegister(Object me);

    void wrappedConnectionRelease(Object me, Object connectionLock);

    Object connectionAllocateFromPool(Object me, Object connection);
}
