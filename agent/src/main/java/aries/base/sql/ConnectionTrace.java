/*
 * Static facade over a single ConnectionTraceImpl held in a private field. Every method forwards
 * to it, so all callers share one table from int key to ConnectionObject or null, and one enabled
 * flag. ConnectionKey fills this table with identity hashes and empties it on finalize.
 */
package aries.base.sql;

import java.util.Enumeration;

/**
 * Connection管理クラス
 */
public class ConnectionTrace {

    /**
     * Name and JVM descriptor pairs for release, isRequestSession and getIdentity below; each
     * descriptor must change with its method's parameter and return types.
     */
    public static final String RELEASE_METHOD = "release";

    public static final String RELEASE_METHOD_SIGNATURE = "(Ljava/lang/Object;)V";

    public static final String IS_REQUESTSESSION_METHOD = "isRequestSession";

    public static final String IS_REQUESTSESSION_METHOD_SIGNATURE = "(Ljava/lang/String;)Z";

    public static final String GET_IDENTITY_METHOD = "getIdentity";

    public static final String GET_IDENTITY_METHOD_SIGNATURE = "(Ljava/lang/String;Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/String;";

    /**
     * Created once at class load and never replaced, unlike the swappable delegate in
     * ConnectionObjectTrace.
     */
    private static IJDBCConnectionTrace instance = new ConnectionTraceImpl();

    private ConnectionTrace() {
    }

    /**
     * @return Enumeration
     */
    public static Enumeration keys() {
        return instance.keys();
    }

    /**
     * @return Enumeration
     */
    public static Enumeration elements() {
        return instance.elements();
    }

    /**
     * @param key int
     * @return Object
     */
    public static Object get(int key) {
        return instance.get(key);
    }

    public static int size() {
        return instance.size();
    }

    /**
     * @param key int
     */
    public static void regist(int key) {
        // Adds the key with a null value only if it is absent, so an existing entry keeps its
        // object.
        instance.regist(key);
    }

    /**
     * @param key int
     * @param className String
     */
    public static void regist(int key, String className) {
        // Stores a new ConnectionObject carrying className only when the key is absent.
        instance.regist(key, className);
    }

    /**
     * @param key int
     * @return boolean
     */
    public static boolean containsKey(int key) {
        return instance.containsKey(key);
    }

    /**
     * @param key int
     * @param o Object
     */
    public static void put(int key, Object o) {
        // Only replaces the value of a key already registered; unknown keys are silently ignored,
        // so regist must come first.
        instance.put(key, o);
    }

    /**
     * @param key int
     */
    public static void remove(int key) {
        instance.remove(key);
    }

    /**
     * @return boolean
     */
    public static boolean enabled() {
        return instance.enabled();
    }

    /**
     * @param flag boolean
     */
    public static void setEnabled(boolean flag) {
        instance.setEnabled(flag);
    }

    public static void release(Object o) {
        // Removes the entry keyed by o.hashCode(); a null argument does nothing.
        instance.release(o);
    }

    public static boolean isRequestSession(String sessid) {
        // True only for a non-null id that begins with the ARIES_CONNECTION prefix.
        return instance.isRequestSession(sessid);
    }

    public static String getIdentity(String key, Object connectionName, Object o) {
        return instance.getIdentity(key, connectionName, o);
    }
}
