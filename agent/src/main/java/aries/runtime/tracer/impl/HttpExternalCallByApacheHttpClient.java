/*
 * Traces outgoing calls made through the Apache HTTP client, reusing the HttpExternalCall it is
 * given for header injection, the error-status test and remote-call status.
 * configureTopologyApacheHttpAndOthers runs before the call and stores the host and the chosen
 * request object in call.referenceForTopology. After the call, createOutgoingRemoteCallApacheHttp
 * reads the peer's topology headers from the response, and
 * renameExternalCallAndErrorCheckApacheHttpClient names the call from the request URI and flags
 * error statuses. The key generated at configure time is kept in a field as the fallback link when
 * response headers are missing.
 */
package aries.runtime.tracer.impl;

import aries.base.Parameter;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.lang.profile.IpPort;
import aries.lang.profile.OutgoingRemoteCallInfoStatus;
import aries.lang.profile.PiExternalCall;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.ProfileUtil;
import aries.util.HashUtil;

import java.lang.reflect.Method;
import java.util.Map;

public class HttpExternalCallByApacheHttpClient {

    /**
     * Set from setHeader's return value. It is separate from the field of the same name in
     * HttpExternalCall and is parsed as a long in the fallback paths below.
     */
    private String sendTopologyHttpHeaderKey = null;
    private final HttpExternalCall httpExternalCall;

    static final String APACHE_HTTP_REQUEST = "apacheHttpRequest";
    static final String APACHE_HTTP_HOST = "apacheHttpHost";

    public HttpExternalCallByApacheHttpClient(HttpExternalCall httpExternalCall) {
        this.httpExternalCall = httpExternalCall;
    }

    /**
     * Returns without changing anything when no host can be derived. Type 11 is set first and is
     * replaced only if an acceptable request object is found.
     */
    void configureTopologyApacheHttpAndOthers(Parameter param, ActiveObject ao, PiExternalCall call) {
        ApacheHttpClientHost host = ApacheHttpClientHost.of(param);
        if (host == null) return;

        ao.externalCallType = 11;
        call.referenceForTopology.put(APACHE_HTTP_HOST, host);

        Object[] values = param.getValues();
        for (Object obj : values) {
            //  only the first acceptable request object is traced
            if (obj == null || !ApacheHttpClientUriRequest.acceptable(obj)) continue;

            sendTopologyHttpHeaderKey = httpExternalCall.setHeader(obj, ao, HTTP_TYPE.APACHE_HTTP);

            call.referenceForTopology.put(APACHE_HTTP_REQUEST, obj);

            call.referenceForTopology.put(HttpExternalCall.TYPE, "APACHE_HTTP_CLIENT ");
            // The URI is resolved against the stored host; a null URI yields type 12 and leaves
            // the remote call status unchanged.
            ApacheHttpClientURI uri = ApacheHttpClientTrace.getUriFromApacheHttpRequestOrNull(obj, host);
            ao.externalCallType = getExternalCallType(uri);
            if (uri != null) httpExternalCall.updateActiveObjectOutgoingRemoteCallInfoStatus(ao, uri.getHost(), uri.getPort());

            break;
        }
    }


    /**
     * A missing URI is treated like a non-secure one.
     */
    byte getExternalCallType(ApacheHttpClientURI uri) {
        if (uri == null) return 12;
        return uri.isSecure() ? (byte) 18 : (byte) 12;
    }

    /**
     * Calls getFirstHeader(key) and then getValue() on the result, returning null when the header
     * is absent or any step throws. setAccessible lets public methods declared on non-public
     * implementation classes be invoked reflectively.
     */
    private String getValueFromApacheHttpResponseOrNull(Object obj, String key) {
        try {

            Method apacheHttpClientGetFirstHeaderMethodCache = obj.getClass().getMethod("getFirstHeader", String.class);
            apacheHttpClientGetFirstHeaderMethodCache.setAccessible(true);

            //  get header field
            Object header = apacheHttpClientGetFirstHeaderMethodCache.invoke(obj, key);
            if (header == null) return null;


            Method apacheHttpClientGetValueMethodCache = header.getClass().getMethod("getValue");
            apacheHttpClientGetValueMethodCache.setAccessible(true);
            return (String) apacheHttpClientGetValueMethodCache.invoke(header);
        } catch (IllegalArgumentException e) {
            Logger.debug("B022", e);
        } catch (IllegalAccessException e) {
            Logger.debug("B022", e);
        } catch (Exception e) {
            Logger.info("B022", e);
        }
        return null;
    }


