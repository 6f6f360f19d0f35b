package com.aries.view.concurrent;

import com.aries.view.Logger;

import java.util.concurrent.ThreadFactory;

/**
 * Builds thread factories whose threads all get the same fixed name and priority and send any
 * uncaught exception to Logger.error.
 */
public class ManagedThreadFactory {
	public static ThreadFactory createThreadFactory(final String name, final int priority){
		return r -> {
			Thread thread = new Thread(r);
			thread.setName(name);
			thread.setPriority(priority);
			thread.setUncaughtExceptionHandler((t, throwable) -> Logger.error(throwable));
			return thread;
		};
	}
}
