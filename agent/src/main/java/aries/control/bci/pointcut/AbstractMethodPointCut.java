package aries.control.bci.pointcut;

import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.pointcut.MethodFilter;
import aries.control.pointcut.MethodPointCut2;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

/**
 * Point cuts that profile the selected methods of the selected classes, honouring the access setting.
 */
public abstract class AbstractMethodPointCut extends AbstractPointCut {

	/**
	 * Whether the class is selected by its name or, when the class is already loaded (redefinition),
	 * by its super classes and interfaces.
	 */
	public boolean isTarget(String className, Class<?> loadedClass) {
		if (getSelector(className) != null) {
			return true;
		}
		for (Class<?> type = loadedClass; type != null; type = type.getSuperclass()) {
			if (type != loadedClass && superPointCuts != null && superPointCuts.getPointCut(type.getName()) != null) {
				return true;
			}
			for (Class<?> face : type.getInterfaces()) {
				if (interfacePointCuts != null && interfacePointCuts.getPointCut(face.getName()) != null) {
					return true;
				}
			}
		}
		return false;
	}

	protected MethodPointCut2 findPointCut(Class<?> loadedClass, ClassWrapper classWrapper) {
		return getSelector(classWrapper);
	}

	protected boolean patchMethods(PatchExecutor executor, ClassWrapper classWrapper, MethodPointCut2 selector) {
		return executor.patch(classWrapper, selector, new PatchCallback() {
			public boolean condition(MethodWrapper mw, ClassWrapper cw, MethodPointCut2 pointCut) {
				return MethodFilter.isHookable(filter(), cw.getClassName(), mw, accessMask)
						&& ASMPointCutUtil.isMethodOk(mw, pointCut);
			}

			public boolean patch(MethodWrapper mw, Patch patch, ClassWrapper cw) {
				return patch.patch(cw, mw);
			}
		});
	}
}
