/*
 * Wraps an Apache header object reached only through reflection. Its getValue method is looked up
 * once at construction, and each call reads the value through ReflectionUtil.
 */
package aries.runtime.tracer.impl;

import aries.runtime.util.ReflectionUtil;

import java.lang.reflect.Method;

/**
 * org.apache.http.Header를 사용하기 위한 Wrapper 클래스입니다.
 */
public class ApacheHttpClientHeader {

	private final Object header;
	private final Method getValueMethod;

	public ApacheHttpClientHeader(Object header) {
		this.header = header;
		this.getValueMethod = ReflectionUtil.getMethodOrNull(header.getClass(), "getValue");
	}

	public String getValue() {
		return ReflectionUtil.<String>invoke(header, getValueMethod, "");
	}
}
