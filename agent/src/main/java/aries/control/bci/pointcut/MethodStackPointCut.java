/*
 * Instruments the classes named in the profile_method_stack_class setting so that stack traces are
 * captured. The constructor builds a PatchExecutor of the STACK_TRACE kind and then calls refresh,
 * which rebuilds classPointCuts from that setting and refreshes the filter. perform only goes on
 * for classes that the filter allows and that have a selector. It hands the patching to the
 * executor, with a callback that picks the methods and tells each patch whether that method was
 * matched.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.pointcut.ClassPointCutMap;
import aries.control.pointcut.MethodFilter;
import aries.control.pointcut.MethodPointCut2;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public class MethodStackPointCut extends AbstractPointCut {

	public MethodStackPointCut() {
		this.patchExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.STACK_TRACE);
		this.refresh();
	}
	
	@Override
	public void refresh() {
		// Assigns a fresh map built from the setting rather than adding to the old one.
		classPointCuts = ClassPointCutMap.fromSpecs(ConfigCache.getValues("profile_method_stack_class"));
		pointCutFilter.refresh();
	}

	@Override
	public boolean isTarget(String className) {
		return getSelector(className) != null;
	}

	@Override
	public boolean perform(ClassLoader loader, Class classType, byte[] classBytes, ClassWrapper classWrapper) {
		if (!filter().allow(classWrapper))
			return false;
		MethodPointCut2 selector = getSelector(classWrapper);
		return selector != null
				&& applyMethodStackPatch(classWrapper, selector);
	}

	private boolean applyMethodStackPatch(ClassWrapper classWrapper,
			MethodPointCut2 selector) {
		return patchExecutor.patch(classWrapper, selector, new PatchCallback() {
			private boolean matched = false;
			
			@Override
			public boolean condition(MethodWrapper methodWrapper,
					ClassWrapper classWrapper, MethodPointCut2 pointCut) {
				if (MethodFilter.isHookableMethod(classWrapper.getClassName(), methodWrapper) 
						&& ASMPointCutUtil.isMethodOk(methodWrapper, pointCut)) {
					// The matched field carries this result to the patch call that follows, so the
					// code relies on condition running before patch for the same method. A method
					// that is hookable and accepted, but whose name and descriptor are not
					// included, is still patched, with the flag set to false.
					matched = isMatchingMethod(methodWrapper, pointCut);
					return true;
				} else
					return false;
			}

			@Override
			public boolean patch(MethodWrapper methodWrapper, Patch patch,
					ClassWrapper classWrapper) {
				return patch.patch(classWrapper, methodWrapper, matched);
			}
			
			private boolean isMatchingMethod(MethodWrapper methodWrapper, MethodPointCut2 pointCut) {
				return pointCut.include(methodWrapper.method.name, methodWrapper.method.desc, true);
			}
		});
	}
}
