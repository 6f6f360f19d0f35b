package aries.control.bci.asm.util;

import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LocalVariableNode;

public interface CatchBlockInstructionFactory {
	/** The body of the catch block; the caught throwable is in the given local variable. */
	InsnList create(LocalVariableNode caught);
}
