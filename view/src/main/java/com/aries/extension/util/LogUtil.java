/*
 * Static logging helpers that send messages to SLF4J under one fixed logger name, chosen by the
 * OEM configuration flag rather than by the calling class.
 */
package com.aries.extension.util;

import com.aries.view.config.ConfigValue;

import org.slf4j.LoggerFactory;

public class LogUtil {
    public static void info(String msg) {
        LoggerFactory.getLogger(getCallersClassName()).info(msg);
    }
    
    public static void warn(String msg) {
        LoggerFactory.getLogger(getCallersClassName()).warn(msg);
    }
    
    public static void debug(String msg) {
        LoggerFactory.getLogger(getCallersClassName()).debug(msg);
    }
    
    public static void error(String msg) {
        LoggerFactory.getLogger(getCallersClassName()).error(msg);
    }
    
    // Logger name depends on whether OEM mode is enabled
    private static String getCallersClassName() {
        // The flag is read on every call, so all four log methods pick the same name for a given
        // flag value.
        if (ConfigValue.enable_oem) {
            return "com.aries.extension.util.LogUtil";
        }
        return "com.draredor.view.adapter.util.LogUtil";
    }
}
