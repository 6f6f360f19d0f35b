/*
 * Polls a WildFly server's HTTP management interface for data source pool figures and serves them
 * through the DataSourceMonitor contract. init installs a JVM-wide Authenticator when credentials
 * are configured, then probes the datasources listing, and the outcome becomes the prepared flag.
 * getDataSourceList re-reads that listing, records which names are XA, and keeps only names whose
 * statistics pass the check. The per-name getters then each issue one HTTP GET, pick the XA or
 * plain prefix from that recorded set, and turn the JSON into Properties. Fetch and parse errors
 * in later calls also clear prepared, so it tracks the latest request, not only init.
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
 * Reads WildFly data source pool values through the HTTP management API.
 */
public class DataSourceWildFly implements DataSourceMonitor {

    private static final String RESOURCE_PREFIX = "/management/subsystem/datasources/data-source/";
    private static final String XA_RESOURCE_PREFIX = "/management/subsystem/datasources/xa-data-source/";
    /**
     * One request returns both the data-source and xa-data-source children, with runtime values
     * included.
     */
    private static final String RESOURCE_KEY = "/management/subsystem/datasources/?include-runtime=true&json.pretty=true";

    private static final String DATA_SOURCE = "data-source";
    private static final String XA_DATA_SOURCE = "xa-data-source";

    private static final String STATISTICS_ENABLED = "statistics-enabled";

    private static final String MAX_COUNT = "max-pool-size";

    static final String ALLOCATED_COUNT = "ActiveCount";
    static final String AVAILABLE_COUNT = "AvailableCount";

    static final String NULL_STR = "null";

    /**
     * A read buffer reused by every getData call on this instance.
     */
    private byte[] buff = new byte[4096];
    private final List<JMXDataSource> listJMXDataSource = new CopyOnWriteArrayList<JMXDataSource>();
    /**
     * Filled by getDataSourceList and read by getResourcePrefix, so per-name requests for XA pools
     * go to the xa-data-source path.
     */
    private final Set<String> xaDataSourceNames = new CopyOnWriteArraySet<String>();
    /**
     * Set true only by a successful init probe; getData, deserialize and getDataSourceList set it
     * back to false on an exception.
     */
    private boolean prepared = false;

    public DataSourceWildFly() {
    }

