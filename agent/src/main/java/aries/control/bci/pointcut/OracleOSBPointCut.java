/*
 * Instruments the execute method of com.bea.wli.sb.pipeline.PipelineContextImpl with the
 * ORACLE_ESB patch. refresh builds a fresh ClassPointCutMap holding that single class and method,
 * then refreshes the filter. perform looks up the selector by class name, so any other class
 * yields null and is skipped. The callback keeps the methods that pass both the filter-aware
 * hookability check and the selector, and applies the patch to each such method on its own.
 */
package aries.control.bci.pointcut;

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

public class OracleOSBPointCut extends AbstractDefaultPointCut {

	private ClassPointCutMap methodSelectors = null;

	public OracleOSBPointCut() {
		this.patchExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.ORACLE_ESB);
		this.refresh();
	}

	@Override
	public void refresh() {
		methodSelectors = new ClassPointCutMap();
		methodSelectors.addMethod(
				"com.bea.wli.sb.pipeline.PipelineContextImpl", "execute");
		pointCutFilter.refresh();
	}

	@Override
	public boolean perform(ClassLoader loader, Class classType,
			byte[] classBytes, ClassWrapper classWrapper) {
		if (!filter().allow(classWrapper))
			return false;
		
		MethodPointCut2 selector = methodSelectors.getPointCut(classWrapper.getClassName());

		return selector != null 
				&& patchPipelineExecute(classWrapper, selector);
	}

	private boolean patchPipelineExecute(ClassWrapper classWrapper,
			MethodPointCut2 selector) {
		return patchExecutor.patch(classWrapper, selector, new PatchCallback() {
			@Override
			public boolean condition(MethodWrapper methodWrapper,
					ClassWrapper classWrapper, MethodPointCut2 pointCut) {
				// Unlike the plain isHookableMethod check used in the other pointcuts, this
				// variant also consults pointCutFilter.
				return MethodFilter.isHookable(pointCutFilter, classWrapper.getClassName(), methodWrapper)
						&& ASMPointCutUtil.isMethodOk(methodWrapper, pointCut);
			}

			@Override
			public boolean patch(MethodWrapper methodWrapper, Patch patch,
					ClassWrapper classWrapper) {
				return patch.patch(methodWrapper);
			}
		});
	}
	
}
