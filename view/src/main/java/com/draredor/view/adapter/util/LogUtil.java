package com.draredor.view.adapter.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LogUtil is the class to save the log in the plugin.
 */
public class LogUtil {
	
    /**
     * Save the log as a level of INFO.
     * 
     * @param msg Log message
     */
	public static void info(String msg) {
		Logger logger = LoggerFactory.getLogger(getCallersClassName());
		logger.info(msg);
	}
    
    /**
     * Save the log as a level of WARN.
     * 
     * @param msg Log message
     */
	public static void warn(String msg) {
		Logger logger = LoggerFactory.getLogger(getCallersClassName());
		logger.warn(msg);
	}
    
    /**
     * Save the log as a level of DEBUG.
     * 
     * @param msg Log message
     */
	public static void debug(String msg) {
		Logger logger = LoggerFactory.getLogger(getCallersClassName());
		logger.debug(msg);
	}
    
    /**
     * Save the log as a level of ERROR.
     * 
     * @param msg Log message
     */
	public static void error(String msg) {
		Logger logger = LoggerFactory.getLogger(getCallersClassName());
		logger.error(msg);
	}
	
	/**
	 * Always returns this class's own name. Every message goes to the LogUtil logger whatever the
	 * caller, so log configuration must target this name.
	 */
	private static String getCallersClassName() {
		return "com.draredor.view.adapter.util.LogUtil";
	}
}
