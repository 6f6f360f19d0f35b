/*
 * Chooses one CPU source when first enabled and then reports its readings each cycle. isEnabled
 * tries /proc first, then JMX, then the native library, and keeps the first collector that yields
 * a usable reading. From then on, apply reads system and process CPU from that collector into
 * record keys 402 and 401. It also passes the per-state breakdown to the internal resource
 * monitor, and for non-JMX sources it queues that breakdown as a raw message of type 12.
 */
package aries.control.cpu;

import aries.base.AgentSendPriority;
import aries.base.ClassFileVersion;
import aries.base.InternalResourceMonitor;
import aries.base.JavaVersion;
import aries.base.RawDataSender;
import aries.base.config.ConfigCache;
import aries.base.jmx.SysJmx;
import aries.base.log.Logger;
import aries.control.ControlCallback;
import aries.control.RecordValueWriter;
import aries.control.jni.JNIWrapper;
import aries.control.marshal.Marshallers;
import aries.util.ImmutableByteArray;
import aries.util.SystemProperty;

import java.io.File;
import java.util.Arrays;

public class CpuMonitor implements ControlCallback {
  private enum CpuSource { 
    NONE, // no collector loaded
    JMX, 
    PROC,
    JNI; 
    public static CpuSource[] all() { return values().clone();}
  }
  
  /**
   * Shared scratch array that collectors fill with per-state fractions; for the /proc source the
   * order is user, system, nice, iowait, idle.
   */
  private final float[] cpuLoadBuffer = new float[5];
  private CpuSource source = CpuSource.NONE;
	private CpuCollector collector;
	@Override
	public boolean isEnabled() {
		// Order matters: tryJmx bails out when JNI is initialized, so a loaded native library
		// takes precedence over JMX but not over /proc.
		if(tryProcStat()) return true;
		if(tryJmx()) return true;
		tryJni();
		return JNIWrapper.isInitialize();
	}
	
  private boolean tryProcStat() {
    if(ConfigCache.getBoolean("_force_jmx_system_resource")) return false;
    int pid = SysJmx.getProcessPID();
    if(pid > 0 && new File("/proc/" + pid + "/stat").exists()) {
      collector = new ProcStatCpuCollector(pid);
      // The first call only records a baseline in ProcStatCpuCollector and returns -1, so the
      // second call is the one that proves the source works.
      collector.getSystemCpu(cpuLoadBuffer);
      if(collector.getSystemCpu(cpuLoadBuffer) > -1) {
        source = CpuSource.PROC;
        Logger.info("I005", "CPU : loaded the procstat(" + pid + ") ");
        return true;
      }
    }
    return false;
  }
  
  private boolean tryJmx() {
		// Skipped when JNI is already up, when the Java version is not above 6, or when JMX
		// collection is not enabled in the config.
		if(JNIWrapper.isInitialize() || !JavaVersion.isGreaterThan(ClassFileVersion.JAVA_V6) 
				|| !ConfigCache.getBoolean("enable_jmx_for_system_resource")) return false;
    try {
      collector = JavaVersion.is(ClassFileVersion.JAVA_V6) ? new ProcessCpuCollector() : new JmxCpuCollector();
      if(collector.getSystemCpu(cpuLoadBuffer) > -1 && collector.getProcessCpu() > -1) {
        source = CpuSource.JMX;
        Logger.info("I003", "CPU : loaded jmx for " + SystemProperty.java_vm_name 
                                                    + "(" + SystemProperty.java_vm_version + ")");
        return true;
      }
    } catch(NoClassDefFoundError ignored) {
      Logger.info("D003", "CPU : not support jmx " + SystemProperty.java_vm_name 
                                                   + "(" + SystemProperty.java_vm_version + ")");
      Logger.debug("D003", ignored.getMessage());
    }
    return false;
  }

	private void tryJni() {
	  if(JNIWrapper.isInitialize()) {
	    collector = new JniCpuCollector();
	    source = CpuSource.JNI;
	    Logger.info("I007", "CPU : loaded JNI CPU module");
	  }
  }

	@Override
	public void apply(RecordValueWriter out) {
		if(null == collector) return;
		// Zeroing first means a collector that fills no detail leaves an all-zero buffer, which
		// the totalLoad check below treats as no breakdown.
		Arrays.fill(cpuLoadBuffer, 0);
	  float systemCpu = collector.getSystemCpu(cpuLoadBuffer);
	  float procCpu = collector.getProcessCpu();
	  if(systemCpu >= 0) {
	    InternalResourceMonitor.getInstance().setSystemCpuDetail(cpuLoadBuffer);
			out.putFloat((short)402, systemCpu);
			float totalLoad = 0;
			for(float load : cpuLoadBuffer) totalLoad += load;
			// JMX readings carry no per-state split, and an all-zero buffer means nothing was
			// filled, so in both cases the raw breakdown message is not sent.
			if(source != CpuSource.JMX && totalLoad > 0) {
			  // Marshals indexes 3, 2, 0, 1, which in the /proc layout are iowait, nice, user and
			  // system; idle is left out.
			  ImmutableByteArray eb = Marshallers.marshallFloats(cpuLoadBuffer[3], cpuLoadBuffer[2], cpuLoadBuffer[0], cpuLoadBuffer[1]);
			  RawDataSender.enqueSending(AgentSendPriority.ESSENTIAL_HIGH, 12, eb);
			}
		}
		if(procCpu >= 0) {
		  InternalResourceMonitor.getInstance().setProcCpu(procCpu);
		  out.putFloat((short)401, procCpu);
		}
	}

	@Override
	public int getPriority() {
		return 1;
	}
}
