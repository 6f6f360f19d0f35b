/*
 * Service-name adapter that uses the request URI for HTTP services and the inherited order(...)
 * for parameters. Its append methods return null instead of a joined name when the value to append
 * is missing.
 */
package aries.runtime.tracer.adapter;

import aries.base.ParameterWrapper;
import aries.runtime.IAdapterServiceName;

import javax.servlet.http.HttpServletRequest;

public class ServiceNameAdapterIfExistValueImpl extends AbstractDefaultAdapter implements IAdapterServiceName {

    @Override
    public String getHttpServiceName(Object request) {
        // Anything that is not a servlet request gives null.
        if (request instanceof HttpServletRequest)
            return ((HttpServletRequest) request).getRequestURI();
        return null;
    }

    @Override
    public String getServiceName(String name, ParameterWrapper parameter) {
        return order(name, parameter);
    }

    @Override
    public String changeServiceName(String name, ParameterWrapper parameter) {
        return order(name, parameter);
    }

    @Override
    public String changeServiceName(String originName, Object returnValue) {
        // Only a String return value renames; other values, and null, keep originName.
        if (returnValue instanceof String)
            return (String) returnValue;
        return originName;
    }

    @Override
    public String appendServiceName(String original, String append) {
        if (append == null) return null;
        return original + '+' + append;
    }

    @Override
    public String appendServiceName(String original, String append, ParameterWrapper parameter) {
        // Only the wrapper is checked here; when it is present the ordered text is always appended
        // after '+'.
        if (parameter == null) return null;
        return original + '+' + order(append, parameter);
    }

    @Override
    public String appendServiceName(String original, String append, Object returnValue) {
        if (returnValue == null) return null;
        return original + '+' + returnValue;
    }
}
