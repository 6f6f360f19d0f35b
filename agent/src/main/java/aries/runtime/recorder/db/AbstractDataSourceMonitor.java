/*
 * Reads JMX data source metrics through one MBeanServer that init() fetches and stores, so init()
 * must run first or the attribute accessors return null. A failed attribute read, other than a
 * missing MBean, clears isPrepared, and isPrepared() then reports that to callers. The int helpers
 * turn whatever attribute comes back into an int, or -1.
 */
package aries.runtime.recorder.db;

import aries.base.log.Logger;
import aries.runtime.jmx.datasource.DefaultMBeanServerFactory;
import aries.runtime.jmx.datasource.MBeanServerFactory;

import java.util.HashSet;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.naming.NamingException;

public abstract class AbstractDataSourceMonitor implements DataSourceMonitor, MBeanServerFactory {

    protected MBeanServer mBeanServer;

    /**
     * Set by init() and cleared on a failed attribute read; only another call to init() can make
     * it true again.
     */
    protected boolean isPrepared = false;

    /* (非 Javadoc)
     * @see aries.runtime.recorder.db.DataSourceMonitor#init()
     */
    @Override
    public boolean init() throws NamingException {
        // Goes through the overridable factory method, so a subclass can supply a different
        // server; a null result leaves the monitor unprepared.
        mBeanServer = getMBeanServerOrNull();
        isPrepared = mBeanServer != null;
        initLog();
        return isPrepared;
    }


    /* (非 Javadoc)
     * @see aries.runtime.jmx.datasource.MBeanServerFactory#getMBeanServerOrNull()
     */
    @Override
    public MBeanServer getMBeanServerOrNull() throws NamingException {
        return DefaultMBeanServerFactory.INSTANCE.getMBeanServerOrNull();
    }


    /* (非 Javadoc)
     * @see aries.runtime.recorder.db.DataSourceMonitor#isPrepared()
     */
    @Override
    public boolean isPrepared() {
        return isPrepared;
    }

    protected Set<?> queryNames(String name) {
        try {
            // A null query expression returns every MBean whose name matches the pattern; a
            // malformed pattern is logged and yields an empty set instead of an exception.
            return mBeanServer.queryNames(new ObjectName(name), null);
        } catch (MalformedObjectNameException exception) {
            Logger.info("I012", exception.getMessage());
            return new HashSet<Object>();
        }
    }


    @Override
    public Object getAttribute(String name, String attribute) {
        if (mBeanServer == null) {
            return null;
        }
        Object value = null;
        try {
            ObjectName objectName = new ObjectName(name);
            value = getAttribute(objectName, attribute);
        } catch (Exception exception) {
            isPrepared = false;
            Logger.info("I012", name + " " + attribute);
            Logger.info("I012", exception.getMessage());
        }
        return value;
    }

    public Object getAttribute(ObjectName name, String attribute) {
        if (mBeanServer == null) {
            return null;
        }
        Object value = null;
        try {
            value = mBeanServer.getAttribute(name, attribute);
        } catch (InstanceNotFoundException exception) {
            Logger.trace("I012", exception.getMessage());
        } catch (Exception exception) {
            isPrepared = false;
            Logger.info("I012", name + " " + attribute);
            Logger.info("I012", exception.getMessage());
        }
        return value;
    }


    protected int getAttributeValue(String name, String attribute) {
        Object value = getAttribute(name, attribute);
        // A Long is narrowed by intValue(), so only its low 32 bits survive (5L gives 5); null or
        // any other type gives -1.
        if (value instanceof Integer) {
            return ((Integer) value).intValue();
        } else if (value instanceof Long) {
            return ((Long) value).intValue();
        }
        return -1;
    }


    protected int getAttributeValue(ObjectName name, String attribute) {
        Object value = getAttribute(name, attribute);
        if (value instanceof Integer) {
            return ((Integer) value).intValue();
        } else if (value instanceof Long) {
            return ((Long) value).intValue();
        }
        return -1;
    }

    protected void initLog() {
        if (isPrepared) {
            Logger.info("I012", "DataSourceRecorder for JMX Object init success.");
        } else {
            Logger.info("I012", "DataSourceRecorder for JMX Object init failed.");
        }
    }

    protected boolean checkEmptyValue(String value) {
        // True only for a non-null, non-empty string: "" gives false and "a" gives true.
        return value != null && value.length() > 0;
    }

}
