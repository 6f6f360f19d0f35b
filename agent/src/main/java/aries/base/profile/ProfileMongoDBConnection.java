/*
 * Relays MongoDB connection lifecycle events to the installed IProfileMongoDBConnection. These
 * cover connection init and close, allocation and release of wrapped connections in a current and
 * a legacy form, and JMX MBean registration and unregistration in both forms. They also cover
 * opening a database and allocating a connection from a pool. Each name constant is paired with a
 * JVM descriptor that matches the parameter list of the static method of that name.
 * internalConnectionInit and connectionAllocateFromPool return the implementation's result; the
 * rest return nothing. set(null) restores the ProfileMongoDBConnectionDummy instance.
 */
package aries.base.profile;

import aries.base.profile.dummy.ProfileMongoDBConnectionDummy;

public class ProfileMongoDBConnection
{
    public static final String INTERNAL_CONNECTION_INIT = "internalConnectionInit";
    /**
     * Two Object parameters and an Object return, matching internalConnectionInit.
     */
    public static final String INTERNAL_CONNECTION_INIT_SIGNATURE =
            "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;";

    public static final String INTERNAL_CONNECTION_CLOSE = "internalConnectionClose";
    /**
     * Same two Objects as init, but void, matching internalConnectionClose.
     */
    public static final String INTERNAL_CONNECTION_CLOSE_SIGNATURE =
            "(Ljava/lang/Object;Ljava/lang/Object;)V";

    public static final String WRAPPED_LEGACY_CONNECTION_ALLOCATE =
            "wrappedLegacyConnectionAllocate";
    /**
     * The legacy allocate hook takes two Objects, here the internal connection and the server
     * address.
     */
    public static final String WRAPPED_LEGACY_CONNECTION_ALLOCATE_SIGNATURE =
            "(Ljava/lang/Object;Ljava/lang/Object;)V";

    public static final String WRAPPED_LEGACY_CONNECTION_RELEASE =
            "wrappedLegacyConnectionRelease";
    public static final String WRAPPED_LEGACY_CONNECTION_RELEASE_SIGNATURE =
            "(Ljava/lang/Object;Ljava/lang/Object;)V";

    public static final String WRAPPED_CONNECTION_ALLOCATE = "wrappedConnectionAllocate";
    /**
     * Three Objects, the calling object, the server address and the connection, so the current
     * allocate form carries one argument more than the legacy one.
     */
    public static final String WRAPPED_CONNECTION_ALLOCATE_SIGNATURE =
            "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)V";

    public static final String WRAPPED_CONNECTION_RELEASE = "wrappedConnectionRelease";
    public static final String WRAPPED_CONNECTION_RELEASE_SIGNATURE =
            "(Ljava/lang/Object;Ljava/lang/Object;)V";

    public static final String JMX_REGISTER = "jmxRegister";
    /**
     * The MBean and its name, both as Object.
     */
    public static final String JMX_REGISTER_SIGNATURE =
            "(Ljava/lang/Object;Ljava/lang/Object;)V";

    public static final String JMX_UNREGISTER = "jmxUnRegister";
    /**
     * Unlike jmxRegister, the unregister hook takes only the MBean name, and as a String.
     */
    public static final String JMX_UNREGISTER_SIGNATURE = "(Ljava/lang/String;)V";

    public static final String JMX_LEGACY_REGISTER = "jmxLegacyRegister";
    /**
     * The legacy register form adds an int serial after the MBean and its name.
     */
    public static final String JMX_LEGACY_REGISTER_SIGNATURE =
            "(Ljava/lang/Object;Ljava/lang/Object;I)V";

    public static final String JMX_LEGACY_UNREGISTER = "jmxLegacyUnRegister";
    /**
     * Legacy unregister takes the name as an Object rather than a String.
     */
    public static final String JMX_LEGACY_UNREGISTER_SIGNATURE = "(Ljava/lang/Object;)V";

    public static final String OPEN_DATABASE = "openDatabase";
    /**
     * The database object followed by its name as a String.
     */
    public static final String OPEN_DATABASE_SIGNATURE =
            "(Ljava/lang/Object;Ljava/lang/String;)V";

    public static final String CONNECTION_ALLOCATE_FROM_POOL = "connectionAllocateFromPool";
    /**
     * Pool and pooled connection in, an Object out, matching connectionAllocateFromPool.
     */
    public static final String CONNECTION_ALLOCATE_FROM_POOL_SIGNATURE =
            "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;";

    private static IProfileMongoDBConnection profile =
            ProfileMongoDBConnectionDummy.getInstance();

    private ProfileMongoDBConnection()
    {
    }

    public static void set(IProfileMongoDBConnection impl)
    {
        if (impl == null) {
            profile = ProfileMongoDBConnectionDummy.getInstance();
        } else {
            profile = impl;
        }
    }

    public static Object internalConnectionInit(Object mongodbConnection,
                                                Object connectionKey)
    {
        // The implementation's return value goes straight back to the caller.
        return profile.internalConnectionInit(mongodbConnection, connectionKey);
    }

    public static void internalConnectionClose(Object mongodbConnection,
                                               Object connectionKey)
    {
        profile.internalConnectionClose(mongodbConnection, connectionKey);
    }

    public static void wrappedConnectionAllocate(Object self,
                                                 Object mongodbServerAddress,
                                                 Object connection)
    {
        profile.wrappedConnectionAllocate(self, mongodbServerAddress, connection);
    }

    public static void wrappedConnectionRelease(Object self,
                                                Object mongodbConnection)
    {
        profile.wrappedConnectionRelease(self, mongodbConnection);
    }

    public static void wrappedLegacyConnectionAllocate(Object interalConnection,
                                                       Object serverAddress)
    {
        profile.wrappedLegacyConnectionAllocate(interalConnection, serverAddress);
    }

    public static void wrappedLegacyConnectionRelease(Object wrappedConnection,
                                                      Object internalConnection)
    {
        profile.wrappedLegacyConnectionRelease(wrappedConnection, internalConnection);
    }

    public static void jmxRegister(Object mBean, Object mBeanName)
    {
        profile.jmxRegister(mBean, mBeanName);
    }

    public static void jmxUnRegister(String mBeanName)
    {
        profile.jmxUnRegister(mBeanName);
    }

    public static void jmxLegacyRegister(Object mBean, Object mBeanName,
                                         int serial)
    {
        // The serial is forwarded unchanged after the MBean and its name.
        profile.jmxLegacyRegister(mBean, mBeanName, serial);
    }

    public static void jmxLegacyUnRegister(Object mBeanName)
    {
        profile.jmxLegacyUnRegister(mBeanName);
    }

    public static void openDatabase(Object database, String name)
    {
        profile.openDatabase(database, name);
    }

    public static Object connectionAllocateFromPool(Object pool, Object pooledConnection)
    {
        // Returns whatever the implementation returns, including null.
        return profile.connectionAllocateFromPool(pool, pooledConnection);
    }
}
