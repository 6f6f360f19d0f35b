/*
 * Measures code size as ASM's CodeSizeEvaluator does, while keeping the wrapped visitor reachable
 * both as a visitor and as its MethodNode tree.
 */
package aries.org.objectweb.asm.bootstrap.extend;

import aries.org.objectweb.asm.MethodVisitor;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.commons.CodeSizeEvaluator;
import aries.org.objectweb.asm.tree.MethodNode;

public class MethodWrapper extends CodeSizeEvaluator {
	
	public MethodVisitor mvWrapper;
	public MethodNode method;
	
	public MethodWrapper(MethodVisitor mv) {
		this(Opcodes.ASM7, mv);
	}
	
	protected MethodWrapper(int api, MethodVisitor mv) {
		super(api, mv);
		this.mvWrapper = mv;
		// The wrapped visitor must be a MethodNode; any other throws ClassCastException here.
		method = (MethodNode) mv;
	}

	public String getNameWithDescription() {
		// For example, name run with descriptor ()V gives "run()V".
		return method.name + method.desc;
	}
}
