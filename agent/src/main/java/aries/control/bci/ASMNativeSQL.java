/*
 * Rewrites a target method so that it first calls a static start hook with its first argument.
 * Unless that hook returns 0, the method returns whatever a static end hook produces and never
 * runs its original body. The Builder copies the hook class, the two hook names and descriptors,
 * and the field name from a BCI_TYPE. patch then makes sure the field exists, places a label at
 * the top of the body and puts the probe ahead of that label.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.InsnNode;
import aries.org.objectweb.asm.tree.JumpInsnNode;
import aries.org.objectweb.asm.tree.LabelNode;

/**
 * ASM:执行原生sql时,在方法开头插入探针,根据探针返回值决定是否直接返回
 */
public class ASMNativeSQL extends AbstractPatch implements Patch {
	/**
	 * Hook class, start and end method names with their JVM descriptors, and the name of the field
	 * passed to the end hook; all are fixed at build time.
	 */
	private final String className;
	private final String startMethod;
	private final String startSignature;
	private final String endMethod;
	private final String endSignature;
	private final String fieldName;

	public ASMNativeSQL(Builder b) {
		this.className = b.className;
		this.startMethod = b.startMethod;
		this.startSignature = b.startSignature;
		this.endMethod = b.endMethod;
		this.endSignature = b.endSignature;
		this.fieldName = b.fieldName;
	}

	public static class Builder implements IBuilder {

		private String className;
		private String startMethod;
		private String startSignature;
		private String fieldName;
		private String endMethod;
		private String endSignature;

		public Builder(BCI_TYPE bciType) {
			this.className = bciType.getClassName();
			this.startMethod = bciType.start();
			this.startSignature = bciType.startSignature();
			this.endMethod = bciType.end();
			this.endSignature = bciType.endSignature();
			this.fieldName = bciType.fieldName();
		}

		@Override
		public ASMNativeSQL build() {
			return new ASMNativeSQL(this);
		}
	}

	@Override
	public boolean patch(ClassWrapper cw, MethodWrapper mw) {
		// Methods rejected by this check are left untouched and patch reports false.
		if (!ASMUtil.checkTargetAndStaticWithInner(mw.method)) {
			return false;
		}

		// add an field
		FieldNode annotatedField = ASMUtil.ensureField(cw, fieldName);
		// Jump target for the probe's "continue normally" branch.
		LabelNode end = new LabelNode();

		// the label marks the start of the original method body
		ASMUtil.insertBefore(mw.method.instructions, end);

		// Inserted after the label, so the probe lands in front of it and the probe's jump skips
		// straight to the original body.
		ASMUtil.insertBefore(mw.method.instructions,
				buildPatchInstructions(cw, end, annotatedField));

		return true;
	}

	/**
	 * 插入探针语句
	 */
	private InsnList buildPatchInstructions(ClassWrapper cw, LabelNode end,
			FieldNode annotatedField) {
		InsnList insns = new InsnList();

		// if (start(v1) == 0) goto end (original method body)
		insns.add(ASMUtil.createALOAD(1));
		insns.add(ASMUtil.createINVOKESTATIC(className, startMethod, startSignature));
		// Compares the start hook's int result with 0: a result of 0 jumps to the original code,
		// while 1 or any other value falls into the early return.
		insns.add(new InsnNode(Opcodes.ICONST_0));
		insns.add(new JumpInsnNode(Opcodes.IF_ICMPEQ, end));

		// 表达式主体: return end(v1, this, this.field);
		insns.add(ASMUtil.createALOAD(1));

		// Slot 0 is this, so the target must be an instance method whose slot 1 holds a reference
		// argument.
		insns.add(ASMUtil.createALOAD(0));

		insns.add(ASMUtil.createALOAD(0));
		insns.add(ASMUtil.createGETFIELD(cw, annotatedField));
		insns.add(ASMUtil.createINVOKESTATIC(className, endMethod, endSignature));

		// The end hook's descriptor must return a reference compatible with the patched method's
		// return type for this ARETURN to verify.
		insns.add(ASMUtil.createARETURN());

		return insns;
	}
}
