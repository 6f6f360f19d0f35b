package aries.control.bci.asm.util;

import aries.org.objectweb.asm.tree.InsnList;

public interface InstructionFactory {
	InsnList create();
}
