/*
 * Reads JDBC connection pool statistics from a JEUS 6 server through its remote MBean server. init
 * builds JNDI settings from the JMX host, port, user and password and obtains the connection,
 * storing success in isPrepared. getDataSourceList queries JDBCResource MBeans, reads each one's
 * stats through a proxy and turns every connection pool into a JMXDataSource carrying its
 * JDBCConnectionPoolStats under dbstatKey. The count getters rebuild that whole list on each call
 * and search it by name. Exceptions during setup or querying are logged and set isPrepared to
 * false, after which getDataSourceList returns an empty list.
 */
package aries.runtime.jmx.datasource;

import aries.base.log.Logger;
import aries.runtime.StrictAssociateConfigValue;
import aries.runtime.recorder.db.AbstractDataSourceMonitor;
import aries.runtime.recorder.db.JMXDataSource;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.JDBCConnectionPoolStats;
import javax.management.j2ee.statistics.JDBCStats;

import jeus.management.RemoteMBeanServerFactory;
import jeus.management.j2ee.JDBCResourceMBean;

/**
 * jeus 6 설정값 info <server shutdown-grace-time="5000" override-home-dir="">
 * <jmxserver name="SimpleServerEngine"
 * jmx-manager-type="static" grace-time="10000"
 * mps-url="iiop://${jeus.node.ip}:${jeus.mps.port}" pms="">
 * <binding publish-url=""/>
 * 
 */
public class DataSourceJeus6 extends AbstractDataSourceMonitor {

	private final List<JMXDataSource> dataSourceList = new CopyOnWriteArrayList<JMXDataSource>();
	private MBeanServerConnection mbeanServerConnection = null;
	/**
	 * Property key for the stored pool stats; the keyed constructor replaces the "jeus" part, e.g.
	 * "jeus6" gives "jeus6.cpStats".
	 */
	private String dbstatKey = "jeus.cpStats";
	
	
	public DataSourceJeus6(){
		
	}
	
	public DataSourceJeus6(String key){
		this.dbstatKey = key + ".cpStats";
	}
	

	public boolean init() {
		Hashtable<String, Object> env = new Hashtable<String, Object>();
		env.put("java.naming.factory.initial", "jeus.jndi.JNSContextFactory");
		env.put("java.naming.factory.url.pkgs", "jeus.jndi.jns.url");

		// URL
		if (checkEmptyValue(StrictAssociateConfigValue.getJmxPort())) {
			env.put("java.naming.provider.url", StrictAssociateConfigValue.getJmxHost() + ":"
					+ StrictAssociateConfigValue.getJmxPort());
			Logger.info("I012", "Jeus JMX Provider URL = " + StrictAssociateConfigValue.getJmxHost() + ":"
					+ StrictAssociateConfigValue.getJmxPort());
		} else {
			env.put("java.naming.provider.url", StrictAssociateConfigValue.getJmxHost());
			Logger.info("I012", "Jeus JMX Provider URL = " + StrictAssociateConfigValue.getJmxHost());
		}

		// USER ID
		if (checkEmptyValue(StrictAssociateConfigValue.getJmxUser())) {
			env.put("java.naming.security.principal", StrictAssociateConfigValue.getJmxUser());
		}

		// PASSWORD
		if (checkEmptyValue(StrictAssociateConfigValue.getJmxPassword())) {
			env.put("java.naming.security.credentials", StrictAssociateConfigValue.getJmxPassword());
		}

		try {
			// A configured server name selects that server's dedicated MBean server; otherwise the
			// default one is used.
			if (checkEmptyValue(StrictAssociateConfigValue.getJmxServerNameForJeus())) {
				Logger.info("I012", "Jeus JMXConnector JNDI name = [" + StrictAssociateConfigValue.getJmxServerNameForJeus() + "]");
				mbeanServerConnection = RemoteMBeanServerFactory.getDedicatedMBeanServer(env, StrictAssociateConfigValue.getJmxServerNameForJeus(), true);
			} else {
				mbeanServerConnection = RemoteMBeanServerFactory.getMBeanServer(env);
			}

			// Stays false when the factory returns null, without an exception.
			this.isPrepared = mbeanServerConnection != null;
			initLog();
		} catch (Exception exception) {
			this.isPrepared = false;
			Logger.info("I012", exception);
		}
		return this.isPrepared;
	}

