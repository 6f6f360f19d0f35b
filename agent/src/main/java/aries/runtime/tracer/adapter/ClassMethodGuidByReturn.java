/*
 * Derives a GUID from parameters through the shared order join, or from a String return value;
 * unlike DefaultGuid, a non-String return falls back to the class name instead of null.
 */
package aries.runtime.tracer.adapter;

import aries.base.ParameterWrapper;
import aries.runtime.IAdapterGuid;

public class ClassMethodGuidByReturn extends AbstractDefaultAdapter implements IAdapterGuid {
    @Override
    public String setGuidByParameter(String className, ParameterWrapper parameterWrapper) {
        String result = order(className, parameterWrapper);
        return result;
    }

    @Override
    public String setGuidByReturn(String className, Object returnObject) {
        if (returnObject instanceof String) {
            return (String) returnObject;
        }
        return className;
    }
}
