/*
 * Adds a public abstract setGuid declaration to the wrapped class, taking (String, long, short,
 * int), returning String and declaring RemoteException. The builder receives a type but keeps
 * nothing from it.
 */
package aries.control.bci;

import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.tree.MethodNode;

import java.rmi.RemoteException;

/**
 * ASM : 添加抽象方法: setGuid()
 */
public class ASMRmiAddAbstractSetGuidMethod extends AbstractPatch implements Patch {

	private ASMRmiAddAbstractSetGuidMethod(Builder b) {
	}

	public static class Builder implements IBuilder {
		public Builder(BCI_TYPE.IType.Type bciType) {
		}

		@Override
		public ASMRmiAddAbstractSetGuidMethod build() {
			return new ASMRmiAddAbstractSetGuidMethod(this);
		}
	}

	@Override
	public boolean patch(ClassWrapper cw) {
		addSetGuidMethod(cw);
		// Reports true without checking whether a setGuid already exists.
		return true;
	}

	private void addSetGuidMethod(ClassWrapper cw) {
		// The descriptor and exception list match those ASMRmiReceiveGuid uses, so the method it
		// adds implements this declaration.
		MethodNode mn = new MethodNode(Opcodes.ACC_PUBLIC | Opcodes.ACC_ABSTRACT, "setGuid",
				"(Ljava/lang/String;JSI)Ljava/lang/String;", null, new String[] { Type.getInternalName(RemoteException.class) });
		cw.methods.add(mn);
	}
}
