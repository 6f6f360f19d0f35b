package com.aries.view;

import aries.logger.CommonLogger;
import aries.util.StringUtils;

import org.slf4j.LoggerFactory;

/**
 * Log utility.
 */
public class Logger {
	/**
	 * Constructor.
	 */
	private Logger() {
	}
	
	/**
	 * trace.
	 * @param msg	msg
	 */
	public static void trace(String msg) {
		LoggerFactory.getLogger(getCallersClassName()).trace(msg);
	}

	/**
	 * debug.
	 * @param msg	msg
	 */
	public static void debug(String msg) {
		LoggerFactory.getLogger(getCallersClassName()).debug(msg);
	}
	
	/**
	 * info.
	 * @param msg	msg
	 */
	public static void info(String msg) {
		LoggerFactory.getLogger(getCallersClassName()).info(msg);
	}

	/**
	 * warn.
	 * @param t		throwable
	 */
	public static void warn(Throwable t) {
		LoggerFactory.getLogger(getCallersClassName()).warn(toString(t));
	}
	
	/**
	 * warn.
	 * @param text text
	 */
	public static void warn(String text) {
		LoggerFactory.getLogger(getCallersClassName()).warn(text);
	}
	
	/**
	 * error.
	 * @param t		throwable
	 */
	public static void error(Throwable t) {
		LoggerFactory.getLogger(getCallersClassName()).error(toString(t));
	}
	
	/**
	 * error.
	 * @param text text
	 */
	public static void error(String text) {
		LoggerFactory.getLogger(getCallersClassName()).error(text);
	}
	
	/**
	 * The returned logger is named after the caller, under the same stack-depth rule as the other
	 * methods.
	 */
	public static org.slf4j.Logger getLoggerFactory() {
		return LoggerFactory.getLogger(getCallersClassName());
	}
	
	/**
	 * toString.
	 * @param t		throwable
	 * @return String
	 */
	private static String toString(Throwable t) {
		// trim drops the trailing line break of the stack trace.
		return StringUtils.getStackTrace(t).trim();
	}
	
	/**
	 * getCallersClassName.
	 * Frame 3 is the class that called this Logger's public method.
	 * @return String
	 */
	private static String getCallersClassName() {
		try {
			// Frame 3 holds only when a public method here is called directly. Any extra wrapper
			// in between names the wrong class. A stack shorter than four frames throws, and the
			// result falls back to "Unknown".
			return Thread.currentThread().getStackTrace()[3].getClassName();
		} catch (Exception e) {
			// This logs through LoggerFactory directly; going through Logger.error would call
			// getCallersClassName again.
			LoggerFactory.getLogger(Logger.class).error(Logger.toString(e));
			return "Unknown";
		}
	}

	/**
	 * This replaces any earlier CommonLogger.impl and sends its output to slf4j under the caller
	 * name that CommonLogger supplies.
	 */
	static void setCommonLogger() {
		CommonLogger.impl = new CommonLogger.Impl() {
			@Override
			public void debug(String caller, String msg) {
				LoggerFactory.getLogger(caller).debug(msg);
			}

			@Override
			public void warn(String caller, String msg) {
				LoggerFactory.getLogger(caller).warn(msg);
			}

			@Override
			public void error(String caller, String msg) {
				LoggerFactory.getLogger(caller).error(msg);
			}
		};
	}
}
