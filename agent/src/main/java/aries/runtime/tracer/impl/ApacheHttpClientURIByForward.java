/*
 * Takes protocol, host and port from the host's URI string for requests that carry an
 * x-forwarded-host header. The path is read from the request again on every call.
 */
package aries.runtime.tracer.impl;

import java.net.URI;

/**
 * Header 정보를 사용하는 ApacheHttpClientURI 구현체입니다.
 */
public class ApacheHttpClientURIByForward implements ApacheHttpClientURI {
	private final ApacheHttpClientRequest httpRequest;
	private final URI uri;

	public ApacheHttpClientURIByForward(ApacheHttpClientRequest httpRequest, ApacheHttpClientHost httpHost) {
		this.httpRequest = httpRequest;
		this.uri = URI.create(httpHost.toURI());
	}

	@Override
	public boolean isSecure() {
		return "https".equals(getProtocol());
	}

	@Override
	public String getPath() {
		return httpRequest.getPath();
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
		return getProtocol() + "://" + getHost() + ":" + getPort() + getPath();
	}

}
