package aries.runtime;

import aries.base.ParameterWrapper;

public interface IAdapterMethod {
    String captureParameter(String clazz, ParameterWrapper pw);
    String captureReturn(String classMethod, Object returnObject);
    String catchException(Throwable e);
}
