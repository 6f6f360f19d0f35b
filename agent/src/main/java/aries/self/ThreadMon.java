package aries.self;

import aries.base.ThreadStack;
import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.STRING;
import aries.lang.TABLE;
import aries.lang.TMAP;
import aries.lang.TYPE;
import aries.util.StringSet;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Map;

/**
 * The application's threads for the remote thread commands (632): the list and one thread's detail.
 * Times are in milliseconds.
 */
public class ThreadMon {

	/**
	 * current, started and deadlock counts, and "list": a TABLE of id, name, stat, cpu and stack,
	 * leaving out the threads whose names start with an entry of {@code excludedNamePrefixes}.
	 */
	public static TMAP getThreadList(StringSet excludedNamePrefixes) {
		ThreadMXBean bean = ManagementFactory.getThreadMXBean();
		TABLE list = new TABLE(new String[] { "id", "name", "stat", "cpu", "stack" });
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			Thread thread = entry.getKey();
			if (excludedNamePrefixes != null && excludedNamePrefixes.startsWith(thread.getName())) continue;
			list.add(new TYPE[] { new LONG(thread.getId()), new STRING(thread.getName()), new STRING(thread.getState().name()),
					new LONG(cpuMillis(bean, thread.getId())), new STRING(ThreadStack.toString(entry.getValue())) });
		}
		long[] deadlocked = bean.findDeadlockedThreads();

		TMAP map = new TMAP();
		map.put("current", new INT(bean.getThreadCount()));
		map.put("started", new LONG(bean.getTotalStartedThreadCount()));
		map.put("deadlock", new INT(deadlocked == null ? 0 : deadlocked.length));
		map.put("list", list);
		return map;
	}

	/** The thread's detail, or an empty map when no such thread lives. */
	public static TMAP getThreadDetail(long id) {
		ThreadMXBean bean = ManagementFactory.getThreadMXBean();
		TMAP map = new TMAP();
		ThreadInfo info = bean.getThreadInfo(id, Integer.MAX_VALUE);
		if (info == null) return map;

		map.put("threadId", new LONG(id));
		map.put("threadName", new STRING(info.getThreadName()));
		map.put("state", new STRING(info.getThreadState().name()));
		map.put("threadCpuTime", new LONG(cpuMillis(bean, id)));
		map.put("threadUserTime", new LONG(bean.isThreadCpuTimeSupported() ? Math.max(0, bean.getThreadUserTime(id) / 1000000L) : 0));
		map.put("blockedCount", new LONG(info.getBlockedCount()));
		map.put("blockedTime", new LONG(info.getBlockedTime()));
		map.put("waitedCount", new LONG(info.getWaitedCount()));
		map.put("waitedTime", new LONG(info.getWaitedTime()));
		map.put("lockName", new STRING(info.getLockName()));
		map.put("lockOwnerId", new LONG(info.getLockOwnerId()));
		map.put("lockOwnerName", new STRING(info.getLockOwnerName()));
		map.put("stackTrace", new STRING(ThreadStack.toString(info.getStackTrace())));
		return map;
	}

	private static long cpuMillis(ThreadMXBean bean, long id) {
		return bean.isThreadCpuTimeSupported() ? Math.max(0, bean.getThreadCpuTime(id) / 1000000L) : 0;
	}
}
