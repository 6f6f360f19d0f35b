/*
 * Patches the no-argument constructor of classes accepted by VendorWrapSuperFilter and tags the
 * work VENDOR_WRAP_CONSTRUCTOR. It reuses the SQL pointcut base but replaces the filter and
 * executor after super(), and it weaves through patchConstructor without a selector.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.VendorWrapSuperFilter;
import aries.control.pointcut.MethodFilter;
import aries.control.pointcut.MethodPointCut2;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public class VendorWrapSuperPointCut extends AbstractProfileSqlPointCut {
	
	public VendorWrapSuperPointCut() {
		super();
		
		patchExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.VENDOR_WRAP_CONSTRUCTOR);
		// Replaces the filter set by the superclass; refresh is called only after both
		// replacements.
		pointCutFilter = new VendorWrapSuperFilter();
				
		refresh();
	}
	
	

	@Override
	public boolean perform(ClassLoader loader, Class classBeingRedefined,
			byte[] classfileBuffer, ClassWrapper classWrapper) {
		// enable_jdbc_vendor_wrapper is read on every call, so switching it off stops new weaving
		// without a refresh.
		if(!ConfigCache.getBoolean("enable_jdbc_vendor_wrapper") || !filter().allow(classWrapper))
			return false;
		
		return patchVendorWrapConstructor(classWrapper);
	}
	
	// only the no-argument constructor is patched
	private boolean patchVendorWrapConstructor(final ClassWrapper classWrapper) {
		return patchExecutor.patchConstructor(classWrapper, new PatchCallback() {

			public boolean condition(MethodWrapper target, ClassWrapper classWrapper,
					MethodPointCut2 methodPointCut) {
				return MethodFilter.matchesMethodName(classWrapper, target, "<init>") && target.method.desc.equals("()V"); 
			}

			public boolean patch(MethodWrapper target, Patch patch, ClassWrapper classWrapper) {
				// The patch is given only the class, not the matched constructor.
				return patch.patch(classWrapper);
			}
			
		});
	}

}
