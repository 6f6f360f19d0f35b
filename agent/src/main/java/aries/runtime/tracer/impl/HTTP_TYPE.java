/*
 * Two HTTP client kinds: URL connection and Apache HTTP.
 */
package aries.runtime.tracer.impl;

public enum HTTP_TYPE {
	URL_CONNECTION, APACHE_HTTP;
}
