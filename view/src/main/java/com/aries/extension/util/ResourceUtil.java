/*
 * Reads a resource through the class loader registered for an extension's jar and returns it as
 * bytes or as UTF-8 text. The id is resolved to a jar path through ExtensionLoader.extensionMap.
 * The shared class loader registry then supplies the loader for that path. Each failure case
 * returns null: no loader, a missing resource, or a read error.
 */
package com.aries.extension.util;

import com.aries.view.ExtensionLoader;
import com.aries.view.Logger;
import com.aries.view.classloader.JenniferClassLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

public class ResourceUtil {
    public static byte[] getBytes(String id, String path) {
        String jarPath = id;
        
        // Ids with no entry in the map are treated as a jar path directly.
        if (ExtensionLoader.extensionMap.containsKey(id)) {
            jarPath = ExtensionLoader.extensionMap.get(id).path;
        }
        if (jarPath != null) {
            JenniferClassLoader loaderObj = JenniferClassLoader.getInstance();
            Object loader = loaderObj.getLoader(jarPath);
            
            if (loader != null) {
                // The registry's loader is cast to URLClassLoader; any other type would throw
                // ClassCastException here.
                URLClassLoader newLoader = (URLClassLoader) loader;
                
                InputStream is = newLoader.getResourceAsStream(path);
                
                try {
                    if (is == null) {
                        return null;
                    }
                    return IOUtils.toByteArray(is);
                } catch(IOException e) {
                    Logger.error(e);
                    return null;
                }
            }
        }
        return null;
    }
    
    public static String getTexts(String id, String path) {
        byte[] datas = getBytes(id, path);
        
        if (datas != null) {
            // Decoding always uses UTF-8, not the platform default charset.
            return new String(datas, StandardCharsets.UTF_8);
        }
        return null;
    }
}
