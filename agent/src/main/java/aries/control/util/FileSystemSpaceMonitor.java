/*
 * Reports the total, unallocated and usable space of each file store of the default file system,
 * reached through reflection on java.nio.file classes. initFileStores runs once, and only when the
 * trace_file_system setting is on and the runtime is not below Java 6; it caches the Method
 * objects. getSpaceInfo then invokes them on every call and builds a TMAP keyed by each store's
 * toString. If initialization is skipped or fails before getFileStores is found, invokeSafely gets
 * a null method and the map holds only java.version.
 */
package aries.control.util;

import aries.base.ClassFileVersion;
import aries.base.JavaVersion;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.util.ClassUtility;
import aries.lang.LONGS;
import aries.lang.LONG_STRING;
import aries.lang.TMAP;
import aries.util.SystemProperty;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reads the space information of java.nio.file.FileStore instances through reflection.
 */
@SuppressWarnings("unchecked")
public class FileSystemSpaceMonitor {
    private static final String fileSystemsClassName = "java.nio.file.FileSystems";
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private Method getFileStoresMethod;
    private Method getTotalSpaceMethod;
    private Method getUnallocatedSpaceMethod;
    private Method getUsableSpaceMethod;
    private Object fileSystem;

    private void initFileStores() {
        if (ConfigCache.getBoolean("trace_file_system")) {
            if (!JavaVersion.isLessThan(ClassFileVersion.JAVA_V6)) {
                // initialized is set in finally, so only one attempt is made even if it throws;
                // later calls do nothing here.
                if (!initialized.get()) {
                    Logger.info("I001", "java.nio.file.FileSystems initialize.");
                    try {
                        Method getDefault = ClassUtility.getMethodOrNull(fileSystemsClassName, "getDefault");
                        getDefault.setAccessible(true);

                        this.fileSystem = getDefault.invoke(null);
                        this.getFileStoresMethod = findMethod(fileSystem.getClass(), "getFileStores");

                        // Iterable<FileStore>
                        Iterable<Object> iterable = (Iterable<Object>) invokeSafely(getFileStoresMethod, fileSystem);

                        if (iterable == null) {
                            return;
                        }

                        // Each pass overwrites the three methods, so the ones looked up on the
                        // last store's class are kept and used for all stores.
                        for (Object fileStore : iterable) {
                            this.getTotalSpaceMethod = findMethod(fileStore.getClass(), "getTotalSpace");
                            this.getUnallocatedSpaceMethod = findMethod(fileStore.getClass(), "getUnallocatedSpace");
                            this.getUsableSpaceMethod = findMethod(fileStore.getClass(), "getUsableSpace");
                        }
                    }
                    catch (Exception e) {
                        Logger.info("I001", e);
                    }
                    finally {
                        this.initialized.set(true);
                    }
                }
            }
        }
    }

    public TMAP getSpaceInfo() {
        initFileStores();

        return getSpaceInfoSafely();
    }

    private TMAP getSpaceInfoSafely() {
        try {
            return collectSpaceInfo();
        }
        catch (Exception e) {
            Logger.info("I001", e);
        }
        return new TMAP();
    }

    private TMAP collectSpaceInfo() {
        TMAP result = new TMAP();

        result.put("java.version", new LONG_STRING(SystemProperty.java_version));

        // Iterable<FileStore>
        Iterable<Object> iterable = (Iterable<Object>) invokeSafely(getFileStoresMethod, fileSystem);

        if (iterable == null) {
            return result;
        }

        for (Object fileStore : iterable) {
            LONGS fileStoreInfo = readSpaceInfo(fileStore);

            // Stores whose total space is zero, or could not be read because toLong turns null
            // into 0, are left out.
            if (fileStoreInfo.get(0) > 0) {
                result.put(fileStore.toString(), fileStoreInfo);
            }
        }
        return result;
    }

    private LONGS readSpaceInfo(Object fileStore) {
        // Slot 0 holds total, slot 1 unallocated and slot 2 usable space; any value that is not a
        // Long becomes 0.
        LONGS data = new LONGS(3);

        data.set(0, toLong(invokeSafely(getTotalSpaceMethod, fileStore)));
        data.set(1, toLong(invokeSafely(getUnallocatedSpaceMethod, fileStore)));
        data.set(2, toLong(invokeSafely(getUsableSpaceMethod, fileStore)));
        return data;
    }

    private long toLong(Object value) {
        if (value instanceof java.lang.Long) {
            return (Long) value;
        }
        else {
            return 0;
        }
    }

    private Method findMethod(Class<?> clazz, String methodName) {
        if (clazz == null) {
            return null;
        }
        try {
            Method method = clazz.getMethod(methodName);
            // setAccessible lets public methods of non-public implementation classes be invoked.
            method.setAccessible(true);
            return method;
        }
        catch (Exception e) {
            // A missing method yields null, which invokeSafely then treats as nothing to call.
            Logger.trace("I001", e);
        }
        return null;
    }

    private Object invokeSafely(Method method, Object fileStore) {
        // Requires a method and a target that is an instance of its declaring class; anything
        // else, or any exception from the call, gives null.
        if (method != null && method.getDeclaringClass().isInstance(fileStore)) {
            try {
                return method.invoke(fileStore);
            }
            catch (IllegalArgumentException e) {
                Logger.debug("I001", e);
            }
            catch (IllegalAccessException e) {
                Logger.debug("I001", e);
            }
            catch (Exception e) {
                Logger.trace("I001", e);
            }
        }
        return null;
    }
}
