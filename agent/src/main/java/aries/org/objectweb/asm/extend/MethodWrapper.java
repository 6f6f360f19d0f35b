package aries.org.objectweb.asm.extend;

import aries.org.objectweb.asm.MethodVisitor;

public class MethodWrapper extends aries.org.objectweb.asm.bootstrap.extend.MethodWrapper {

	public MethodWrapper(MethodVisitor methodNode) {
		super(methodNode);
	}
}
