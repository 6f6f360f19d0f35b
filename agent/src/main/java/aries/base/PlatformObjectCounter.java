/*
 * Static hooks that register files, wrapped socket streams and large collections for tracing. A
 * collection passed to add is registered once its size reaches collection_minimum_trace_count,
 * gets a captured stack at collection_auto_stack_trace_count, and is labelled with the calling
 * thread's service name. applyConfigValue reloads the ports and thresholds from ConfigCache, and
 * the defaults apply until it runs.
 */
package aries.base;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.vm.BucketManager;
import aries.base.vm.SocketInputStream;
import aries.base.vm.SocketOutputStream;
import aries.base.vm.SocketTrace;
import aries.base.vm.TraceInfoCollection;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Collection;
import java.util.Map;

public class PlatformObjectCounter {
    /**
     * Each name and descriptor pair matches, in JVM descriptor form, a member of this class:
     * add(Map), add(Collection) and the boolean out_of_memory field.
     */
    public static final String ADD_MAP = "add";
    public static final String ADD_MAP_SIGNATURE = "(Ljava/util/Map;)V";
    public static final String ADD_COLLECTION = "add";
    public static final String ADD_COLLECTION_SIGNATURE = "(Ljava/util/Collection;)V";

    public static final String FIELD_NAME_OUT_OF_MEMORY = "out_of_memory";
    public static final String FIELD_SIGNATURE_OUT_OF_MEMORY = "Z";

    /**
     * A port of 0 or less disables the matching check in dumpStack.
     */
    private static int socket_stack_local_port = 0;
    private static int socket_stack_remote_port = 0;
    public static int collection_minimum_trace_count = 10000;
    public static int collection_auto_stack_trace_count = 50000;
    public static boolean out_of_memory = false;
    /**
     * Holds a separate service name for each thread; removeActiveServiceName clears it, so
     * collections touched later on the same thread are not labelled with it.
     */
    private static final ThreadLocal<String> active_service_name = new ThreadLocal<String>();
    static {
        // Forces TraceInfoCollection to load and initialise when this class initialises; a failure
        // is only logged.
        try {
            Class.forName("aries.base.vm.TraceInfoCollection");
        } catch(ClassNotFoundException e) {
            Logger.info("I001", "class cann't preloading : " + e.getMessage());
        }
    }

    private PlatformObjectCounter() {
    }

    public static void openFile(Object target, Object file, String usingApplicationName) {
        // A null file is recorded under the name "Unknown".
        String name = file == null ? "Unknown" : file.toString();
        if(!ConfigCache.getStringSet("_exclude_agent_file").startsWith(name)) {
            BucketManager.addFile(target, name, usingApplicationName);
        }
    }

    public static InputStream getInSocket(InputStream inputStream, Socket socket) {
        // enable_socket_wrapper_trace takes precedence over trace_socket_wrapper, so the stream is
        // registered in at most one place; the wrapper is returned even when neither setting is
        // on.
        SocketInputStream socketInputStream = new SocketInputStream(socket, inputStream, dumpStack(socket));
        if(ConfigCache.getBoolean("enable_socket_wrapper_trace")) {
            SocketTrace.add(socketInputStream);
        } else if(ConfigCache.getBoolean("trace_socket_wrapper")) {
            BucketManager.addSocket(socketInputStream);
        }
        return socketInputStream;
    }

    public static OutputStream getOutSocket(OutputStream outputStream, Socket socket) {
        SocketOutputStream socketOutputStream = new SocketOutputStream(socket, outputStream, dumpStack(socket));
        if(ConfigCache.getBoolean("enable_socket_wrapper_trace")) {
            SocketTrace.add(socketOutputStream);
        } else if(ConfigCache.getBoolean("trace_socket_wrapper")) {
            BucketManager.addSocket(socketOutputStream);
        }
        return socketOutputStream;
    }

    private static boolean dumpStack(Socket socket) {
        // Example: with socket_stack_remote_port 3306 and the local port set to 0, a socket whose
        // remote port is 3306 yields true and any other socket yields false.
        if(socket_stack_local_port > 0) {
            if(socket_stack_local_port == socket.getLocalPort()) {
                return true;
            }
        }
        if(socket_stack_remote_port > 0) {
            if(socket_stack_remote_port == socket.getPort()) {
                return true;
            }
        }
        return false;
    }

    public static void add(Map<?, ?> map) {
        if(map == null) {
            return;
        }
        try {
            // size() is read inside the try, so an UnsupportedOperationException from it is
            // dropped and the caller continues.
            ensureUniqueObject(map, map.size());
        } catch(UnsupportedOperationException e) {
        }
    }
    public static void add(Collection<?> collection) {
        if(collection == null) {
            return;
        }
        try {
            ensureUniqueObject(collection, collection.size());
        } catch(UnsupportedOperationException e) {
        }
    }

    public static void setActiveServiceName(String activeServiceName) {
        active_service_name.set(activeServiceName);
    }

    public static void removeActiveServiceName() {
        active_service_name.remove();
    }

    private static void ensureUniqueObject(Object target, int size) {
                try {
                    // An already tracked collection gets its label refreshed and a stack when
                    // newStack is set, or when it has none and has reached the auto stack
                    // threshold.
                    TraceInfoCollection traceInfoCollection = BucketManager.findCollectionOrNull(target);
                    if (traceInfoCollection != null) {
                        setServiceNameUsingCollection(traceInfoCollection);
                        if(traceInfoCollection.newStack || (traceInfoCollection.stack == null && size >= collection_auto_stack_trace_count)) {
                            traceInfoCollection.newStack = false;
                            traceInfoCollection.stack = ThreadStack.getStack(3);
                        }
                    } else {
                        ensureMinimumCount(target, size);
                    }
                } catch (Exception e) {
                    Logger.info("I001", e);
                }
    }

    private static void ensureMinimumCount(Object target, int size) {
        // Example with the default thresholds: size 9999 is ignored, 12000 is registered without a
        // stack, and 60000 is registered with one.
        if(size >= collection_minimum_trace_count) {
            TraceInfoCollection traceInfoCollection = BucketManager.addCollection(target);
            if(size >= collection_auto_stack_trace_count) {
                traceInfoCollection.stack = ThreadStack.getStack(3);
            }
            setServiceNameUsingCollection(traceInfoCollection);
        }
    }

    private static void setServiceNameUsingCollection(TraceInfoCollection traceInfoCollection) {
        if(traceInfoCollection == null) {
            return;
        }
        traceInfoCollection.application = active_service_name.get();
        if(traceInfoCollection.application == null) {
            traceInfoCollection.application = "Unknown";
        }
    }

    public static void applyConfigValue() {
        socket_stack_local_port = ConfigCache.getInt("socket_stack_local_port");
        socket_stack_remote_port = ConfigCache.getInt("socket_stack_remote_port");

        collection_minimum_trace_count = ConfigCache.getInt("collection_minimum_trace_count");
        // Negative values fall back to the defaults; zero is kept, so a minimum of 0 registers
        // every non-null collection passed in.
        if(collection_minimum_trace_count < 0) {
            collection_minimum_trace_count = 10000;
        }
        collection_auto_stack_trace_count = ConfigCache.getInt("collection_auto_stack_trace_count");
        if(collection_auto_stack_trace_count < 0) {
            collection_auto_stack_trace_count = 50000;
        }
    }
}
