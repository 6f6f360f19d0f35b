/*
 * Loads the runtime module class by name through the given class loader, installs a new instance
 * of it in ModuleManager and starts it.
 */
package aries.base;

import aries.base.log.Logger;

public class RuntimeModuleRunnable implements Runnable {
    private IModuleMain dummyModule;
    private ClassLoader classLoader;

    RuntimeModuleRunnable(IModuleMain dummyModule, ClassLoader classLoader) {
        this.dummyModule = dummyModule;
        this.classLoader = classLoader;
    }

    public void run() {
        try {
            Logger.info("I001", "loading ClassLoader : " + classLoader + ", " + classLoader.getParent());
            ModuleManager.setRuntimeModule((IModuleMain) Class.forName(ProductConstants.RUNTIME_MODULE_MAIN, true, classLoader).newInstance());
            ModuleManager.getRuntimeModule().start();
        } catch(Throwable t) {
            Logger.info("I001", t);
            if(ModuleManager.getRuntimeModule() != dummyModule) {
                ModuleManager.getRuntimeModule().stop();
            }
            ModuleManager.setRuntimeModule(dummyModule);
        }
    }
}
