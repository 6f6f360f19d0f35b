package aries.control.jni;

import aries.base.log.Logger;

/**
 * The native JVMTI library ("jvmtijni" in the agent's libs folder) reporting exhausted JVM resources.
 * When it is absent INIT_OK is false and the resource recorder stays off.
 */
public class JvmTiJni {
    public static final boolean INIT_OK = load();

    private JvmTiJni() {
    }

    private static boolean load() {
        try {
            String path = NativeUtil.findLibrary("libjvmtijni");
            if (path == null) {
                path = NativeUtil.findLibrary("jvmtijni");
            }
            if (path == null) {
                return false;
            }
            System.load(path);
            return true;
        } catch (Throwable t) {
            Logger.info("I001", "native JVMTI library not loaded: " + t);
            return false;
        }
    }

    /** Bit 0: out of memory (heap), the following bits the other exhausted resources. */
    public static native int getExaustedResourceInfo();
}
