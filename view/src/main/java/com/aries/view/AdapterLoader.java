/*
 * Older loading path for adapter and plugin jars. It appends jar URLs to the context class loader
 * and creates named classes through their no-argument constructors. It also keeps a static plugin
 * list that can be matched against a request URL. loadClasses returns results only after
 * loadAdapters has added at least one jar, because both share the isJarLoad flag.
 */
package com.aries.view;

import com.aries.extension.data.PluginData;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

@Deprecated
public class AdapterLoader {
    /**
     * Set once any adapter jar is added; it both blocks further loadAdapters calls and enables
     * loadClasses.
     */
    public static boolean isJarLoad = false;
    
    public static List<PluginData> plugins = new ArrayList<>();
    
    private static Class[] adapterHandlers = null;
    
    private static void addFile(String s) throws IOException {
        File f = new File(s);
        addFile(f);
    }
    
    private static void addFile(File f) throws IOException {
        addURL(f.toURI().toURL());
    }
    
    /**
     * Invokes URLClassLoader's protected addURL by reflection. The context loader must be a
     * URLClassLoader: the cast throws ClassCastException otherwise, and reflective failures are
     * rethrown as IOException.
     */
    private static void addURL(URL u) throws IOException {
        URLClassLoader sysloader = (URLClassLoader) Thread.currentThread().getContextClassLoader();
        Class<?> sysclass = URLClassLoader.class;
        
        try {
            Method method = sysclass.getDeclaredMethod("addURL", URL.class);
            
            method.setAccessible(true);
            method.invoke(sysloader, u);
        } catch(Throwable t) {
            Logger.error(t);
            throw new IOException("Error, could not add URL to SystemClassLoader");
        }
    }
    
    public static void loadAdapters(String paths) {
        // Paths may be separated by commas, semicolons or spaces, and one failing path does not
        // stop the rest. Once any path loads, later calls do nothing; e.g. "a.jar;b.jar" adds
        // both, and a second call is ignored.
        if (!isJarLoad) {
            StringTokenizer tokenizer = new StringTokenizer(paths, ",; ");
            
            while (tokenizer.hasMoreTokens()) {
                try {
                    String path = tokenizer.nextToken();
                    
                    addFile(path);
                    Logger.info("The adapter was successfully loaded. (" + path + ")");
                    isJarLoad = true;
                } catch(Exception e) {
                    Logger.error(e);
                }
            }
        }
    }
    
    /**
     * Not guarded like loadAdapters, so calling it again adds the same jars and plugins again.
     */
    public static void loadPlugins(String paths) {
        StringTokenizer tokenizer = new StringTokenizer(paths, ",; ");
        
        while (tokenizer.hasMoreTokens()) {
            try {
                String path = tokenizer.nextToken();
                URL u = new File(path).toURI().toURL();
                addURL(u);
                // The jar URL stays on the class path even when createPlugin returns null or the
                // version check rejects the plugin.
                PluginData plugin = ExtensionLoader.createPlugin(u);
                if (plugin != null) {
                    if (ExtensionLoader.checkPluginVersion(plugin.getVersion())) {
                        plugins.add(plugin);
                        Logger.info("The plugin was successfully loaded. (" + path + ")");
                    } else {
                        Logger.error("Failed to load plugin due to low server version. (" + path + ")");
                    }
                }
            } catch(Exception e) {
                Logger.error(e);
            }
        }
    }
    
    /**
     * Returns null before any adapter jar has loaded. A failing class ends the loop, so the list
     * holds only the classes named before it.
     */
    public static List<Object> loadClasses(String[] classList, String classType) {
        if (isJarLoad) {
            List<Object> adapters = new ArrayList<>();
            
            try {
                for (String aClassList : classList) {
                    String className = aClassList.trim();
                    Constructor<?> cs = Thread.currentThread().getContextClassLoader().loadClass(className).getConstructor();
                    
                    adapters.add(cs.newInstance());
                    Logger.info(classType + " class " + className + " activated.");
                }
            } catch(SecurityException | InvocationTargetException | IllegalAccessException | InstantiationException | IllegalArgumentException | ClassNotFoundException | NoSuchMethodException e) {
                Logger.error(e);
            }
            return adapters;
        }
        return null;
    }
    
    /**
     * Returns the first plugin in load order whose main URL is a prefix of the given URL, or null;
     * e.g. main "/plugin/a" matches "/plugin/a/x" and also "/plugin/ab".
     */
    public static PluginData getPlugin(String url) {
        PluginData plugin = null;
        
        for (PluginData item : plugins) {
            String mainUrl = item.getMainUrl();
            
            if (mainUrl != null && url.startsWith(mainUrl)) {
                plugin = item;
                break;
            }
        }
        return plugin;
    }
    
    /**
     * The array is cached on the first call. If the second class is missing, slot 1 stays null; if
     * the first is missing, both slots stay null for all later calls.
     */
    public static Class[] getAdapterHandlers() {
        if (adapterHandlers == null) {
            adapterHandlers = new Class[2];
            
            try {
                adapterHandlers[0] = Class.forName("com.aries.view.AdapterHandler");
                adapterHandlers[1] = Class.forName("com.draredor.view.AdapterHandler");
            } catch(ClassNotFoundException e) {
                adapterHandlers[1] = null;
                Logger.info("Adapter handler not found.");
            }
        }
        return adapterHandlers;
    }
}
