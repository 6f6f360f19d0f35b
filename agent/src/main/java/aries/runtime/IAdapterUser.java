package aries.runtime;

import aries.base.ParameterWrapper;

public interface IAdapterUser {
    String setUserByParameter(String className, ParameterWrapper pw);
    String setUserByReturn(String className, Object returnObject);
}
