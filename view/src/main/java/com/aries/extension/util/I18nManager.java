/*
 * Loads a plugin's message properties for one language and translates keys, falling back to the
 * key itself when no text is found.
 */
package com.aries.extension.util;

import aries.util.SimpleProperties;

import com.aries.extension.data.PluginData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class I18nManager {
    private SimpleProperties props;
    
    public I18nManager(PluginData plugin, String language) {
        try {
            InputStream input = new ByteArrayInputStream(plugin.getI18n(language));
            
            props = new SimpleProperties();
            props.load(input);
        } catch(Exception e) {
            LogUtil.warn("can't open i18n file: " + e.toString());
        }
    }
    
    /**
     * Example: a key "title" with no entry returns "title".
     */
    public String get(String key) {
        if (props == null) {
            return key;
        } 
        if (props.getProperty(key) == null) {
            return key;
        }
        return props.getProperty(key);
    }
}
