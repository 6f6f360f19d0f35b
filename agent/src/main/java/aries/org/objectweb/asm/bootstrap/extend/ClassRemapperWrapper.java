package aries.org.objectweb.asm.bootstrap.extend;

import aries.org.objectweb.asm.ClassVisitor;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.commons.ClassRemapper;
import aries.org.objectweb.asm.commons.Remapper;

public class ClassRemapperWrapper extends ClassRemapper {

	public ClassRemapperWrapper(ClassVisitor cv, Remapper remapper) {
		super(Opcodes.ASM9, cv, remapper);
	}
}
