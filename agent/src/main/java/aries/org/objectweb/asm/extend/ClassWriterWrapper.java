package aries.org.objectweb.asm.extend;

import aries.org.objectweb.asm.ClassWriter;

/**
 * A ClassWriter that computes frames from class files instead of loading classes.
 */
public class ClassWriterWrapper extends ClassWriter {

	public ClassWriterWrapper(int flags) {
		super(flags);
	}

	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		return TypeHierarchyUtil.commonSuperClass(type1, type2);
	}
}
