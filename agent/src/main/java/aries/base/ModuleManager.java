/*
 * Loads and drives two modules, a control module and a runtime module, each held in a static field
 * that starts as a no-op placeholder. startControlModule builds both class paths, then loads the
 * control module on a daemon thread and waits up to a configured timeout. startRuntimeModule does
 * nothing until that has set runtimeClassPath, and it loads without waiting. trigger and apply
 * first let Configure act, then forward to each module that is no longer the placeholder.
 */
package aries.base;

import aries.Product;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.util.CommonUtils;

import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ModuleManager {
    /**
     * Placeholder meaning "not loaded". The start, trigger and apply methods compare against it by
     * identity.
     */
    private static final IModuleMain DUMMY_MODULE = new IModuleMain() {
    	public void stop() {}
		public void start() {}
		public void trigger() {}
		public void setIniFiles(String[] iniFiles) {}
		public void redefine(int pointCutInfo, String code) {}
		public void redefine(List<String> enabledModules, int critical) {}
		public void reset(String value) {}
		public void apply() {}
	};
	
	private static final SecurityManager SECURITY_MANAGER = System.getSecurityManager();
	/**
	 * Time of the last runtime loading attempt, used to keep attempts at least 10 seconds apart.
	 */
	private static long lastRuntimeModuleLoaded = 0L;
	private static IModuleMain controlModule = DUMMY_MODULE;
	private static IModuleMain runtimeModule = DUMMY_MODULE;
    /**
     * Set only on Java 9 and later, to the parent loader used for the control module;
     * startRuntimeModule reuses it on those versions.
     */
    private static ClassLoader classLoader;
    private static String controlClassPath = null;
    private static String runtimeClassPath = null;

    private ModuleManager() {}
    
    public static void setRealTransformer(IRealTransformer r) {
    	Hooking.INSTANCE.setTransformer(r);
    }
    
    public static IModuleMain getControlModule() {
        return controlModule;
    }
    
    static void setControlModule(IModuleMain m) {
    	controlModule = m;
    }
    
    public static IModuleMain getRuntimeModule() {
        return runtimeModule;
    }
    
    static void setRuntimeModule(IModuleMain m) {
    	runtimeModule = m;
    }
    
    public static void trigger() {
    	// A security manager may deny Configure. That denial is only traced, and the modules are
    	// still triggered afterwards.
    	try{
    		Configure.getInstance().trigger();
    	}catch(AccessControlException e) {
			Logger.trace("D013", e.getMessage());
    	}
        trigger(controlModule);
        trigger(runtimeModule);
    }

    private static void trigger(IModuleMain targetModule) {
        try {
            // Skips the placeholder and null, so calling trigger before any module is loaded does
            // nothing.
            if(targetModule != DUMMY_MODULE && targetModule != null) {
                targetModule.trigger();
            }
    	}catch(AccessControlException e) {
			Logger.trace("D013", e.getMessage());
    	}catch(Exception t) {
            Logger.info("I001", t);
        }
    }
    
    public static void apply() {
    	try{
			// As in trigger, a denied Configure call is traced and both modules are still applied.
			Configure.getInstance().applyForDotConfigFile();
		}catch(AccessControlException e) {
			Logger.trace("D013", e.getMessage());
		}
        apply(controlModule);
        apply(runtimeModule);
    }

    public static void redefine(IModuleMain targetModule, int pointCutId, String moduleCode) {
    	// A null module is logged at debug level instead of throwing.
    	if (targetModule != null) {
			targetModule.redefine(pointCutId, moduleCode);
    	} else {
    		Logger.debug("I001", "module cannot be null!");
    	}
    }

    public static void redefine(IModuleMain targetModule, List<String> enabledModules, int critical) {
    	if (targetModule != null) {
			targetModule.redefine(enabledModules, critical);
    	} else {
    		Logger.debug("I001", "module cannot be null!");
    	}
    }

    private static void apply(IModuleMain targetModule) {
    	try{
	    	// Catches Throwable, so a failing control module still lets apply reach the runtime
	    	// module.
	    	if(targetModule != DUMMY_MODULE && targetModule != null) {
	    		targetModule.apply();
	    	}
		}catch(Throwable t) {
			Logger.info("I001", t);
		}
    }

	private static ClassLoader createClassLoader(final String classPath, final ClassLoader parent) {
		// With a security manager installed, the loader is created inside doPrivileged, so the
		// creation is checked against this class's permissions rather than its callers'.
		if (SECURITY_MANAGER != null) {
			return AccessController.doPrivileged(new PrivilegedAction<AgentClassLoader>() {
				@Override
				public AgentClassLoader run() {
					return new AgentClassLoader(classPath, parent);
				}
			});
		} else {
			return new AgentClassLoader(classPath, parent);
		}
	}
        
    public static void startControlModule() {
        startControlModule(ModuleManager.class.getClassLoader());
    }
    
    public static void startControlModule(ClassLoader parent) {
        // Returns early once controlModule is no longer the placeholder, so a second call does not
        // load again.
        if (controlModule != DUMMY_MODULE) {
        	return;
        }
        String[] controlModules = CommonUtils.geModules(true, false);
        String[] runtimeModules = CommonUtils.geModules(false, true);
        controlClassPath = CommonUtils.makeClassPath(controlModules);
        runtimeClassPath = CommonUtils.makeClassPath(runtimeModules);
        Logger.info("I001", "loading control module : " + controlClassPath);
        ExecutorService threadPool = Executors.newSingleThreadExecutor(new ThreadFactory(){
			public Thread newThread(final Runnable r) {
				Thread ret = new Thread(r);
				ret.setName(Product.NAME + "-ModuleManager");
				ret.setDaemon(true);
				return ret;
			}
		});
        FutureTask<Boolean> task;
        // isGreaterThan is inclusive, so Java 9 itself takes this branch. There the modules load
        // through parent directly instead of through a new AgentClassLoader on controlClassPath.
        if(JavaVersion.isGreaterThan(ClassFileVersion.JAVA_V9)) {
        	classLoader = parent;
        	task = new FutureTask<>(new ControlModuleCallable(DUMMY_MODULE, parent, controlModules));
        }else {
        	task = new FutureTask<>(new ControlModuleCallable(DUMMY_MODULE, createClassLoader(controlClassPath, ModuleManager.class.getClassLoader()), controlModules));
        }
		threadPool.submit(task);
		try {
			// Blocks for up to _timeout_module_loading seconds. A false result, a timeout or any
			// other exception is only logged, and the caller continues.
			if (!task.get(ConfigCache.getInt("_timeout_module_loading"), TimeUnit.SECONDS)) {
	            Logger.info("I028", "Control module loading failed.", true);
			}
		} catch(TimeoutException e) {
			Logger.info("I028", timeoutExceptionMessage(), true);
			Logger.debug("I028", e);
		} catch (Exception t) {
			Logger.info("I001", t);
		}
    }
    
    private static String timeoutExceptionMessage() {
    	return "Agent has failed to Control module loading because timeout(" 
    			+ ConfigCache.getInt("_timeout_module_loading") + " sec).";
    }
    
    /**
     * Synchronized so that two callers cannot both pass the checks below and start two loads.
     */
    public static synchronized void startRuntimeModule(ClassLoader parent) {
		if (runtimeModule != DUMMY_MODULE) {
			return;
		}
        // Stays null until startControlModule has run, so calling this first does nothing.
        if (runtimeClassPath == null) {
        	return;
        }
        long now = System.currentTimeMillis();
        // at most one loading attempt every 10 seconds
        if (now - lastRuntimeModuleLoaded < 10000L) {
        	return;
        } else {
        	// Stamped before loading starts, so a failed attempt also blocks retries. For example,
        	// after an attempt at t=0, a call at t=5 s returns at once and one at t=10 s tries
        	// again.
        	lastRuntimeModuleLoaded = now;
        }
        ExecutorService threadPool = Executors.newSingleThreadExecutor(new ThreadFactory(){
			public Thread newThread(Runnable r) {
				Thread ret = new Thread(r);
				ret.setName(Product.NAME + "-Runtime Module");
				ret.setDaemon(true);
				return ret;
			}
		});
        Logger.info("I001", "loading runtime module : " + runtimeClassPath);
        // Not awaited: the method returns while loading continues on the daemon thread. On Java 9
        // and later, the loader saved by startControlModule is used and parent is ignored.
        threadPool.execute(new RuntimeModuleRunnable(DUMMY_MODULE, JavaVersion.isGreaterThan(ClassFileVersion.JAVA_V9) ? classLoader : createClassLoader(runtimeClassPath, parent)));
	}
}
