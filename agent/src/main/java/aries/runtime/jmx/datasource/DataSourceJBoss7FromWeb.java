/*
 * Polls the JBoss 7 HTTP management API for datasource pool figures and hands them to a
 * DataSourceMonitor caller. init registers basic-auth credentials when a user and password are
 * configured, then probes the datasources resource. getDataSourceList re-reads that resource,
 * collects plain and XA datasource names, and keeps those that pass the statistics check. Each
 * per-name getter issues a fresh HTTP request and picks the XA or plain path from the name set
 * filled by the last list call, so getDataSourceList must run before them. A failed request or
 * parse clears isPrepared.
 */
package aries.runtime.jmx.datasource;

import aries.base.log.Logger;
import aries.json.JSONArray;
import aries.json.JSONObject;
import aries.json.JSONUtil;
import aries.runtime.StrictAssociateConfigValue;
import aries.runtime.recorder.db.DataSourceMonitor;
import aries.runtime.recorder.db.JMXDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * JBoss 7 management 웹 API 로 JDBC CONNECTION POOL 정보를 취득한다.
 * standalone.xml 의 datasource 에 statistics-enabled 속성 설정 필요.
 * <br>
 */
public class DataSourceJBoss7FromWeb implements DataSourceMonitor {
	/**
	 * Base path for plain datasources; getResourcePrefix switches to the XA path below only for
	 * names recorded in xaDataSourceNames.
	 */
	private static final String RESOURCE_PREFIX = "/management/subsystem/datasources/data-source/";
	private static final String XA_RESOURCE_PREFIX = "/management/subsystem/datasources/xa-data-source/";

	// json 조건.예) ?include-runtime=true&json.pretty=true
	private static final String RESOURCE_KEY = "/management/subsystem/datasources/?include-runtime=true&json.pretty=true";

	// 공통 - data-source
	private static final String DATA_SOURCE = "data-source";
	private static final String XA_DATA_SOURCE = "xa-data-source";

	private static final String STATISTICS_ENABLED = "statistics-enabled";
	// pool 정보 - max count
	private static final String MAX_COUNT = "max-pool-size";
	// statistics/pool 정보 - allocated count
	private static final String ALLOCATED_COUNT = "ActiveCount";

	// statistics/pool 정보 - available count
	private static final String AVAILABLE_COUNT = "AvailableCount";

	/**
	 * Attribute values whose text is "null" are treated as missing, so the count getters return -1
	 * for them.
	 */
	private static final String NULL_STR = "null";

	/**
	 * Reused for every response read in getData; each chunk is decoded with the platform default
	 * charset.
	 */
	private byte[] buff = new byte[4096];

	/**
	 * The same instance is cleared, refilled and returned by each getDataSourceList call.
	 */
	private final List<JMXDataSource> dataSourceList = new CopyOnWriteArrayList<JMXDataSource>();

	/**
	 * Filled during getDataSourceList and consulted by every per-name request to build its URL.
	 */
	private final Set<String> xaDataSourceNames = new CopyOnWriteArraySet<String>();

	/**
	 * Becomes true only when the probe in init succeeds; a later request, parse or listing failure
	 * resets it to false until init runs again.
	 */
	private boolean isPrepared = false;

	public DataSourceJBoss7FromWeb() {
	}

	/**
	 * Credentials are registered only when both user and password are non-empty; readiness is the
	 * result of one probe request.
	 */
	public boolean init() {
		if (StrictAssociateConfigValue.getJmxUser() != null && StrictAssociateConfigValue.getJmxUser().length() > 0 && StrictAssociateConfigValue.getJmxPassword() != null && StrictAssociateConfigValue.getJmxPassword().length() > 0)
			authentication(StrictAssociateConfigValue.getJmxUser(), StrictAssociateConfigValue.getJmxPassword());
		isPrepared = getData(RESOURCE_KEY) != null;
		initLog();

		return isPrepared;
	}

	public boolean isPrepared() {
		return isPrepared;
	}

