/*
 * Tracks MongoDB driver connections for the request currently being profiled, reading driver
 * internals through reflection. The allocation hooks read a key object stored in a field named
 * _ARIES_MONGODB_CONNECTION_KEY_ on the driver's internal connection and turn it into an int. They
 * use that int to find or create a MongoDBConnectionObject in MongoDBConnectionTrace and record
 * the calling thread's hash on it; the release hooks remove that hash again. Reflective Field and
 * Method handles live in static fields shared by all instances and threads, and most are reset
 * when an access fails so the next call looks them up again. The hooks also set the active
 * object's runningDataSourceName, and the JMX hooks register pool beans under address-based keys.
 */
package aries.runtime.tracer.impl;

import aries.base.log.Logger;
import aries.base.profile.IProfileMongoDBConnection;
import aries.base.sql.MongoDBConnectionKey;
import aries.base.sql.MongoDBConnectionObject;
import aries.base.sql.MongoDBConnectionTrace;
import aries.lang.profile.PiDBMessage;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProfileMongoDBConnectionImpl implements IProfileMongoDBConnection {

	/**
	 * Returns whatever MongoDBConnectionKey.init builds from the key; the connection argument is
	 * not used.
	 */
	public Object internalConnectionInit(Object mongodbConnection, Object connectionKey) {
		return MongoDBConnectionKey.init(connectionKey);
	}

	public void internalConnectionClose(Object mongodbConnection, Object connectionKey) {
		MongoDBConnectionTrace.release(connectionKey);
	}

	/**
	 * Keyed by class name plus class loader text, e.g. "com.mongodb.ServerAddress(loaderA)", so a
	 * class of the same name from another loader gets its own Method entries.
	 */
	private static final Map<Object, Method> GET_HOST_CACHE = new ConcurrentHashMap<Object, Method>();
	private static final Map<Object, Method> GET_PORT_CACHE = new ConcurrentHashMap<Object, Method>();

	/**
	 * Found from the first connection seen and reused for every later one; these are written
	 * without synchronization.
	 */
	private static Field innerConnectionOfMongoDb = null;
	private static Field mongoDBConnectionJenniferKey = null;
	private static Method getServerAddressOfMongoDb = null;

	/**
	 * Kept apart from the non-legacy key field because legacy connections are a different class
	 * and are read through a different handle.
	 */
	private static Field mongoDBPortJenniferKey = null;

	public void wrappedConnectionAllocate(Object defaultConnectionPoolPooledConnection, Object serverAddress,
			Object connection) {
		// Nothing is tracked unless an active object exists.
		ActiveObject activeObject = ActiveObjectMeter.getInstance().getOrNull();

		if (activeObject == null)
			return;

		// Besides returning the field, the first lookup also fills getServerAddressOfMongoDb,
		// which the dbName step below depends on.
		Field innerConnectionField = getInnerConnectionOfMongoDB(connection);
		if (innerConnectionField == null)
			return;
		int internalHashCode = 0;
		Object innerConnection = null;
		try {
			innerConnection = innerConnectionField.get(connection);

			internalHashCode = getMongoDBInternalConnectionHashcode(innerConnection);
		} catch (IllegalArgumentException e) {
			Logger.trace("D009", "ProfileMongoDBConnectionImpl.wrappedConnectionAllocate");
			Logger.trace("D009", e);
			// Clearing the cached field makes the next call scan the connection class again.
			innerConnectionOfMongoDb = null;
		} catch (IllegalAccessException e) {
			Logger.trace("D009", "ProfileMongoDBConnectionImpl.wrappedConnectionAllocate");
			Logger.trace("D009", e);
			innerConnectionOfMongoDb = null;
		}

		// Zero is returned both when no key is present and on any failure, so such connections are
		// simply not tracked.
		if (internalHashCode == 0)
			return;

		MongoDBConnectionObject mongoDBConnectionObject = (MongoDBConnectionObject) MongoDBConnectionTrace
				.get(internalHashCode);

		// Only the first allocation of an internal connection creates the entry, so startTime and
		// dbName keep their first values and later allocations reuse them.
		if (mongoDBConnectionObject == null) {
			mongoDBConnectionObject = new MongoDBConnectionObject();
			mongoDBConnectionObject.enabled = true;
			mongoDBConnectionObject.internalConnectionHash = internalHashCode;
			mongoDBConnectionObject.startTime = System.currentTimeMillis();
			mongoDBConnectionObject.className = innerConnection.getClass().getName();
			try {
				if (getServerAddressOfMongoDb != null) {
					// For a server address whose toString is "db1:27017" this gives
					// "mongodb/db1:27017"; if the method was never found, dbName keeps its
					// default.
					mongoDBConnectionObject.dbName = "mongodb/" + getServerAddressOfMongoDb.invoke(innerConnection).toString();
				}
			} catch (Exception e) {
				Logger.trace("D009", "wrappedConnectionAllocate cannot get server address");
				Logger.trace("D009", e);
			}
			MongoDBConnectionTrace.put(internalHashCode, mongoDBConnectionObject);
		}

		activeObject.jdbc.runningDataSourceName = mongoDBConnectionObject.dbName;

		// This check adds no more thread hashes once 100 are recorded; a thread not added here has
		// nothing to remove on release.
		if (mongoDBConnectionObject.threadKeys.size() < 100)
			mongoDBConnectionObject.threadKeys.put(Thread.currentThread().hashCode());

	}

	/**
	 * The key field is looked up on the first connection's class and then reused. Only a
	 * MongoDBConnectionKey yields a value, through getKey(); any other value or a missing field
	 * gives 0. When the field is absent, getDeclaredField throws, the generic branch returns 0,
	 * and the handle stays null, so the lookup is tried again next time.
	 */
	private static int getMongoDBInternalConnectionHashcode(Object mongoConnection) {
		int internalHashCode = 0;
		try {
			if (mongoDBConnectionJenniferKey == null) {
				mongoDBConnectionJenniferKey = mongoConnection.getClass()
						.getDeclaredField("_ARIES_MONGODB_CONNECTION_KEY_");
				mongoDBConnectionJenniferKey.setAccessible(true);
			}
			if (mongoDBConnectionJenniferKey != null) {
				Object key = mongoDBConnectionJenniferKey.get(mongoConnection);
				if(key instanceof MongoDBConnectionKey){
					internalHashCode = ((MongoDBConnectionKey) key).getKey();
				}
			}
			return internalHashCode;
		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException means the object does not belong to the cached field's
			// class, so the handle is dropped and found again from the next connection.
			mongoDBConnectionJenniferKey = null;
			Logger.trace("D009", "getMongoDBInternalConnectionHashcode cannot get hashcode of internal connection");
			Logger.trace("D009", e);
			return 0;
		} catch (Exception e) {
			Logger.trace("D009", "getMongoDBInternalConnectionHashcode cannot get hashcode of internal connection");
			Logger.trace("D009", e);
			return 0;
		}
	}

	/**
	 * Scans only the wrapper's own declared fields for the first one typed
	 * com.mongodb.connection.InternalConnection. It reads that field once to find a
	 * getServerAddress method on the inner connection's runtime class. At the end it stores the
	 * field, or null if none matched, in the static cache, even when the method lookup threw.
	 */
	private static Field getInnerConnectionOfMongoDB(Object conn) {
		if (innerConnectionOfMongoDb != null) {
			return innerConnectionOfMongoDb;
		}

		// When no field matches, the cache stays null and this scan runs again on every call.
		Field[] fields = conn.getClass().getDeclaredFields();
		Field innerConnectionField = null;

		for (Field field : fields) {
			if (field.getType().getName().equals("com.mongodb.connection.InternalConnection")) {
				innerConnectionField = field;
				innerConnectionField.setAccessible(true);
				break;
			}
		}

		try {
			if (innerConnectionField != null) {
				Object innerConnection = innerConnectionField.get(conn);
				getServerAddressOfMongoDb = innerConnection.getClass().getDeclaredMethod("getServerAddress");
				getServerAddressOfMongoDb.setAccessible(true);
			}
		} catch (IllegalArgumentException e) {
			innerConnectionOfMongoDb = null;
			Logger.trace("D009", "ProfileMongoDBConnectionImpl.getInnerConnectionOfMongoDB cannot get inner connection");
			Logger.trace("D009", e);
		} catch (IllegalAccessException e) {
			innerConnectionOfMongoDb = null;
			Logger.trace("D009", "ProfileMongoDBConnectionImpl.getInnerConnectionOfMongoDB cannot get inner connection");
			Logger.trace("D009", e);
		} catch (Exception e) {
			Logger.trace("D009", e);
		}

		innerConnectionOfMongoDb = innerConnectionField;

		return innerConnectionOfMongoDb;
	}			

	/**
	 * mongodb open database
	 */
	public void openDatabase(Object address, String name) {
		ActiveObject activeObject = ActiveObjectMeter.getInstance().getOrNull();

		if (activeObject == null || address == null)
			return;
		// An address whose toString is "db1:27017" and name "test" give "datasource:
		// mongodb/db1:27017, database: test".
		PiDBMessage message = new PiDBMessage();
		message.message = "" + "datasource: mongodb/" + address + ", " + "database: " + name;
		message.xtype = 1;
		activeObject.addProfile(message);
	}

	/**
	 * Builds "mongodb/host:port" from the address's own getHost and getPort, e.g.
	 * "mongodb/db1:27017". Both methods come from getDeclaredMethod on the address's class and are
	 * cached per class and loader.
	 */
	private void captureRunningDataSourceNameUsingIpPort(ActiveObject activeObject, Object serverAddress) {
		if (serverAddress == null)
			return;

		String serverAddressIdentifier = serverAddress.getClass().getName() + "("
				+ serverAddress.getClass().getClassLoader() + ")";

		Method getHost = GET_HOST_CACHE.get(serverAddressIdentifier);
		if (getHost == null) {
			try {
				getHost = serverAddress.getClass().getDeclaredMethod("getHost");

				// Two threads may both miss the cache and look up the method; the later put just
				// replaces an equivalent Method.
				synchronized (GET_HOST_CACHE) {
					GET_HOST_CACHE.put(serverAddressIdentifier, getHost);
				}
			} catch (NoSuchMethodException e) {
				Logger.trace("D009", "captureRunningDataSourceNameUsingIpPort not exist getHost method");
				Logger.trace("D009", e);
			}
		}

		Method getPort = GET_PORT_CACHE.get(serverAddressIdentifier);
		if (getPort == null) {
			try {
				getPort = serverAddress.getClass().getDeclaredMethod("getPort");
				synchronized (GET_PORT_CACHE) {
					GET_PORT_CACHE.put(serverAddressIdentifier, getPort);
				}
			} catch (NoSuchMethodException e) {
				Logger.trace("D009", "captureRunningDataSourceNameUsingIpPort not exist getPort method");
				Logger.trace("D009", e);
			}
		}

		// If either method could not be found, the data source name is left as it was.
		if (getHost != null && getPort != null) {
			try {
				activeObject.jdbc.runningDataSourceName = "mongodb/" + getHost.invoke(serverAddress) + ":"
						+ getPort.invoke(serverAddress);
			} catch (IllegalArgumentException e) {
				Logger.trace("D009",
						"captureRunningDataSourceNameUsingIpPort maybe reloaded some applications so clear method cache");
				Logger.trace("D009", e);
				// Both caches are emptied so the next call looks the methods up again from the
				// current address class.
				GET_HOST_CACHE.clear();
				GET_PORT_CACHE.clear();
			} catch (IllegalAccessException e) {
				Logger.trace("D009",
						"captureRunningDataSourceNameUsingIpPort maybe reloaded some applications so clear method cache");
				Logger.trace("D009", e);
				GET_HOST_CACHE.clear();
				GET_PORT_CACHE.clear();
			} catch (InvocationTargetException e) {
				Logger.trace("D009", e);
			}
		}
	}

	private static Method getServerAddress;
	private static Field addrForLegacy;

	/**
	 * Uses the connection's serverAddress() method when it exists and falls back to reading the
	 * _addr field only when it does not. It then tracks the connection by the hash of its key
	 * object, the same way wrappedConnectionAllocate does.
	 */
	public void wrappedLegacyConnectionAllocate(Object internalConnection, Object nullableServerAddress) {
		ActiveObject activeObject = ActiveObjectMeter.getInstance().getOrNull();
		if (activeObject == null || internalConnection == null)
			return;
		// The method lookup runs only while neither handle is cached; once _addr has been found,
		// the method is not looked up again.
		if (getServerAddress == null && addrForLegacy == null) {
			try {
				getServerAddress = internalConnection.getClass().getDeclaredMethod("serverAddress");
			} catch (NoSuchMethodException e) {
				Logger.trace("D009", "wrappedLegacyConnectionAllocate not exist serverAddress method");
				Logger.trace("D009", e);
			}
		}
		if (getServerAddress != null) {
			try {
				Object serverAddress = getServerAddress.invoke(internalConnection);
				captureRunningDataSourceNameUsingIpPort(activeObject, serverAddress);
			} catch (Exception e) {
				Logger.trace("D009", "wrappedLegacyConnectionAllocate failed invoke getServerAddress method");
				Logger.trace("D009", e);
			}
		} else {
			if (addrForLegacy == null) {
				try {
					addrForLegacy = internalConnection.getClass().getDeclaredField("_addr");
					addrForLegacy.setAccessible(true);
				} catch (NoSuchFieldException e) {
					Logger.trace("D009", "ProfileMongoDBConnectionImpl.wrappedLegacyConnectionAllocate not exist _addr field");
					Logger.trace("D009", e);
				}
			}
		}

		if (addrForLegacy != null)
			try {
				Object inetAddr = addrForLegacy.get(internalConnection);
				// Here the prefix is joined to the field's toString with no separator added.
				activeObject.jdbc.runningDataSourceName = "mongodb" + inetAddr.toString();
			} catch (IllegalAccessException e) {
				Logger.trace("D009",
						"wrappedLegacyConnectionAllocate maybe reloaded some applications so clear method cache");
				Logger.trace("D009", e);
				getServerAddress = null;
				addrForLegacy = null;
			} catch (IllegalArgumentException illegalArgumentException) {
				Logger.trace("D009",
						"wrappedLegacyConnectionAllocate maybe reloaded some applications so clear method cache");
				Logger.trace("D009", illegalArgumentException);
				getServerAddress = null;
				addrForLegacy = null;
			}

		// Legacy connections use the key object's hashCode() instead of getKey(), through a
		// separate cached field.
		int dbPortHashCode = getMongoDBPortHashcode(internalConnection);
		if (dbPortHashCode == 0)
			return;
		MongoDBConnectionObject co = (MongoDBConnectionObject) MongoDBConnectionTrace.get(dbPortHashCode);
		if (co == null) {
			co = new MongoDBConnectionObject();
			co.enabled = true;
			co.internalConnectionHash = dbPortHashCode;
			co.startTime = System.currentTimeMillis();
			co.className = internalConnection.getClass().getName();
			// Takes whatever data source name the active object holds at this point.
			co.dbName = activeObject.jdbc.runningDataSourceName;
			MongoDBConnectionTrace.put(dbPortHashCode, co);
		}

		if (co.threadKeys.size() < 100)
			co.threadKeys.put(Thread.currentThread().hashCode());

	}

	/**
	 * Needs no null check on the entry because deallocate ignores null.
	 */
	public void wrappedLegacyConnectionRelease(Object wrappedConnection, Object internalConnection) {
		int internalHashCode = 0;
		try {
			internalHashCode = getMongoDBPortHashcode(internalConnection);
		} catch (Exception e) {
			Logger.trace("D009", "wrappedLegacyConnectionRelease failed get hashcode of internal connection");
			Logger.trace("D009", e);
		}
		if (internalHashCode != 0) {
			MongoDBConnectionObject co = (MongoDBConnectionObject) MongoDBConnectionTrace.get(internalHashCode);
			deallocate(co, Thread.currentThread().hashCode());
		}
	}

	/**
	 * For mBeanName "db1:27017" the key is "mongodb/db1:27017,hash=" plus the bean's identity
	 * hash, so two pools at one address get separate keys. A bean is registered only if its key is
	 * not already present.
	 */
	public void jmxRegister(Object mBean, Object mBeanName) {
		String addressStr = mBeanName.toString();
		if (!addressStr.startsWith("/")) {
			addressStr = "/" + addressStr;
		}
		String key = "mongodb" + addressStr +
				",hash=" + System.identityHashCode(mBean);

		if (MongoDBConnectionTrace.getMBean(key) == null) {
			MongoDBConnectionTrace.registMBean(key, mBean);
			Logger.trace("D009", "Register MongoDBConnection " + mBean + ": " + key);
		}
	}

	/**
	 * Builds its key by prefixing "mongodb/" to the given name.
	 */
	public void jmxUnRegister(String mBeanName) {
		MongoDBConnectionTrace.unRegisterMBean("mongodb/" + mBeanName);
	}

	/**
	 * For address "db1:27017" and serial 2 the key is "mongodb/db1:27017,instance=2"; a serial of
	 * -1 or less uses the pool's identity hash instead.
	 */
	public void jmxLegacyRegister(Object dbPortPool, Object address, int serial) {
		String addressStr = address.toString();
		if (!addressStr.startsWith("/")) {
			addressStr = "/" + addressStr;
		}
		String key = "mongodb" + addressStr;
		if (serial > -1) {
			key += ",instance=" + serial;
		} else {
			key += ",hash=" + System.identityHashCode(dbPortPool);
		}
		if (MongoDBConnectionTrace.getMBean(key) == null) {
			Logger.trace("D009", "Register MongoDBConnection legacy style: " + key + ", " + dbPortPool);
			MongoDBConnectionTrace.registMBean(key, dbPortPool);
		}
	}

	/**
	 * Only logs the pool; nothing is removed from MongoDBConnectionTrace here.
	 */
	public void jmxLegacyUnRegister(Object dbPortPool) {
		Logger.trace("D009", "close.. " + dbPortPool);
	}

	/**
	 * The innerConnection argument is the wrapper that holds the internal connection in a field,
	 * like the connection argument of wrappedConnectionAllocate.
	 */
	public void wrappedConnectionRelease(final Object self, final Object innerConnection) {
		Field innerConn = getInnerConnectionOfMongoDB(innerConnection);
		if (innerConn == null)
			return;

		int internalHashCode = 0;

		try {
			internalHashCode = getMongoDBInternalConnectionHashcode(innerConn.get(innerConnection));
		} catch (IllegalAccessException e) {
			// Both cached handles are cleared so the next call finds them again.
			innerConnectionOfMongoDb = null;
			mongoDBConnectionJenniferKey = null;
			Logger.trace("D009", "ProfileMongoDBConnectionImpl.wrappedConnectionRelease cannot get hashcode of internal connection");
			Logger.trace(e);
		} catch (IllegalArgumentException e) {
			innerConnectionOfMongoDb = null;
			mongoDBConnectionJenniferKey = null;
			Logger.trace("D009", "ProfileMongoDBConnectionImpl.wrappedConnectionRelease cannot get hashcode of internal connection");
			Logger.trace(e);
		}

		if (internalHashCode != 0) {
			MongoDBConnectionObject co = (MongoDBConnectionObject) MongoDBConnectionTrace.get(internalHashCode);
			if (co != null)
				deallocate(co, Thread.currentThread().hashCode());
		}
	}

	/**
	 * Removes this thread's hash. The entry leaves MongoDBConnectionTrace only once enabled has
	 * been cleared and no thread hashes remain; entries created in this class start out enabled.
	 */
	private static void deallocate(MongoDBConnectionObject co, int thread_key) {
		if (co == null) {
			return;
		}

		co.threadKeys.remove(thread_key);

		if (!co.enabled && co.threadKeys.size() == 0) {
			MongoDBConnectionTrace.remove(co.internalConnectionHash);
		}
	}

	/**
	 * Unlike the non-legacy lookup, a failure here returns 0 and keeps whatever field handle is
	 * cached.
	 */
	private static int getMongoDBPortHashcode(Object dbPort) {
		int internalHashCode = 0;
		try {
			if (mongoDBPortJenniferKey == null) {
				mongoDBPortJenniferKey = dbPort.getClass().getDeclaredField("_ARIES_MONGODB_CONNECTION_KEY_");
				mongoDBPortJenniferKey.setAccessible(true);
			}
			if (mongoDBPortJenniferKey != null) {
				Object jenniferConnKey = mongoDBPortJenniferKey.get(dbPort);
				if (jenniferConnKey != null) {
					internalHashCode = jenniferConnKey.hashCode();
				}
			}
			return internalHashCode;
		} catch (Exception e) {
			Logger.trace("D009",
					"ProfileMongoDBConnectionImpl.wrappedConnectionRelease cannot get hashcode of internal connection(legacy)");
			Logger.trace("D009", e);
			return 0;
		}
	}

	/**
	 * Returns the pooled connection unchanged.
	 */
	public Object connectionAllocateFromPool(Object pooledConnection, Object pool) {
		return pooledConnection;
	}
}
