package aries.org.objectweb.asm.extend;

import aries.org.objectweb.asm.ClassVisitor;
import aries.org.objectweb.asm.Opcodes;

/**
 * Second pass over javax.servlet.http.HttpServletRequest after it was read into the wrapper: the interface takes on
 * aries.base.HttpServletRequest, whose methods it declares already, so that the runtime reads any request through it.
 */
public class HttpServletRequestVisitor extends ClassVisitor {
	private final ClassWrapper wrapper;
	private final String baseInterface;

	public HttpServletRequestVisitor(ClassWrapper wrapper) {
		this(wrapper, "aries/base/HttpServletRequest");
	}

	protected HttpServletRequestVisitor(ClassWrapper wrapper, String baseInterface) {
		super(Opcodes.ASM9);
		this.wrapper = wrapper;
		this.baseInterface = baseInterface;
	}

	@Override
	public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
		if (!wrapper.interfaces.contains(baseInterface)) {
			wrapper.interfaces.add(baseInterface);
		}
	}
}
