/*
 * Serves view server settings from a static properties object that is re-read from the
 * configuration file on each lookup. getValue(key) calls checkAndLoad and then resolves the key
 * through ConfigureUtils. The two-argument form substitutes a default when that result is null. If
 * the file cannot be opened or parsed, the previously loaded values stay in place.
 */
package com.aries.extension.util;

import aries.util.ConfigureUtils;
import aries.util.FileUtil;
import aries.util.SimpleProperties;

import com.aries.view.config.Configure;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class ConfigUtil {
    /**
     * True only while the file is open; checkAndLoad skips reloading while it is set, and the
     * finally block always resets it.
     */
    private static boolean config_loading_now = false;
    private static SimpleProperties property = new SimpleProperties();
    
    /**
     * Reloads on every call; an open failure returns early and keeps the current properties.
     */
    private static void checkAndLoad() {
        if (!config_loading_now) {
            InputStream fin = null;
            
            try {
                File file = new File(Configure.getConfigFileName());
                
                try {
                    fin = new BufferedInputStream(new FileInputStream(file), 5 * 1024);
                    config_loading_now = true;
                } catch (Exception e) {
                    LogUtil.warn("can't open view server configuration file:" + file.getAbsolutePath() + ":" + e.toString());
                    return;
                }
                
                // The file is parsed into a fresh object and swapped in only after load succeeds,
                // so a parse error leaves the old values untouched.
                SimpleProperties simpleProperties = new SimpleProperties();
                simpleProperties.load(fin);
                property.clear();
                property = simpleProperties;
            } catch(Exception e) {
                LogUtil.warn(e.toString());
            } finally {
                FileUtil.close(fin);
                config_loading_now = false;
            }
        }
    }
    
    /**
     * Synchronized so that only one thread reloads and swaps the static properties at a time; the
     * overload below goes through this same lock.
     */
    public static synchronized String getValue(String key) {
        checkAndLoad();
        return ConfigureUtils.getValue(property, key);
    }
    
    public static String getValue(String key, String defaultValue) {
        String value = getValue(key);
        
        if (value == null) {
            return defaultValue;
        }
        
        return value;
    }
}
