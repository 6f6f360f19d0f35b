/*
 * Reads whole-system and JVM-process CPU load through JMX, using the platform
 * OperatingSystemMXBean. The two load getters are looked up by reflection, so the class loads even
 * when the bean type lacks them. Each reading is a 0..1 fraction that toPercent turns into a
 * capped percentage.
 */
package aries.control.cpu;

import aries.base.log.Logger;
import aries.base.util.ClassUtility;
import aries.util.JMXManagementFactory;

import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.Method;

public class JmxCpuCollector implements CpuCollector {
	private final OperatingSystemMXBean osBean = JMXManagementFactory.getOperatingSystemMXBeanOrNull();
  private Method systemCpuLoadMethod = null;
  private Method processCpuLoadMethod = null;
  
  public JmxCpuCollector() {
    try {
      if(null != osBean) {
        // Either lookup may yield null when the bean class has no such method; later calls then
        // fail and report -1.
        systemCpuLoadMethod = ClassUtility.getMethodOrNull(osBean.getClass(), "getSystemCpuLoad");
        processCpuLoadMethod = ClassUtility.getMethodOrNull(osBean.getClass(), "getProcessCpuLoad");
      }
    } catch(Exception ignored) {
      Logger.info("I003", ignored);
    }
  }
  
	@Override
	public float getProcessCpu() {
    try {
      // A null method makes invoke throw, and the catch turns that into -1; the null check in
      // toPercent is a second guard.
      return toPercent(processCpuLoadMethod, (Number)processCpuLoadMethod.invoke(osBean));
    } catch(Exception ignored) {
      Logger.info("I001", ignored.getMessage());
	  }
    return -1;
	}
	
	@Override
	public float getSystemCpu(float[] cpuLoadBuffer) {
    try {
      return toPercent(systemCpuLoadMethod, (Number)systemCpuLoadMethod.invoke(osBean));
    } catch(Exception ignored) {
      Logger.info("I001", ignored.getMessage());
    }
    return -1;
	}

  /**
   * Negative or NaN values fail the >= 0 test and give -1; otherwise the fraction is scaled, so
   * 0.37 becomes 37, while 1.02 would become 102 and is capped to 100.
   */
  private float toPercent(Method method, Number v) {
	  if(null == method) return - 1;
	  float value;
	  try {
	    if(!((value = v.floatValue()) >= 0)) return -1;
	  } catch(Exception ignored) { Logger.info("I001", ignored.getMessage()); return -1; }
    value = value * 100;
    return value > 100 ? 100 : value;
  }
}
