/*
 * Static wrappers around Thread.sleep that never throw InterruptedException.
 */
package com.aries.view.util;

import com.aries.view.Logger;

public class Sleeper {

	private Sleeper() {
		// hidden
	}

	public static void sleep(int time) {
		sleep(time, true);
	}

	public static void sleep(int time, boolean isLogging) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException interruptedException) {
			if (isLogging) {
				Logger.warn(interruptedException.getMessage());
			}
			// Restores the interrupt flag so callers can still see the interruption.
			Thread.currentThread().interrupt();
		}
	}
}
