/*
 * Patches hookable methods of classes configured as asynchronous entry points. refresh builds an
 * exact-name map from profile_asynchronous_class and a wildcard map from
 * profile_asynchronous_pattern, the same keys ThreadInterfacePointCut reads. Here the patch is
 * tagged PROFILE_THREAD_INTERFACE_INVOKE and covers ordinary methods rather than constructors.
 * perform filters the class, finds a selector and runs the patch executor with a callback that
 * tests each method.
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
import aries.control.pointcut.WildcardPointCutMap;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public class ThreadInterfaceInvokePointCut extends AbstractPointCut {
	
	public ThreadInterfaceInvokePointCut() {
		patchExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.PROFILE_THREAD_INTERFACE_INVOKE);
		refresh();
	}

	@Override
	public void refresh() {
		classPointCuts = ClassPointCutMap.fromSpecs(ConfigCache.getValues("profile_asynchronous_class"));
		patternPointCuts = WildcardPointCutMap.fromSpecs2(ConfigCache.getValues("profile_asynchronous_pattern"));
		this.filter().refresh();
	}

	@Override
	public boolean perform(ClassLoader loader, Class classBeingRedefined,
			byte[] classfileBuffer, ClassWrapper classWrapper) {
		if(!filter().allow(classWrapper))
			return false;
		
		return patchInvokeClass(classWrapper);
	}

	private boolean patchInvokeClass(final ClassWrapper classWrapper) {
		// An exact class-name entry is used first, and getSelector is consulted only when that
		// lookup returns null; with neither, the class is left unpatched.
		MethodPointCut2 methodPointCut = classPointCuts.getPointCut(classWrapper.getClassName());
		if(methodPointCut != null) {
			return patchInvocation(classWrapper, methodPointCut);
		}
		
		methodPointCut = getSelector(classWrapper);
		if(methodPointCut != null) {
			return patchInvocation(classWrapper, methodPointCut);
		}
		
		return false;
	}
	
	private boolean patchInvocation(final ClassWrapper classWrapper,
			final MethodPointCut2 methodPointCut) {
		return patchExecutor.patch(classWrapper, methodPointCut, new PatchCallback() {

			public boolean condition(MethodWrapper target, ClassWrapper classWrapper,
					MethodPointCut2 methodPointCut) {
				// A method must be hookable by name and class and must also match the selector; no
				// access mask applies here.
				return MethodFilter.isHookableMethod(classWrapper.getClassName(), target) 
						&& ASMPointCutUtil.isMethodOk(target, methodPointCut); 
			}

			public boolean patch(MethodWrapper target, Patch patch, ClassWrapper classWrapper) {
				return patch.patch(classWrapper, target);
			}
			
		});
	}

}
