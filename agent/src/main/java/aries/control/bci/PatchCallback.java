/*
 * Two-step hook used by PatchExecutor: condition tests a target and patch applies the Patch; in
 * the per-method loop, patch runs only for methods whose condition was true.
 */
package aries.control.bci;

import aries.control.pointcut.MethodPointCut2;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public interface PatchCallback {
	boolean condition(MethodWrapper mwrapper, ClassWrapper cwrapper, MethodPointCut2 pointCut);
	boolean patch(MethodWrapper mwrapper, Patch patchImpl, ClassWrapper cwrapper);
}
