package aries.control.jni;

/**
 * The system figures of the native library, for the CPU and memory monitors.
 */
public class JNIWrapper {
    private JNIWrapper() {
    }

    public static boolean isInitialize() {
        return SysJni.INIT_OK;
    }

    public static float getProcCpu() {
        return SysJni.getProcCpu();
    }

    /** The system CPU usage in percent; ratios receives the user, system, nice, wait and idle shares. */
    public static float getSysCpu(float[] ratios) {
        return SysJni.getSysCpu(ratios);
    }

    public static float getPhysicalSysCpu(float[] ratios) {
        return SysJni.getPhysicalSysCpu(ratios);
    }

    public static long getSysMem() {
        return SysJni.getSysMem();
    }

    public static long getSysFreeMem() {
        return SysJni.getSysFreeMem();
    }

    public static long getProcMem() {
        return SysJni.getProcMem();
    }
}
