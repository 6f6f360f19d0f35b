/*
 * Wraps a method's existing instructions in a catch-all handler whose cleanup code lives in a
 * JSR/RET subroutine. The handler saves the exception in aVar, calls the subroutine, then reloads
 * the exception and rethrows it. The subroutine saves its return address, runs the factory's
 * instructions and returns.
 */
package aries.control.bci.asm.util;

import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.InsnNode;
import aries.org.objectweb.asm.tree.JumpInsnNode;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.org.objectweb.asm.tree.TryCatchBlockNode;
import aries.org.objectweb.asm.tree.VarInsnNode;

public class JsrRetTryCatchWrapper implements TryCatchWrapper {

	@Override
	public void wrapThrowableAndPropagate(MethodNode mn, LocalVariableNode aVar,
			String returnAddressVarName, CatchBlockInstructionFactory blockBodyFactory) {
		LabelNode tryStartLb = new LabelNode();
		LabelNode retLb = new LabelNode();
		LabelNode tryEndLb = new LabelNode();
		LabelNode handStartLb = new LabelNode();
		LabelNode handEndLb = new LabelNode();
		
		aVar.start = tryStartLb;
		aVar.end = handEndLb;
		
		// Holds the JSR return address. Its scope starts at the subroutine entry, and the caller
		// supplies its name.
		LocalVariableNode offsetVar = ASMUtil.addNewLocalVariable(mn, 
					returnAddressVarName, Type.getType(Object.class), retLb, handEndLb);
		
		mn.tryCatchBlocks.add(new TryCatchBlockNode(tryStartLb,tryEndLb,handStartLb,null));
		InsnList insert = mn.instructions;
		ASMUtil.insertBefore(insert, tryStartLb);

		// handlerStart
		insert.add(handStartLb);
		insert.add(ASMUtil.createASTORE(aVar));
		insert.add(tryEndLb);
		insert.add(new JumpInsnNode(Opcodes.JSR, retLb));
		insert.add(ASMUtil.createALOAD(aVar));
		// ATHROW ends the handler path, so the subroutine placed after it can only be entered
		// through the JSR.
		insert.add(new InsnNode(Opcodes.ATHROW));
		// "subroutine" block:
		insert.add(retLb);
		insert.add(ASMUtil.createASTORE(offsetVar));
		insert.add(blockBodyFactory.create(aVar));
		insert.add(new VarInsnNode(Opcodes.RET, offsetVar.index));
		insert.add(handEndLb);
	}
}
