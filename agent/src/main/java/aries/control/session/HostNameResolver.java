/*
 * Resolves the host name once, at class initialization, into hostName. A non-empty hostname config
 * value wins. Otherwise an InetAddress lookup runs on a pooled thread with a 3 second limit, and a
 * "localhost" result is replaced by the HOSTNAME environment variable when it is set.
 * ServerNameResolver's name is appended in parentheses when present.
 */
package aries.control.session;

import aries.Product;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.util.AgentThreadFactory;
import aries.control.util.ServerNameResolver;

import java.net.InetAddress;
import java.security.AccessControlException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class HostNameResolver {

    /**
     * Declared before hostName, so the pool exists when hostName's initializer calls
     * resolveHostName.
     */
    private static final ExecutorService hostNameExecutor = Executors.newCachedThreadPool(
            AgentThreadFactory.createFactory(Product.NAME + "-FindHostNameProcessor", Thread.MAX_PRIORITY));

    private static FutureTask createHostNameTask() {
        return new FutureTask<String>(
                new Callable<String>() {
                    @Override
                    public String call() {
                        try {
                            return InetAddress.getLocalHost().getHostName();
                        } catch (Exception e) {
                            Logger.debug("I001", e);
                            // A failed lookup yields an empty name rather than an exception.
                            return "";
                        }
                    }
                });
    }

    public static final String hostName = resolveHostName();

    private static String resolveHostName() {
        String tmp = null;
        try {
            tmp = ConfigCache.getValue("hostname");
            if (tmp != null && tmp.length() > 0) {
                return tmp;
            }
            FutureTask hostnameTask = createHostNameTask();
            hostNameExecutor.submit(hostnameTask);
            // On timeout tmp stays null, and the lookup keeps running on its pool thread with its
            // result discarded.
            tmp = (String) hostnameTask.get(3, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            Logger.info("I001", e.getMessage() + " search for hostname failed because timeout(3 sec).");
        } catch (Exception e) {
            Logger.debug("I001", e);
        }

        try {
            String hostName;
            // Example: the lookup gives "localhost", HOSTNAME is "web01" and the server name is
            // "srv", giving "web01(srv)".
            if ("localhost".equals(tmp) && ((hostName = getEnvironmentValue("HOSTNAME")) != null)) {
                return appendLocalSuffix(hostName);
            }
            return appendLocalSuffix(tmp);
        } catch (Exception e2) {
            Logger.debug("I001", e2);
            return "";
        }
    }

    private static String appendLocalSuffix(String hostName) {
        String localSuffix = ServerNameResolver.getServerName();
        // With no server name the input is returned as is, even null; otherwise null becomes
        // empty, so a null name with server name "srv" gives "(srv)".
        if (localSuffix == null) {
            return hostName;
        } else {
            return (hostName == null ? "" : hostName) + "(" + localSuffix + ")";
        }
    }

    private static String getEnvironmentValue(String key) {
        String value = null;
        try {
            // Tries the upper-case key, then the lower-case key; an AccessControlException leaves
            // null.
            value = System.getenv(key.toUpperCase());
            if (value != null) {
                return value;
            }
            value = System.getenv(key.toLowerCase());
        } catch (AccessControlException x) {
            Logger.debug("D013", x.getMessage());
        }
        return value;
    }

}
