/*
 * Derives a user id from parameters through the shared order join, or from a return value: Strings
 * are used as they are, other objects through toString, and null gives null.
 */
package aries.runtime.tracer.adapter;

import aries.base.ParameterWrapper;
import aries.runtime.IAdapterUser;

public class DefaultUser extends AbstractDefaultAdapter implements IAdapterUser {

    @Override
	public String setUserByParameter(String className, ParameterWrapper pw) {
        String result = order(className, pw);
        return result;
    }

    @Override
    public String setUserByReturn(String className, Object returnObject) {
        if (returnObject instanceof String) {
            return (String) returnObject;
        }
        if (returnObject != null) {
            return returnObject.toString();
        }

        return null;
    }
}
