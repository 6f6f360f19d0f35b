/*
 * Keeps a record of which text values (method names, SQL, service names, stack frames and so on)
 * have already been queued for sending, so each one is sent only once per integer key. Every kind
 * has its own IntBoundSet, sized from a config value. Each add method checks its set, builds a
 * TextRecord with that kind's type byte through enqueueSendingAndGetResult, and marks the key only
 * when the sender accepts the record. reset empties every set, so all texts are sent again
 * afterwards.
 */
package aries.runtime.tracer;

import aries.base.AgentSendPriority;
import aries.base.RecordSender;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.lang.record.TextRecord;
import aries.runtime.recorder.stacktrace.StackTraceElementToHashCode;
import aries.util.IntBoundSet;

/**
 * All state is static and shared by every thread. The sizes of the sets are read from ConfigCache
 * once, when the class is initialised.
 */
public class AgentText {

	/**
	 * Method text이 전송되는 이력 관리하는 set.
	 */
	private static IntBoundSet method = new IntBoundSet(ConfigCache.getInt("max_number_of_method"));

	/**
	 * Exception message가 전송되는 이력 관리하는 set.
	 */
	private static IntBoundSet errors = new IntBoundSet(ConfigCache.getInt("max_number_of_text"));

	/**
	 * Service name이 전송되는 이력 관리하는 set.
	 */
	private static IntBoundSet transaction = new IntBoundSet(ConfigCache.getInt("max_number_of_text"));

	/**
	 * Externalcall name text가 전송되는 이력 관리하는 set.
	 */
	private static IntBoundSet externalcall = new IntBoundSet(ConfigCache.getInt("max_number_of_text"));

	/**
	 * Sql text가 전송되는 이력 관리하는 set.
	 */
	private static IntBoundSet sql = new IntBoundSet(ConfigCache.getInt("max_number_of_sql"));

	/**
	 * Browser agent js가 전송되는 이력 관리하는 set.
	 */
	private static IntBoundSet browser = new IntBoundSet(ConfigCache.getInt("max_number_of_text"));

	/**
	 * Thread name이 전송되는 이력 관리하는 set.
	 */
	private static IntBoundSet thread = new IntBoundSet(ConfigCache.getInt("max_number_of_text"));

	/**
	 * Thread call stack이 전송되는 이력 관리하는 set.
	 */
	private static IntBoundSet threadStack = new IntBoundSet(ConfigCache.getInt("max_number_of_stack"));

	/**
	 * User text가 전송되는 이력 관리하는 set.
	 */
	private static IntBoundSet userText = new IntBoundSet(ConfigCache.getInt("max_number_of_text"));

	/**
	 * Exception call stack이 전송되는 이력 관리하는 set.
	 */
	private static IntBoundSet stackTrace = new IntBoundSet(ConfigCache.getInt("max_number_of_stack"));

	/**
	 * Db connection text가 전송되는 이력 관리하는 set.
	 */
	private static IntBoundSet dbConnection = new IntBoundSet(ConfigCache.getInt("max_number_of_text"));

	/**
	 * Gives code in this package the same service-name set that addServiceName fills, so callers
	 * can test or mark keys without sending anything.
	 */
	static IntBoundSet getTransaction() {
		return transaction;
	}

	/**
	 * Clears all eleven history sets. After this, every text kind is queued again the next time
	 * its key is added, which lets the receiver rebuild its copy of the texts.
	 */
	public static void reset() {
		method.clear();
		transaction.clear();
		errors.clear();
		externalcall.clear();
		sql.clear();
		browser.clear();
		thread.clear();
		threadStack.clear();
		userText.clear();
		stackTrace.clear();
		dbConnection.clear();

		Logger.info("I001", "Clean Agent Text Buffer");
	}

	/**
	 * Each add method follows the same steps: skip if the key was already sent, try to enqueue,
	 * and record the key only on success. The key is taken as given and is never checked against
	 * the value.
	 */
	public static void addMethod(int key, String value) {
		if (method.contains(key)) {
			return;
		}
		final boolean writed = enqueueSendingAndGetResult((byte) 1, key, value);
		// Marking only after a successful enqueue means a rejected record is tried again on the
		// next call with the same key, not lost for good.
		if (writed) {
			method.put(key);
		}
	}

	public static void addError(int key, String value) {
		if (errors.contains(key)) {
			return;
		}
		final boolean writed = enqueueSendingAndGetResult((byte) 3, key, value);
		if (writed) {
			errors.put(key);
		}
	}

