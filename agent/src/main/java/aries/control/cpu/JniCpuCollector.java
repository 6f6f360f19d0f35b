/*
 * Passes CPU readings straight from the native library, choosing the physical-CPU variant when
 * use_physical_cpu is set.
 */
package aries.control.cpu;

import aries.base.config.ConfigCache;
import aries.control.jni.JNIWrapper;

public class JniCpuCollector implements CpuCollector {
  @Override
  public float getProcessCpu() {
    // When collection is switched off this returns 0 rather than -1, so the monitor still records
    // a zero reading.
    if(!ConfigCache.getBoolean("enable_collect_system_resource")) return 0;
    return JNIWrapper.getProcCpu();
  }
  @Override
  public float getSystemCpu(float[] cpuLoadBuffer) {
    if(!ConfigCache.getBoolean("enable_collect_system_resource")) return 0;
    if(ConfigCache.getBoolean("use_physical_cpu", false)) 
      return JNIWrapper.getPhysicalSysCpu(cpuLoadBuffer);
    return JNIWrapper.getSysCpu(cpuLoadBuffer);
  }
}
