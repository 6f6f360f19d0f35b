package aries.control.bci.pointcut;

import aries.control.ClassFilter;
import aries.control.IPointCut;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.DummyFilter;
import aries.control.pointcut.ClassPointCutMap;
import aries.control.pointcut.MethodPointCut2;
import aries.control.pointcut.WildcardPointCutMap;
import aries.org.objectweb.asm.extend.ClassWrapper;

/**
 * Base of the point cuts: a class filter (allows every class until a subclass sets its own), the patch
 * executor, and the class selectors by name, pattern, super class and interface.
 */
public abstract class AbstractPointCut implements IPointCut {
	protected ClassFilter pointCutFilter = new DummyFilter();
	protected PatchExecutor patchExecutor;

	protected ClassPointCutMap classPointCuts;
	protected ClassPointCutMap superPointCuts;
	protected ClassPointCutMap interfacePointCuts;
	protected WildcardPointCutMap patternPointCuts;
	protected byte accessMask;

	public ClassFilter filter() {
		return pointCutFilter;
	}

	public boolean isTarget(String className) {
		return true;
	}

	public String getPackageOrNull() {
		return null;
	}

	public boolean isType(Object type) {
		return getClass().isInstance(type);
	}

	/** The methods selected for the class by its (dotted) name: by pattern first, then by exact name. */
	protected MethodPointCut2 getSelector(String className) {
		if (patternPointCuts != null && !patternPointCuts.isEmpty()) {
			MethodPointCut2 selector = patternPointCuts.getByClass(className);
			if (selector != null) {
				return selector;
			}
		}
		return classPointCuts == null ? null : classPointCuts.getPointCut(className);
	}

	/** As getSelector(String), then by the class's super classes, then by its interfaces. */
	protected MethodPointCut2 getSelector(ClassWrapper classWrapper) {
		MethodPointCut2 selector = getSelector(classWrapper.getClassName());
		if (selector == null && superPointCuts != null && !superPointCuts.isEmpty()) {
			selector = superPointCuts.getMatch(classWrapper.getAllSuperClassNames());
		}
		if (selector == null && interfacePointCuts != null && !interfacePointCuts.isEmpty()) {
			selector = interfacePointCuts.findByClasses(classWrapper.getAllInterfaceNames());
		}
		return selector;
	}
}
