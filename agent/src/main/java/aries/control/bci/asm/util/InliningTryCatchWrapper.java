/*
 * Wraps a method's existing instructions in a catch-all handler. The handler stores the thrown
 * value in aVar, runs the caller's catch-body instructions, then reloads the value and rethrows
 * it. The body therefore runs on every exceptional exit without swallowing the exception.
 */
package aries.control.bci.asm.util;

import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.org.objectweb.asm.tree.TryCatchBlockNode;

public class InliningTryCatchWrapper implements TryCatchWrapper {

	@Override
	public void wrapThrowableAndPropagate(
			MethodNode mn, LocalVariableNode aVar, String returnAddressVarName, CatchBlockInstructionFactory blockBodyFactory
			) {
		LabelNode tryStartLb = new LabelNode();
		LabelNode tryEndLb = new LabelNode();
		LabelNode handStartLb = new LabelNode();
		LabelNode handEndLb = new LabelNode();

		// aVar is scoped to the handler only, because it holds a value only after the ASTORE
		// there.
		aVar.start = handStartLb;
		aVar.end = handEndLb;
		mn.tryCatchBlocks.add(new TryCatchBlockNode(tryStartLb, tryEndLb,
				handStartLb, null));

		InsnList insert = mn.instructions;
		ASMUtil.insertBefore(insert, tryStartLb);
		insert.add(tryEndLb);
		insert.add(handStartLb);
		insert.add(ASMUtil.createASTORE(aVar));
		insert.add(blockBodyFactory.create(aVar));
		insert.add(ASMUtil.createALOAD(aVar));
		insert.add(ASMUtil.createATHROW());
		insert.add(handEndLb);
	}
}
