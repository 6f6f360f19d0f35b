package aries.org.objectweb.asm.extend;

import aries.org.objectweb.asm.MethodVisitor;
import aries.org.objectweb.asm.Opcodes;

public class ClassWrapper extends aries.org.objectweb.asm.bootstrap.extend.ClassWrapper {
	private String className;

	@Override
	protected MethodWrapper wrap(MethodVisitor methodNode) {
		return new MethodWrapper(methodNode);
	}

	public boolean isInterface() {
		return (access & Opcodes.ACC_INTERFACE) != 0;
	}

	/** The binary (dotted) class name. */
	public String getClassName() {
		if (className == null && name != null) {
			className = name.replace('/', '.');
		}
		return className;
	}

	public String getSuperClassName() {
		return superName == null ? null : superName.replace('/', '.');
	}

	public String[] getInterfaceNames() {
		String[] names = new String[interfaces.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = interfaces.get(i).replace('/', '.');
		}
		return names;
	}

	/** The super classes up to java.lang.Object, nearest first, as far as their class files can be read. */
	public String[] getAllSuperClassNames() {
		return TypeHierarchyUtil.superClassNames(superName);
	}

	/** The interfaces of this class, of its super classes and of their super interfaces. */
	public String[] getAllInterfaceNames() {
		return TypeHierarchyUtil.interfaceNames(this);
	}
}
