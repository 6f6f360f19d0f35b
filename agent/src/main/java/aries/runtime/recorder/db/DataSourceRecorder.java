/*
 * Samples JDBC connection pool counts from an application server over JMX and queues them as
 * connection records for sending. A thread runs run(), which waits a configured delay, calls
 * prepare() to pick and initialise a server-specific DataSourceMonitor, then loops once a second
 * through process(). While initialised, each pass reads every pool's counters into a TLIST and
 * enqueues them; otherwise retry() rebuilds the monitor with a growing back-off. The counters
 * initialized, retryCount and validationCount and the current dsMonitor are shared between these
 * paths, and the monitor falls back to DataSourceMonitor.NULL to stop collection after failures.
 */
package aries.runtime.recorder.db;

import aries.base.AgentSendPriority;
import aries.base.ErrorRaiser;
import aries.base.RecordSender;
import aries.base.StrictAssociateBaseConfigValue;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.lang.TLIST;
import aries.lang.record.JMXJDBCConnectionRecord;
import aries.lang.util.TypeConverter;
import aries.runtime.StrictAssociateConfigValue;
import aries.util.StringUtils;

import java.lang.reflect.Constructor;
import java.net.UnknownHostException;
import java.util.List;

public class DataSourceRecorder implements Runnable {

	/**
	 * Starts as the NULL monitor; it is replaced by createDataSource and reset to NULL after any
	 * throwable in process() or after too many empty pool lists, which also stops retry() from
	 * running again.
	 */
	private DataSourceMonitor dsMonitor = DataSourceMonitor.NULL;


	/**
	 * Upper bound on retry() attempts; each failed attempt waits 8 s times its attempt number, so
	 * the last of the 15 waits 120 s.
	 */
	private static final int RETRY_MAX_COUNT = 15;
	/**
	 * Number of consecutive passes that may find no pools before the monitor is dropped.
	 */
	private static final int VALIDATION_MAX_COUNT = 8;

	/**
	 * Single shared instance; the fields are plain, unsynchronised, so only the thread running
	 * run() should drive it.
	 */
	private static final DataSourceRecorder INSTANCE = new DataSourceRecorder();
	

	private boolean initialized = false;
	/**
	 * True until the first pass through setDataSource, so pool values are debug-logged once per
	 * successful prepare().
	 */
	private boolean isLogging = true;

	/**
	 * Reset to 0 on every pass where the monitor is initialised and prepared.
	 */
	private int retryCount = 0;
	/**
	 * Reset to 0 when a pass finds at least one pool, so it counts consecutive empty passes only.
	 */
	private int validationCount = 0;

	



	public static DataSourceRecorder getInstance(){
		return INSTANCE;
	}

	@Override
	public void run() {
		Logger.info("I010", Thread.currentThread().getName() + " start");
		try {
			Logger.info("I012", "DataSourceRecorder wait initial time for jmx server = [" + ConfigCache.getLong("wait_initial_time_for_jmx_server")+ "]");
			// Gives the server time to register its MBeans before the first connect; an exception
			// here or in prepare() is logged and the loop still starts, leaving retry() to try
			// again.
			waitInitialTimeForJmxServer();
			prepare();
		} catch (Exception exception){
			Logger.info("I012", exception.getMessage());
			Logger.debug("I012", exception);
		}
		// sleep() restores the interrupt flag it swallows, so an interrupt during any wait ends
		// this loop.
		while (!Thread.currentThread().isInterrupted()) {
			process();
		}
		Logger.info("I010", Thread.currentThread().getName() + " stop");
	}

	private void process() {
		try {
			// Records are sent only when the feature is enabled and a monitor has initialised;
			// otherwise this pass becomes a retry attempt.
			if (StrictAssociateBaseConfigValue.enable() && initialized) {
				process(ConfigCache.getInt("agent_id"));
			} else {
			    retry();
			}
		} catch (Throwable throwable) {
			// Any failure while reading pools drops the monitor to NULL; because retry() skips the
			// NULL monitor, collection then stays off.
			ErrorRaiser.raise(Thread.currentThread(), throwable, true);
			dsMonitor = DataSourceMonitor.NULL;
		} finally {
			// Paces the loop at one pass per second, including passes that threw.
			sleep(1000);
		}
	}
	
	/**
	 * Builds the monitor for the configured server type and initialises it; returns false at once
	 * when no type is configured, and otherwise whether init() succeeded, with its exceptions
	 * logged rather than thrown.
	 */
	public boolean prepare(){
		dsMonitor = createDataSource(StrictAssociateConfigValue.getDatasourceJmxServer());
		
		if (StrictAssociateConfigValue.getDatasourceJmxServer() == null || StrictAssociateConfigValue.getDatasourceJmxServer().length() == 0) {
			return false;
		}
		
    	
		Logger.info("I012", "DataSourceRecorder.prepare jmx server " + StrictAssociateConfigValue.getDatasourceJmxServer() + " (Thread ContextClassLoader = " + Thread.currentThread().getContextClassLoader() + ")");

		try {
			initialized = dsMonitor.init();
			// Re-enables the one-time debug dump of pool values for the newly prepared monitor.
			isLogging = true;
		} catch (UnknownHostException unknownHostException){
			Logger.info("I012", unknownHostException.getMessage());
		} catch (SecurityException securityException){
			Logger.info("I012", securityException.getMessage());
		} catch (Exception exception){
			Logger.info("I012", exception.getMessage());
		}
		
		return initialized;
	}
	
