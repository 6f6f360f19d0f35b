/*
 * Accepts a method when the ClassFilter allows it and ASMPointCutUtil accepts it for the pointcut,
 * then applies the two-argument Patch.patch.
 */
package aries.control.bci;

import aries.control.ClassFilter;
import aries.control.pointcut.MethodFilter;
import aries.control.pointcut.MethodPointCut2;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public class PatchCallbackBasic implements PatchCallback {

	private final ClassFilter filter;

	public PatchCallbackBasic(ClassFilter filter) {
		this.filter = filter;
	}

	@Override
	public boolean condition(MethodWrapper mwrapper, ClassWrapper cwrapper, MethodPointCut2 pointCut) {
		// Short-circuit: isMethodOk is not evaluated when isHookable fails.
		return MethodFilter.isHookable(filter, cwrapper.getClassName(), mwrapper) && ASMPointCutUtil.isMethodOk(mwrapper, pointCut);
	}

	@Override
	public boolean patch(MethodWrapper mwrapper, Patch patchImpl, ClassWrapper cwrapper) {
		return patchImpl.patch(cwrapper, mwrapper);
	}

}
