/*
 * Patches the methods named by profile_externalcall_name_return so the EXTERNAL_CALL_NAMING_RETURN
 * patch runs on them. refresh rebuilds returnSelectors from the setting and refreshes both
 * filters. perform requires the class to pass both the pointcut filter and the return filter. It
 * then looks up the exact class name in returnSelectors and patches through patchExecutor.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.ClassFilter;
import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.BCIFactory;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.ExternalCallNamingReturnFilter;
import aries.control.bci.filter.ExternalCallPointCutFilter;
import aries.control.pointcut.ClassPointCutMap;
import aries.control.pointcut.MethodFilter;
import aries.control.pointcut.MethodPointCut2;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

/**
 * Pointcut for external call naming by return values, configured by
 * <code>profile_externalcall_name_return</code>.
 */
public class ExternalCallNamingReturnPointCut extends AbstractDefaultPointCut {
	private ClassPointCutMap returnSelectors = null;

	private ClassFilter returnFilter = new ExternalCallNamingReturnFilter();

	public ExternalCallNamingReturnPointCut() {
		this.patchExecutor = new PatchExecutor(getClass().getSimpleName(),
				BCIFactory.create(BCI_TYPE.EXTERNAL_CALL_NAMING_RETURN));

		this.pointCutFilter = new ExternalCallPointCutFilter();

		refresh();
	}

	@Override
	public void refresh() {
		// Each refresh replaces the map with one built from the current values, so specs removed
		// from the setting stop matching.
		this.returnSelectors = ClassPointCutMap.fromSpecs(ConfigCache.getValues("profile_externalcall_name_return"));

		pointCutFilter.refresh();
		returnFilter.refresh();
	}

	@Override
	public boolean perform(ClassLoader loader, Class classBeingRedefined, byte[] classfileBuffer,
			ClassWrapper classWrapper) {
		// Both filters must accept the class; a class that fails either one is left unpatched
		// before any lookup.
		if (!filter().allow(classWrapper) || !returnFilter.isA(classWrapper)) {
			return false;
		}

		MethodPointCut2 mpc = returnSelectors.getPointCut(classWrapper.getClassName());

		return mpc != null && patchReturnMethods(classWrapper, mpc);
	}

	private boolean patchReturnMethods(ClassWrapper classWrapper, MethodPointCut2 mpc) {
		return patchExecutor.patch(classWrapper, mpc, new PatchCallback() {
			@Override
			public boolean condition(MethodWrapper methodWrapper, ClassWrapper classWrapper,
					MethodPointCut2 methodPointCut) {
				// A method must be hookable under pointCutFilter and match the selector's method
				// spec. Failing either check leaves it unpatched.
				return MethodFilter.isHookable(pointCutFilter, classWrapper.getClassName(), methodWrapper)
						&& ASMPointCutUtil.isMethodOk(methodWrapper, methodPointCut);
			}

			@Override
			public boolean patch(MethodWrapper methodWrapper, Patch patch, ClassWrapper classWrapper) {
				return patch.patch(classWrapper, methodWrapper);
			}
		});
	}
}
