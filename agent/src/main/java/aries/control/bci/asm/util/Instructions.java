/*
 * Builds the instructions that call a static hook with this and the value of one of its fields.
 * The three public entry points produce identical code and differ only by the BCI_TYPE passed in,
 * which names the hook class, method and signature.
 */
package aries.control.bci.asm.util;

import aries.control.bci.BCI_TYPE;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.InsnList;

public class Instructions {

	private Instructions(){}

	public static InsnList objectOpen(BCI_TYPE nType, ClassWrapper classWrapper,
			FieldNode field) {
		return buildHookCall(nType, classWrapper, field);
	}

	public static InsnList objectClose(BCI_TYPE nType, ClassWrapper classWrapper,
			FieldNode field) {
		return buildHookCall(nType, classWrapper, field);
	}

	public static InsnList resultSetNext(BCI_TYPE nType, ClassWrapper classWrapper,
			FieldNode field) {
		return buildHookCall(nType, classWrapper, field);
	}

	private static InsnList buildHookCall(BCI_TYPE nType, ClassWrapper classWrapper,
			FieldNode field) {
		InsnList list = new InsnList();
		// Slot 0 must hold this, so the list fits only instance methods. One this stays on the
		// stack while GETFIELD consumes the other, leaving (this, field value) for startSignature
		// to take.
		list.add(ASMUtil.createALOAD(0));
		list.add(ASMUtil.createALOAD(0));
		list.add(ASMUtil.createGETFIELD(classWrapper, field));
		list.add(ASMUtil.createINVOKESTATIC(nType.getClassName(), nType.start(),
				nType.startSignature()));
		return list;
	}



}
