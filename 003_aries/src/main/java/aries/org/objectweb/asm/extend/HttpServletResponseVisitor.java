package aries.org.objectweb.asm.extend;

import aries.org.objectweb.asm.ClassVisitor;
import aries.org.objectweb.asm.Opcodes;

/**
 * Second pass over javax.servlet.http.HttpServletResponse after it was read into the wrapper; it adds
 * nothing, so the interface is written back as it was read.
 */
public class HttpServletResponseVisitor extends ClassVisitor {

	public HttpServletResponseVisitor(ClassWrapper wrapper) {
		super(Opcodes.ASM9);
	}
}
