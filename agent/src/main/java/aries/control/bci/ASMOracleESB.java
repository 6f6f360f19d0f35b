/*
 * Instruments an ESB message-handling method with two static hooks that both receive the same two
 * arguments of the patched method. The start hook is called before the first call named
 * processMessage, and the end hook before each return. The hook class, names and descriptors come
 * from the BCI_TYPE.IType.Type held by the builder. Methods that fail the target check, or that
 * have fewer than three fixed argument indices, are skipped.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.AbstractInsnNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.MethodInsnNode;
import aries.org.objectweb.asm.tree.MethodNode;

import java.util.Iterator;

/**
 * ASM：处理 oracle ESB
 */
public class ASMOracleESB extends AbstractPatch {

	private final Builder builder;

	public ASMOracleESB(Builder builder) {
		this.builder = builder;
	}

	public static class Builder implements IBuilder {
		private final BCI_TYPE.IType.Type type;

		public Builder(BCI_TYPE.IType.Type type) {
			this.type = type;
		}

		@Override
		public ASMOracleESB build() {
			return new ASMOracleESB(this);
		}
	}

	@Override
	public boolean patch(MethodWrapper methodWrapper) {
		return instrumentProcessMessage(methodWrapper.method);
	}

	private boolean instrumentProcessMessage(MethodNode mn) {
		if (!ASMUtil.checkTargetWithInner(mn)) {
			return false;
		}

		// Entries 0 and 2 of this array are the local slots loaded for both hooks, so at least
		// three entries are required.
		int[] fixedArgIndices = ASMUtil.getFixedArgumentIndices(mn);
		if (fixedArgIndices.length < 3) {
			return false;
		}

		InsnList insns = mn.instructions;

		// Only the first processMessage call gets a start hook; later calls are passed over.
		boolean firstProcessMessage = true;
		for (Iterator<AbstractInsnNode> it = insns.iterator(); it.hasNext();) {
			AbstractInsnNode inst = it.next();
			if (firstProcessMessage && inst instanceof MethodInsnNode) {
				MethodInsnNode min = (MethodInsnNode) inst;
				if ("processMessage".equals(ASMCommon.getMethodInsnName(min))) {
					insns.insertBefore(inst, buildStartCallInstructions(fixedArgIndices[0], fixedArgIndices[2]));
					firstProcessMessage = false;
				}
			}

			// A return reached before the first processMessage call still gets an end hook, so the
			// end hook can run without a matching start.
			if (ASMUtil.isReturnNode(inst)) {
				insns.insertBefore(inst, buildEndCallInstructions(fixedArgIndices[0], fixedArgIndices[2]));
			}
		}
		return true;
	}

	private InsnList buildStartCallInstructions(int argIdx1, int argIdx2) {
		// -1 marks an argument slot that could not be resolved; an empty list is returned so that
		// the insertion adds nothing.
		if (isMissingArgument(argIdx1, argIdx2)) {
			return new InsnList();
		}

		InsnList insns = new InsnList();
		insns.add(ASMUtil.createALOAD(argIdx1));
		insns.add(ASMUtil.createALOAD(argIdx2));
		insns.add(ASMUtil.createINVOKESTATIC(builder.type.getClassName(), builder.type.start(),
				builder.type.startSignature()));
		return insns;
	}

	private InsnList buildEndCallInstructions(int argIdx1, int argIdx2) {
		// Same -1 rule as the start hook, so a missing slot suppresses both hooks together.
		if (isMissingArgument(argIdx1, argIdx2)) {
			return new InsnList();
		}

		InsnList insns = new InsnList();
		insns.add(ASMUtil.createALOAD(argIdx1));
		insns.add(ASMUtil.createALOAD(argIdx2));
		insns.add(ASMUtil.createINVOKESTATIC(builder.type.getClassName(), builder.type.end(),
				builder.type.endSignature()));
		return insns;
	}

	private boolean isMissingArgument(int argIdx1, int argIdx2) {
		return argIdx1 == -1 || argIdx2 == -1;
	}
}