	private void initLog() {
		if (isPrepared)
			Logger.info("I012",
					"DataSourceRecorder for JMX Object init success.");
		else
			Logger.info("I012",
					"DataSourceRecorder for JMX Object init failed.");
	}

	/**
	 * getNames gives null for an object with no keys; the single empty name then makes requests
	 * whose paths end at the prefix itself.
	 */
	private String[] getDataSourceNames(Object jo) {
		JSONObject o = (JSONObject) jo;
		String[] dsNames = JSONObject.getNames(o);
		if (dsNames == null)
			return new String[] { "" };  // for single.
		return dsNames;
	}

	private void addDataSource(String[] dsNames, List<JMXDataSource> dataSourceList) {
		for (String dsName : dsNames) {
			// When the statistics check is on, each name costs one extra HTTP request here.
			if (getStatisticEnable(dsName)) {
				JMXDataSource datasource = new JMXDataSource(dsName);
				// The JNDI name is simply the management resource name, not a looked-up value.
				datasource.setJndiName(dsName);
				dataSourceList.add(datasource);
			}
		}
	}

	private Properties getDataSourceStatisticsAttributes(String dsName) {
		return deserialize(getData(getResourcePrefix(dsName) + dsName
				+ "/statistics/pool?include-runtime=true&json.pretty=true"));
	}

	private Properties getDataSourceAttributes(String dsName) {
		return deserialize(getData(getResourcePrefix(dsName) + dsName
				+ "?include-runtime=true&json.pretty=true"));
	}

	private String getResourcePrefix(String dsName) {
		return xaDataSourceNames.contains(dsName) ? XA_RESOURCE_PREFIX : RESOURCE_PREFIX;
	}

	/**
	 * A null input passes through as null; a parse error, or a non-object result that fails the
	 * cast, also clears isPrepared.
	 */
	private Properties deserialize(String data) {
		if (data == null)
			return null;
		try {
			return (Properties) JSONUtil.deserialize(data);
		} catch (Exception exception) {
			this.isPrepared = false;
			Logger.info("I012", exception);
		}
		return null;
	}

	public List<JMXDataSource> getDataSourceList() {
		// Clearing first means a failed request or parse returns an empty list rather than stale
		// entries.
		this.dataSourceList.clear();
		this.xaDataSourceNames.clear();
		String data = getData(RESOURCE_KEY);
		if (data == null)
			return this.dataSourceList;

		try {

			Object jsonObj = JSONUtil.deserialize(data);

			// Only an object root is read; an array root is just logged and yields an empty list.
			if (jsonObj instanceof Properties) {

				@SuppressWarnings("unchecked")
				JSONObject jo = new JSONObject((Properties) jsonObj);

				Object dataSource = jo.get(DATA_SOURCE);
				Object xaDataSource = jo.get(XA_DATA_SOURCE);

				if (dataSource instanceof JSONObject) {
					addDataSource(getDataSourceNames(dataSource), this.dataSourceList);
				}
				if (xaDataSource instanceof JSONObject) {
					String[] xaNames = getDataSourceNames(xaDataSource);
					// XA names must be recorded before addDataSource runs so that its statistics
					// requests use the XA path.
					this.xaDataSourceNames.addAll(Arrays.asList(xaNames));
					addDataSource(xaNames, this.dataSourceList);
				}
			} else if (jsonObj instanceof JSONArray) {
				Logger.info("I012", "list type: " + jsonObj);
			}
		} catch (Exception exception) {
			this.isPrepared = false;
			Logger.info("I012", exception);
		}
		return this.dataSourceList;
	}

	/**
	 * Returns -1 when the request fails or the attribute is absent or "null"; non-numeric text
	 * makes parseInt throw to the caller.
	 */
	public int getMaxCount(String name) {
		Object count = getDataSourceAttribute(name, MAX_COUNT);
		if (count == null || NULL_STR.equals(count.toString())) {
			return -1;
		}
		return Integer.parseInt(count.toString());
	}