	public List<JMXDataSource> getDataSourceList() {
		this.dataSourceList.clear();
		try {
			// Without a successful init no remote calls are made and the cleared list is returned.
			if (this.isPrepared) {
				Set<ObjectInstance> mbeans = getJdbcMbeans();
				for (ObjectInstance instance : mbeans) {
					ObjectName jdbcResourceMBeanName = instance.getObjectName();
					// The proxy forwards each method call to the remote MBean through
					// mbeanServerConnection.
					JDBCResourceMBean jdbcResource = (JDBCResourceMBean) MBeanServerInvocationHandler
							.newProxyInstance(mbeanServerConnection, jdbcResourceMBeanName, JDBCResourceMBean.class,
									false);
					JDBCStats jdbcStats = (JDBCStats) jdbcResource.getstats();
					for (JDBCConnectionPoolStats cpStats : jdbcStats.getConnectionPools()) {
						JMXDataSource jmxDataSource = new JMXDataSource(cpStats.getJdbcDataSource());
						jmxDataSource.setJndiName(cpStats.getJdbcDataSource());
						// Each entry carries its pool statistics as read at the moment of listing.
						jmxDataSource.putProperty(dbstatKey, cpStats);
						this.dataSourceList.add(jmxDataSource);
					}
				}
			}
		} catch (Exception exception) {
			this.isPrepared = false;
			Logger.info("I012", exception);
		}
		return this.dataSourceList;
	}

	public int getMaxCount(String dataSourceName) {
		// Each call rebuilds the full list with remote calls before searching it by name.
		List<JMXDataSource> dataSourceList = getDataSourceList();
		for (JMXDataSource dataSource : dataSourceList) {
			if (dataSource.getKey().equals(dataSourceName)) {
				JDBCConnectionPoolStats cpStats = (JDBCConnectionPoolStats) dataSource.getProperty(dbstatKey);
				// The pool size upper bound is a long, narrowed to int here.
				int maxPoolSize = (int)cpStats.getPoolSize().getUpperBound();
				return maxPoolSize;
			}
		}

		// An unknown name gives 0, not the -1 that getAvailable and getAllocated return.
		return 0;
	}

	public int getIdleCount(String dataSourceName) {
		List<JMXDataSource> dataSourceList = getDataSourceList();
		for (JMXDataSource dataSource : dataSourceList) {
			if (dataSource.getKey().equals(dataSourceName)) {
				// The current free pool size is reported as the idle count.
				int availableCount = (int) ((JDBCConnectionPoolStats) dataSource.getProperty(dbstatKey)).getFreePoolSize().getCurrent();
				return availableCount;
			}
		}

		return 0;
	}

	public int getActiveCount(String dataSourceName) {
		List<JMXDataSource> dataSourceList = getDataSourceList();
		for (JMXDataSource dataSource : dataSourceList) {
			if (dataSource.getKey().equals(dataSourceName)) {
				JDBCConnectionPoolStats cpStats = (JDBCConnectionPoolStats) dataSource.getProperty(dbstatKey);
				// Active connections are the current pool size minus the free ones, e.g. a pool of
				// 10 with 3 free gives 7.
				int activeCount = (int) (cpStats.getPoolSize().getCurrent() - cpStats.getFreePoolSize().getCurrent());
				return activeCount;
			}
		}

		return 0;
	}

	public int getAvailable(String name) {
		return -1;
	}

	public int getAllocated(String name) {
		return -1;
	}

	private Set<ObjectInstance> getJdbcMbeans() {
		try {
			ObjectName objectName = null;
			if (checkEmptyValue(StrictAssociateConfigValue.getJmxServerNameForJeus())) {
				// Example: server name "server1" gives the pattern
				// JEUS:j2eeType=JDBCResource,JMXManager=server1,*.
				objectName = new ObjectName("JEUS:j2eeType=JDBCResource,JMXManager="
						+ StrictAssociateConfigValue.getJmxServerNameForJeus() + ",*");
			} else {
				objectName = new ObjectName("JEUS:j2eeType=JDBCResource,*");
			}
			// A null query expression keeps every MBean whose name matches the pattern.
			return mbeanServerConnection.queryMBeans(objectName, null);
		} catch (Exception exception) {
			this.isPrepared = false;
			Logger.info("I012", exception);
		}

		// An empty set on failure lets the caller's loop run zero times instead of failing.
		return new HashSet<ObjectInstance>();
	}
}
