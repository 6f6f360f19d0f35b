/*
 * Patches methods of an allowed class with one shared ASMException patch and logs each patched
 * method. The class is looked up in classSelector, which refresh replaces with a new
 * WildcardPointCutMap. perform returns true only when at least one method was patched.
 */
package aries.control.bci.pointcut;

import aries.base.log.Logger;
import aries.base.profile.ProfileException;
import aries.control.bci.ASMException;
import aries.control.bci.ASMPointCutUtil;
import aries.control.pointcut.MethodFilter;
import aries.control.pointcut.MethodPointCut2;
import aries.control.pointcut.WildcardPointCutMap;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

import java.util.List;

/**
 * Pointcut that patches the matching methods of a class with an
 * {@link ASMException} patch.
 */
public class ExceptionPointCut extends AbstractDefaultPointCut {

	/**
	 * Built once and reused for every matching method of every class.
	 */
	private final ASMException exceptionPatch = new ASMException("_j5_je0_", ProfileException.class.getName(),
			"profile");

	/**
	 * Replaced on each refresh; perform reads it for every class.
	 */
	private WildcardPointCutMap classSelector = null;

	public ExceptionPointCut() {
		refresh();
	}

	@Override
	public void refresh() {
		this.classSelector = new WildcardPointCutMap();
		this.pointCutFilter.refresh();
	}

	@Override
	public boolean perform(ClassLoader loader, Class classBeingRedefined, byte[] classfileBuffer,
			ClassWrapper classWrapper) {
		if (!filter().allow(classWrapper)) {
			return false;
		}

		MethodPointCut2 mpc = classSelector.getByClass(classWrapper.getClassName());

		return mpc != null && patchMatchingMethods(classWrapper, mpc);
	}

	private boolean patchMatchingMethods(ClassWrapper classWrapper, MethodPointCut2 mpc) {
		boolean result = false;

		// Patches in place without a PatchExecutor. Every method that passes both checks is
		// patched, and result stays true once any one has been.
		for (MethodWrapper methodWrapper : (List<MethodWrapper>) classWrapper.methodWrappers) {

			if (MethodFilter.isHookableMethod(classWrapper.getClassName(), methodWrapper)
					&& ASMPointCutUtil.isMethodOk(methodWrapper, mpc)) {
				exceptionPatch.patch(methodWrapper.method);
				result = true;

				Logger.info("I001",
						"[BCI ExceptionPointCut] " + classWrapper.getClassName()
								+ "." + methodWrapper.getNameWithDescription(),
						(byte) 1);
			}
		}

		return result;
	}
}
