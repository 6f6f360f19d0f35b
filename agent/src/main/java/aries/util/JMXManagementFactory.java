package aries.util;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadMXBean;
import java.util.List;

/** The platform MXBeans, or null where the VM (or a security manager) does not give them. */
public class JMXManagementFactory {

    private JMXManagementFactory() {
    }

    public static ThreadMXBean getThreadMXBeanOrNull() {
        try {
            return ManagementFactory.getThreadMXBean();
        } catch (Throwable t) {
            return null;
        }
    }

    public static OperatingSystemMXBean getOperatingSystemMXBeanOrNull() {
        try {
            return ManagementFactory.getOperatingSystemMXBean();
        } catch (Throwable t) {
            return null;
        }
    }

    public static RuntimeMXBean getRuntimeMXBeanOrNull() {
        try {
            return ManagementFactory.getRuntimeMXBean();
        } catch (Throwable t) {
            return null;
        }
    }

    public static MemoryMXBean getMemoryMXBeanOrNull() {
        try {
            return ManagementFactory.getMemoryMXBean();
        } catch (Throwable t) {
            return null;
        }
    }

    public static List<MemoryPoolMXBean> getMemoryPoolMXBeansOrNull() {
        try {
            return ManagementFactory.getMemoryPoolMXBeans();
        } catch (Throwable t) {
            return null;
        }
    }

    public static List<GarbageCollectorMXBean> getGarbageCollectorMXBeansOrNull() {
        try {
            return ManagementFactory.getGarbageCollectorMXBeans();
        } catch (Throwable t) {
            return null;
        }
    }

    public static int getAvailableProcessors() {
        return Runtime.getRuntime().availableProcessors();
    }
}
