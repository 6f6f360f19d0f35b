/*
 * Redefines JDK classes that are already loaded when the agent starts, adding profiling hooks to
 * file streams, Socket, the NIO socket channel, three list and three map classes, Thread,
 * Throwable and OutOfMemoryError. trigger() runs applyConfig() at most once, and only when class
 * redefinition is supported; applyConfig reads the trace_* flags from ConfigCache and calls the
 * matching setter. Each setter compares its AtomicBoolean with the requested state, patches the
 * fetched bytecode or reuses it unchanged, and then records the new state both in the flag and in
 * ConfigCache. Every path ends in redefineClass, which installs the bytes and dumps the before and
 * after versions.
 */
package aries.control.bci.pointcut;

import aries.base.Hooking;
import aries.base.JavaAgent;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.ProfileException;
import aries.base.profile.ProfileFile;
import aries.base.profile.ProfileSocket;
import aries.base.util.ClassUtility;
import aries.control.bci.BCIFactory;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.async.AsmFileClose;
import aries.control.bci.async.AsmFileOpen;
import aries.control.bci.async.AsmSocketStream;
import aries.control.bci.async.AsmThrowable;
import aries.control.pointcut.PointCutUtil;
import aries.control.util.ClassDumpUtil;
import aries.util.SystemProperty;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 *   JVM起動時から組み込まれているクラスのBCIを行う
 */
public class BootClassPointCut {

    /**
     * Set on the first applyConfig call, so config-driven patching runs once per JVM.
     * ConnectionPointCut calls trigger() after every class it patches, so later calls must be
     * no-ops.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Current patched state for each feature. A setter does nothing when asked for the state its
     * flag already holds, so repeated enable calls never patch twice.
     */
    private static final AtomicBoolean fileTraced = new AtomicBoolean(false);
    private static final AtomicBoolean socketTraced = new AtomicBoolean(false);
    private static final AtomicBoolean nioSocketTraced = new AtomicBoolean(false);
    private static final AtomicBoolean collectionTraced = new AtomicBoolean(false);
    private static final AtomicBoolean oomTraced = new AtomicBoolean(false);
    private static final AtomicBoolean threadTraced = new AtomicBoolean(false);
    private static final AtomicBoolean throwableTraced = new AtomicBoolean(false);

    /**
     * Patch objects are built once when the class initializes and are shared by every
     * redefinition. ibmThreadPatch replaces threadPatch when SystemProperty.IBM_VM is true.
     */
    private static final Patch oomPatch = BCIFactory.create(BCI_TYPE.OUT_OF_MEMORY);

    private static final Patch threadPatch = BCIFactory.create(BCI_TYPE.PROFILE_THREAD);

    private static final Patch ibmThreadPatch = BCIFactory.create(BCI_TYPE.PROFILE_THREAD_FOR_IBM);

    private static final Patch mapPatch = BCIFactory.create(BCI_TYPE.MAP);

    private static final Patch collectionPatch = BCI_TYPE.COLLECTION.create();

    /**
     * These three are applied to Socket as a chain (getInputStream, then getOutputStream, then
     * close), each reporting to the named ProfileSocket method. The close patch passes null
     * instead of a stream type descriptor.
     */
    private static final AsmSocketStream inputStreamPatch = new AsmSocketStream("Ljava/io/InputStream;", ProfileSocket.class.getName(), "getInSocket");
    private static final AsmSocketStream outputStreamPatch = new AsmSocketStream("Ljava/io/OutputStream;", ProfileSocket.class.getName(), "getOutSocket");
    private static final AsmSocketStream socketClosePatch = new AsmSocketStream(null, ProfileSocket.class.getName(), "close");

    /**
     * Open and close hooks for FileInputStream and FileOutputStream, reporting to
     * ProfileFile.openFile and closeFile.
     */
    private static final AsmFileOpen fileOpenPatch = new AsmFileOpen(ProfileFile.class.getName(), "openFile");
    private static final AsmFileClose fileClosePatch= new AsmFileClose(ProfileFile.class.getName(), "closeFile");

    private static final Patch throwablePatch = new AsmThrowable(ProfileException.class.getName(), "profile");

    private BootClassPointCut() {
    }

    public static void trigger() {
        // Every patch here redefines a class that is already loaded, so without redefinition
        // support nothing is attempted and initialized stays false.
        if (!JavaAgent.isRedefineClassesSupported()) {
            return;
        }
        applyConfig();
    }

