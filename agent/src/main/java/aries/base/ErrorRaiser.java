/*
 * Reports OutOfMemoryError occurrences and can optionally log any throwable. For an OOM it marks
 * the resource monitor with error type 1003 and builds a text from the thread and stack trace. It
 * sends that text as a text record once per distinct hash, then enqueues an error entry carrying
 * the same hash.
 */
package aries.base;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.lang.record.TextRecord;
import aries.util.HashUtil;
import aries.util.IntBoundSet;

public class ErrorRaiser {
	/**
	 * The bound is read from max_number_of_text once, when the class first loads.
	 */
	private static IntBoundSet errors = new IntBoundSet(ConfigCache.getInt("max_number_of_text"));

	public static void raise(Thread thread, Throwable throwable) {
		raise(thread, throwable, false);
	}

	/**
	 * OutOfMemoryError인 경우 error 정보를 전송하고, log가 true이면 로그를 남긴다.
	 */
	public static void raise(Thread thread, Throwable throwable, boolean log) {
		try {
			if (throwable instanceof OutOfMemoryError) {
				InternalResourceMonitor.getInstance().setErrorType((short) 1003);
				StringBuilder sb = new StringBuilder();
				sb.append("OUT_OF_MEMORY DETECTED\n");
				if (thread != null) {
					sb.append("THREAD : ").append(thread.getName()).append("(").append(thread.getId()).append(")\n");
				}
				sb.append(ThreadStack.toString(throwable.getStackTrace()));
				String message = sb.toString();
				int hash = HashUtil.hash(message);
				addError(hash, message);
				ErrorSender.enqueueSending((short) 1003, hash, 0L, 0);
			}
			if (log) {
				Logger.info("I016", String.format("%s %s", Thread.currentThread().getName(), throwable.getMessage()), ConfigCache.getInt("logging_output_period"));
				Logger.trace("I016", throwable, ConfigCache.getInt("logging_output_period"));
			}
		} catch (Throwable e) {
			Logger.info("I039", String.format("%s %s", Thread.currentThread().getName(), e.getMessage()), ConfigCache.getInt("logging_output_period"));
		}
	}

	/**
	 * The hash is recorded only after the enqueue succeeds, so a rejected text is retried on the
	 * next raise with the same hash.
	 */
	public static void addError(int hash, String text) {
		if (!errors.contains(hash) && enqueueSendingAndGetResult(hash, text)) {
			errors.put(hash);
		}
	}

	private static boolean enqueueSendingAndGetResult(int hash, String text) {
		TextRecord textRecord = TextRecord.create((byte) 3, hash, text);
		boolean r = RecordSender.enqueSendingAndGetResult(AgentSendPriority.ESSENTIAL_LOW, textRecord);
		if (r == false && ConfigCache.getBoolean("_debug_agent_text")) {
			Logger.info("D014", textRecord.toString());
		}
		return r;
	}

}
