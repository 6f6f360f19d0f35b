/*
 * Names services from the request URI, from parameters through the shared order join, or from a
 * String return value, and builds compound names by joining the parts with '+'.
 */
package aries.runtime.tracer.adapter;

import aries.base.HttpServletRequest;
import aries.base.ParameterWrapper;
import aries.runtime.IAdapterServiceName;

public class DefaultServiceName extends AbstractDefaultAdapter implements IAdapterServiceName {

	@Override
	public String getHttpServiceName(Object request) {
		// The check uses the aries.base HttpServletRequest type, so other request objects yield
		// null.
		if (request instanceof HttpServletRequest) {
			return ((HttpServletRequest) request).getRequestURI();
		}
		return null;
	}

	@Override
    public String getServiceName(String className, ParameterWrapper parameterWrapper) {
        String result = order(className, parameterWrapper);
        return result;
	}

	@Override
	public String changeServiceName(String className, ParameterWrapper parameterObject) {
        return order(className, parameterObject);
    }

    @Override
    public String changeServiceName(String firstChanged, Object returnObject) {
        // A non-String return keeps the first changed name, so the name changes only on a String
        // result.
        if (returnObject instanceof String) {
            return (String) returnObject;
        }
        return firstChanged;
    }

	@Override
	public String appendServiceName(String fromChangeServiceName, String addedPostFixName) {
		return fromChangeServiceName + '+' + addedPostFixName;
	}

	@Override
	public String appendServiceName(String fromChangeServiceName, String addedPostFixName, ParameterWrapper parameterObject) {
		return fromChangeServiceName + '+' + order(addedPostFixName, parameterObject);
	}

	@Override
	public String appendServiceName(String fromChangeServiceName, String addedPostFixName, Object returnObject) {
		return fromChangeServiceName + '+' + returnObject;
	}
}