	public static void addServiceName(int key, String value) {
		if (transaction.contains(key)) {
			return;
		}
		final boolean writed = enqueueSendingAndGetResult((byte) 4, key, value);
		if (writed) {
			transaction.put(key);
		}
	}

	public static void addExternalCallName(int key, String value) {
		if (externalcall.contains(key)) {
			return;
		}
		final boolean writed = enqueueSendingAndGetResult((byte) 5, key, value);
		if (writed) {
			externalcall.put(key);
		}
	}

	public static void addSql(int key, String value) {
		if (sql.contains(key)) {
			return;
		}
		final boolean writed = enqueueSendingAndGetResult((byte) 2, key, value);
		if (writed) {
			sql.put(key);
		}
	}

	public static void addBrowser(int key, String value) {
		if (browser.contains(key)) {
			return;
		}
		final boolean writed = enqueueSendingAndGetResult((byte) 6, key, value);
		if (writed) {
			browser.put(key);
		}
	}

	public static void addThreadName(int key, String value) {
		if (thread.contains(key)) {
			return;
		}
		final boolean writed = enqueueSendingAndGetResult((byte) 7, key, value);
		if (writed) {
			thread.put(key);
		}
	}

	/**
	 * Sends one frame's toString text under the given hash, using the thread-stack set and not the
	 * exception stack-trace set.
	 */
	private static void addThreadStack(int hash, StackTraceElement stackTraceElement) {
		if (threadStack.contains(hash)) {
			return;
		}
		final boolean writed = enqueueSendingAndGetResult((byte) 8, hash, stackTraceElement.toString());
		if (writed) {
			threadStack.put(hash);
		}
	}

	/**
	 * Returns one hash per frame, in the same order as the input, so callers can refer to the
	 * stack by hashes alone. A null array gives null, and an empty array gives an empty result.
	 */
	public static int[] addThreadStack(StackTraceElement[] stackTraceElements) {
		if (stackTraceElements != null) {
			int[] ints = new int[stackTraceElements.length];
			for (int i = 0; i < stackTraceElements.length; i++) {
				// The key here is StackTraceElement.hashCode(), while addStackTrace uses
				// StackTraceElementToHashCode. The same frame can therefore have different keys in
				// the two sets.
				ints[i] = stackTraceElements[i].hashCode();
				addThreadStack(ints[i], stackTraceElements[i]);
			}
			return ints;
		} else {
			return null;
		}
	}

	public static void addLogin(int hash, String login) {
		if (userText.contains(hash)) {
			return;
		}
		final boolean writed = enqueueSendingAndGetResult((byte) 9, hash, login);
		if (writed) {
			userText.put(hash);
		}
	}

	private static void addStackTrace(int hash, StackTraceElement stackTraceElement) {
		if (stackTrace.contains(hash)) {
			return;
		}
		final boolean writed = enqueueSendingAndGetResult((byte) 11, hash, stackTraceElement.toString());
		if (writed) {
			stackTrace.put(hash);
		}
	}

	/**
	 * Works like addThreadStack but returns boxed Integers and uses StackTraceElementToHashCode
	 * for each frame's key.
	 */
	public static Integer[] addStackTrace(StackTraceElement[] stackTraceElements) {
		if (stackTraceElements != null) {
			Integer[] hashes = new Integer[stackTraceElements.length];
			for (int i = 0; i < stackTraceElements.length; i++) {
				hashes[i] = (StackTraceElementToHashCode.hashCode(stackTraceElements[i]));
				addStackTrace(hashes[i], stackTraceElements[i]);
			}
			return hashes;
		} else {
			return null;
		}
	}

	public static void addDBConnectionNameIfAbsent(int hash, String name) {
		if (dbConnection.contains(hash)) {
			return;
		}
		final boolean writed = enqueueSendingAndGetResult((byte) 12, hash, name);
		if (writed) {
			dbConnection.put(hash);
		}
	}

	/**
	 * Wraps the value in a TextRecord of the given type and enqueues it at ESSENTIAL_LOW priority.
	 * It returns whether the sender accepted it.
	 */
	private static boolean enqueueSendingAndGetResult(byte type, int hash, String value) {
		TextRecord record = TextRecord.create(type, hash, value);
		boolean res = RecordSender.enqueSendingAndGetResult(AgentSendPriority.ESSENTIAL_LOW, record);
		// A rejected record is logged only when _debug_agent_text is on. Otherwise the failure is
		// silent, and the caller simply leaves the key unmarked.
		if (!res && ConfigCache.getBoolean("_debug_agent_text")) {
			Logger.info("D014", record.toString());
		}
		return res;
	}
}
