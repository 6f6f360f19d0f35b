/*
 * Drives one Patch over a parsed class through a PatchCallback in three ways: method by method,
 * once for the whole class, or once only when no method matches. The Patch is either passed in or
 * built by BCIFactory, with bciType.create() as the fallback. Changes are logged under tag.
 */
package aries.control.bci;

import aries.base.log.Logger;
import aries.control.pointcut.MethodPointCut2;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

import java.util.List;

public class PatchExecutor {
	private final String tag;
	private Patch patchImpl;
	
	public PatchExecutor(String tag, Patch patchImpl) {
		this.tag = tag;
		this.patchImpl = patchImpl;
	}
	
	public PatchExecutor(String tag, BCI_TYPE bciType) {
		this.tag = tag;
		this.patchImpl = BCIFactory.create(bciType);
		if (patchImpl == null) {
			// Used when BCIFactory has no case for this type.
			patchImpl = bciType.create();
		}
	}
	
	/**
	 * changed stays true once any method is patched. When a pointcut is given and not inverted,
	 * each matched method is logged using the running flag; otherwise a single class line is
	 * logged after the loop.
	 */
	public boolean patch(ClassWrapper cwrapper, MethodPointCut2 pointCut, PatchCallback callback) {
		boolean changed = false;
		try {
			for (MethodWrapper mwrapper : (List<MethodWrapper>) cwrapper.methodWrappers) {
				if (!callback.condition(mwrapper, cwrapper, pointCut)) {
					continue;
				}
				if (callback.patch(mwrapper, patchImpl, cwrapper)) {
					changed = true;
				}
				if (pointCut == null || pointCut.isInverted()) {
					continue;
				}
				logMethod(changed, tag, cwrapper.getClassName(), mwrapper.getNameWithDescription());
			}
			if (pointCut == null || pointCut.isInverted()) {
				logClass(changed, tag, cwrapper.getClassName());
			}
		} catch (Throwable th) {
			// Any Throwable is logged and swallowed; the returned value reflects the patches made
			// before the failure.
			Logger.info("I001", th);
		}
		return changed;
	}
	
	public boolean patch(ClassWrapper cwrapper, PatchCallback callback) {
		boolean changed = false;
		// Both the method and the pointcut are passed as null, so the callback must handle nulls
		// here.
		if (callback.condition(null, cwrapper, null)) {
			changed = callback.patch(null, patchImpl, cwrapper);
			logClass(changed, tag, cwrapper.getClassName());
		}
		return changed;
	}
	
	/**
	 * Patches the class once, with a null method, only when condition is false for every method.
	 * For example, if none of three methods matches, or the class has no methods at all, patch
	 * runs once.
	 */
	public boolean patchConstructor(ClassWrapper cwrapper, PatchCallback callback) {
		boolean changed = false;
		try {
			boolean result = true;
			for (MethodWrapper mwrapper : (List<MethodWrapper>) cwrapper.methodWrappers) {
				if (callback.condition(mwrapper, cwrapper, null)) {
					result = false;
				}
			}
			if (result) {
				changed = callback.patch(null, patchImpl, cwrapper);
				logClass(changed, tag, cwrapper.getClassName());
			}
		} catch (Throwable th) {
			Logger.info("I001", th);
		}
		return changed;
	}
	
	private static void logClass(boolean changed, String tag, String className) {
		logMethod(changed, tag, className, null);
	}
	
	private static void logMethod(boolean changed, String tag, String className, String nameWithDesc) {
		// Logs only when changed is true, as "[BCI tag] Class" or "[BCI tag] Class.nameDesc".
		if (changed) {
			Logger.info("I001", "[BCI " + tag + "] " + className + (nameWithDesc != null ? "." + nameWithDesc : ""), (byte) 1);
		}
	}
}
