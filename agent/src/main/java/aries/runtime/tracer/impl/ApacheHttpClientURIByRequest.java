/*
 * Takes address parts from the host's URI string and captures the request path once, at
 * construction.
 */
package aries.runtime.tracer.impl;

import java.net.URI;

/**
 * Request 정보를 사용하는 URI 구현체입니다.
 */
public class ApacheHttpClientURIByRequest implements ApacheHttpClientURI {

	private final URI uri;
	private final String path;

	public ApacheHttpClientURIByRequest(ApacheHttpClientRequest httpRequest, ApacheHttpClientHost httpHost) {
		// URI.create throws IllegalArgumentException on a malformed string, and the tracer's catch
		// turns that into a logged null result.
		this.uri = URI.create(httpHost.toURI());
		this.path = httpRequest.getPath();
	}

	@Override
	public boolean isSecure() {
		return "https".equals(uri.getScheme());
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public String getHost() {
		return uri.getHost();
	}

	@Override
	public String getProtocol() {
		return uri.getScheme();
	}

	@Override
	public int getPort() {
		return uri.getPort();
	}

	@Override
	public String toString() {
		return getPath();
	}
}
