/*
 * Keeps one lazily created class-loader object and offers helpers that turn file-system paths into
 * URLs for the abstract addURL and getLoader operations that subclasses supply. Failures in these
 * helpers are logged and end as null or no effect rather than an exception.
 */
package com.aries.view.classloader;

import com.aries.view.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class JenniferClassLoader {
    private static JenniferClassLoader loader = null;

    public static JenniferClassLoader getInstance() {
        // Creates a NewVersionClassLoader on the first call and returns that same object
        // afterwards.
        if (loader == null) {
            loader = new NewVersionClassLoader();
        }
        return loader;
    }

    public void addFile(String file) {
        File f = new File(file);
        try {
            addURL(f.toURI().toURL());
        } catch (IOException e) {
            Logger.error(e);
        }
    }

    public Object getLoader(String path) {
        try {
            return getLoader(new File(path).toURI().toURL());
        } catch (MalformedURLException e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * Loads through the current thread's context class loader rather than through this object, and
     * returns the public no-argument constructor, or null if the class or that constructor is
     * missing.
     */
    public Constructor<?> getConstructor(String className) {
        try {
            return Thread.currentThread().getContextClassLoader().loadClass(className).getConstructor();
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            Logger.error(e);
        }
        return null;
    }

    public abstract void loadJarFiles();

    public abstract void addURL(URL url);

    public abstract Object getLoader(URL url);

}