	private void waitInitialTimeForJmxServer(){
		sleep(ConfigCache.getLong("wait_initial_time_for_jmx_server"));
	}


	/**
	 * Waits the given milliseconds; on interrupt it logs at trace level and sets the interrupt
	 * flag again instead of throwing.
	 */
	private void sleep(long value) {
		try {
			Thread.sleep(value);
		} catch (InterruptedException interruptedException) {
			Logger.trace("I010", Thread.currentThread().getName() + " " + interruptedException.getMessage());
			Thread.currentThread().interrupt();
		}
	}


	/**
	 * One collection pass: builds one row per pool, attaches connection counts and enqueues a
	 * JMXJDBCConnectionRecord with ESSENTIAL_HIGH priority tagged with the given agent id.
	 */
	private void process(int oid) {
		if (initialized && dsMonitor.isPrepared() && VALIDATION_MAX_COUNT >= validationCount){
			retryCount = 0;
			TLIST list = new TLIST();
			setDataSource(list, dsMonitor.getDataSourceList());
			// Adds counts from ConnectionCounter to the rows already in the list before it is
			// serialised.
			ConnectionCounter.getNullableCountAndAttachToDataSourceRecord(list);
			if (list.size() > 0) {
				validationCount = 0;
				RecordSender.enqueSending(AgentSendPriority.ESSENTIAL_HIGH, new JMXJDBCConnectionRecord(oid, list.toBytes()));
			} else {
				// Each empty pass also waits the initial JMX delay again before the next one.
				validationCount ++;
				//JMX connection Pool List가 없는 경우, JMX Server 초기화를 기다립니다.
				waitInitialTimeForJmxServer();
			}
		}

		// Both checks pass when validationCount equals 8: the seventh empty pass leaves it at 7
		// and collection continues, the eighth raises it to 8, so the monitor is dropped here in
		// the same pass.
		if (dsMonitor.isPrepared() && VALIDATION_MAX_COUNT <= validationCount) {
			//MAX_COUNT 만큼 Connection Pool List를 찾지 못하면 이후 재시도를하지 않습니다.
			dsMonitor = DataSourceMonitor.NULL;
			validationCount = 0;
			Logger.info("I012", "JMX Connection pool list not found.");
		}
	}
	
	/**
	 * One reconnect attempt per loop pass, only while a non-NULL monitor exists, it is not
	 * initialised and fewer than RETRY_MAX_COUNT attempts were made; a JMX host must be
	 * configured.
	 */
	private void retry() {
		if (StrictAssociateConfigValue.getJmxHost() == null) {
			return;
		}
		if (dsMonitor != DataSourceMonitor.NULL && !initialized && RETRY_MAX_COUNT > retryCount) {
			retryCount ++;
			Logger.info("I012", "Retry " + retryCount + " times for JMX API Server connect.");
			try {
				// A fresh monitor is created each attempt, so no state from the failed init() is
				// reused.
				dsMonitor = createDataSource(StrictAssociateConfigValue.getDatasourceJmxServer());
				initialized = dsMonitor.init();
				if (!initialized) {
					// Linear back-off: attempt 1 waits 8000 ms, attempt 3 waits 24000 ms.
					Thread.sleep(8000 * retryCount);
				}
			} catch (InterruptedException interruptedException) {
				Logger.trace("I010", Thread.currentThread().getName() + " " + interruptedException.getMessage());
				Thread.currentThread().interrupt();
			} catch (UnknownHostException unknownHostException) {
				Logger.info("I012", "Retry " + retryCount + " times for JMX API Server connect : " + unknownHostException.getMessage());
			} catch (SecurityException securityException){
				Logger.info("I012", securityException.getMessage());
			} catch (Exception exception) {
				Logger.info("I012", exception.getMessage());
			}
		}
	}
	