    private OutgoingRemoteCallInfoStatus createOutgoingRemoteCallInfoStatusApacheHttp(byte externalCallType, Object returnValue, String topologyHttpHeaderKey, PiExternalCall call) {
        String key = getValueFromApacheHttpResponseOrNull(returnValue, topologyHttpHeaderKey);
        String sid = getValueFromApacheHttpResponseOrNull(returnValue, "X-DomainId");
        String aid = getValueFromApacheHttpResponseOrNull(returnValue, "X-AgentId");

        // All three ids must be present to link to the remote agent. Otherwise the locally
        // generated key is used, without host and port.
        if (key != null && sid != null && aid != null) {

            Map<String, Object> ref = call.referenceForTopology;
            ApacheHttpClientURI uri = ApacheHttpClientTrace.getUriFromApacheHttpRequestOrNull(ref.get(APACHE_HTTP_REQUEST), (ApacheHttpClientHost) ref.get(APACHE_HTTP_HOST));

            IpPort ipPort = null;

            if (uri != null) ipPort = new IpPort(uri.getHost(), uri.getPort());

            return OutgoingRemoteCallInfoStatus.createRemoteCallKeyConnectible(externalCallType,
                    Long.parseLong(key), Short.parseShort(sid), Integer.parseInt(aid), ipPort);

        } else {
            return OutgoingRemoteCallInfoStatus.createRemoteCallKeyConnectible(externalCallType, Long.parseLong(sendTopologyHttpHeaderKey));
        }
    }

    void createOutgoingRemoteCallApacheHttp(ActiveObject ao, Object returnValue, PiExternalCall call) {
        // With no response object, only the locally generated key is recorded.
        if (returnValue == null) {
            call.outgoingRemoteCallInfo = OutgoingRemoteCallInfoStatus.createRemoteCallKeyConnectible(ao.externalCallType, Long.parseLong(sendTopologyHttpHeaderKey));
            return;
        }

        String header_key = ConfigCache.getValue("topology_http_header_key");

        Class<?> responseClass = returnValue.getClass();
        if (ApacheHttpClientResponse.acceptable(responseClass)) {
            // outgoingRemoteCallInfo is left untouched when the configured header key is empty or
            // the response class is not accepted.
            if (header_key.length() > 0) {
                call.outgoingRemoteCallInfo = createOutgoingRemoteCallInfoStatusApacheHttp(ao.externalCallType, returnValue, header_key, call);
            }
        }
    }

    /**
     * With no URI, the name becomes "APACHE_HTTP_CLIENT (url=)". With no status line, the error
     * check is skipped and the profile shows an empty response.
     */
    void renameExternalCallAndErrorCheckApacheHttpClient(PiExternalCall call, ActiveObject ao, Object returnValue) {
        Object request = call.referenceForTopology.get(APACHE_HTTP_REQUEST);
        ApacheHttpClientURI uri = ApacheHttpClientTrace.getUriFromApacheHttpRequestOrNull(request, (ApacheHttpClientHost) call.referenceForTopology.get(APACHE_HTTP_HOST));
        ApacheHttpClientTrace.StatusLine statusLine = ApacheHttpClientTrace.getStatusLineFromApacheHttpResponseOrNull(returnValue);

        StringBuilder sb = new StringBuilder();
        sb.append("APACHE_HTTP_CLIENT ")
                .append("(url=").append(uri != null ? uri.toString() : "").append(")");
        ao.externalCallName = sb.toString();

        call.namingHash = HashUtil.hash(ao.externalCallName);
        AgentText.addExternalCallName(call.namingHash, ao.externalCallName);

        if (statusLine != null && httpExternalCall.isError(statusLine.getStatusCode())) {
            ActiveObjectErrorRaiser.raiseEventOrProfileWhenOccur(ao, (short) 1014, "APACHE_HTTP_CLIENT " + statusLine.getStatus(), ConfigCache.getBoolean("enable_externalcall_exception_event"));
            call.errTextKey = 1;
        }

        // profile
        sb = new StringBuilder();
        sb.append("APACHE_HTTP_CLIENT_INFO")
                .append("(url=").append(uri != null ? uri.toString() : "")
                .append(", response=").append(statusLine != null ? statusLine.getStatus() : "").append(")");
        ProfileUtil.addProfile(sb.toString());
    }


}
