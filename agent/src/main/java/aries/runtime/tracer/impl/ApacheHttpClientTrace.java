/*
 * Static helpers turn Apache HTTP client objects into tracer data: a request plus its host becomes
 * an ApacheHttpClientURI, and a response becomes a StatusLine holding a code and text. Both entry
 * points return null for null input and on failure instead of throwing. Status lookups use two
 * shared caches of reflective methods keyed by class name. The caches are filled on first use and
 * are both cleared together when a cached method can no longer be invoked.
 */
package aries.runtime.tracer.impl;

import aries.base.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 아파치 HTTP 클라이언트 트레이스 유틸 클래스입니다.
 */
public class ApacheHttpClientTrace {
	static final String KEYWORD = "APACHE_HTTP_CLIENT ";
	static final String INFO = "APACHE_HTTP_CLIENT_INFO";
	/**
	 * Keys are class names, not Class objects, so same-named classes from different class loaders
	 * share one entry.
	 */
	private static final Map<Object, Method> GET_STATUS_LINE_METHOD_OF_EACH_APACHE_HTTP_RESPONSE = new ConcurrentHashMap<Object, Method>();
	private static final Map<Object, Method> GET_STATUS_CODE_METHODS_OF_EACH_STATUS_LINE = new ConcurrentHashMap<Object, Method>();

	private ApacheHttpClientTrace() {
	}

	static ApacheHttpClientURI getUriFromApacheHttpRequestOrNull(Object o, ApacheHttpClientHost httpHost) {
		if (o == null) {
			return null;
		}

		try {
			return getUriOrNull(o, httpHost);
		} catch (Exception exception) {
			Logger.debug("B022", exception);
		}

		return null;
	}

	private static ApacheHttpClientURI getUriOrNull(Object o, ApacheHttpClientHost httpHost) {
		ApacheHttpClientRequest request = new ApacheHttpClientRequest(o);

		// A request carrying an x-forwarded-host header gets the forwarding implementation, which
		// reads the path on each call. Otherwise the path is read once at construction.
		if (isForwarding(request)) {
			return new ApacheHttpClientURIByForward(request, httpHost);
		}

		return new ApacheHttpClientURIByRequest(request, httpHost);
	}

	private static boolean isForwarding(ApacheHttpClientRequest request) {
		return request.containsHeader("x-forwarded-host");
	}

	static StatusLine getStatusLineFromApacheHttpResponseOrNull(Object o) {
		if (o == null) {
			return null;
		}

		try {
			Method getStatusLineMethod = getStatusLineMethod(o.getClass());
			return getStatusLineOrNull(o, getStatusLineMethod);
		} catch (IllegalArgumentException exception) {
			clearStatusMethodCache();
		} catch (IllegalAccessException exception) {
			clearStatusMethodCache();
		} catch (Exception exception) {
			Logger.debug("B022", exception);
		}

		return null;
	}

	private static StatusLine getStatusLineOrNull(Object o, Method getStatusLineMethod) throws
			IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		Object statusLineClassInstance = getStatusLineMethod.invoke(o);

		Method getStatusCodeMethod = getStatusCodeMethod(statusLineClassInstance);
		// getStatusCode may return a primitive int, which invoke boxes into the Integer read here.
		// The StatusLine constructor then unboxes it.
		Integer responseCode = (Integer) getStatusCodeMethod.invoke(statusLineClassInstance);
		return new StatusLine(responseCode, statusLineClassInstance.toString());
	}

	private static Method getStatusCodeMethod(Object statusLine) throws NoSuchMethodException {
		Class statusLineClass = statusLine.getClass();
		Method getStatusCodeMethod = GET_STATUS_CODE_METHODS_OF_EACH_STATUS_LINE.get(statusLineClass.getName());

		if (getStatusCodeMethod != null) {
			return getStatusCodeMethod;
		}

		getStatusCodeMethod = statusLineClass.getDeclaredMethod("getStatusCode");
		getStatusCodeMethod.setAccessible(true);

		synchronized (GET_STATUS_CODE_METHODS_OF_EACH_STATUS_LINE) {
			GET_STATUS_CODE_METHODS_OF_EACH_STATUS_LINE.put(statusLineClass.getName(), getStatusCodeMethod);
		}

		return getStatusCodeMethod;
	}

	private static Method getStatusLineMethod(Class thisClass) throws NoSuchMethodException {
		Method getStatusLineMethod = GET_STATUS_LINE_METHOD_OF_EACH_APACHE_HTTP_RESPONSE.get(thisClass.getName());

		if (getStatusLineMethod != null) {
			return getStatusLineMethod;
		}

		// setAccessible lets the call succeed when the declaring class is not public.
		getStatusLineMethod = thisClass.getDeclaredMethod("getStatusLine");
		getStatusLineMethod.setAccessible(true);

		synchronized (GET_STATUS_LINE_METHOD_OF_EACH_APACHE_HTTP_RESPONSE) {
			GET_STATUS_LINE_METHOD_OF_EACH_APACHE_HTTP_RESPONSE.put(thisClass.getName(), getStatusLineMethod);
		}

		return getStatusLineMethod;
	}

	private static void clearStatusMethodCache() {
		GET_STATUS_LINE_METHOD_OF_EACH_APACHE_HTTP_RESPONSE.clear();
		GET_STATUS_CODE_METHODS_OF_EACH_STATUS_LINE.clear();
	}

	protected static class StatusLine {
		private final String status;
		private final int statusCode;

		public StatusLine(Integer statusCode, String status) {
			this.statusCode = statusCode;
			this.status = status;
		}

		public String getStatus() {
			return status;
		}

		public int getStatusCode() {
			return statusCode;
		}
	}
}
