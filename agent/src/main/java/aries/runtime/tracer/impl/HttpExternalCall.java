package aries.runtime.tracer.impl;

import aries.base.Parameter;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.enums.IncomingOutgoing;
import aries.lang.profile.IpPort;
import aries.lang.profile.OutgoingRemoteCallInfoStatus;
import aries.lang.profile.PiExternalCall;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.ProfileUtil;
import aries.util.HashUtil;
import aries.util.IdGen;
import aries.util.StringUtils;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

class HttpExternalCall {
    /**
     * Matches a status line holding any run of 4 or 5 followed by two digits. For example,
     * "HTTP/1.1 404 Not Found" matches with group 2 = "404", while "HTTP/1.1 200 OK" does not; the
     * lazy (.*?) parts let the digits sit anywhere in the string.
     */
    private final Pattern errorStatusCodePattern = Pattern.compile("^(.*?)(([45])[0-9][0-9])(.*?)$");

    private static final String MESSAGE_HEADER = "messageHeader";
    private static final String HTTP_URL_CONNECTION = "httpUrlConnection";
    static final String TYPE = "type";

    /**
     * Key returned by the latest setHeader call on this instance;
     * setOutgoingRemoteCallUrlConnection parses it as a long in its last fallback branch.
     */
    private String sendTopologyHttpHeaderKey = null;

    /**
     * Each cache is filled from the class of the first object seen for its type and reused for
     * later objects until cleared.
     */
    private Method apacheHttpClientSetHeaderMethodCache;
    private Method httpURLConnectionSetMethodCache;
    private Method messageHeaderFindValueMethodCache;


    /**
     * Returns true only when a MessageHeader was found and the call was configured. The flag
     * checked here is switched off by any failure below, which disables this tracing for the rest
     * of the run.
     */
    boolean configureTopologyUrlConnection(Parameter param, ActiveObject ao, PiExternalCall call) {
        if (!ConfigCache.getBoolean("trace_http_url_connection"))
            return false;

        return tryToConfigureTopologyUrlConnection(param, ao, call);
    }

    private boolean tryToConfigureTopologyUrlConnection(Parameter param, ActiveObject ao, PiExternalCall call) {
        boolean isMessageHeader = false;
        boolean isHttpUrlConnection = false;
        Object msgHeader = null;
        HttpURLConnection httpUrlConn = null;

        try {
            Object[] values = param.getValues();

            for (Object obj : values) {
                // The class is matched by its name string, so no compile-time reference to the
                // internal JDK class is needed. The loop scans every value, so the last match of
                // each kind wins.
                if (obj != null && obj.getClass().getName().equals("sun.net.www.MessageHeader")) {
                    //  in there, we found 1. msg header
                    isMessageHeader = true;
                    msgHeader = obj;
                } else if (obj instanceof HttpURLConnection) {
                    //  in there, we found 2. http url connection
                    isHttpUrlConnection = true;
                    httpUrlConn = (HttpURLConnection) obj;
                }
            }

            //  in there, a message header not exists.
            if (!isMessageHeader) return false;


            // Reached only with a header present; the connection may still be null, which selects
            // the request branch.
            setProfileExternalCall(param, ao, call, isHttpUrlConnection, msgHeader, httpUrlConn);
            return true;

        } catch (NoClassDefFoundError e) {
            // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch to be
            // turned into the same disable-and-log handling.
            ConfigCache.put("trace_http_url_connection", false);
            Logger.info("B019", e.getMessage());
        } catch (Exception e) {
            ConfigCache.put("trace_http_url_connection", false);
            Logger.info("B019", e.getMessage());
        }
        return false;
    }

