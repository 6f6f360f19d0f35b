/*
 * Protocol, host, port and path of a traced HTTP request.
 */
package aries.runtime.tracer.impl;

/**
 * URI 대체 인터페이스입니다.
 */
public interface ApacheHttpClientURI {

	boolean isSecure();

	String getPath();

	String getHost();

	String getProtocol();

	int getPort();
}
