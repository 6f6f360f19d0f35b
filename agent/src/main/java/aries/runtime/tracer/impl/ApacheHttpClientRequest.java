/*
 * Wraps an Apache HTTP request held as a plain Object, resolving its containsHeader,
 * getFirstHeader and getRequestLine methods by reflection once per instance. getPath goes through
 * the request line wrapper to reach the URI, and getFirstHeader goes through the header wrapper to
 * reach the value, so callers see only strings and booleans.
 */
package aries.runtime.tracer.impl;

import aries.runtime.util.ReflectionUtil;

import java.lang.reflect.Method;

/**
 * org.apache.http.HttpRequest 클래스를 추상화 한 래퍼(Wrapper) 클래스입니다.
 *
 * 외부에서 전달한 http request과의 결합을 제거한 이점이 존재합니다.
 *
 */
public class ApacheHttpClientRequest {
	// org.apache.http.HttpRequest
	private final Object httpRequest;

	private final Method containsHeader;
	private final Method getFirstHeader;

	private final Method requestLine;

	/**
	 * org.apache.http.HttpRequest 와 같은 타입을 인자로 받습니다.
	 *
	 * @param httpRequest org.apache.http.HttpRequest
	 */
	public ApacheHttpClientRequest(Object httpRequest) {
		this.httpRequest = httpRequest;
		this.containsHeader = ReflectionUtil.getMethodOrNull(httpRequest.getClass(), "containsHeader", String.class);
		this.getFirstHeader = ReflectionUtil.getMethodOrNull(httpRequest.getClass(), "getFirstHeader", String.class);
		this.requestLine = ReflectionUtil.getMethodOrNull(httpRequest.getClass(), "getRequestLine");
	}

	public String getPath() {
		// When the reflective call yields null, that null is handed to
		// ApacheHttpClientRequestLine, which turns it into an empty path.
		return new ApacheHttpClientRequestLine(ReflectionUtil.<Object>invoke(httpRequest, requestLine, null)).getUri();
	}

	public boolean containsHeader(String headerName) {
		return ReflectionUtil.<Boolean>invoke(httpRequest, containsHeader, false, headerName);
	}

	public String getFirstHeader(String headerName) {
		return new ApacheHttpClientHeader(ReflectionUtil.invoke(httpRequest, getFirstHeader, "", headerName)).getValue();
	}
}
