package aries.control.bci;

import aries.control.IPointCut;
import aries.control.pointcut.ClassPointCutMap;
import aries.control.pointcut.MethodPointCut2;
import aries.org.objectweb.asm.extend.ClassWrapper;

/**
 * Patches the methods a class map selects for the class, when the point cut's filter allows the class.
 */
public class PerformExecutor {
	private final IPointCut pointCut;
	private final PatchExecutor patchExecutor;
	private final PatchCallback callback;

	public PerformExecutor(IPointCut pointCut, PatchExecutor patchExecutor, PatchCallback callback) {
		this.pointCut = pointCut;
		this.patchExecutor = patchExecutor;
		this.callback = callback;
	}

	public boolean perform(ClassWrapper wrapper, ClassPointCutMap selector) {
		if (selector == null || !pointCut.filter().allow(wrapper)) {
			return false;
		}
		MethodPointCut2 methodPointCut = selector.getPointCut(wrapper.getClassName());
		return methodPointCut != null && patchExecutor.patch(wrapper, methodPointCut, callback);
	}
}
