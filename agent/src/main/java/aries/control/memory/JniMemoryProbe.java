/*
 * Reads system total, system free and process memory through native calls. The config flag
 * enable_collect_system_resource is checked on every call, and each method returns 0 while the
 * flag is false.
 */
package aries.control.memory;

import aries.base.config.ConfigCache;
import aries.control.jni.JNIWrapper;

public class JniMemoryProbe implements MemoryProbe {

	@Override
	public long getTotalMemory() {
		if (!ConfigCache.getBoolean("enable_collect_system_resource"))
			return 0;
		return JNIWrapper.getSysMem();
	}

	@Override
	public long getFreeMemory() {
		if (!ConfigCache.getBoolean("enable_collect_system_resource"))
			return 0;
		return JNIWrapper.getSysFreeMem();
	}

	@Override
	public long getProcessMemory() {
		if (!ConfigCache.getBoolean("enable_collect_system_resource"))
			return 0;
		return JNIWrapper.getProcMem();
	}
}
