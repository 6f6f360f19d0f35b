/*
 * Stands in as one shared IProfileMongoDBConnection whose connection, database and JMX hooks all
 * do nothing. The two methods with a return value both return null, and the rest only discard
 * their arguments.
 */
package aries.base.profile.dummy;

import aries.base.profile.IProfileMongoDBConnection;

public class ProfileMongoDBConnectionDummy implements IProfileMongoDBConnection {
	// Field
	private static ProfileMongoDBConnectionDummy instance = new ProfileMongoDBConnectionDummy();
	
	public static ProfileMongoDBConnectionDummy getInstance() { return instance;}
	
	// Interface
	@Override public Object internalConnectionInit(Object mongodbConnection, Object connectionKey) { return null; }
	/**
	 * Receives the same connection and key pair as internalConnectionInit and ignores them both.
	 */
	@Override public void internalConnectionClose(Object mongodbConnection, Object connectionKey) { }
	@Override public void wrappedLegacyConnectionAllocate(Object internalConnection, Object serverAddress) { }
	@Override public void wrappedConnectionAllocate(Object self, Object mongodbServerAddress, Object connection) { }
	@Override public void openDatabase(Object database, String name) { }
	@Override public void wrappedLegacyConnectionRelease(Object wrappedConnection, Object internalConnection) { }
	/**
	 * The JMX register and unregister calls take names as Object or String, with a serial number
	 * only in the legacy register; none of them is stored.
	 */
	@Override public void jmxRegister(Object mBean, Object mBeanName) { }
	@Override public void jmxUnRegister(String mBeanName) { }
	@Override public void jmxLegacyRegister(Object mBean, Object mBeanName, int serial) { }
	@Override public void jmxLegacyUnRegister(Object mBeanName) { }
	@Override public void wrappedConnectionRelease(Object self, Object connection) { }
	@Override public Object connectionAllocateFromPool(Object pool, Object pooledConnection) { return null; }
}
