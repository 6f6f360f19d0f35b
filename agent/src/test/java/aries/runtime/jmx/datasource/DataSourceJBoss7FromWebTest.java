package aries.runtime.jmx.datasource;

import aries.base.config.ConfigCache;
import aries.runtime.recorder.db.DataSourceMonitor;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.jupiter.api.Assertions.assertEquals;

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

    @Test
    void activeCountOfNullIsMinusOneAsTheOtherCounts() {
        pool("data-source", "ExampleDS", "null", "null", "null");
        DataSourceMonitor monitor = monitor();

        assertEquals(-1, monitor.getMaxCount("ExampleDS"));
        assertEquals(-1, monitor.getAvailable("ExampleDS"));
        assertEquals(-1, monitor.getAllocated("ExampleDS"));
    }
}
