/*
 * Chooses a MemoryProbe in isEnabled, and on each apply writes the system memory used percentage,
 * system memory used in MB and process memory in MB. It also passes the system total and used
 * figures to InternalResourceMonitor. Probes are tried in order: proc files, then JMX, then JNI.
 * The proc and JMX probes are kept only if their total reads above -1, while JNI is used whenever
 * it is initialised.
 */
package aries.control.memory;

import aries.base.ClassFileVersion;
import aries.base.InternalResourceMonitor;
import aries.base.JavaVersion;
import aries.base.config.ConfigCache;
import aries.base.jmx.SysJmx;
import aries.base.log.Logger;
import aries.control.ControlCallback;
import aries.control.RecordValueWriter;
import aries.control.jni.JNIWrapper;
import aries.util.SystemProperty;

import java.io.File;

/**
 * Collects memory numbers: total and free memory in the system,
 * and memory used by the current Java process.
 */
public class MemoryReporter implements ControlCallback {

    private static final String procDirName;
    static {
        procDirName = File.separator + "proc";
    }

    private MemoryProbe probe;

    @Override
    public boolean isEnabled() {

        // A pid of 0 or less skips the proc probe entirely.
        int pid = SysJmx.getProcessPID();

        // try proc fileSystem
        if (pid > 0 ) {
            // Example: pid 4321 requires both "/proc/4321/status" and "/proc/meminfo" to exist on
            // a system whose separator is "/".
            File procstatus = new File(procDirName + File.separator + pid, "status");
            File procmeminfo = new File(procDirName, "meminfo");
            if (procstatus.exists() && procmeminfo.exists()) {
                probe = new ProcMemoryProbe(procDirName, pid);
                if (probe.getTotalMemory() > -1L) {
                    Logger.info("I006", "Memory : loaded the procstat(" + pid + ") ");
                    return true;
                }
            }
        }

        // try jmx

        if (!JNIWrapper.isInitialize() &&
                JavaVersion.isGreaterThan(ClassFileVersion.JAVA_V6) &&
                ConfigCache.getBoolean("enable_jmx_for_system_resource")) {
            try {
                probe = new JmxMemoryProbe();
                if (probe.getTotalMemory() > -1L) {
                    Logger.info("I004", "Memory : loaded jmx for "+SystemProperty.java_vm_name+"("+ SystemProperty.java_vm_version +")");
                    return true;
				}
            }
            catch(NoClassDefFoundError e) {
                Logger.info("D004", "Memory : not support jmx for "+SystemProperty.java_vm_name+"("+ SystemProperty.java_vm_version +")");
                Logger.debug("D004", e.getMessage());
            }
        }
        if ( JNIWrapper.isInitialize() ) {
            probe = new JniMemoryProbe();
            Logger.info("I008", "Memory : loaded JNI memory module");
        }
        // The result reports the JNI state, so without a proc or JMX success and without JNI, the
        // reporter is disabled.
        return JNIWrapper.isInitialize();

    }

    public MemoryReporter() {

    }

    @Override
    public void apply(RecordValueWriter vw) {
        if (probe != null) {
            long total = probe.getTotalMemory();
            long free = probe.getFreeMemory();

            // Example: a total of 8589934592 and free of 2147483648 bytes give 75.0 percent and
            // 6144.0 MB used.
            float usedPercent = (float) (100.0 * (total - free) / total);
            float systemMemoryUsed = (float) ((total - free) / (1024.0 * 1024.0));
            float processMemoryUsed = (float) (probe.getProcessMemory() / (1024.0 * 1024.0));

            vw.putFloat((short) 423, usedPercent);
            vw.putFloat((short) 422, systemMemoryUsed);
            vw.putFloat((short) 424, processMemoryUsed);

            InternalResourceMonitor.getInstance().setSystemMemoryTotal((float)(total / (1024.0 * 1024.0)));
            InternalResourceMonitor.getInstance().setSystemMemoryUsed(systemMemoryUsed);
        }
    }

    @Override
    public int getPriority() {
        return 1;
    }
}
