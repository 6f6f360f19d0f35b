/*
 * Default naming for external calls: the caller name is kept, a parameter-based name comes from
 * the shared order join, and a String return value replaces the name. The deprecated append
 * variants join the earlier name and the new part with '+'.
 */
package aries.runtime.tracer.adapter;

import aries.base.ParameterWrapper;
import aries.control.bci.BCI_TYPE;
import aries.runtime.IAdapterExternalCall;

public class DefaultExternalCall extends AbstractDefaultAdapter implements IAdapterExternalCall {

    @Override
    public String getName(String caller, ParameterWrapper parameterObject) {
        return caller;
    }

    @Override
    public String changeNameByParameter(String className, ParameterWrapper parameterObject) {
        String result = order(className, parameterObject);
        return result;
    }

    @Override
    public String changeNameByReturn(String name, Object returnObject) {
        if (returnObject instanceof String) {
            return (String) returnObject;
        }
        // A non-String return keeps the name, cut at the return-naming marker.
        return removeDummyText(name, BCI_TYPE.EXTERNAL_CALL_NAMING_RETURN.getType());
    }

    @Override
    @Deprecated
    public String appendName(String fromChangeName, String addedPostFixName) {
        return fromChangeName + '+' + addedPostFixName;
    }

    @Override
    @Deprecated
    public String appendNameByParameter(String fromChangeName, String addedPostFixName, ParameterWrapper parameterObject) {
        return fromChangeName + '+' + order(addedPostFixName, parameterObject);
    }

    @Override
    @Deprecated
    public String appendNameByReturn(String fromChangeName, String addedPostFixName, Object returnObject) {
        // The return value is appended through string conversion, so null becomes "null".
        return fromChangeName + '+' + returnObject;
    }

    @Override
    public String catchException(Object returnObject, Object stat, Throwable throwable) {
        return null;
    }

    /**
     * Every call reports the same fixed type code, whatever its arguments.
     */
    @Override
    public byte getType(String caller, ParameterWrapper parameterObject) {
        return 11;
    }
}
