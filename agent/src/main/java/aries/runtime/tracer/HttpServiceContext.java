/*
 * ServiceContext for an HTTP request. It is built with the request and response. Type and active
 * object are filled in later through the setters. getDescriptor and getParameter throw
 * UnsupportedOperationException, so callers must take the request and response route for this
 * context.
 */
package aries.runtime.tracer;

import aries.base.HttpServletRequest;
import aries.base.HttpServletResponse;
import aries.base.Parameter;

public class HttpServiceContext implements ServiceContext {

	/**
	 * The fields are public, so they can also be set directly without the setters.
	 */
	public int type;
	public ActiveObject activeObject;
	public HttpServletRequest request;
	public HttpServletResponse response;

	public HttpServiceContext(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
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
		return request;
	}

	@Override
	public HttpServletResponse getResponse() {
		return response;
	}

	@Override
	public String getDescriptor() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Parameter getParameter() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void setActiveObject(ActiveObject activeObject) {
		this.activeObject = activeObject;
	}

}
