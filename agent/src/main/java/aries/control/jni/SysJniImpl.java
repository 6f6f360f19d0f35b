package aries.control.jni;

import aries.base.log.Logger;

/**
 * The native system library ("sysjni" in the agent's libs folder). When it is absent INIT_OK is false
 * and the callers use their JMX and /proc fallbacks.
 */
class SysJniImpl {
    static final boolean INIT_OK = load();

    private SysJniImpl() {
    }

    private static boolean load() {
        try {
            String path = NativeUtil.findLibrary("libsysjni");
            if (path == null) {
                path = NativeUtil.findLibrary("sysjni");
            }
            if (path == null) {
                return false;
            }
            System.load(path);
            return true;
        } catch (Throwable t) {
            Logger.info("I001", "native system library not loaded: " + t);
            return false;
        }
    }

    static native int getPid();

    static native int getNCpu();

    static native long getSysMem();

    static native long getSysFreeMem();

    static native long getProcMem();

    static native int kill3();

    static native long getCurrentThreadCpuTime();

    /** The system CPU usage in percent, or a negative value when it must be derived from the filled counters. */
    static native float getSysCpu(SysJniCpuTime time);

    static native float getPhysicalSysCpu(SysJniCpuTime time);

    static native float getProcCpu(SysJniCpuTime time);
}