	/**
	 * Not available from this API, so always -1.
	 */
	public int getActiveCount(String name) {
		return -1;
	}

	public int getIdleCount(String name) {
		return -1;
	}

	public int getAvailable(String name) {
		Object count = getDataSourceStatisticsAttribute(name, AVAILABLE_COUNT);
		if (count == null || NULL_STR.equals(count.toString())) {
			return -1;
		}
		return Integer.parseInt(count.toString());
	}

	/**
	 * The server's ActiveCount is reported as the allocated count.
	 */
	public int getAllocated(String name) {
		Object count = getDataSourceStatisticsAttribute(name, ALLOCATED_COUNT);
		if (count != null && !NULL_STR.equals(count.toString()))
			return Integer.parseInt(count.toString());
		else
			return -1;
	}

	public Object getAttribute(String name, String attribute) {
		return null;
	}

	/**
	 * With the config switch off, every name is accepted without a request; otherwise only a value
	 * parsing as true, ignoring case, accepts it.
	 */
	private boolean getStatisticEnable(String name) {
		if (StrictAssociateConfigValue.statisticsEnabledForJboss()) {
			// standalone.xml 에서 statistics-enabled 사용 체크
			Object enable = getDataSourceStatisticsAttribute(name, STATISTICS_ENABLED);
			if (enable != null)
				return Boolean.parseBoolean(enable.toString());
			else {
				Logger.debug("I012",
						"JBoss JMX API not supported. see the standalone.xml (<datasource ... statistics-enabled attribute>)");
				return false;
			}
		}
		return true;
	}

	/**
	 * 데이터 소스 이름으로 해당 속성값 돌려주기 (statistics/pool 속성에서...)
	 */
	private Object getDataSourceStatisticsAttribute(String dataSourceName, String attributeName) {
		java.util.Properties properties = getDataSourceStatisticsAttributes(dataSourceName);
		if (properties != null)
			return properties.get(attributeName);
		return null;
	}

	/**
	 * 데이터 소스 이름으로 해당 속성값 돌려주기 (pool 속성에서...)
	 */
	private Object getDataSourceAttribute(String dataSourceName, String attributeName) {
		java.util.Properties properties = getDataSourceAttributes(dataSourceName);
		if (properties != null)
			return properties.get(attributeName);
		return null;
	}

	// HTTP 요청에 사용할 기본 인증 정보 등록
	private static void authentication(final String name, final String password) {
		Authenticator auth = new Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				String host = StrictAssociateConfigValue.getJmxHost();
				if (host == null || !host.replaceFirst("^http://", "").equals(getRequestingHost())
						|| !String.valueOf(getRequestingPort()).equals(StrictAssociateConfigValue.getJmxPort()))
					return null;
				return new PasswordAuthentication(name, password.toCharArray());
			}
		};
		Authenticator.setDefault(auth);
	}

	private String getData(final String key) {
		StringBuilder result = new StringBuilder();
		HttpURLConnection conn = null;
		InputStream is = null;
		// With no host configured it returns null without touching isPrepared.
		String host = StrictAssociateConfigValue.getJmxHost();
		if (host == null)
			return null;

		try {
			if (!host.startsWith("http://")) {
				host = "http://" + host;
			}
			URL url = new URL(host + ":" + StrictAssociateConfigValue.getJmxPort() + key);
			conn = (HttpURLConnection) url.openConnection();
			is = conn.getInputStream();
			int size;
			while ((size = is.read(buff)) != -1)
				result.append(new String(buff, 0, size));
			return result.toString();
		} catch (Throwable thr) {
			this.isPrepared = false;
			Logger.info("I012", host + ":" + StrictAssociateConfigValue.getJmxPort() + key);
			Logger.info("I012", thr.getMessage());
			return null;
		} finally {
			// The stream and connection are released on both the success and the failure path.
			try {
				if (is != null)
					is.close();
			} catch (IOException exception) {
				Logger.debug("I012", exception);
			}
			if (conn != null)
				conn.disconnect();
		}
	}

}
