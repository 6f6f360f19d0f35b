package aries.org.objectweb.asm.extend;

import aries.org.objectweb.asm.ClassVisitor;
import aries.org.objectweb.asm.Opcodes;

/**
 * Second pass over javax.servlet.http.HttpServletRequest after it was read into the wrapper; it adds
 * nothing, so the interface is written back as it was read.
 */
public class HttpServletRequestVisitor extends ClassVisitor {

	public HttpServletRequestVisitor(ClassWrapper wrapper) {
		super(Opcodes.ASM9);
	}
}