    private static synchronized void applyConfig() {
        if (initialized.get()) {
            return;
        }

        // The flag is set before any patching, so a failure is logged and not retried. A Throwable
        // from one feature skips the features checked after it. Thread tracing is not read here.
        initialized.set(true);
        try {
            if (ConfigCache.getBoolean("trace_file")) {
                setFileTrace(true);
            }
            if (ConfigCache.getBoolean("trace_socket")) {
                setSocketTrace(true);
            }
            if (ConfigCache.getBoolean("trace_nio_socket")) {
                setNioSocketTrace(true);
            }
            if (ConfigCache.getBoolean("trace_throwable")) {
                setThrowableTrace(true);
            }
            if (ConfigCache.getBoolean("trace_oom")) {
                setOomTrace(true);
            }
            if (ConfigCache.getBoolean("trace_collection")) {
                turnOnCollection(true);
            }
        } catch (Throwable t) {
            Logger.info("I001", t);
        }
    }

    /**
     * Same pattern in every setter: the finally block stores the requested state even when
     * patching throws, so a failed enable still leaves the flag and config showing true.
     */
    private static synchronized void setOomTrace(boolean enable) {
        if (oomTraced.get() != enable) {
            try {
                patchOutOfMemory(OutOfMemoryError.class, enable);
            } finally {
                oomTraced.set(enable);
                ConfigCache.put("trace_oom", enable);
            }
        }
    }

    private static synchronized void setFileTrace(boolean enable) {
        if (fileTraced.get() != enable) {
            try {
                // If FileInputStream throws, FileOutputStream is not patched, but fileTraced still
                // becomes the requested value.
                patchFile(FileInputStream.class, enable);
                patchFile(FileOutputStream.class, enable);
            } finally {
                fileTraced.set(enable);
                ConfigCache.put("trace_file", enable);
            }
        }
    }

    private static synchronized void setSocketTrace(boolean enable) {
        if (socketTraced.get() != enable) {
            try {
                patchSocket(Socket.class, enable);
            } finally {
                socketTraced.set(enable);
                ConfigCache.put("trace_socket", enable);
            }
        }
    }

    private static synchronized void setNioSocketTrace(boolean enable) {
        if (nioSocketTraced.get() != enable) {
            try {
                patchNioSocket(enable);
            } finally {
                nioSocketTraced.set(enable);
                ConfigCache.put("trace_nio_socket", enable);
            }
        }
    }

    /**
     * Unlike the private setters, this one catches and logs Exception, so a failure on one class
     * stops the remaining classes without propagating to the caller.
     */
    public static synchronized void turnOnCollection(boolean enable) {
        if (collectionTraced.get() != enable) {
            try {
                patchCollection(ArrayList.class, enable);
                patchCollection(Vector.class, enable);
                patchCollection(LinkedList.class, enable);

                patchMap(Hashtable.class, enable);
                patchMap(HashMap.class, enable);
                patchMap(TreeMap.class, enable);
            } catch (Exception e) {
                Logger.info("I001", e);
            } finally {
                collectionTraced.set(enable);
                ConfigCache.put("trace_collection", enable);
            }
        }
    }

    public static synchronized void turnOnThread(boolean enable) {
        if (threadTraced.get() != enable) {
            try {
                patchThread(Thread.class, enable);
            } finally {
                threadTraced.set(enable);

                // Thread and throwable changes also mark ConfigCache as modified; the other
                // setters only put the value.
                ConfigCache.put("trace_thread", enable);
                ConfigCache.setModified(true);
            }
        }
    }

    private static synchronized void setThrowableTrace(boolean enable) {
        if (throwableTraced.get() != enable) {
            try {
                patchThrowable(Throwable.class, enable);
            } finally {
                throwableTraced.set(enable);

                ConfigCache.put("trace_throwable", enable);
                ConfigCache.setModified(true);
            }
        }
    }

    /**
     * Null or empty bytecode means the class bytes could not be obtained. Callers then skip
     * redefinition entirely instead of installing an empty class.
     */
    private static boolean hasBytes(byte[] bytes) {
        return bytes != null && bytes.length > 0;
    }

    private static void patchClass(Patch patch, Class clazz, boolean enable) {
        applyPatch(patch, clazz, PointCutUtil.getByteCode(clazz), enable);
    }

    /**
     * On disable, the bytes just fetched are redefined unchanged. The fetched bytes are also kept
     * separately from newBytes so the dump can show both.
     */
    private static void applyPatch(Patch patch, Class clazz, byte[] bytes, boolean enable) {
        if (!hasBytes(bytes)) {
            return;
        }

        byte[] newBytes;
        if (enable) {
            logRedefine(clazz);
            newBytes = patch.patch(bytes);
        } else {
            newBytes = bytes;
        }

        redefineClass(clazz, bytes, newBytes);
    }