    private void setProfileExternalCall(Parameter param, ActiveObject ao, PiExternalCall call, boolean isHttpUrlConnection, Object msgHeader, HttpURLConnection httpUrlConn) {
        final String protocol = getProtocolOfJdkUrlConnection(param);
        ao.externalCallType = getExternalCallType(protocol);

        if (!isHttpUrlConnection) {
            //  urlConnection Request
            ao.externalCallName = "URL_CONNECTION_REQUEST";

            //  set call property to send topology header key & value
            sendTopologyHttpHeaderKey = setHeader(msgHeader, ao, HTTP_TYPE.URL_CONNECTION);

            //  save object alaive reference
            call.referenceForTopology.put(TYPE, "URL_CONNECTION_REQUEST");
        } else {
            //  set call property to make outgoingRemoteCallInfoStatus of httpUrlconnection
            call.referenceForTopology.put(HTTP_URL_CONNECTION, httpUrlConn);
            call.referenceForTopology.put(TYPE, "URL_CONNECTION_RESPONSE");

            //  look up callee-server
            ao.outgoingType = IncomingOutgoing.OUTGOING;
            // java.net.URL.getPort returns -1 when the URL has no explicit port, and that value is
            // passed on unchanged.
            URL url = UrlConnectionTrace.getURLOrNull(httpUrlConn);
            if (url != null) {
                updateActiveObjectOutgoingRemoteCallInfoStatus(ao, url.getHost(), url.getPort());
            }
        }
        // The header is stored in both branches, so the post-call methods can read its values
        // whichever branch ran.
        call.referenceForTopology.put(MESSAGE_HEADER, msgHeader);
        call.xtype = ao.externalCallType;
        // The hash is registered with its text so the name can be resolved from the hash alone.
        call.namingHash = HashUtil.hash(ao.externalCallName);
        AgentText.addExternalCallName(call.namingHash, ao.externalCallName);
    }

    /**
     * Key, domain id and agent id are zero because only the target host and port are known at this
     * point.
     */
    void updateActiveObjectOutgoingRemoteCallInfoStatus(ActiveObject ao, String domain, int port) {
        ao.outgoingRemoteCallInfoStatusOrNull = OutgoingRemoteCallInfoStatus.createRemoteCallKeyConnectible(
                ao.externalCallType, 0L, (short) 0, 0, new IpPort(domain, port));
    }

    /**
     * Runs after the call and rebuilds the remote-call link from header values read back through
     * the stored MessageHeader.
     */
    void createOutgoingRemoteCallUrlConnection(PiExternalCall call, ActiveObject ao) {
        //  将topology信息 设置到call中
        Object msgHeader = call.referenceForTopology.get(MESSAGE_HEADER);

        // If this call took the request branch, there is no connection entry, so the map lookup
        // yields null.
        URL url = UrlConnectionTrace.getURLOrNull((HttpURLConnection) call.referenceForTopology.get(HTTP_URL_CONNECTION));
        IpPort ipPort = null;
        if (url != null) {
            ipPort = new IpPort(url.getHost(), url.getPort());
        }

        String key = getRequestPropertyOrEmpty(msgHeader, ConfigCache.getValue("topology_http_header_key"));
        String sid = getRequestPropertyOrEmpty(msgHeader, "X-DomainId");
        String aid = getRequestPropertyOrEmpty(msgHeader, "X-AgentId");

        setOutgoingRemoteCallUrlConnection(call, ao.externalCallType, ipPort, key, sid, aid);
    }

    private void setOutgoingRemoteCallUrlConnection(PiExternalCall call, byte externalCallType, IpPort ipPort, String key, String sid, String aid) {
        // Three cases apply. If all three ids are present, they are parsed, e.g. "123", "5", "7"
        // become 123L, (short) 5, 7. If ids are missing but the host is known, zeros are used.
        // Otherwise only the locally generated key is used. Parsing throws NumberFormatException
        // for non-numeric text or a sid outside the short range.
        if (StringUtils.isNotNone(key) && StringUtils.isNotNone(sid) && StringUtils.isNotNone(aid)) {
            call.outgoingRemoteCallInfo = OutgoingRemoteCallInfoStatus.createRemoteCallKeyConnectible(externalCallType,
                    Long.parseLong(key), Short.parseShort(sid), Integer.parseInt(aid), ipPort);
        } else {
            if (ipPort != null) {
                call.outgoingRemoteCallInfo = OutgoingRemoteCallInfoStatus.createRemoteCallKeyConnectible(externalCallType,
                        0L, (short) 0, 0, ipPort);
            } else {
                call.outgoingRemoteCallInfo = OutgoingRemoteCallInfoStatus.createRemoteCallKeyConnectible(externalCallType,
                        Long.parseLong(sendTopologyHttpHeaderKey));
            }
        }
    }

