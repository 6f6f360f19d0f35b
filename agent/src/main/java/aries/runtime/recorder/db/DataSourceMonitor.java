/*
 * Declares what a JMX data source monitor offers: preparing itself, listing data sources, and
 * reading per-pool counts or any named attribute. NULL is a do-nothing implementation that can be
 * held instead of a null reference.
 */
package aries.runtime.recorder.db;

import java.net.UnknownHostException;
import java.util.List;

import javax.naming.NamingException;

public interface DataSourceMonitor {

    /**
     * In AbstractDataSourceMonitor this returns true only when an MBeanServer was obtained.
     */
    public boolean init() throws UnknownHostException, NamingException;

    /**
     * Returns true if monitor function is prepared.
     */
    public boolean isPrepared();

    public List<JMXDataSource> getDataSourceList();

    public int getMaxCount(String pool);

    public int getIdleCount(String pool);

    public int getActiveCount(String pool);

    public int getAvailable(String pool);

    public int getAllocated(String pool);

    /**
     * AbstractDataSourceMonitor parses pool as an MBean object name and returns null on any
     * failure.
     */
    public Object getAttribute(String pool, String attribute);

    /**
     * Every count method returns 0, the list is null, and init() and isPrepared() both return
     * false.
     */
    DataSourceMonitor NULL = new DataSourceMonitor() {

        @Override
        public Object getAttribute(String pool, String attribute) {
            return null;
        }


        @Override
        public int getActiveCount(String pool) {
            return 0;
        }

        /* (非 Javadoc)
         * @see aries.runtime.recorder.db.DataSourceMonitor#getAllocated(java.lang.String)
         */
        @Override
        public int getAllocated(String pool) {
            return 0;
        }

        /* (非 Javadoc)
         * @see aries.runtime.recorder.db.DataSourceMonitor#getAvailable(java.lang.String)
         */
        @Override
        public int getAvailable(String pool) {
            return 0;
        }

        /* (非 Javadoc)
         * @see aries.runtime.recorder.db.DataSourceMonitor#getDataSourceList()
         */
        @Override
        public List<JMXDataSource> getDataSourceList() {
            // Callers get null here, not an empty list.
            return null;
        }

        /* (非 Javadoc)
         * @see aries.runtime.recorder.db.DataSourceMonitor#getIdleCount(java.lang.String)
         */
        @Override
        public int getIdleCount(String pool) {
            return 0;
        }

        /* (非 Javadoc)
         * @see aries.runtime.recorder.db.DataSourceMonitor#getMaxCount(java.lang.String)
         */
        @Override
        public int getMaxCount(String pool) {
            return 0;
        }

        /* (非 Javadoc)
         * @see aries.runtime.recorder.db.DataSourceMonitor#init()
         */
        @Override
        public boolean init() {
            // Returns false, so this monitor never reports itself ready.
            return false;
        }

        /* (非 Javadoc)
         * @see aries.runtime.recorder.db.DataSourceMonitor#isPrepared()
         */
        @Override
        public boolean isPrepared() {
            return false;
        }

    };

}