    private static void patchMap(Class clazz, boolean enable) {
        // Type guard: mapPatch is only applied to Map implementations. Hashtable, HashMap and
        // TreeMap all pass it.
        if (!Map.class.isAssignableFrom(clazz)) {
            return;
        }
        patchClass(mapPatch, clazz, enable);
    }

    private static void patchCollection(Class clazz, boolean enable) {
        if (!Collection.class.isAssignableFrom(clazz)) {
            return;
        }
        patchClass(collectionPatch, clazz, enable);
    }

    private static void patchSocket(Class clazz, boolean enable) {
        byte[] byteCode = PointCutUtil.getByteCode(clazz);
        if (!hasBytes(byteCode)) {
            return;
        }

        byte[] newBytes;
        if (enable) {
            logRedefine(clazz);
            // Each patch takes the previous output as input, so the final bytes carry all three
            // hooks. Reordering the calls changes which patch sees which rewritten code.
            byte[] bytes = inputStreamPatch.patch(byteCode, "getInputStream");
            bytes = outputStreamPatch.patch(bytes, "getOutputStream");
            newBytes = socketClosePatch.patch(bytes, "close");
        } else {
            newBytes = byteCode;
        }
        redefineClass(clazz, byteCode, newBytes);
    }

    private static void patchNioSocket(boolean enable) {
        // SocketChannelImpl is a JDK-internal class looked up by name through the loader held in
        // Hooking.CONTEXT. A null result means it could not be resolved, and NIO tracing is
        // silently skipped.
        Class clazz = ClassUtility.forNameOrNullIfOccurException("sun.nio.ch.SocketChannelImpl", false, (ClassLoader) Hooking.CONTEXT.get());
        if (clazz == null) {
            return;
        }
        byte[] byteCode = PointCutUtil.getByteCode(clazz);
        if (!hasBytes(byteCode)) {
            return;
        }
        byte[] newBytes;
        if (enable) {
            logRedefine(clazz);
            // The SOCKET_CHANNEL patch is created on each call rather than held in a static field
            // like the others.
            newBytes = BCIFactory.create(BCI_TYPE.SOCKET_CHANNEL).patch(byteCode);
        } else {
            newBytes = byteCode;
        }
        redefineClass(clazz, byteCode, newBytes);
    }

    private static void patchFile(Class clazz, boolean enable) {
        byte[] byteCode = PointCutUtil.getByteCode(clazz);
        if (!hasBytes(byteCode)) {
            return;
        }
        byte[] newBytes;
        if (enable) {
            logRedefine(clazz);
            // The close patch runs on the output of the open patch, so both hooks end up in one
            // redefinition.
            newBytes = fileOpenPatch.patch(clazz, byteCode);
            newBytes = fileClosePatch.patch(clazz, newBytes);
        } else {
            newBytes = byteCode;
        }
        redefineClass(clazz, byteCode, newBytes);
    }

    private static void patchThread(Class clazz, boolean enable) {
        byte[] byteCode = PointCutUtil.getByteCode(clazz);
        if (!hasBytes(byteCode)) {
            return;
        }
        byte[] newBytes;
        if (enable) {
            logRedefine(clazz);
            // The VM type is checked on every enable, and it selects which of the two preloaded
            // thread patches rewrites Thread.
            newBytes = SystemProperty.IBM_VM
                    ? ibmThreadPatch.patch(byteCode)
                    : threadPatch.patch(byteCode);
        } else {
            newBytes = byteCode;
        }
        redefineClass(clazz, byteCode, newBytes);
    }

    private static void patchOutOfMemory(Class clazz, boolean enable) {
        patchClass(oomPatch, clazz, enable);
    }

    private static void patchThrowable(Class clazz, boolean enable) {
        patchClass(throwablePatch, clazz, enable);
    }

    private static void logRedefine(Class clazz) {
        // Logged twice: under I002, then under I001 with an extra byte argument of 1.
        Logger.info("I002", "RT Class redefine " + clazz.getName());
        Logger.info("I001", "[BCI BootClassPointCut] " + clazz.getName(), (byte) 1);
    }

    private static void redefineClass(Class clazz, byte[] bytes, byte[] newBytes) {
        // The dump runs only if redefinition did not throw, and it receives the unpatched and
        // patched bytes for comparison.
        PointCutUtil.redefine(clazz, newBytes);

        ClassDumpUtil.dump(clazz.getName(), bytes, newBytes);
    }
}
