package aries.runtime;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;

import java.util.concurrent.ThreadFactory;

public class RuntimeModuleThreadFactory {
    public static ClassLoader CONTEXT_CLASS_LOADER;

    public static ThreadFactory createFactory(final String newThreadName, final int priority) {
        return new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                t.setPriority(priority);
                t.setName(newThreadName);
                t.setDaemon(true);
                if (!ConfigCache.getBoolean("_use_context_class_loader_for_thread")) {
                    try {
                        RuntimeModuleThreadFactory.CONTEXT_CLASS_LOADER = t.getContextClassLoader();
                        t.setContextClassLoader(null);
                    } catch (SecurityException e) {
                        Logger.debug("I001", e);
                    }
                }
                return t;
            }
        };
    }
}
