/*
 * Reads system total and free physical memory from the platform OperatingSystem bean through
 * reflection, choosing the total-memory getter by JVM vendor. Process memory is delegated to a JNI
 * probe when the native layer is initialised. Each getter answers -1 when its method was not found
 * or the call fails, and MemoryReporter checks the total against -1 to decide whether to keep this
 * probe.
 */
package aries.control.memory;

import aries.base.log.Logger;
import aries.base.util.ClassUtility;
import aries.control.jni.JNIWrapper;
import aries.util.JMXManagementFactory;
import aries.util.SystemProperty;

import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.Method;

public class JmxMemoryProbe implements MemoryProbe {

    private final OperatingSystemMXBean osBean = JMXManagementFactory.getOperatingSystemMXBeanOrNull();

    private Method totalMemoryMethod = null;
    private Method freeMemoryMethod = null;
    
    private MemoryProbe jniProbe;

    // the memory methods are looked up by reflection on the platform bean
    public JmxMemoryProbe() {

        // Any exception during lookup is logged and leaves the methods that were not yet found
        // null, so their getters answer -1. The JNI probe may already be set by then.
        try {

            if (JNIWrapper.isInitialize()) {
                jniProbe = new JniMemoryProbe();
            }

            // Without the bean, both methods stay null and both system getters answer -1.
            if (osBean == null)
                return;

            if (SystemProperty.IBM_VM) {

                /**
                 * The OperatingSystem MBean in the IBM JVM defines the
                 * getTotalPhysicalMemory method instead of getTotalPhysicalMemorySize.
                 */
                totalMemoryMethod = ClassUtility.getMethodOrNull(osBean.getClass(), "getTotalPhysicalMemory");
            } else {
                totalMemoryMethod = ClassUtility.getMethodOrNull(osBean.getClass(), "getTotalPhysicalMemorySize");
            }


            /** all JVMs use the same free memory method */
            freeMemoryMethod = ClassUtility.getMethodOrNull(osBean.getClass(), "getFreePhysicalMemorySize");

        }
        catch(Exception e) {
            Logger.info("I004", e);
        }
    }


    @Override
    public long getTotalMemory() {
        if (totalMemoryMethod == null)
            return -1L;

        try {
            // invoke boxes the primitive long result, and the cast unboxes it. Any failure,
            // including a wrong result type, is logged and gives -1.
            return ((Long) totalMemoryMethod.invoke(osBean)).longValue();
        }
        catch(Exception e) {
            Logger.info("I001", e.getMessage());
            return -1L;
        }
    }


    @Override
    public long getFreeMemory() {
        if (freeMemoryMethod == null)
            return -1L;

        try {
            return ((Long) freeMemoryMethod.invoke(osBean)).longValue();
        }
        catch(Exception e) {
            Logger.info("I001", e.getMessage());
            return -1L;
        }
    }


    @Override
    public long getProcessMemory() {
        // Without JNI, process memory is reported as -1.
        return jniProbe != null ? jniProbe.getProcessMemory() : -1L;
    }
}
