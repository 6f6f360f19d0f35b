/*
 * Estimates CPU through JMX. Process CPU comes from the change in process CPU time over JVM
 * uptime, split across the available processors. System CPU comes from the load average divided by
 * the processor count. Both bean methods are found by reflection and may be absent, which yields
 * -1.
 */
package aries.control.cpu;

import aries.base.log.Logger;
import aries.base.util.ClassUtility;
import aries.util.JMXManagementFactory;

import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.reflect.Method;

public class ProcessCpuCollector implements CpuCollector {
	private final OperatingSystemMXBean osBean = JMXManagementFactory.getOperatingSystemMXBeanOrNull();
	private final RuntimeMXBean runtimeBean = JMXManagementFactory.getRuntimeMXBeanOrNull();
	private Method systemLoadAverageMethod = null;
	private Method processCpuTimeMethod = null;
  /**
   * Stays 1 when no OS bean is available, so the divisions below never use zero.
   */
  private int cpuCount = 1;
  
  public ProcessCpuCollector() {
    try {
      if(null != osBean) {
        cpuCount = osBean.getAvailableProcessors();
      	systemLoadAverageMethod = ClassUtility.getMethodOrNull(osBean.getClass(), "getSystemLoadAverage");
      	processCpuTimeMethod = ClassUtility.getMethodOrNull(osBean.getClass(), "getProcessCpuTime");
      }
    } catch(Exception ignored) {
      Logger.info("I003", ignored);
    }
  }

	private long lastCpuTime;
	private long lastUptime;
	
	@Override
	public float getProcessCpu() {
		if(null == processCpuTimeMethod || null == runtimeBean) return -1;
		try {
		  long uptime = runtimeBean.getUptime();
	    long cpuTime = (Long)processCpuTimeMethod.invoke(osBean);
      // A zero lastUptime marks the first call: it stores the baseline and returns 0.
      if(0 == lastUptime) {  
        lastCpuTime = cpuTime;
        lastUptime = uptime;
        return 0;
      } 
      double procCpuTime = uptime - lastUptime;
      
      // CPU time is in nanoseconds and uptime in milliseconds, so dividing by ms × 10000 gives a
      // percent; 1e9 ns over 1000 ms on 2 CPUs gives 50.
      double procLoad = (double)((cpuTime - lastCpuTime) / (procCpuTime * 10000D * cpuCount));
      lastCpuTime = cpuTime;
      lastUptime = uptime;
      return (float)Math.min(99D, procLoad);
	  } catch(Exception ignored) {
      Logger.info("I001", ignored.getMessage());
    }
	  return -1;
	}

	@Override
	public float getSystemCpu(float[] cpuLoadBuffer) {
		if(null == systemLoadAverageMethod) return -1;
		try {
			Number v;
			// The load average is negative when the platform cannot supply it, which is reported
			// as -1.
			if((v = (Number)systemLoadAverageMethod.invoke(osBean)).intValue() < 0) return -1;
			float value = v.floatValue();
			// For example, a load average of 1.5 on 4 CPUs becomes 37.5%, capped at 100.
			value = (value * 100) / cpuCount;
			return value > 100 ? 100 : value;
		} catch(Exception ignored) {
		  Logger.info("I001", ignored.getMessage());
		}
		return -1;
	}
}
