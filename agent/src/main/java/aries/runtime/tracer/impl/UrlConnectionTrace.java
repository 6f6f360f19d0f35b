/*
 * Static helpers for tracing HttpURLConnection calls: they pull out a connection's URL, turn it
 * into an external-call name and test whether an external call is tagged as the request stage.
 * Each returns null, empty or false when given null.
 */
package aries.runtime.tracer.impl;

import aries.lang.profile.PiExternalCall;

import java.net.HttpURLConnection;
import java.net.URL;

public class UrlConnectionTrace {

    protected static final String KEYWORD = "URL_CONNECTION";
    protected static final String INFO = "URL_CONNECTION_INFO";
    protected static final String REQUEST = "URL_CONNECTION_REQUEST";
    protected static final String RESPONSE = "URL_CONNECTION_RESPONSE";
    protected static final String MESSAGE_HEADER = "sun.net.www.MessageHeader";

    private UrlConnectionTrace() {
    }

    static URL getURLOrNull(HttpURLConnection conn) {
        if (conn == null) return null;

        URL url = conn.getURL();

        if (url != null) return url;

        return null;
    }

    static String createAndGetExternalCallNameOrEmpty(URL url) {
        if (url == null ) return "";
        StringBuilder name = new StringBuilder();
        name.append(url.getProtocol()).append(":").append("//").append(url.getHost()).append(":").append(url.getPort());

        return KEYWORD + " (" + "url=" + name + ")";
    }

    static boolean isRequestStage(PiExternalCall piExternal) {
        if (piExternal == null) return false;

        // The type is read from the call's topology map and must equal the request constant
        // exactly.
        String serviceType = (String) piExternal.referenceForTopology.get("type");
        if (serviceType == null) return false;

        return serviceType.equals(REQUEST);
    }
}