	/**
	 * Appends one row of seven strings per pool, in the order JNDI name, context, max, active,
	 * idle, available, allocated; a null or empty list adds nothing and leaves logging enabled.
	 */
	private void setDataSource(TLIST list, List<JMXDataSource> dataSourceList) {
		if (dataSourceList == null || dataSourceList.isEmpty()) {
			return;
		}
		int max;
		int idle;
		int active;
		int available;
		int allocated;
		for (JMXDataSource dataSource : dataSourceList) {
			// Every counter is fetched from the monitor by the pool's key, not by its JNDI name.
			max = dsMonitor.getMaxCount(dataSource.getKey());
			idle = dsMonitor.getIdleCount(dataSource.getKey());
			active = dsMonitor.getActiveCount(dataSource.getKey());
			available = dsMonitor.getAvailable(dataSource.getKey());
			allocated = dsMonitor.getAllocated(dataSource.getKey());

			list.add(TypeConverter.toSTRINGS(new String[] {
					dataSource.getJndiName(), // JNDI NAME
					dataSource.getContextName(), //RCID 
					String.valueOf(max), //MAX
					String.valueOf(active), //ACTIVE
					String.valueOf(idle), //IDLE
					String.valueOf(available), //AVAILABLE
					String.valueOf(allocated) //ALLOCATED
					}));
			loggingDataSource(dataSource, max, idle, active, available, allocated);

		}
		// Cleared after the first non-empty list, so later passes do not repeat the debug dump.
		isLogging = false;
	}


	private void loggingDataSource(JMXDataSource dataSource, int max, int idle, int active, int available, int allocated) {
		if (isLogging) {
			Logger.debug("I012", 
					"JNDI = " + dataSource.getJndiName() + ", " +
				    "Context = " + dataSource.getContextName() + ", " +
					"max = " + max + ", " + 
					"idle = " + idle + ", " +
					"active = " + active + ", " +
					"available = " + available + ", " + 
					"allocated = " + allocated
					);
		}
	}
	
	/**
	 * Maps the configured server type, case-insensitively, to the monitor class loaded by name; an
	 * unknown type gives the NULL monitor.
	 */
	private DataSourceMonitor createDataSource(String type) {
		initialized = !StringUtils.isNotNone(type);
		if (!StringUtils.isNotNone(type)) {
			return DataSourceMonitor.NULL;
		}
		type = type.toLowerCase();
		if (type.equals("tomcat6") || type.equals("tomcat7")) {
			return newInstance("aries.runtime.jmx.datasource.DataSourceTomcat7");
		} else if (type.equals("tomcat8")) {
			return newInstance("aries.runtime.jmx.datasource.DataSourceTomcat8");
		} else if (type.equals("tomcat9")) {
			return newInstance("aries.runtime.jmx.datasource.DataSourceTomcat9");
		} else if (type.equals("jboss7")) {
			return newInstance("aries.runtime.jmx.datasource.DataSourceJBoss7FromWeb");
		} else if (type.equals("wildfly8")) {
			return newInstance("aries.runtime.jmx.datasource.DataSourceWildFly8");
		} else if (type.equals("wildfly9")) {
			return newInstance("aries.runtime.jmx.datasource.DataSourceWildFly9");
		} else if (type.equals("wildfly10")) {
			return newInstance("aries.runtime.jmx.datasource.DataSourceWildFly10");
		} else if (type.equals("wildfly11")) {
			return newInstance("aries.runtime.jmx.datasource.DataSourceWildFly11");
		} else if (type.equals("wildfly12")) {
			return newInstance("aries.runtime.jmx.datasource.DataSourceWildFly12");
		} else if (type.equals("wildfly13")) {
			return newInstance("aries.runtime.jmx.datasource.DataSourceWildFly13");
		} else if (type.equals("wildfly14")) {
			return newInstance("aries.runtime.jmx.datasource.DataSourceWildFly14");
		} else if (type.equals("weblogic10")) {
			return newInstance("aries.runtime.jmx.datasource.DataSourceWebLogic10");
		} else if (type.equals("weblogic11") || type.equals("weblogic12")) {
			return newInstance("aries.runtime.jmx.datasource.DataSourceWebLogic");
		} else if (type.equals("jeus6")) {
			// The JEUS monitors take the lower-cased type string as a constructor argument; jeus8
			// reuses the jeus7 class.
			return newInstance("aries.runtime.jmx.datasource.DataSourceJeus6", type);
		} else if (type.equals("jeus7")) {
			return newInstance("aries.runtime.jmx.datasource.DataSourceJeus7", type);
		} else if (type.equals("jeus8")) {
			return newInstance("aries.runtime.jmx.datasource.DataSourceJeus7", type);
		} else {
			return DataSourceMonitor.NULL;
		}
	}
	
	/**
	 * Loads the class and calls its no-argument constructor; any throwable, including a missing
	 * class, is logged and yields the NULL monitor.
	 */
	private DataSourceMonitor newInstance(String className) {
		try {
			return (DataSourceMonitor) Class.forName(className).newInstance();
		} catch (Throwable throwable){
			Logger.info("I012", throwable);
			return DataSourceMonitor.NULL;
		}
	}
	
	/**
	 * Same as the one-argument form but uses the public constructor taking a single String.
	 */
	private DataSourceMonitor newInstance(String className, String type){
		try {
			Class<?> dataSourceMonitor = Class.forName(className);
			Constructor<?> constructor = dataSourceMonitor.getConstructor(new Class<?>[] {String.class});
			return (DataSourceMonitor) constructor.newInstance(type);
		} catch (Throwable throwable){
			Logger.info("I012", throwable);
			return DataSourceMonitor.NULL;
		}
	}


}
