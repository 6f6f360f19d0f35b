package aries.runtime;

import aries.base.ParameterWrapper;

public interface IAdapterGuid {
    String setGuidByParameter(String className, ParameterWrapper parameterWrapper);
    String setGuidByReturn(String className, Object returnObject);
}
