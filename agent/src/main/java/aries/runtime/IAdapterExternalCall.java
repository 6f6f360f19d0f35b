package aries.runtime;

import aries.base.ParameterWrapper;

public interface IAdapterExternalCall {
    String getName(String host, ParameterWrapper param);
    byte getType(String host, ParameterWrapper param);
    String changeNameByParameter(String url, ParameterWrapper param);
    String changeNameByReturn(String url, Object ret);
    @Deprecated
    String appendName(String url, String key);
    @Deprecated
    String appendNameByParameter(String url, String key, ParameterWrapper param);
    @Deprecated
    String appendNameByReturn(String url, String key, Object ret);
    String catchException(Object ret, Object param, Throwable exception);
}
