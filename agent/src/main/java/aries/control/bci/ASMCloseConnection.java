/*
 * Rewrites a method so that, on entry, its first java.sql.Connection parameter is passed through a
 * static hook and replaced by the hook's result. The Builder reads the hook's owner, name and
 * descriptor from a BCI_TYPE (getClassName, start, startSignature). patch then finds the
 * parameter, maps its position to a local slot and inserts an ALOAD / INVOKESTATIC / ASTORE
 * sequence before the first instruction.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.org.objectweb.asm.tree.VarInsnNode;

/**
 * DB Connection의 래핑 클래스.
 * 
 */
public class ASMCloseConnection extends AbstractPatch implements Patch {
	/**
	 * Coordinates of the static hook; its descriptor must accept and return a type that can be
	 * stored back into the Connection parameter slot.
	 */
	private final String targetOwner;
	private final String targetMethodName;
	private final String targetMethodDesc;

	private ASMCloseConnection(Builder builder) {
		targetOwner = builder.owner;
		targetMethodName = builder.methodName;
		targetMethodDesc = builder.methodDesc;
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

		public Builder(BCI_TYPE bciType) {
			this.owner = bciType.getClassName();
			this.methodName = bciType.start();
			this.methodDesc = bciType.startSignature();
		}

		@Override
		public ASMCloseConnection build() {
			return new ASMCloseConnection(this);
		}
	}

	@Override
	public boolean patch(MethodWrapper mw) {
		return insertConnectionHook(mw.method);
	}

	/**
	 * 메소드의 첫 java.sql.Connection 인자를 지정된 static 메소드에 전달하고,
	 * 그 반환값을 다시 해당 인자에 저장하는 byte code를 메소드 앞에 삽입한다.
	 */
	private boolean insertConnectionHook(MethodNode method) {
		// When the method is not a target, nothing is inserted and patch reports false.
		if (ASMUtil.checkTargetWithInner(method) == false)
			return false;

		Type[] args = Type.getArgumentTypes(method.desc);

		// This is a logical argument position; in an instance method position 0 is 'this', hence i
		// + 1, and ASMUtil.getArgumentIndex later turns it into a local slot.
		int idx = -1;
		for (int i = 0; i < args.length; i++) {
			if ("Ljava/sql/Connection;".equals(args[i].getDescriptor())) {
				idx = ASMUtil.isStatic(method) ? i : i + 1;
				// Only the first Connection parameter is hooked; later ones are left as they are.
				break;
			}
		}

		if (idx != -1) {
			InsnList il = method.instructions;
			// Inserting before the first instruction runs the hook ahead of all existing code, so
			// the whole body sees the replaced Connection.
			il.insertBefore(il.getFirst(), buildHookInstructions(ASMUtil.getArgumentIndex(
					method, idx)));
			return true;
		}
		return false;
	}

	/**
	 * The sequence has no net stack effect: it loads the argument, lets the hook consume it and
	 * push a result, then stores that result back into the same slot.
	 */
	private InsnList buildHookInstructions(int index) {
		InsnList il = new InsnList();
		il.add(new VarInsnNode(Opcodes.ALOAD, index));
		il.add(ASMUtil.createMethodInsn(Opcodes.INVOKESTATIC, targetOwner,
				targetMethodName, targetMethodDesc));
		il.add(new VarInsnNode(Opcodes.ASTORE, index));
		return il;
	}
}
