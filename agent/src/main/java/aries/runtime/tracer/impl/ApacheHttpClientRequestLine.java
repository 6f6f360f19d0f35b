/*
 * Reads the URI string from an Apache request line object by reflection, with the getUri method
 * looked up once per instance.
 */
package aries.runtime.tracer.impl;

import aries.runtime.util.ReflectionUtil;

import java.lang.reflect.Method;

/**
 * Apache Http Client의 RequestLine을 리플렉션으로 사용하기 위한 Wrapper 클래스입니다.
 */
public class ApacheHttpClientRequestLine {

	private final Method getUriMethod;

	private final Object requestLine;

	public ApacheHttpClientRequestLine(Object requestLine) {
		this.getUriMethod = requestLine == null ? null
				: ReflectionUtil.getMethodOrNull(requestLine.getClass(), "getUri");
		this.requestLine = requestLine;
	}

	String getUri() {
		// A null request line gets no method lookup in the constructor, so this guard returns an
		// empty path instead of invoking.
		if (requestLine == null) {
			return "";
		}

		return ReflectionUtil.invoke(requestLine, getUriMethod, "");
	}
}
