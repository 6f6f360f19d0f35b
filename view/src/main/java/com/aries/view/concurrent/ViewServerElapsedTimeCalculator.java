/*
 * A shared ElapsedTimeCalculator running on the view server's managed executors;
 * SearchSessionKeeper takes its time marks from it.
 */
package com.aries.view.concurrent;

import aries.util.ElapsedTimeCalculator;

public class ViewServerElapsedTimeCalculator {
	public static final ElapsedTimeCalculator INSTANCE = new ElapsedTimeCalculator(
			ViewServerManagedExecutors.INSTANCE, ViewServerManagedExecutors.ELAPSED_TIME_CALCULATOR);
}
