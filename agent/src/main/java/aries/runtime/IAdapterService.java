package aries.runtime;

import aries.base.ParameterWrapper;

public interface IAdapterService {
    boolean reject(String className, ParameterWrapper parameterObject);
    boolean rboolean(Object returnObject);
    int rint(Object returnObject);
    Object rObject(Object returnObject);
    void start(String className, ParameterWrapper parameterObject, Object activeObjectWrapper);
    void end(Object returnObject, Object activeObjectWrapper, Throwable throwable);
    void interceptServicePerformance(Object activePointWrapper);
}
