package aries.base.jmx;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

/**
 * The process id and thread CPU times (milliseconds) from the platform MXBeans; 0 (or -1 for the pid) when
 * the JVM does not tell.
 */
public class SysJmx {
	private static final ThreadMXBean THREADS = ManagementFactory.getThreadMXBean();
	private static int pid = 0;

	private SysJmx() {
	}

	public static int getProcessPID() {
		if (pid == 0) {
			try {
				String name = ManagementFactory.getRuntimeMXBean().getName();
				pid = Integer.parseInt(name.substring(0, name.indexOf('@')));
			} catch (Exception e) {
				pid = -1;
			}
		}
		return pid;
	}

	public static long getCurrentThreadCpuTime() {
		try {
			return THREADS.isCurrentThreadCpuTimeSupported() ? Math.max(THREADS.getCurrentThreadCpuTime(), 0L) / 1000000L : 0L;
		} catch (Exception e) {
			return 0L;
		}
	}

	public static long getThreadCpuTime(Thread thread) {
		try {
			return THREADS.isThreadCpuTimeSupported() ? Math.max(THREADS.getThreadCpuTime(thread.getId()), 0L) / 1000000L : 0L;
		} catch (Exception e) {
			return 0L;
		}
	}
}
