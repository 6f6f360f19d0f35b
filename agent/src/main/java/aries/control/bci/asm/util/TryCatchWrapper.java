package aries.control.bci.asm.util;

import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;

/**
 * Wraps a whole method body in a catch-all block that runs the factory's code and rethrows.
 */
public interface TryCatchWrapper {
	void wrapThrowableAndPropagate(MethodNode mn, LocalVariableNode aVar, String returnAddressVarName,
			CatchBlockInstructionFactory blockBodyFactory);
}
