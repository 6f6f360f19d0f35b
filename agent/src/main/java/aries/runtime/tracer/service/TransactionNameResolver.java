/*
 * Builds the name a traced HTTP request is recorded under, starting from activeObject.serviceName.
 * If the request carries the header named by service_naming_by_http_header, that header's value
 * replaces the name. Otherwise the values of configured request keys are appended, e.g.
 * "svc+(a=1&b=2)". Those values come either from request.getParameterValues, when the caller
 * passes canIdoIt, or by scanning the recorded raw query string. isAbleToGetParameter is the check
 * that decides whether reading parameters is allowed. appendTransactionNamingByHttpHeader adds
 * configured header values in a separate "+value" form.
 */
package aries.runtime.tracer.service;

import aries.base.HttpServletRequest;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.runtime.tracer.ActiveObject;

class TransactionNameResolver {

	private final HttpRequestResolver httpRequestResolver = new HttpRequestResolver();

	/**
	 * Parameters may be read only when the content type is missing or starts with
	 * application/x-www-form-urlencoded, and the key does not start with any ignored prefix. A
	 * null key skips the prefix check. Any exception is logged and answered with true.
	 */
	boolean isAbleToGetParameter(final HttpServletRequest request, final String requestKey) {
		try {
			String contentType = request.getContentType();
			if (contentType != null && !contentType.startsWith("application/x-www-form-urlencoded")) {
				return false;
			}
			if (requestKey == null) {
				return true;
			}
			for (String prefix : ConfigCache.getValues("ignore_url_post_request_parsing_prefix")) {
				if (requestKey.startsWith(prefix)) {
					return false;
				}
			}
			return true;
		} catch (Exception exception) {
			Logger.debug("I001", exception);
		}
		return true;
	}

	String getTransactionName(final HttpServletRequest request, final ActiveObject activeObject, boolean canIdoIt) {
		String transactionName;

		// When the naming header is present, the query-based suffix is not added at all.
		if ((transactionName = httpRequestResolver.getHeaderOrNull(request,
				ConfigCache.getValue("service_naming_by_http_header"))) != null) {
			return transactionName;
		} else {
			return appendHttpQueryToTransactionName(request, activeObject, canIdoIt);
		}
	}

	String appendTransactionNamingByHttpHeader(final HttpServletRequest request, final ActiveObject activeObject) {
		String value = null;
		// Example: with keys {"X-A","X-B"} where only X-B is present with value "v", the result is
		// "svc+v". Absent headers add nothing.
		final String[] keys = ConfigCache.getValues("append_service_naming_by_http_header");
		final StringBuilder sb = new StringBuilder();
		for (final String key : keys) {
			if ((value = httpRequestResolver.getHeaderOrNull(request, key)) != null) {
				sb.append("+").append(value);
			}
		}
		return activeObject.serviceName + sb.toString();
	}

	private String appendHttpQueryToTransactionName(final HttpServletRequest request, final ActiveObject activeObject,
			boolean canIdoIt) {
		final String[] requestKeys = ConfigCache.getUrlAdditionalRequestKeys();

		// Without configured keys the plain service name is returned, whatever canIdoIt says.
		if (requestKeys == null || requestKeys.length == 0) {
			return activeObject.serviceName;
		} else if (canIdoIt) {
			return appendHttpQueryToTransactionName(request, activeObject.serviceName, requestKeys);
		} else if (activeObject.httpQuery != null) {
			return appendHttpQueryToTransactionName(activeObject, requestKeys);
		} else {
			return activeObject.serviceName;
		}
	}

	private String appendHttpQueryToTransactionName(final HttpServletRequest request, final String transactionName,
			final String[] requestKeys) {
		final StringBuilder transactionNameBuilder = new StringBuilder(transactionName);

		String requestValue;
		boolean added = false;
		// valueLength is indexed in step with requestKeys. A positive entry cuts the value to that
		// length with no marker. Otherwise values longer than 80 characters are cut to 80 and
		// "..." is added.
		final int[] valueLength = ConfigCache.getUrlAdditionalRequestValuesSize();
		for (int i = 0; i < requestKeys.length; i++) {
			final String[] parameterValues = request.getParameterValues(requestKeys[i]);
			// Only the first value of each key is used. Keys that are missing or whose first value
			// is empty are skipped.
			if (parameterValues != null && parameterValues.length != 0
					&& (requestValue = parameterValues[0]) != null && requestValue.length() != 0) {

				if (valueLength != null && valueLength.length > 0 && valueLength[i] > 0) {
					if (requestValue.length() > valueLength[i]) {
						requestValue = requestValue.substring(0, valueLength[i]);
					}
				} else {
					if (requestValue.length() > 80) {
						requestValue = requestValue.substring(0, 80) + "...";
					}
				}
				// The first appended pair opens with "+(" and later pairs use "&". The closing ")"
				// is added only if at least one pair was written.
				transactionNameBuilder.append(!added ? "+(" : "&").append(requestKeys[i]).append("=")
						.append(requestValue);
				added = true;
			}
		}

		if (added) {
			transactionNameBuilder.append(")");
		}

		return transactionNameBuilder.toString();
	}

	private String appendHttpQueryToTransactionName(final ActiveObject activeObject, final String[] requestKeys) {
		final StringBuilder transactionNameBuilder = new StringBuilder(activeObject.serviceName);

		String requestValue;
		final int[] valueLength = ConfigCache.getUrlAdditionalRequestValuesSize();
		boolean added = false;
		final String httpQuery = activeObject.httpQuery;
		for (int i = 0; i < requestKeys.length; i++) {
			// Skips a key whose "key=" text already appears in the name built so far, and that
			// name includes the service name itself.
			if (transactionNameBuilder.toString().contains(requestKeys[i] + "=")) {
				continue;
			}
			final int indexOfRequestKey = httpQuery.indexOf(requestKeys[i] + "=");
			final int beginIndex = indexOfRequestKey + requestKeys[i].length() + 1;
			// Skips the key when it is absent or when "key=" ends the string. Example: with
			// "a=1&b=", key b gives index 4 and beginIndex 6, which equals the length 6, so
			// nothing is appended.
			if (indexOfRequestKey == -1 || beginIndex >= httpQuery.length()) {
				continue;
			}
			// The value runs up to the next '&', or to the end of the string if there is none.
			final int indexOfAmpersand = httpQuery.indexOf('&', beginIndex);
			requestValue = (indexOfAmpersand > -1) ? httpQuery.substring(beginIndex, indexOfAmpersand)
					: httpQuery.substring(beginIndex);
			if (valueLength != null && valueLength.length > 0 && valueLength[i] > 0) {
				if (requestValue.length() > valueLength[i]) {
					requestValue = requestValue.substring(0, valueLength[i]);
				}
			} else if (requestValue.length() > 80) {
				requestValue = requestValue.substring(0, 80) + "...";
			}
			transactionNameBuilder.append(!added ? "+(" : "&").append(requestKeys[i]).append("=").append(requestValue);

			added = true;
		}

		if (added) {
			transactionNameBuilder.append(")");
		}

		return transactionNameBuilder.toString();
	}

}
