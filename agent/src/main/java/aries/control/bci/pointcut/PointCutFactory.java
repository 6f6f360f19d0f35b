/*
 * Builds a general pointcut from a BCI_TYPE and a ClassFilter: the patch comes from
 * bciType.create(), and the filter is stored before refresh runs. perform weaves any class the
 * filter allows, using a callback that accepts every method and applies the patch at class level.
 * All class selection therefore rests on the supplied filter.
 */
package aries.control.bci.pointcut;

import aries.control.ClassFilter;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.pointcut.MethodPointCut2;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public class PointCutFactory extends AbstractDefaultPointCut {
	
	public PointCutFactory(BCI_TYPE bciType, ClassFilter filter) {
		this.patchExecutor = new PatchExecutor(getClass().getSimpleName(), bciType.create());
		this.pointCutFilter = filter;
		this.refresh();
	}
	
	@Override
	public boolean perform(ClassLoader loader, Class classType,
			byte[] classBytes, ClassWrapper classWrapper) {
		return filter().allow(classWrapper) 
				&& patchAllMethods(classWrapper);
	}
	
	private boolean patchAllMethods(ClassWrapper classWrapper) {
		return patchExecutor.patch(classWrapper, new PatchCallback() {
			@Override
			public boolean condition(MethodWrapper methodWrapper,
					ClassWrapper classWrapper, MethodPointCut2 pointCut) {
				return true;
			}

			@Override
			public boolean patch(MethodWrapper methodWrapper, Patch patch,
					ClassWrapper classWrapper) {
				return patch.patch(classWrapper);
			}
		});
	}
}
