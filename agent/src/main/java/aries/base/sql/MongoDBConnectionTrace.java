package aries.base.sql;

import java.util.Enumeration;

/**
 * Static front over one implementation fixed when the class loads; there is no setter.
 */
public class MongoDBConnectionTrace {

    private static IMongoDBConnectionTrace connectionTrace = new MongoDBConnectionTraceImpl();

    private MongoDBConnectionTrace() {
    }

    /**
     * @return Enumeration
     */
    public static Enumeration keys() {
        return connectionTrace.keys();
    }

    /**
     * @return Enumeration
     */
    public static Enumeration elements() {
        return connectionTrace.elements();
    }

    /**
     * @param key int
     * @return Object
     */
    public static Object get(int key) {
        return connectionTrace.get(key);
    }

    /**
     * @return int
     */
    public static int size() {
        return connectionTrace.size();
    }

    /**
     * @param key int
     */
    public static void regist(int key) {
        connectionTrace.regist(key);
    }

    /**
     * @param key int
     * @return boolean
     */
    public static boolean containsKey(int key) {
        return connectionTrace.containsKey(key);
    }

    /**
     * @param key int
     * @param o Object
     */
    public static void put(int key, Object o) {
        // Only updates keys registered earlier; otherwise the value is ignored.
        connectionTrace.put(key, o);
    }

    /**
     * @param key int
     */
    public static void remove(int key) {
        connectionTrace.remove(key);
    }

    /**
     * @return boolean
     */
    public static boolean enabled() {
        return connectionTrace.enabled();
    }

    /**
     * @param flag boolean
     */
    public static void setEnabled(boolean flag) {
        connectionTrace.setEnabled(flag);
    }

    /**
     * @param o Object
     */
    public static void release(Object o) {
        // Removes the entry keyed by o.hashCode(); null does nothing.
        connectionTrace.release(o);
    }

    /**
     * @param mid String
     * @param mongoClient Object
     */
    public static void registMBean(String mid, Object mongoClient) {
        connectionTrace.registMBean(mid, mongoClient);
    }

    /**
     * @param mid String
     */
    public static void unRegisterMBean(String mid) {
        connectionTrace.unRegisterMBean(mid);
    }

    public static void clearMBean() {
        connectionTrace.clearMBean();
    }

    /**
     * @return Enumeration
     */
    public static Enumeration keysOfMBean() {
        return connectionTrace.keysOfMBean();
    }

    /**
     * @return Enumeration
     */
    public static Enumeration elementsOfMBean() {
        return connectionTrace.elementsOfMBean();
    }

    /**
     * @param mid String
     * @return Object
     */
    public static Object getMBean(String mid) {
        // Null when mid is unknown or its client has been collected.
        return connectionTrace.getMBean(mid);
    }
}
