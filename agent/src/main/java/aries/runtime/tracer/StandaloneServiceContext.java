package aries.runtime.tracer;

import aries.base.HttpServletRequest;
import aries.base.HttpServletResponse;
import aries.base.Parameter;

/**
 * ServiceContext for calls that do not come over HTTP. It is built from a descriptor and a
 * Parameter. Type and active object are set later. getRequest and getResponse throw
 * UnsupportedOperationException, so callers must use getDescriptor and getParameter for this
 * context.
 */
public class StandaloneServiceContext implements ServiceContext {

	/**
	 * Like the HTTP context, type and activeObject are public and can be written directly.
	 */
	public int type;
	public ActiveObject activeObject;
	private String descriptor;
	private Parameter parameter;

	public StandaloneServiceContext(String descriptor, Parameter parameter) {
		this.descriptor = descriptor;
		this.parameter = parameter;
	}

	@Override
	public String getDescriptor() {
		return descriptor;
	}

	@Override
	public Parameter getParameter() {
		return parameter;
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void setActiveObject(ActiveObject activeObject) {
		this.activeObject = activeObject;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public ActiveObject getActiveObject() {
		return activeObject;
	}

	@Override
	public HttpServletRequest getRequest() {
		throw new UnsupportedOperationException();
	}

	@Override
	public HttpServletResponse getResponse() {
		throw new UnsupportedOperationException();
	}

}