    /**
     * Renames the call from the connection's URL, then checks the response status, raising an
     * error event for 4xx/5xx and recording a profile line.
     */
    void renameExternalCallAndErrorCheckUrlConnection(PiExternalCall call, ActiveObject ao) {
        HttpURLConnection conn = (HttpURLConnection) call.referenceForTopology.get(HTTP_URL_CONNECTION);
        URL url = UrlConnectionTrace.getURLOrNull(conn);
        ao.externalCallName = UrlConnectionTrace.createAndGetExternalCallNameOrEmpty(url);
        call.namingHash = HashUtil.hash(ao.externalCallName);
        AgentText.addExternalCallName(call.namingHash, ao.externalCallName);

        Object msgHeader = call.referenceForTopology.get(MESSAGE_HEADER);
        // Looks up the header entry stored under a null key; its value is treated as the HTTP
        // status line.
        String statusLine = getRequestPropertyOrEmpty(msgHeader, null);
        // For example, "HTTP/1.1 503 Service Unavailable" matches the pattern, so the event is
        // raised and the call is marked with error text key 1.
        if (isError(statusLine)) {
            ActiveObjectErrorRaiser.raiseEventOrProfileWhenOccur(ao, (short) 1014, "URL_CONNECTION " + statusLine, ConfigCache.getBoolean("enable_externalcall_exception_event"));
            call.errTextKey = 1;
        }

        //  生成profil
        StringBuilder sb = new StringBuilder();

        // With no URL this produces e.g. "URL_CONNECTION_INFO (url=Unknown, response=HTTP/1.1 200
        // OK)".
        sb.append("URL_CONNECTION_INFO")
                .append(" (url=").append(url == null ? "Unknown" : url.toString()).append(", response=").append(statusLine).append(")");
        ProfileUtil.addProfile(sb.toString());
    }


    /**
     * Covers 400 through 599 inclusive: 404 and 503 are errors, 399 and 600 are not.
     */
    boolean isError(int statusCode) {
        return statusCode > 399 && statusCode < 600;
    }

    private boolean isError(String statusLine) {
        return statusLine != null && errorStatusCodePattern.matcher(statusLine).matches();
    }

    /**
     * A failed lookup leaves the cache null, so it is retried on the next call.
     */
    private Method getMessageHeaderFindValueMethodOrNull(Object msgHeader) {
        if (messageHeaderFindValueMethodCache != null)
            return messageHeaderFindValueMethodCache;

        try {
            messageHeaderFindValueMethodCache = msgHeader.getClass().getMethod("findValue", String.class);
        } catch (NoSuchMethodException e) {
            Logger.debug("B022", "not found findValue method on MessageHeader");
        }
        return messageHeaderFindValueMethodCache;
    }

    /**
     * Returns "" when there is no header object or the reflective call throws; otherwise it
     * returns whatever findValue gives back for the key, which may be null.
     */
    private String getRequestPropertyOrEmpty(Object msgHeader, String key) {
        if (msgHeader == null)
            return "";

        String value = "";

        try {
            Method findValueMethod = getMessageHeaderFindValueMethodOrNull(msgHeader);
            if (findValueMethod != null) {
                value = (String) findValueMethod.invoke(msgHeader, key);
            }
        } catch (Exception e) {
            Logger.trace("B022", e);
        }
        return value;
    }


