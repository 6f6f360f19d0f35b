package aries.runtime.tracer;

import aries.base.HttpServletRequest;
import aries.base.HttpServletResponse;
import aries.base.Parameter;

/**
 * Common view of a traced service call: HTTP or standalone. Both shown implementations throw
 * UnsupportedOperationException for accessors that do not apply to them.
 */
public interface ServiceContext {
	public int getType();

	public void setType(int type);

	public ActiveObject getActiveObject();

	public void setActiveObject(ActiveObject activeObject);

	public HttpServletRequest getRequest();

	public HttpServletResponse getResponse();

	public String getDescriptor();

	public Parameter getParameter();
}