    @Override
    public boolean init() {
        // Credentials are installed only when both user and password are non-empty; otherwise
        // requests go out without authentication.
        if (StrictAssociateConfigValue.getJmxUser() != null && StrictAssociateConfigValue.getJmxUser().length() > 0 && StrictAssociateConfigValue.getJmxPassword() != null && StrictAssociateConfigValue.getJmxPassword().length() > 0) {
            authentication(StrictAssociateConfigValue.getJmxUser(), StrictAssociateConfigValue.getJmxPassword());
        }

        // Any non-null response body counts as success; its content is not parsed here.
        prepared = getData(RESOURCE_KEY) != null;

        initLog();

        return prepared;
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    private void initLog() {
        if (prepared) {
            Logger.info("I012", "DataSourceRecorder for JMX Object init success.");
        } else {
            Logger.info("I012", "DataSourceRecorder for JMX Object init failed.");
        }
    }

    private String[] getDataSourceNames(Object jo) {
        JSONObject o = (JSONObject) jo;
        // When the object has no keys a one-element array is returned instead, so callers never
        // receive null.
        String[] dsNames = JSONObject.getNames(o);
        if (dsNames == null) {
            dsNames = new String[] { "" };
        }

        return dsNames;
    }

    private void addDataSource(String[] dsNames, List<JMXDataSource> listJMXDataSource) {
        for (String dsName : dsNames) {
            if (getStatisticEnable(dsName) == true) {
                // wildfly에서는 통계수집이 기본적으로 되어 있지는 않다. 
                // standalone.xml에 설정되어 있는 상태여야 한다. 
                JMXDataSource datasource = new JMXDataSource(dsName);
                datasource.setJndiName(dsName);
                listJMXDataSource.add(datasource);
            }
        }
    }

    /**
     * Returns the statistics values of the named data source pool.
     *
     * @param dsName
     * @return statistics attributes
     */
    private Properties getDataSourceStatisticsAttributes(String dsName) {
        // For a non-XA name such as ExampleDS this requests
        // /management/subsystem/datasources/data-source/ExampleDS/statistics/pool with runtime
        // values included.
        return deserialize(getData(getResourcePrefix(dsName) + dsName + "/statistics/pool?include-runtime=true&json.pretty=true"));
    }

    private Properties getDataSourceAttributes(String dsName) {
        // Targets the data source resource itself rather than its statistics child; getMaxCount
        // reads max-pool-size from here.
        return deserialize(getData(getResourcePrefix(dsName) + dsName + "?include-runtime=true&json.pretty=true"));
    }

    private String getResourcePrefix(String dsName) {
        return xaDataSourceNames.contains(dsName) ? XA_RESOURCE_PREFIX : RESOURCE_PREFIX;
    }

    private Properties deserialize(String data) {
        if (data == null) {
            return null;
        }

        Object obj = null;
        try {
            obj = JSONUtil.deserialize(data);
            // A top-level JSON array would fail this cast, which the catch below turns into null
            // with prepared cleared.
            return (Properties) obj;
        } catch (Exception e) {
            prepared = false;
            Logger.info("I012", e);
            return null;
        }
    }

    @Override
    public List<JMXDataSource> getDataSourceList() {
        Object jsonObj = null;
        // Both collections are rebuilt on every call, so a pool removed on the server drops out on
        // the next refresh.
        listJMXDataSource.clear();
        xaDataSourceNames.clear();
        String data = getData(RESOURCE_KEY);
        // A failed fetch returns the now empty list rather than the previous contents.
        if (data == null) {
            return listJMXDataSource;
        }

        try {
            jsonObj = JSONUtil.deserialize(data);
            if (jsonObj instanceof Properties) {
                JSONObject jo = new JSONObject((Properties) jsonObj);
                Object dataSource = jo.get(DATA_SOURCE);
                Object xaDataSource = jo.get(XA_DATA_SOURCE);

                if (dataSource instanceof JSONObject) {
                    String[] dsNames = getDataSourceNames(dataSource);
                    addDataSource(dsNames, listJMXDataSource);
                }
                if (xaDataSource instanceof JSONObject) {
                    String[] dsNames = getDataSourceNames(xaDataSource);
                    // XA names must be recorded before addDataSource runs, because its statistics
                    // check builds URLs through getResourcePrefix.
                    xaDataSourceNames.addAll(Arrays.asList(dsNames));
                    addDataSource(dsNames, listJMXDataSource);
                }
            } else if (jsonObj instanceof JSONArray) {
                // list responses are not supported
                Logger.info("I012", "list type: " + jsonObj);
            }
        } catch (Exception e) {
            prepared = false;
            Logger.info("I012", e);
        }

        return listJMXDataSource;
    }

    @Override
    public int getMaxCount(String name) {
        Object count = this.getDataSourceAttribute(name, MAX_COUNT);
        // A missing attribute and the literal text null both map to -1; any other non-integer text
        // makes parseInt throw to the caller.
        if (count == null || NULL_STR.equals(count.toString())) {
            return -1;
        }
        return Integer.parseInt(count.toString());
    }

    @Override
    public int getActiveCount(String name) {
        // ActiveConnectionCount
        return -1;
    }

    @Override
    public int getIdleCount(String name) {
        // IdleConnectionCount
        return -1;
    }

    @Override
    public int getAvailable(String name) {
        //AvailableCount
        Object count = getDataSourceStatisticsAttribute(name, AVAILABLE_COUNT);
        if (count == null || NULL_STR.equals(count.toString())) {
            return -1;
        }

        return Integer.parseInt(count.toString());
    }

    @Override
    public int getAllocated(String name) {
        // allocated current connections
        Object count = getDataSourceStatisticsAttribute(name, ALLOCATED_COUNT);
        if (count == null || NULL_STR.equals(count.toString())) {
            return -1;
        }

        return Integer.parseInt(count.toString());
    }

    @Override
    public Object getAttribute(String name, String attribute) {
        return null;
    }

    /**
     * Whether statistics are enabled for the named data source.
     *
     * @param name
     * @return
     */
    private boolean getStatisticEnable(String name) {
        // With the configuration check turned off, every listed name is accepted without a
        // request.
        if (StrictAssociateConfigValue.statisticsEnabledForJboss() == false) {
            return true;
        }
        boolean result = false;
        // Costs one HTTP request per data source during getDataSourceList.
        Object enable = getDataSourceStatisticsAttribute(name, STATISTICS_ENABLED);
        if (enable != null) {
            // Only the text true in any letter case yields true; a missing value leaves the name
            // excluded.
            result = Boolean.parseBoolean(enable.toString());
        }

        if (!result) {
            Logger.debug("I012", "WildFly JMX API not supported. see the standalone.xml (<datasource ... statistics-enabled attribute>)");
        }

        return result;
    }

    Object getDataSourceStatisticsAttribute(String dataSourceName, String attributeName) {
        Properties properties = this.getDataSourceStatisticsAttributes(dataSourceName);
        if (properties != null) {
            return properties.get(attributeName);
        }
        return null;
    }

    Object getDataSourceAttribute(String dataSourceName, String attributeName) {
        Properties properties = this.getDataSourceAttributes(dataSourceName);
        if (properties != null) {
            return properties.get(attributeName);
        }
        return null;
    }

    /**
     * Authenticator to set username and password.
     *
     * @param name
     * @param password
     */
    private static void authentication(String name, String password) {
        // Authenticator.setDefault affects every HttpURLConnection in the JVM, so this one only
        // answers challenges from the configured host and port.
        Authenticator au = new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                String host = StrictAssociateConfigValue.getJmxHost();
                if (host == null || !host.replaceFirst("^http://", "").equals(getRequestingHost())
                        || !String.valueOf(getRequestingPort()).equals(StrictAssociateConfigValue.getJmxPort())) {
                    return null;
                }
                return new PasswordAuthentication(name, password.toCharArray());
            }
        };

        Authenticator.setDefault(au);
    }

    private String getData(String key) {
        StringBuilder result = new StringBuilder();
        HttpURLConnection conn = null;
        InputStream is = null;
        int size;
        String host = StrictAssociateConfigValue.getJmxHost();
        if (host == null) {
            return null;
        }

        try {
            if (host.startsWith("http://") == false) {
                host = "http://" + host;
            }

            URL url = new URL(host + ":" + StrictAssociateConfigValue.getJmxPort() + key);
            conn = (HttpURLConnection) url.openConnection();

            is = conn.getInputStream();

            while ((size = is.read(buff)) != -1) {
                // Each chunk is decoded with the platform default charset as it arrives.
                String text = new String(buff, 0, size);
                result.append(text);
            }

            return result.toString();
        } catch (Throwable thr) {
            // Any error, including a non-success HTTP status raised from getInputStream, ends up
            // here and marks the monitor as not prepared.
            prepared = false;
            Logger.info("I012", host + ":" + StrictAssociateConfigValue.getJmxPort() + key);
            Logger.info("I012", thr.getMessage());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                Logger.debug("I012", e);
            }

            if (conn != null) {
                // Disconnecting after every request means no connection is reused between calls.
                conn.disconnect();
            }
        }

        return null;
    }

}
