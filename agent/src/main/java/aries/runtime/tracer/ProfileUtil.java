/*
 * Static helpers for timing profile entries and adding them to an ActiveObject. Times are
 * milliseconds since the transaction's startTime, stored as int. CPU times come from SysJmx only
 * when the matching profile_*_cpu flag is on. The addProfile overloads resolve the thread's
 * current active object if none is given, and do nothing when there is none.
 */
package aries.runtime.tracer;

import aries.annotaion.UnveilClass;
import aries.base.config.ConfigCache;
import aries.base.jmx.SysJmx;
import aries.lang.profile.PiData;
import aries.lang.profile.PiMessage;

@UnveilClass
public class ProfileUtil {

	public static int calculateStartTime(long start) {
		// Example: start 1000 and now 1250 gives 250. The int cast wraps if the gap goes beyond
		// Integer.MAX_VALUE milliseconds.
		return (int) (System.currentTimeMillis() - start);
	}

	public static int calculateElapsedTime(long start, int stime) {
		return calculateStartTime(start) - stime;
	}

	public static int reviseTime(int time) {
		return Math.max(time, 0);
	}

	public static long getCurrentThreadCpuTime() {
		if (ConfigCache.getBoolean("profile_transaction_cpu")) {
			return SysJmx.getCurrentThreadCpuTime();
		}
		return 0L;
	}

	/**
	 * Returns -1 when the flag is off, so callers can tell "not measured" apart from zero CPU use.
	 */
	private static int getCurrentThreadCpuTime(boolean checkEnabled, long start) {
		if (checkEnabled) {
			return (int) (SysJmx.getCurrentThreadCpuTime() - start);
		}
		return -1;
	}

	public static int calculateProfileTransactionCpuTime(long start) {
		// The transaction variant returns 0, not -1, when disabled.
		if (!ConfigCache.getBoolean("profile_transaction_cpu")) {
			return 0;
		}
		return getCurrentThreadCpuTime(ConfigCache.getBoolean("profile_transaction_cpu"), start);
	}

	public static int calculateProfileMethodCpuTime(long start) {
		return getCurrentThreadCpuTime(ConfigCache.getBoolean("profile_method_cpu"), start);
	}

	public static int calculateElapsedMethodCpuTime(long start, int stime) {
		return calculateProfileMethodCpuTime(start) - stime;
	}

	public static int calculateProfileExternalCallCpuTime(long start) {
		return getCurrentThreadCpuTime(ConfigCache.getBoolean("profile_externalcall_cpu"), start);
	}

	public static int calculateProfileDBCpuTime(long start) {
		return getCurrentThreadCpuTime(ConfigCache.getBoolean("profile_db_cpu"), start);
	}

	public static int getThreadCpuTime(Thread thread, long start) {
		if (!ConfigCache.getBoolean("profile_transaction_cpu")) {
			return 0;
		}
		return (int) (SysJmx.getThreadCpuTime(thread) - start);
	}

	public static void addProfile(String message) {
		addProfile(ActiveObjectMeter.getInstance().getOrNull(), message);
	}

	public static void addProfile(ActiveObject activeObject, PiData profile) {
		if (activeObject != null) {
			activeObject.addProfile(profile);
		}
	}

	public static void addProfile(ActiveObject activeObject, String message) {
		addProfile(activeObject, message, -1);
	}

	public static void addProfile(String message, int methodHash) {
		addProfile(ActiveObjectMeter.getInstance().getOrNull(), message, methodHash);
	}

	/**
	 * Records the entry's start offset and method CPU time, both relative to the transaction's
	 * start values. methodHash is -1 when the caller gives none.
	 */
	public static void addProfile(ActiveObject activeObject, String message, int methodHash) {
		if (activeObject == null) {
			return;
		}

		PiMessage profileMessage = new PiMessage(calculateStartTime(activeObject.startTime),
				calculateProfileMethodCpuTime(activeObject.startCpu), null, methodHash);
		// Messages longer than 5000 characters are cut to their first 5000. A null message is kept
		// as null.
		profileMessage.message = (message != null && message.length() > 5000) ? message.substring(0, 5000) : message;

		activeObject.addProfile(profileMessage);
	}
}
