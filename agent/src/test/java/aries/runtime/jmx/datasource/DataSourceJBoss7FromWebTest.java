package aries.runtime.jmx.datasource;

import aries.base.config.ConfigCache;
import aries.runtime.recorder.db.DataSourceMonitor;
import aries.runtime.recorder.db.JMXDataSource;
import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The JBoss 7 management API as a local HTTP server answering the JSON of each resource path. */
class DataSourceJBoss7FromWebTest {
    private static final String DATASOURCES = "/management/subsystem/datasources/";

    private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
    private HttpServer management;
    private HttpContext managementApi;

    @BeforeEach
    void startManagement() throws Exception {
        management = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        managementApi = management.createContext("/", exchange -> {
            String answer = answers.get(exchange.getRequestURI().getPath());
            byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        management.start();
        ConfigCache.put("jmx_host", "127.0.0.1");
        ConfigCache.put("jmx_port", String.valueOf(management.getAddress().getPort()));
        ConfigCache.put("statistics_enabled_for_jboss", "true");
    }

    @AfterEach
    void stopManagement() {
        management.stop(0);
        Authenticator.setDefault(null);
        for (String key : new String[] { "jmx_host", "jmx_port", "jmx_user", "jmx_password", "statistics_enabled_for_jboss" }) {
            ConfigCache.remove(key);
        }
    }

    DataSourceMonitor monitor() {
        return new DataSourceJBoss7FromWeb();
    }

    private void pool(String type, String name, String maxPoolSize, String activeCount, String availableCount) {
        answers.put(DATASOURCES + type + "/" + name, "{\"max-pool-size\" : " + maxPoolSize + "}");
        answers.put(DATASOURCES + type + "/" + name + "/statistics/pool", "{\"statistics-enabled\" : true, \"ActiveCount\" : "
                + activeCount + ", \"AvailableCount\" : " + availableCount + "}");
    }

    private static List<String> keys(List<JMXDataSource> dataSources) {
        List<String> keys = new ArrayList<String>();
        for (JMXDataSource dataSource : dataSources) {
            keys.add(dataSource.getKey());
        }
        return keys;
    }

    @Test
    void regularAndXaDataSourcesAreListedAndReadUnderTheirOwnPaths() throws Exception {
        pool("data-source", "ExampleDS", "20", "2", "18");
        pool("xa-data-source", "OrderXA", "10", "1", "9");
        DataSourceMonitor monitor = monitor();

        answers.put(DATASOURCES, "{\"data-source\" : {\"ExampleDS\" : null}, \"xa-data-source\" : {\"OrderXA\" : null}}");
        assertTrue(monitor.init());
        assertEquals(Arrays.asList("ExampleDS", "OrderXA"), keys(monitor.getDataSourceList()));
        assertEquals(20, monitor.getMaxCount("ExampleDS"));
        assertEquals(2, monitor.getAllocated("ExampleDS"));
        assertEquals(10, monitor.getMaxCount("OrderXA"));
        assertEquals(1, monitor.getAllocated("OrderXA"));
        assertEquals(9, monitor.getAvailable("OrderXA"));

        answers.put(DATASOURCES, "{\"data-source\" : null, \"xa-data-source\" : {\"OrderXA\" : null}}");
        assertEquals(Arrays.asList("OrderXA"), keys(monitor.getDataSourceList()));
        assertEquals(10, monitor.getMaxCount("OrderXA"));

        answers.put(DATASOURCES, "{\"data-source\" : {\"ExampleDS\" : null}, \"xa-data-source\" : null}");
        assertEquals(Arrays.asList("ExampleDS"), keys(monitor.getDataSourceList()));
        assertTrue(monitor.isPrepared());
    }

    @Test
    void activeCountOfNullIsMinusOneAsTheOtherCounts() {
        pool("data-source", "ExampleDS", "null", "null", "null");
        DataSourceMonitor monitor = monitor();

        assertEquals(-1, monitor.getMaxCount("ExampleDS"));
        assertEquals(-1, monitor.getAvailable("ExampleDS"));
        assertEquals(-1, monitor.getAllocated("ExampleDS"));
    }

    @Test
    void managementCredentialsGoOnlyToTheManagementHostAndPort() throws Exception {
        final List<String> credentialsSeen = new ArrayList<String>();
        answers.put(DATASOURCES, "{\"data-source\" : null, \"xa-data-source\" : null}");
        managementApi.setAuthenticator(new BasicAuthenticator("ManagementRealm") {
            public boolean checkCredentials(String user, String password) {
                return "admin".equals(user) && "secret".equals(password);
            }
        });
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        }).setAuthenticator(new BasicAuthenticator("OtherRealm") {
            public boolean checkCredentials(String user, String password) {
                credentialsSeen.add(user);
                return true;
            }
        });
        other.start();
        try {
            ConfigCache.put("jmx_user", "admin");
            ConfigCache.put("jmx_password", "secret");
            assertTrue(monitor().init());

            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + other.getAddress().getPort() + "/").openConnection();
            assertEquals(401, connection.getResponseCode());
            connection.disconnect();
            assertEquals(new ArrayList<String>(), credentialsSeen);
        } finally {
            other.stop(0);
        }
    }
}
