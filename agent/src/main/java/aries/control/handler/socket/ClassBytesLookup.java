/*
 * Answers a class lookup request by turning the requested class name into a resource path. It asks
 * the handler's own class for that resource first, then any loaded class with the same name, and
 * returns null when nothing is found or an exception occurs.
 */
package aries.control.handler.socket;

import aries.base.JavaAgent;
import aries.base.log.Logger;
import aries.lang.TMAP;
import aries.lang.TypeUtil;
import aries.lang.util.TypeConverter;

import java.net.URL;

public class ClassBytesLookup {
    public byte[] lookupClassBytes(byte[] body) {
        try {
            TMAP map = (TMAP)TypeUtil.next(body, 0);
            // Concatenating with "" turns a missing value into the text "null" instead of
            // throwing. Example: "com.x.Foo" gives the path "/com/x/Foo.class".
            String targetClassName = ("" + map.stringValue("class")).trim();
            String resourcePath = "/" + targetClassName.replace('.', '/') + ".class";
            byte[] classBytes = readResourceBytes(getClass(), resourcePath);
            if (classBytes != null) {
                return classBytes;
            }
            // Falls back to the classes reported by JavaAgent, so a class visible only to another
            // loader can still be found.
            return findClassBytes(targetClassName, resourcePath);
        } catch(Exception e) {
            Logger.info("I001", e);
        }
        return null;
    }
    private byte[] findClassBytes(String targetClassName, String resourcePath) {
        Class [] classes = JavaAgent.getAllLoadedClasses();
        for(Class eachClass : classes) {
            if (eachClass.getName().equals(targetClassName)) {
                byte[] classBytes = readResourceBytes(eachClass, resourcePath);
                if (classBytes != null) {
                    return classBytes;
                }
            }
        }
        return null;
    }
    /**
     * Returns the encoded bytes of the resource URL's file component, or null when either argument
     * is null or the resource is not found.
     */
    private byte[] readResourceBytes(Class eachClass, String resourcePath) {
        byte[] classBytes = null;
        if (eachClass != null && resourcePath != null) {
            URL resourceURL = eachClass.getResource(resourcePath);
            if (resourceURL != null) {
                return TypeConverter.toSTRING(resourceURL.getFile()).toBytes();
            }
        }
        return classBytes;
    }
}
