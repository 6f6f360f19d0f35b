/*
 * Adds a concrete setGuid method that forwards its four arguments to a static hook and returns the
 * hook's String result. A result-store sequence then runs before every return of that new method.
 * The builder reads the hook class, start name and descriptor from a BCI_TYPE and keeps a spec
 * string used to name the stored local. Classes that already have a setGuid, whose superclass is
 * java.lang.reflect.Proxy, or whose name starts with java.rmi.server are skipped.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.InsnNode;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.MethodNode;

import java.rmi.RemoteException;
import java.util.List;

/**
 * ASM :RMI Guid
 */
public class ASMRmiReceiveGuid extends AbstractPatch implements Patch {
	private final String spec;
	private final String hookClassName;
	private final String hookMethod;
	private final String hookSignature;

	private ASMRmiReceiveGuid(Builder b) {
		this.spec = b.spec;
		this.hookClassName = b.hookClassName;
		this.hookMethod = b.hookMethod;
		this.hookSignature = b.hookSignature;
	}

	public static class Builder implements IBuilder {
		private String spec;
		private String hookClassName;
		private String hookMethod;
		private String hookSignature;

		public Builder(String conf_spec, BCI_TYPE conf_type) {
			this.spec = conf_spec;
			this.hookClassName = conf_type.getClassName();
			this.hookMethod = conf_type.start();
			this.hookSignature = conf_type.startSignature();
		}

		@Override
		public ASMRmiReceiveGuid build() {
			return new ASMRmiReceiveGuid(this);
		}
	}

	@Override
	public boolean patch(ClassWrapper cw) {
		return addReceiveGuidMethod(cw);
	}

	private InsnList buildDelegateInstructions() {
		InsnList insns = new InsnList();

		// Slot layout for (String, long, short, int) on an instance method: 0 is this, 1 the
		// String, 2 and 3 the long, 4 the short, 5 the int, hence LLOAD 2 followed by ILOAD 4.
		insns.add(ASMUtil.createALOAD(1));
		insns.add(ASMUtil.createLLOAD(2));
		// The short argument is loaded with ILOAD because the JVM holds it as an int on the stack.
		insns.add(ASMUtil.createILOAD(4));
		insns.add(ASMUtil.createILOAD(5));
		insns.add(ASMUtil.createINVOKESTATIC(hookClassName, hookMethod, hookSignature));
		// The hook's descriptor must return a reference compatible with String for this return to
		// verify.
		insns.add(new InsnNode(Opcodes.ARETURN));

		return insns;
	}

	/**
	 * 添加 setGuid 方法
	 *
	 * @param cw
	 */
	private boolean addReceiveGuidMethod(ClassWrapper cw) {
		// The match is by name only, so a setGuid with any other descriptor also blocks the
		// addition.
		if (!isMethodAbsent(cw, "setGuid"))
			return false;
		if (cw.getSuperClassName().equals("java.lang.reflect.Proxy"))
			return false;
		if (cw.getClassName().startsWith("java.rmi.server")) {
			return false;
		}
		MethodNode mn = new MethodNode(Opcodes.ACC_PUBLIC, "setGuid", "(Ljava/lang/String;JSI)Ljava/lang/String;",
				null, new String[] { Type.getInternalName(RemoteException.class) });
		mn.instructions.add(buildDelegateInstructions());
		// Runs after the delegate body is added, so its ARETURN is already there to be
		// instrumented.
		insertGuidHook(mn);

		cw.methods.add(mn);
		return true;
	}

	/**
	 * RMI-GUID-Hook
	 *
	 * @param mn
	 */
	private void insertGuidHook(final MethodNode mn) {
		ASMUtil.insertBeforeAllReturnInstrument(mn.instructions, new InstructionFactory() {

			// Created once per factory, so every return site shares the same start and end labels.
			LabelNode startLabel = new LabelNode();
			LabelNode endLabel = new LabelNode();

			@Override
			public InsnList create() {
				InsnList insns = new InsnList();
				// The stored local is named by applying nameWithPrefixC to spec.
				ASMCommon.emitResultStore(insns, mn, nameWithPrefixC(spec), startLabel, endLabel);

				return insns;
			}
		});
	}

	private boolean isMethodAbsent(ClassWrapper cw, String name) {
		@SuppressWarnings("unchecked")
		List<MethodNode> methods = cw.methods;
		for (MethodNode method : methods) {
			if (method.name.equals(name))
				return false;
		}
		return true;
	}
}
