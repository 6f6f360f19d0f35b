/*
 * Method adapter that records parameters through the inherited order(...), return values as
 * strings, and exceptions as a full stack trace.
 */
package aries.runtime.tracer.adapter;

import aries.base.ParameterWrapper;
import aries.runtime.IAdapterMethod;

public class MethodAdapterCatchErrorImpl extends AbstractDefaultAdapter implements IAdapterMethod {

    @Override
    public String captureParameter(String name, ParameterWrapper parameter) {
        return order(name, parameter);
    }

    @Override
    public String captureReturn(String name, Object returnValue) {
        // A String passes through unchanged, null stays null, and any other object is reported
        // through toString.
        if (returnValue instanceof String) return (String) returnValue;
        return returnValue == null ? null : returnValue.toString();
    }

    @Override
    public String catchException(Throwable throwable) {
        return getStackTrace(throwable);
    }

}
