package aries.runtime;

import aries.base.ParameterWrapper;

public interface IAdapterServiceName {
    String getHttpServiceName(Object request);
    String getServiceName(String className, ParameterWrapper parameterWrapper);
    String changeServiceName(String className, ParameterWrapper parameterObject);
    String changeServiceName(String firstChanged, Object returnObject);
    String appendServiceName(String fromChangeServiceName, String addedPostFixName);
    String appendServiceName(String fromChangeServiceName, String addedPostFixName, ParameterWrapper parameterObject);
    String appendServiceName(String fromChangeServiceName, String addedPostFixName, Object returnObject);
}
