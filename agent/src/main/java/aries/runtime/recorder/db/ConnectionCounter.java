/*
 * Counts open connections, and how many of them are in use, grouped by a name for each data
 * source, using the shared traces ConnectionTrace and MongoDBConnectionTrace. Each pass walks a
 * trace's keys and looks up each connection. It then finds or creates that name's map of "total"
 * and "active" counters through getIfNullCreateAndPut and increments them. A connection counts as
 * active when a thread in its threadKeys belongs to an ActiveObject with status 54 whose running
 * name matches. Results leave either as DBConnectionCountMarshallData entries or as seven-string
 * rows appended to a TLIST.
 */
package aries.runtime.recorder.db;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.sql.ConnectionObject;
import aries.base.sql.ConnectionTrace;
import aries.base.sql.MongoDBConnectionObject;
import aries.base.sql.MongoDBConnectionTrace;
import aries.lang.TLIST;
import aries.lang.util.TypeConverter;
import aries.runtime.marshalldata.DBConnectionCountMarshallData;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.util.IntEnumeration;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectionCounter {

    private ConnectionCounter() {
    }

    /**
     * Returns null when enable_mongodb_connection_trace is off, otherwise {total, inUse} summed
     * over all names; three connections with one busy give {3, 1}. Per-name rows are appended to
     * datasourceRecord only when it is non-null.
     */
    static int[] getNullableCountAndAttachToDataSourceRecord(TLIST datasourceRecord) {
        if (!ConfigCache.getBoolean("enable_mongodb_connection_trace")) {
            return null;
        }

        int i = 1;
        Enumeration connections = MongoDBConnectionTrace.keys();
        Map<String, Map<String, Integer>> connectionPerDB = new ConcurrentHashMap<String, Map<String, Integer>>();
        int totalSummary = 0;
        int inUseSummary = 0;
        while (connections.hasMoreElements()) {
            Number key = (Number) connections.nextElement();
            MongoDBConnectionObject eachConnection = (MongoDBConnectionObject) MongoDBConnectionTrace.get(key.intValue());

            // A key can lose its entry between keys() and get(), so missing entries are skipped
            // rather than counted.
            if (eachConnection == null) {
                continue;
            }
            if (Logger.isTrace()) {
                Logger.trace("I001", i++ + "] name: " + eachConnection.dbName + ", " + eachConnection.internalConnectionHash + ", " + eachConnection);
            }

            totalSummary += 1;

            Map<String, Integer> countPerDB = getIfNullCreateAndPut(connectionPerDB, eachConnection.dbName);
            countPerDB.put(TOTAL_KEY, countPerDB.get(TOTAL_KEY).intValue() + 1);

            //isActive if any active thread is using it
            IntEnumeration threadKeys = eachConnection.threadKeys.elements();
            while (threadKeys.hasMoreInt()) {
                ActiveObject activeObjectOrNull = ActiveObjectMeter.getInstance().getOrNull(threadKeys.nextInt());
                // 54: the thread is running a DB call
                if (activeObjectOrNull != null && activeObjectOrNull.activeServiceStatusCode == 54) {
                    if (eachConnection.dbName.equals(activeObjectOrNull.jdbc.runningDataSourceName)) {
                        countPerDB.put(ACTIVE_KEY, countPerDB.get(ACTIVE_KEY).intValue() + 1);
                        inUseSummary += 1;
                        // Stops after the first matching thread, so a connection shared by two
                        // busy threads still adds 1, not 2.
                        break;
                    }
                }
            }

        }
        add(datasourceRecord, connectionPerDB);
        if (Logger.isTrace()) {
            Logger.trace("I001", "total: " + totalSummary + ", inUse: " + inUseSummary, 600000);
        }
        return new int[]{totalSummary, inUseSummary};
    }

    static DBConnectionCountMarshallData[] getConnectionList() {
        Map<String, Map<String, Integer>> map = getConnectionMap();
        // Each map entry becomes one DBConnectionCountMarshallData holding its name, total and
        // active counts.
        return add(new DBConnectionCountMarshallData[map.size()], map);
    }

    private static Map<String, Map<String, Integer>> getConnectionMap() {
        Map<String, Map<String, Integer>> map = new ConcurrentHashMap<String, Map<String, Integer>>();
        Enumeration connections = ConnectionTrace.keys();
        while (connections.hasMoreElements()) {
            Number key = (Number) connections.nextElement();
            put(map, key.intValue());
        }
        return map;
    }

    private static void put(Map<String, Map<String, Integer>> map, int key) {
        ConnectionObject connectionObject = (ConnectionObject) ConnectionTrace.get(key);
        // A missing entry, or one with startTime 0, is counted only toward total, under its
        // class-derived name or "Unknown"; any other connection is also checked for activity.
        if (connectionObject == null || connectionObject.startTime == 0L) {
            notRegistConnection(map, connectionObject);
        } else {
            registConnection(map, connectionObject);
        }
    }

    private static String getConnectionName(ConnectionObject connectionObject) {
        // A null object maps to "Unknown", while an object with a null className maps to ""
        // through convertClassNameToDatabaseName.
        return connectionObject != null ? convertClassNameToDatabaseName(connectionObject.className) : UNKNOWN_CONNECTION;
    }

    private static void notRegistConnection(Map<String, Map<String, Integer>> map, ConnectionObject connectionObject) {
        Map<String, Integer> innerMap = getIfNullCreateAndPut(map, getConnectionName(connectionObject));
        innerMap.put(TOTAL_KEY, innerMap.get(TOTAL_KEY).intValue() + 1);
        // Puts back the same value, so this name's active counter is left as it was.
        innerMap.put(ACTIVE_KEY, innerMap.get(ACTIVE_KEY)); //Don't care active count
    }

    private static void registConnection(Map<String, Map<String, Integer>> map, ConnectionObject connectionObject) {
        // A non-empty dbName groups the connection under its data source name; otherwise it goes
        // under the label derived from its class name, so unnamed connections share one entry per
        // driver label.
        boolean hasName = connectionObject.dbName != null && !"".equals(connectionObject.dbName);
        String name = hasName ? connectionObject.dbName : convertClassNameToDatabaseName(connectionObject.className);

        Map<String, Integer> innerMap = getIfNullCreateAndPut(map, name);
        innerMap.put(TOTAL_KEY, innerMap.get(TOTAL_KEY).intValue() + 1);

        IntEnumeration threadKeys = connectionObject.threadKeys.elements();
        while (threadKeys.hasMoreInt()) {

            if (isActive(threadKeys.nextInt(), name, hasName)) {
                innerMap.put(ACTIVE_KEY, innerMap.get(ACTIVE_KEY).intValue() + 1);
                break;
            }
        }
    }

    private static boolean isActive(int key, String name, boolean hasName) {
        ActiveObject activeObjectOrNull = ActiveObjectMeter.getInstance().getOrNull(key);
        // Evaluated as (hasName && data source match) || connection-name match. A named connection
        // therefore counts when either running name equals its key name, and an unnamed one counts
        // only through runningConnectionName.
        if (activeObjectOrNull != null && activeObjectOrNull.activeServiceStatusCode == 54) {
            // match by data source name if named, otherwise by connection class type
            return hasName && name.equals(activeObjectOrNull.jdbc.runningDataSourceName)
                    || name.equals(activeObjectOrNull.jdbc.runningConnectionName);
        }

        return false;
    }

    /**
     * New entries start at total 0 and active 0, so callers can always unbox both counters without
     * a null check.
     */
    private static Map<String, Integer> getIfNullCreateAndPut(Map<String, Map<String, Integer>> map, String name) {
        Map<String, Integer> innerMap = map.get(name);
        if (innerMap == null) {
            innerMap = new HashMap<String, Integer>();
            innerMap.put(TOTAL_KEY, 0);
            innerMap.put(ACTIVE_KEY, 0);
            map.put(name, innerMap);
        }
        return innerMap;
    }

    private static void add(TLIST dataSources, Map<String, Map<String, Integer>> map) {
        if (dataSources == null) {
            return;
        }
        for (String dbName : map.keySet()) {
            int total = map.get(dbName).get(TOTAL_KEY).intValue();
            int active = map.get(dbName).get(ACTIVE_KEY).intValue();

            // Row layout: the name twice, total, active, total again, then -1 twice.
            dataSources.add(TypeConverter.toSTRINGS(new String[]{dbName, dbName, String.valueOf(total), String.valueOf(active),
                    String.valueOf(total), String.valueOf(-1), String.valueOf(-1)}));
        }
    }

    private static DBConnectionCountMarshallData[] add(DBConnectionCountMarshallData[] dbConnectionCountMarshallDatas, Map<String, Map<String, Integer>> map) {
        List<DBConnectionCountMarshallData> list = new CopyOnWriteArrayList<DBConnectionCountMarshallData>();
        for (String dbName : map.keySet()) {
            int total = map.get(dbName).get(TOTAL_KEY).intValue();
            int active = map.get(dbName).get(ACTIVE_KEY).intValue();

            list.add(new DBConnectionCountMarshallData(dbName, total, active));
        }

        return list.toArray(new DBConnectionCountMarshallData[map.size()]);
    }

    /**
     * Checks fixed package prefixes in order and returns the label of the first match. null gives
     * "", and an unmatched name such as "x.y.Conn" is returned unchanged.
     */
    public static String convertClassNameToDatabaseName(String className) {
        if (className == null) {
            return "";
        }
        if (className.startsWith("oracle.jdbc.")) {
            return "Oracle";
        }
        if (className.startsWith("com.mysql.jdbc.") || className.startsWith("org.gjt.mm.")) {
            return "MySQL";
        }
        if (className.startsWith("COM.ibm.db2.jdbc.") || className.startsWith("COM.ibm.db2os390.") || className.startsWith("com.ibm.db2.")) {
            return "DB2";
        }
        if (className.startsWith("com.microsoft.jdbc.") || className.startsWith("com.microsoft.sqlserver.")) {
            return "MSSQL";
        }
        if (className.startsWith("com.sybase.")) {
            return "Sybase";
        }
        if (className.startsWith("com.ibm.as400.")) {
            return "AS400";
        }
        if (className.startsWith("sun.jdbc.odbc.")) {
            return "ODBC";
        }
        if (className.startsWith("org.postgresql.") || className.startsWith("postgresql.")) {
            return "PostgreSQL";
        }
        if (className.startsWith("org.apache.derby.")) {
            return "Derby";
        }
        if (className.startsWith("jdbc.Ghost")) {
            return "Ghost";
        }
        if (className.startsWith("org.hsqldb.")) {
            return "HSQL";
        }
        if (className.startsWith("org.mariadb.")) {
            return "MariaDB";
        }
        if (className.startsWith("com.informix.jdbc.")) {
            return "Informix";
        }

        return className;
    }

    private static final String TOTAL_KEY = "total";
    private static final String ACTIVE_KEY = "active";
    private static final String UNKNOWN_CONNECTION = "Unknown";

}
