package com.aries.data;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

/** Platform beans of the view server's JVM; cpu loads are 0..1, or -1 where the JVM does not give them. */
public class ServerPlatformMXBeans {
	public static final ServerPlatformMXBeans INSTANCE = new ServerPlatformMXBeans();

	private final OperatingSystemMXBean operatingSystem = ManagementFactory.getOperatingSystemMXBean();

	private ServerPlatformMXBeans() {
	}

	public OperatingSystemMXBean getOPERATING_SYSTEM() {
		return operatingSystem;
	}

	public double getProcessCpuLoadOrN1() {
		if (operatingSystem instanceof com.sun.management.OperatingSystemMXBean) {
			return orN1(((com.sun.management.OperatingSystemMXBean) operatingSystem).getProcessCpuLoad());
		}
		return -1;
	}

	public double getSystemCpuLoadOrN1() {
		if (operatingSystem instanceof com.sun.management.OperatingSystemMXBean) {
			return orN1(((com.sun.management.OperatingSystemMXBean) operatingSystem).getSystemCpuLoad());
		}
		return -1;
	}

	private static double orN1(double load) {
		return load >= 0 ? load : -1;
	}
}
