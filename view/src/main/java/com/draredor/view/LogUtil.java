/*
 * Static logging helpers that find the calling class from the stack and log through an SLF4J
 * logger named after it, so log lines carry the caller's class rather than LogUtil. Throwables are
 * logged as their trimmed stack-trace text, and setCommonLogger routes CommonLogger's debug, warn
 * and error calls to SLF4J loggers named by the caller string they receive.
 */
package com.draredor.view;

import aries.logger.CommonLogger;
import aries.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtil {			
	public static void trace(String msg) {
		// Each call looks the logger up anew; the lookup must stay directly inside the public
		// method, because an extra wrapper level would shift the stack index that
		// getCallersClassName reads.
		final Logger log = LoggerFactory.getLogger(LogUtil.getCallersClassName());
		log.trace(msg);
	}
	
	public static void debug(String msg) {
		final Logger log = LoggerFactory.getLogger(LogUtil.getCallersClassName());
		log.debug(msg);
	}
	
	public static void info(String msg) {
		final Logger log = LoggerFactory.getLogger(LogUtil.getCallersClassName());
		log.info(msg);
	}
	
	public static void warn(Throwable t) {
		final Logger log = LoggerFactory.getLogger(LogUtil.getCallersClassName());
		log.warn(LogUtil.toString(t));
	}
	
	public static void warn(String text) {
		final Logger log = LoggerFactory.getLogger(LogUtil.getCallersClassName());
		log.warn(text);
	}
	
	public static void error(Throwable t) {
		final Logger log = LoggerFactory.getLogger(LogUtil.getCallersClassName());
		log.error(LogUtil.toString(t));
	}
	
	public static void error(String text) {
		final Logger log = LoggerFactory.getLogger(LogUtil.getCallersClassName());
		log.error(text);
	}
	
	public static Logger getLoggerFactory() {
		return LoggerFactory.getLogger(LogUtil.getCallersClassName());
	}
	
	private static String toString(Throwable t) {
		return StringUtils.getStackTrace(t).trim();
	}
	
	// Index 3 skips getStackTrace, this method and the LogUtil entry point to reach the caller.
	private static String getCallersClassName() {
		try {
			return Thread.currentThread().getStackTrace()[3].getClassName();
		} catch (Exception e) {
			LoggerFactory.getLogger(LogUtil.class).error(LogUtil.toString(e));
			return "Unknown";
		}
	}
	
	public static void setCommonLogger() {
		CommonLogger.impl = new CommonLogger.Impl() {
			public void debug(String caller, String msg) {
				LoggerFactory.getLogger(caller).debug(msg);
			}

			public void warn(String caller, String msg) {
				LoggerFactory.getLogger(caller).warn(msg);
			}
			
			public void error(String caller, String msg) {
				LoggerFactory.getLogger(caller).error(msg);
			}
		};
	}
}
