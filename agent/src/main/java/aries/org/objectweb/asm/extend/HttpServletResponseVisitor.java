package aries.org.objectweb.asm.extend;

/**
 * Second pass over javax.servlet.http.HttpServletResponse after it was read into the wrapper: the interface takes on
 * aries.base.HttpServletResponse, whose methods it declares already.
 */
public class HttpServletResponseVisitor extends HttpServletRequestVisitor {

	public HttpServletResponseVisitor(ClassWrapper wrapper) {
		super(wrapper, "aries/base/HttpServletResponse");
	}
}
