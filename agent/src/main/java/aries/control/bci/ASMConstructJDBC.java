/*
 * Instruments a method so that, just before every return, an instance field is replaced by the
 * result of a static hook. The hook is called with the field's current value, the int 0 and the
 * current object. The Builder takes the hook's coordinates and the field name from a BCI_TYPE, and
 * patch gets the field through ASMUtil.ensureField. It then inserts a start label and a fresh
 * assignment sequence ahead of each return.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.InsnNode;
import aries.org.objectweb.asm.tree.LabelNode;

/**
 * 모든 return 직전에 지정된 static 메소드의 반환값으로 필드값을 setting 시키는 클래스.
 * 
 */
public class ASMConstructJDBC extends AbstractPatch implements Patch {
	/**
	 * Static hook whose return value becomes the new field value; its descriptor must accept
	 * (field type, int, owner object) and return a type that can be assigned to the field.
	 */
	private final String hookOwner;
	private final String hookMethodName;
	private final String hookMethodDesc;

	private final String fieldName;

	public ASMConstructJDBC(Builder builder) {
		this.hookOwner = builder.owner;
		this.hookMethodName = builder.methodName;
		this.hookMethodDesc = builder.methodDesc;
		this.fieldName = builder.fieldName;
	}

	/**
	 * 
	 * @see aries.control.bci.IBuilder
	 * 
	 */
	public static class Builder implements IBuilder {
		private String owner;
		private String methodName;
		private String methodDesc;
		private String fieldName;

		public Builder(BCI_TYPE path) {
			this.owner = path.getClassName();
			this.methodName = path.start();
			this.methodDesc = path.startSignature();
			this.fieldName = path.fieldName();
		}

		@Override
		public ASMConstructJDBC build() {
			return new ASMConstructJDBC(this);
		}
	}

	@Override
	public boolean patch(ClassWrapper wrapper, MethodWrapper mw) {
		// The inserted code uses slot 0 as the owning object, so it relies on the method being an
		// instance method; a method rejected here is left unchanged and false is returned.
		if (ASMUtil.checkTargetAndStaticWithInner(mw.method) == false)
			return false;

		final ClassWrapper cw = wrapper;
		final FieldNode fn = ASMUtil.ensureField(cw, fieldName);
		LabelNode ln = new LabelNode();
		ASMUtil.insertBefore(mw.method.instructions, ln);
		// A new list is built for each return, because an ASM tree node cannot sit in two
		// instruction lists.
		ASMUtil.insertBeforeAllReturnInstrument(mw.method.instructions, new InstructionFactory() {
			@Override
			public InsnList create() {
				return buildFieldInitialization(cw, fn);
			}
		});

		return true;
	}

	/**
	 * Stack trace: [this], [this, this], [this, field], [this, field, 0], [this, field, 0, this],
	 * then INVOKESTATIC consumes three and gives [this, result], and PUTFIELD leaves the stack
	 * empty.
	 */
	private InsnList buildFieldInitialization(ClassWrapper wrapper, FieldNode fn) {
		InsnList il = new InsnList();
		il.add(ASMUtil.createALOAD(0));
		il.add(ASMUtil.createALOAD(0));
		il.add(ASMUtil.createGETFIELD(wrapper, fn));
		il.add(new InsnNode(Opcodes.ICONST_0));
		il.add(ASMUtil.createALOAD(0));
		il.add(ASMUtil.createINVOKESTATIC(hookOwner, hookMethodName, hookMethodDesc));
		il.add(ASMUtil.createPUTFIELD(wrapper, fn));
		return il;
	}

}
