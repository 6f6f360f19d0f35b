/*
 * Wraps an Apache HttpHost object held as a plain Object. It is found among a traced call's
 * parameter values, and its toURI string is read through a reflective method resolved once in the
 * constructor.
 */
package aries.runtime.tracer.impl;

import aries.base.Parameter;
import aries.runtime.util.ReflectionUtil;

import java.lang.reflect.Method;

/**
 * org.apache.http.HttpHost를 사용하기 위한 Wrapper 클래스입니다.
 */
public class ApacheHttpClientHost {

	private final Object httpHost;
	private final Method toUriMethod;

	public ApacheHttpClientHost(Object httpHost) {
		this.httpHost = httpHost;
		this.toUriMethod = ReflectionUtil.getMethodOrNull(httpHost.getClass(), "toURI");
	}

	public String toURI() {
		return (String) ReflectionUtil.invoke(httpHost, toUriMethod, "");
	}

	public static boolean isAssignable(Object parameterValue) {
		// FIXME: 패키지명.클래스명을 하드 코딩하게 되는데, 추후 코드 수정시 이곳을 확인해야한다는 단점이 있습니다.
		return parameterValue != null && parameterValue.getClass().getName().equals("org.apache.http.HttpHost");
	}

	/**
	 * Scans the parameter values in order and wraps the first one whose runtime class name is
	 * exactly org.apache.http.HttpHost. Subclasses do not match, and null is returned when no
	 * value qualifies.
	 */
	public static ApacheHttpClientHost of(Parameter parameter) {
		for (Object parameterValue : parameter.getValues()) {
			if (parameterValue != null && isAssignable(parameterValue)) {
				return new ApacheHttpClientHost(parameterValue);
			}
		}

		return null;
	}
}