    /**
     * Generates a fresh id per call. It sets the outgoing fields on the active object before any
     * reflection, so they and the returned id stay valid even if writing the headers fails. The
     * guid header is added only when a guid exists and sending it is enabled.
     */
    String setHeader(Object obj, ActiveObject ao, HTTP_TYPE type) {
        long tpid = IdGen.nextLong();
        String tpidStr = String.valueOf(tpid);

        try {
            ao.outgoingType = IncomingOutgoing.OUTGOING;
            ao.outgoingKey = tpid;
            ao.outgoingSid = ConfigCache.getShort("domain_id");
            ao.outgoingAgentId = ConfigCache.getInt("agent_id");

            Method setMethod = getHttpHeaderSetMethodOrNull(obj, type);
            if (setMethod != null) {
                setMethod.invoke(obj, ConfigCache.getValue("topology_http_header_key"), tpidStr);
                setMethod.invoke(obj, "X-DomainId", String.valueOf(ao.outgoingSid));
                setMethod.invoke(obj, "X-AgentId", String.valueOf(ao.outgoingAgentId));

                if (ao.guid != null && ConfigCache.getBoolean("send_guid_using_http_header")) {
                    setMethod.invoke(obj, ConfigCache.getValue("guid_http_header_key"), ao.guid);
                }
            }
        } catch (IllegalArgumentException e) {
            // Dropping the cached method makes the next call look it up again from that object's
            // class. Other exceptions, such as NoSuchMethodException or a failure inside the
            // invoked method, are only logged.
            clearHttpURLConnectionOrApacheHttpClientSetMethodCache(type);
        } catch (IllegalAccessException e) {
            clearHttpURLConnectionOrApacheHttpClientSetMethodCache(type);
        } catch (Exception e) {
            Logger.trace("B022", e);
        }
        return tpidStr;
    }

    /**
     * Throws NoSuchMethodException when the object has no public two-String method of the expected
     * name. It returns null for any other type value.
     */
    private Method getHttpHeaderSetMethodOrNull(Object obj, HTTP_TYPE type) throws NoSuchMethodException {
        Method method = null;

        if (type == HTTP_TYPE.APACHE_HTTP) {
            if (apacheHttpClientSetHeaderMethodCache == null) {
                apacheHttpClientSetHeaderMethodCache = obj.getClass().getMethod("setHeader", String.class, String.class);
            }
            method = apacheHttpClientSetHeaderMethodCache;
        } else if (type == HTTP_TYPE.URL_CONNECTION) {
            if (httpURLConnectionSetMethodCache == null) {
                httpURLConnectionSetMethodCache = obj.getClass().getMethod("set", String.class, String.class);
            }
            method = httpURLConnectionSetMethodCache;
        }
        return method;
    }

    private String getProtocolOfJdkUrlConnection(Parameter param) {
        // With no receiver object, the protocol defaults to "http".
        if (param.getThis() == null)
            return "http";

        String urlinfo = param.getThis().toString();
        if (urlinfo != null && (urlinfo.toLowerCase().contains("https://"))) {
            return "https";
        }
        return "http";
    }

    private byte getExternalCallType(String protocol) {
        // Anything other than exactly "http" maps to 18; here the input is only "http" or "https".
        return "http".equals(protocol) ? (byte) 12 : (byte) 18;
    }


    /**
     * Only the cache for the given type is cleared; the other type's cached method stays.
     */
    private void clearHttpURLConnectionOrApacheHttpClientSetMethodCache(HTTP_TYPE type) {
        if (type == HTTP_TYPE.APACHE_HTTP) {
            apacheHttpClientSetHeaderMethodCache = null;
        } else if (type == HTTP_TYPE.URL_CONNECTION) {
            httpURLConnectionSetMethodCache = null;
        }

        Logger.debug("B022", "clear set method cache by reflection(type=" + type.name() + ")");
    }

}
