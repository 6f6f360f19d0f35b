/*
 * Swaps in a control module loaded by reflection from a given class loader, and runs as a
 * Callable. On success the new module gets the ini files and is started, and the call returns
 * true. On any Throwable, whatever control module is set is stopped, the dummy module is put back,
 * and the call returns false.
 */
package aries.base;

import aries.base.log.Logger;
import aries.util.RUNCTR;

import java.util.concurrent.Callable;

public class ControlModuleCallable implements Callable<Boolean> {

	private IModuleMain dummyModule;
	private ClassLoader classLoader;
	private String[] iniFiles;

	ControlModuleCallable(IModuleMain dummyModule, ClassLoader classLoader, String[] iniFiles) {
		this.dummyModule = dummyModule;
		this.classLoader = classLoader;
		this.iniFiles = iniFiles;
	}

	@Override
	public Boolean call() {
		try {
			// "aries.control.ModuleMain"로 전환
			ModuleManager.setControlModule((IModuleMain) Class
					.forName("aries.control.ModuleMain", true, classLoader)
					.newInstance());
			ModuleManager.getControlModule().setIniFiles(iniFiles);
			ModuleManager.getControlModule().start();
			return true;
		} catch (Throwable t) {
			Logger.info("I001", t);
			// The failed module may already be registered by this point, so it is stopped before
			// the dummy replaces it.
			if (ModuleManager.getControlModule() != null) {
				ModuleManager.getControlModule().stop();
			}
			// dummy module로 전환
			ModuleManager.setControlModule(dummyModule);
			return false;
		} finally {
			// Runs on both the success and the failure path.
			RUNCTR.sleep(2000);
		}
	}

}
