/*
 * Shared helpers for the SQL profiler classes. They read the SQL trace switch from configuration
 * and from the active-object meter, and decide from configured minimum times whether an SQL run or
 * fetch is worth collecting. They also build leak-check records and attach each one to the JDBC
 * object through a public field found by reflection, caching that field per class. The cache is a
 * concurrent map, so two threads may look up the same class at once; both then store the same
 * Field.
 */
package aries.runtime.tracer.impl;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.sql.LeakCheckObject;
import aries.lang.profile.PiSql;
import aries.lang.profile.PiSqlFetch;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;

import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

class ProfileSQLSuper {
    /**
     * Only successful lookups are cached. A class without the field is looked up again, and logged
     * again, on every call.
     */
    private final ConcurrentMap<Class<?>, Field> leakCheckField = new ConcurrentHashMap<>();
    final ActiveObjectMeter activeObjectMeter = ActiveObjectMeter.getInstance();

    /**
     * Tags the record with the current transaction's txid and serviceHash. A failure anywhere,
     * such as a null target or activeObject, is logged and yields null. A failure to attach the
     * record is only logged, and the record is still returned.
     */
    LeakCheckObject createLeakCheckObjectOrNull(Object target, short errorType, ActiveObject activeObject) {
        try {
            LeakCheckObject leakCheckObject = new LeakCheckObject(errorType);
            Class<?> clazz = target.getClass();
            //클래스별 필드 생성
            setIfAbsentField(target, clazz, leakCheckObject);
            leakCheckObject.className = clazz.getName();
            leakCheckObject.txid = activeObject.txid;
            leakCheckObject.serviceHash = activeObject.serviceHash;
            return leakCheckObject;
        } catch (Exception exception) {
            Logger.info("B010", exception);
            return null;
        }
    }

    private void setIfAbsentField(Object target, Class<?> clazz, LeakCheckObject leakCheckObject) {
        try {
            Field field = putIfAbsentOrNull(clazz, "_j5_jf_leak_");
            if (field == null) return;
            field.set(target, leakCheckObject);
        } catch (Exception exception) {
            Logger.info("B010", exception);
        }
    }

    /**
     * getField finds public fields only, inherited ones included. A missing field is logged, and
     * null is returned.
     */
    Field putIfAbsentOrNull(Class<?> clazz, String fieldName)  {
        try {
            Field field = leakCheckField.get(clazz);
            if (field == null) {
                field = clazz.getField(fieldName);
                field.setAccessible(true);
                leakCheckField.put(clazz, field);
            }
            return field;
        } catch (Exception exception) {
            Logger.info("B010", exception);
        }
        return null;
    }

    boolean isIgnoreJdbcTrace() {
        // The configuration switch wins: when enable_sql_trace is false, the meter is not
        // consulted.
        if (!ConfigCache.getBoolean("enable_sql_trace")) return true;
        return activeObjectMeter.ignoreJdbcTrace();
    }

    boolean useCallableStatementParameterName() {
        return ConfigCache.getBoolean("use_callablestatement_parameter_name");
    }

    boolean isMinimumSqlTimeToCollect(PiSql sql) {
        int minSqlTimeToCollect = ConfigCache.getInt("min_sql_time_to_collect");
        // A threshold of 0 collects every statement. A positive threshold collects only strictly
        // slower ones, so with 100 a time of 100 is skipped and 101 is kept. A negative threshold
        // collects nothing.
        return minSqlTimeToCollect == 0 || ((minSqlTimeToCollect > 0) && (minSqlTimeToCollect < sql.time));
    }

    boolean isMinimumSqlFetchTimeToCollect(PiSqlFetch sqlFetch) {
        // Same rule as isMinimumSqlTimeToCollect, applied to fetch time.
        int minSqlFetchTimeToCollect = ConfigCache.getInt("min_sql_fetch_time_to_collect");
        return minSqlFetchTimeToCollect == 0 || ((minSqlFetchTimeToCollect > 0) && (minSqlFetchTimeToCollect < sqlFetch.time));
    }
}
