/*
 * Traces one HTTP service call from entry to exit. `startTrace` resolves the transaction name from
 * the URI, query string and adapters, and fills a new `ActiveObject` with identity, timing, client
 * and guid data. It registers that object with `activeObjectMeter` under the current thread.
 * `endTrace` then closes it by that same thread, computes elapsed and CPU time, and hands the
 * results to the profile sender, the adapter, the transaction sender and the throughput meter.
 * `reject` can run between the two calls to refuse the request, either by adapter decision or by
 * PLC, and to write a configured message or redirect. The URL-ignore check runs either at start or
 * at end, depending on `ignore_url_lazy_check`.
 */
package aries.runtime.tracer.service;

import aries.base.HttpServletRequest;
import aries.base.HttpServletResponse;
import aries.base.LeakChecker;
import aries.base.PlatformObjectCounter;
import aries.base.StrictAssociateBaseConfigValue;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.enums.IncomingOutgoing;
import aries.runtime.AgentElapsedTimeCalculator;
import aries.runtime.ConfigValue;
import aries.runtime.StrictAssociateConfigValue;
import aries.runtime.cics.CicsBridge;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.AgentThroughputMeter;
import aries.runtime.tracer.ConstraintOptions;
import aries.runtime.tracer.IncomingRemoteCallInfoStatus;
import aries.runtime.tracer.ProfileSender;
import aries.runtime.tracer.ProfileUtil;
import aries.runtime.tracer.ServiceContext;
import aries.runtime.tracer.adapter.ProfileAdapter;
import aries.runtime.tracer.wrapper.ActiveObjectWrapper;
import aries.runtime.tracer.wrapper.XViewPointRecordWrapper;
import aries.util.HashUtil;
import aries.util.IdGen;
import aries.util.IpUtil;
import aries.util.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

abstract class AbstractServiceTrace extends ServiceTrace {
    /**
     * Compared against `ConfigValue.request_reject_type` in `rejectMessageByConfig`: 0 writes a
     * message body and 1 sends a redirect. Any other value leaves the response untouched.
     */
    private static final int REQUEST_REJECT_TYPE_MESSAGE = 0;
    private static final int REQUEST_REJECT_TYPE_SEND_REDIRECT = 1;
    /**
     * Cookie name read back in `getWmonId` and written by `createWmonIdCookie`, so both must use
     * the same constant.
     */
    private static final String WMONID_COOKIE_NAME = "WMONID";


    /**
     * Shared meter mapping each thread to its open `ActiveObject`. `startTrace` opens an entry and
     * `endTrace` closes it, so both calls must run on the same thread.
     */
    private final ActiveObjectMeter activeObjectMeter = ActiveObjectMeter.getInstance();
    private final AgentThroughputMeter agentThroughputMeter = AgentThroughputMeter.getInstance();
    /**
     * Formats the cookie `Expires` attribute. The pattern hard-codes the weekday and month names
     * with `Locale.US`, and the GMT suffix is literal text.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("E, dd-MMM-yyyy HH:mm:ss 'GMT'", Locale.US);
    private final HttpRequestResolver httpRequestResolver = new HttpRequestResolver();
    private final TransactionNameResolver transactionNameResolver = new TransactionNameResolver();

    {
        // The cookie date pattern carries a literal GMT suffix, so format in GMT
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /*
     * Manages service information
     */
    public final ActiveObject startTrace(int hash, String fullDescriptor, HttpServletRequest request, HttpServletResponse response) {
        // With `use_service_naming_by_query_string` on, "/order" and query "id=5" become
        // "/order+id=5", so each query string becomes a separate transaction name.
        String requestURI = useServiceNamingByQueryString(extractRequestURI(request), request.getQueryString());
        String transactionName = replaceTransactionName(requestURI);
        
        ActiveObject activeObject = new ActiveObject(ConfigCache.getInt("profile_max_size"));
        // In eager mode (lazy check off) ignored URLs are dropped here. The returned object is
        // never opened in `activeObjectMeter`, and none of the fields below are filled.
        if (!ConfigCache.getBoolean("ignore_url_lazy_check") && checkIgnoreUriRequest(transactionName)) {
            activeObject.ignoreJdbcTrace = true;
            return activeObject;
        }
        
        // Set class.method information to String pool
        AgentText.addMethod(hash, fullDescriptor);

        // Status moves from 10 here to 15 once the adapter start hook has run, and `reject` later
        // sets 21 and 22.
        activeObject.activeServiceStatusCode = 10;
        activeObject.serviceName = transactionName;
        // Provisional hash of the raw name. `setTransactionName` recomputes it once the resolver
        // has produced the final name.
        activeObject.serviceHash = HashUtil.hash(activeObject.serviceName);
        activeObject.ipaddr = getRemoteAddress(request);
        activeObject.httpQuery = request.getQueryString();
        activeObject.thread = Thread.currentThread();
        activeObject.threadHash = activeObject.thread.hashCode();
        activeObject.txid = IdGen.nextLong();
        activeObject.startCpu = ProfileUtil.getCurrentThreadCpuTime();
        // Both a mark from the elapsed-time calculator and a wall-clock start are kept. Only
        // `startTime` is used for elapsed time in `endTrace`.
        activeObject.startTimeMarkOrNull = AgentElapsedTimeCalculator.INSTANCE.getCurrentMark();
        activeObject.startTime = System.currentTimeMillis();

        // Registration must come before the profile push and the `addProfile` calls below, which
        // work on the object now bound to this thread.
        activeObjectMeter.open(activeObject.thread, activeObject);
        pushThreadProfile(hash, activeObject);
        addProfileOriginalTransactionName(activeObject, requestURI);

        activeObject.httpMethod = request.getMethod();

        activeObject.browserInfo = httpRequestResolver.getHttpUserAgent(request);
        // Yields either a hash of the client address or a value decoded from the WMONID cookie.
        // The cookie path may add a `Set-Cookie` header to the response, so it has to run before
        // the response is committed.
        activeObject.wmonid = getSafeWmonID(request, response);
        // Applies the configured request encoding before any parameter is read by the name
        // resolver or by POST tracking below.
        setCharacterEncoding(request);

        activeObject.login = httpRequestResolver.getHeaderOrNull(request, ConfigCache.getValue("user_by_http_header"));

        // Computed once and passed to naming, header profiling and POST tracking, so all three
        // agree on whether request parameters may be read.
        boolean canIdoIt = transactionNameResolver.isAbleToGetParameter(request, activeObject.serviceName);
        setTransactionName(activeObject, request, canIdoIt);
        checkIgnoreJdbcTraceUrl(activeObject);

        addProfileForCurrentThread(activeObject);
        // Runs after `txid` is assigned, because the txid-based guid fallback uses it.
        receiveGuidByHttp(activeObject, request);

        // Record elements from HTTP headers
        httpRequestResolver.addProfileForHttpHeader(request, canIdoIt, activeObject);

        // HTTP POST request
        httpRequestResolver.httpPostRequestTracking(request, canIdoIt, activeObject);

        // Counts the arrival. `endTrace` reports the matching `serviced` call only when
        // `serviceName` is non-null.
        agentThroughputMeter.arrived();

        serviceAdapterStart(request, response, activeObject);

        activeObject.activeServiceStatusCode = 15;

        // Runs after the adapter start hook, and may add topology response headers before the
        // response is committed.
        fillTopologyIncoming(request, response, activeObject);

        // Frontend Profiling
        setServerTiming(response, activeObject.txid, activeObject.startTime);
        // Together with `setServerTiming`, publishes the same txid and start time in a response
        // header and in request attributes for front-end profiling.
        setRequestAttribute(request, activeObject.txid, activeObject.startTime);

        PlatformObjectCounter.setActiveServiceName(activeObject.serviceName);
        return activeObject;
    }

    /*
     * Store service information
     */
    public final void endTrace(HttpServletRequest req, HttpServletResponse res, Throwable throwable) {
        // Kept outside the try so the `finally` block can pass them on even when an early return
        // or an exception leaves them at 0 or null.
        int elapsed = 0;
        int cpu = 0;
        Thread currentThread = null;
        ActiveObject activeObject = null;
        try {
            currentThread = Thread.currentThread();
            // Closing removes the thread's entry first. Everything after this works on the
            // detached object.
            activeObject = (ActiveObject)activeObjectMeter.close(currentThread);
            // A null result means nothing was opened for this thread, for example when
            // `startTrace` took its eager ignore path. The `finally` block still runs with a null
            // object.
            if (activeObject == null) {
                return;
            }
            // Lazy counterpart of the check in `startTrace`. Here it matches against the final
            // resolved `serviceName`, not the raw URI.
            if (ConfigCache.getBoolean("ignore_url_lazy_check") && checkIgnoreUriRequest(activeObject.serviceName)) {
                activeObject.ignoreJdbcTrace = true;
                return;
            }

            long endTime = System.currentTimeMillis();
            // Wall-clock difference, such as end 10,250 minus start 10,000 giving 250 ms before
            // `revisionTime` adjusts it.
            elapsed = revisionTime((int)(endTime - activeObject.startTime));
            cpu = revisionTime(ProfileUtil.calculateProfileTransactionCpuTime(activeObject.startCpu));

            // Logs a line only for reject-type errors with reject logging enabled. The meter size
            // is read after this thread's entry was closed, so the current call is not counted.
            log(activeObject.activeServiceStatusCode, createMessageOrNull(activeObject, elapsed, activeObjectMeter.size()));

            // A non-null leak report is attached as profile error 2003 before the adapter end hook
            // sees the object.
            String leakMessage = LeakChecker.check(activeObject.leaks);
            if (leakMessage != null) {
                ActiveObjectErrorRaiser.addProfileError(activeObject, leakMessage , (short)2003);
            }

            // The adapter end hook runs before the profile is popped and sent, so data it adds to
            // the object is included.
            serviceAdapterEnd(req, res, activeObject, throwable);
            if (activeObject.serviceName != null) {
                repeatSqlSummary(activeObject);
                popThreadProfile(activeObject, elapsed, cpu);
                raiseThrowable(activeObject, throwable, ConfigCache.getBoolean("enable_service_exception_event"));
                // Profile send is queued before the summary record is built. Both use the same
                // `activeObject`.
                ProfileSender.enqueSending(activeObject.remain(), activeObject);
                
                TransactionMarshalData transactionMarshallData = sendXViewPoint(req, res, activeObject, endTime, elapsed, cpu);
                
                // The elapsed time comes from the marshalled record, not from the local `elapsed`.
                // Error and reject flags come from the object's error type.
                agentThroughputMeter.serviced(transactionMarshallData.getElapsedTime(), activeObject.errorTypeOrZero != 0, containRejectConditionErrorType(activeObject));
            }
        } catch (Throwable problem) {
            // Any failure above is logged and the thread's meter entry is closed again. The return
            // still lets `finally` run.
            Logger.info("I001", problem);
            activeObjectMeter.close(currentThread);
            return;
        } finally {
            // Runs on every path, including the early returns and the catch, with whatever object,
            // elapsed and CPU values were reached.
            releaseActiveService(activeObject, elapsed, cpu);
        }
    }
    
    /**
     * Subclass hook called from `endTrace` with the flag read from
     * `enable_service_exception_event`.
     */
    abstract void raiseThrowable(ActiveObject activeObject, Throwable throwable, boolean enableServiceExceptionEvent);

	private TransactionMarshalData sendXViewPoint(HttpServletRequest request, HttpServletResponse response, ActiveObject activeObject, long endTime, int elapsed, int cpu) {
        // Builds the transaction summary record with record type 1, the end time, elapsed, CPU,
        // and this agent's configured id.
        TransactionMarshalData transactionMarshalData = createTransactionMarshalData((byte) 1, endTime, elapsed, cpu, ConfigCache.getInt("agent_id"), activeObject);

        if (httpRequestResolver.isAjaxCall(request)) {
            transactionMarshalData.setAjaxCall(httpRequestResolver.getAjaxCallerTxidHeaderKey(request), httpRequestResolver.getAjaxIndexHeaderKey(request));
        }

        // Caller identity is attached only when `fillTopologyIncoming` marked the call incoming
        // and both parsed ids are positive. Missing or non-positive headers leave the record
        // without incoming info.
        if (StrictAssociateBaseConfigValue.enableTopologyMode() && activeObject.incomingType == IncomingOutgoing.INCOMING) {
            short xDomainId = httpRequestResolver.parseShort(request, "X-DomainId");
            int xAgentId = httpRequestResolver.parseInt(request, "X-AgentId");
            if (xDomainId > 0 && xAgentId > 0) {
                transactionMarshalData.setIncomingInfo(new IncomingRemoteCallInfoStatus(activeObject.incomingKey, xDomainId, xAgentId));
            }
        }


        // When mobile monitoring is on, the response resolver writes outgoing data using the
        // record; the incoming side is handled after sending.
        if (ConfigCache.getBoolean("enable_mobile_monitoring")) {
            HttpResponseResolver.getInstance().setOutgoingForImqa(response, transactionMarshalData);
        }

        try {
            // Adapter failures are logged and swallowed so that the record is still bridged and
            // sent.
            ProfileAdapter.getHttp().interceptServicePerformance(new XViewPointRecordWrapper(transactionMarshalData));
        } catch (Throwable t) {
            Logger.info("B009", t, 10);
        }

        CicsBridge.process(transactionMarshalData.txid, activeObject.serviceName);

        // Sending happens after the adapter interception, so changes the adapter makes through the
        // wrapper are included.
        TransactionSender.tryToSend(transactionMarshalData);

        if (ConfigCache.getBoolean("enable_mobile_monitoring")) {
            incomingImqa(request, transactionMarshalData.txid);
        }

        return transactionMarshalData;
	}

    /**
     * Reads the configured mobile-monitoring header, takes its "ScreenAvg" JSON value and sends it
     * with the txid. A missing header or any exception does nothing beyond a log line.
     */
    private void incomingImqa(HttpServletRequest request, long txid) {
        try {
            // Checked again here even though the caller already checked it, so the method stays a
            // no-op when called directly with the feature off.
            if (!ConfigCache.getBoolean("enable_mobile_monitoring")) {
                return;
            }
            String headerOrNull = httpRequestResolver.getHeaderOrNull(request, ConfigCache.getValue("mobile_monitoring_incoming_key"));
            if (headerOrNull == null) {
                return;
            }
            FrontEndUtil.sendIMQAMarshallData(txid, httpRequestResolver.getIntFromJson(headerOrNull, "ScreenAvg"));
        } catch (Exception e) {
            Logger.info("I001", e);
        }
    }

    /**
     * Returns true when the request was refused. A null active object never rejects.
     */
    public boolean reject(ServiceContext context) {
        return reject(context.getRequest(), context.getResponse(), context.getActiveObject());
    }

    private boolean reject(HttpServletRequest request, HttpServletResponse response, ActiveObject activeObject) {
        if (activeObject == null) {
            return false;
        }
        String err = null;
        // The adapter decision takes priority. PLC is consulted only when the adapter did not
        // reject.
        boolean isReject = transactionAdapterReject(request, response, activeObject);
        if (isReject) {
            err = "PLC REJECTED: CUSTOMIZED";
        } else if (StrictAssociateConfigValue.enablePLC()) {
            // `processPLC` returns a reason string to reject or null to let the request through.
            err = processPLC(activeObject, activeObjectMeter.size());
        }

        if (err != null) {
            try {
                // Status 21 marks reject-in-progress and 22 marks the reject message done. Status
                // 22 is what `createRejectMessagePrefixOrEmpty` turns into the "REJECTED" log
                // prefix.
                activeObject.activeServiceStatusCode = 21;
                // The adapter can supply its own response. If it throws, the helper returns true,
                // so the configured message is skipped too.
                boolean useRejectMessage = transactionAdapterRejectMessage(request, response, activeObject);
                if (!useRejectMessage) {
                    // Only runs when the adapter declined to write the reject response itself.
                    rejectMessageByConfig(response);
                }
                activeObject.activeServiceStatusCode = 22;
            } catch (Exception e) {
                Logger.debug("I001", e);
                // Even when writing the reject response fails the call counts as rejected, and
                // `finally` still records error 1009.
                return true;
            } finally {
                // Sets error type 1009, one of the two types `containRejectConditionErrorType`
                // accepts, so `endTrace` logs and counts the call as rejected.
                ActiveObjectErrorRaiser.raise(activeObject, (short)1009, err, true);
            }
            return true;
        }
        return false;
    }

    private String useServiceNamingByQueryString(String requestURI, String httpQuery) {
        if (ConfigCache.getBoolean("use_service_naming_by_query_string") && httpQuery != null) {
            return requestURI + "+" + httpQuery;
        }
        return requestURI;
    }

    /**
     * Returns null unless the error type is reject-like and `enable_reject_log` is on. An example
     * output is "REPETITIVE CALL REJECTED : ip address = ..., /order(12345), id=5".
     */
    String  createMessageOrNull(ActiveObject activeObject, int elapsed, int numberOfActiveObject) {
        if (containRejectConditionErrorType(activeObject) && ConfigCache.getBoolean("enable_reject_log")) {
            StringBuilder sb = new StringBuilder();
            sb.append(createRejectMessagePrefixOrEmpty(activeObject.activeServiceStatusCode, elapsed, numberOfActiveObject, activeObject.ipaddr));
            if (activeObject.serviceName != null) {
                sb.append(activeObject.serviceName);
            }
            // The hash is appended even when `serviceName` is null.
            sb.append("(").append(activeObject.serviceHash).append(")");
            if (activeObject.httpQuery != null && ConfigCache.getBoolean("include_query_string_in_reject_log")) {
                sb.append(", ").append(activeObject.httpQuery);
            }
            return sb.toString();
        }
        return null;
    }

    private void log(int activeServiceStatusCode, String message) {
        if (message == null) {
            return;
        }
        // Status 23 calls the logger overload that also takes `logging_output_period`. Every other
        // status uses the plain call.
        if (activeServiceStatusCode == 23) {
            Logger.info("I014", message, ConfigCache.getInt("logging_output_period"));
        } else {
            Logger.info("I014", message);
        }
    }

    private boolean containRejectConditionErrorType(ActiveObject activeObject) {
        return activeObject.errorTypeOrZero == 1009 || activeObject.errorTypeOrZero == 1023;
    }

    /**
     * Only statuses 22 and 23 yield a prefix. Any other status gives "", so the message starts
     * with the service name.
     */
    private String createRejectMessagePrefixOrEmpty(int activeServiceStatusCode, int elapsed, int numberOfActiveObject, byte[] ipaddr) {
        if (activeServiceStatusCode == 22) {
            return new StringBuilder()
                    .append("REJECTED : number of active = ").append(numberOfActiveObject)
                    .append(", ")
                    .append(", elapsedTime(ms) = ").append(elapsed)
                    .append(", ").toString();
        } else if (activeServiceStatusCode == 23) {
            return "REPETITIVE CALL REJECTED : ip address = " + IpUtil.toString(ipaddr) + ", ";
        }
        return "";
    }

    /**
     * First resolves the name from the request, then lets configured HTTP headers extend it. The
     * hash and string pool are updated last, from the final name.
     */
    private void setTransactionName(ActiveObject activeObject, HttpServletRequest req, boolean canIdoIt) {
        activeObject.serviceName = transactionNameResolver.getTransactionName(req, activeObject, canIdoIt);
        activeObject.serviceName = transactionNameResolver.appendTransactionNamingByHttpHeader(req, activeObject);
        activeObject.serviceHash = HashUtil.hash(activeObject.serviceName);

        AgentText.addServiceName(activeObject.serviceHash, activeObject.serviceName);
    }

    /**
     * Runs only when topology mode is on and the configured key header is present. It stores the
     * caller's key and ids, then echoes the key along with this agent's domain and agent ids back
     * to the caller.
     */
    private void fillTopologyIncoming(HttpServletRequest request, HttpServletResponse response, ActiveObject activeObject) {
        if (StrictAssociateBaseConfigValue.enableTopologyMode() && httpRequestResolver.containsHeader(request, ConfigCache.getValue("topology_http_header_key"))) {
            activeObject.incomingType = IncomingOutgoing.INCOMING;
            activeObject.incomingKey = httpRequestResolver.parseLong(request, ConfigCache.getValue("topology_http_header_key"));

            // Caller ids are read only when both headers exist. Otherwise `incomingSid` and
            // `incomingAgentId` keep their defaults.
            if (httpRequestResolver.containsHeader(request, "X-DomainId") && httpRequestResolver.containsHeader(request, "X-AgentId")) {
                activeObject.incomingSid = httpRequestResolver.parseShort(request, "X-DomainId");
                activeObject.incomingAgentId = httpRequestResolver.parseInt(request, "X-AgentId");
            }

            response.addHeader(ConfigCache.getValue("topology_http_header_key"), String.valueOf(activeObject.incomingKey));
            response.addHeader("X-DomainId", ConfigCache.getValue("domain_id"));
            response.addHeader("X-AgentId", ConfigCache.getValue("agent_id"));
        }
    }
    
    private void setServerTiming(HttpServletResponse response, long txid, long startTime) {
        // Front-only mode marks the header "NOT_SEND" and skips the detailed header. In
        // `setRequestAttribute` the same mode sets nothing at all.
        if (ConfigCache.getBoolean("jennifer_front_only")) {
            response.addHeader("Server-Timing", "jennifer-front;desc=\"NOT_SEND\"");
            return;
        }

        if (ConfigCache.getBoolean("enable_jennifer_front")) {
            // Header value is txid,startTime,domainId,url, for example
            // "jennifer-front;desc=\"77,1000,3,/r\"" for txid 77, start 1000, domain 3 and URL
            // "/r".
            response.addHeader("Server-Timing", "jennifer-front;desc=\""+ txid + "," + startTime + "," + ConfigCache.getShort("domain_id") + "," + ConfigCache.getValue("jennifer_front_response_url") + "\"");
        }
    }

    private void setRequestAttribute(HttpServletRequest request, long txid, long startTime) {
        if (ConfigCache.getBoolean("jennifer_front_only")) {
            return;
        }

        if (ConfigCache.getBoolean("enable_jennifer_front")) {
            request.setAttribute("TRANSACTION_ID", txid);
            request.setAttribute("START_TIME", startTime);
            request.setAttribute("DOMAIN_ID", ConfigCache.getShort("domain_id"));
            request.setAttribute("JENNIFER_FRONT_RESPONSE_URL", ConfigCache.getValue("jennifer_front_response_url"));
            // Packs the same four values as the Server-Timing header into one attribute, behind a
            // fixed prefix.
            request.setAttribute("JENNIFER_FRONT@INTG", "JENNIFER_FRONT@INTG" + txid + "," + startTime + "," + ConfigCache.getShort("domain_id") + "," + ConfigCache.getValue("jennifer_front_response_url"));
        }
    }  
    
    /**
     * Order of preference: adapter-supplied name, then the servlet request URI, then the literal
     * "Non-URI". The result is therefore never null.
     */
    private String extractRequestURI(HttpServletRequest req) {
        String uri = null;
        try {
            uri = ProfileAdapter.getServiceName().getHttpServiceName(req);
        } catch (Throwable t) {
            Logger.info("B009", t, 10);
        }
        if (uri == null && req != null) {
            uri = req.getRequestURI();
        }
        if (uri == null) {
            uri = "Non-URI";
        }
        return uri;
    }

    /**
     * Matches in order: configured postfix, exact entry in `ignore_url`, then any non-empty
     * `ignore_url_prefix` entry. A null key is never ignored.
     */
    private boolean checkIgnoreUriRequest(String requestKey) {
        if (requestKey == null) {
            return false;
        }
        // Check extension
        if (StrictAssociateConfigValue.containsIgnoreUrlPostfix(requestKey)) {
            return true;
        }

        // Check ignoreURL
        if (ConfigCache.getStringSet("ignore_url").contains(requestKey)) {
            return true;
        }

        // Check ignoreURLPrefix
        for (String ignorePrefix : ConfigCache.getValues("ignore_url_prefix")) {
            // Empty prefixes are skipped because `startsWith("")` is true for every key and would
            // ignore all requests.
            if (ignorePrefix != null && ignorePrefix.length() > 0) {
                if (requestKey.startsWith(ignorePrefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes the configured message only if the response is still uncommitted. The redirect branch
     * does not check commit state, and any `IOException` goes to `reject`.
     */
    private void rejectMessageByConfig(HttpServletResponse response) throws IOException {
        if (ConfigValue.request_reject_type == REQUEST_REJECT_TYPE_MESSAGE) {
            if (response == null || response.isCommitted()) {
                return;
            }
            setCharacterEncoding(response);
            PrintWriter out = response.getWriter();
            out.println(ConfigCache.getValue("request_reject_message"));
        } else if (ConfigValue.request_reject_type == REQUEST_REJECT_TYPE_SEND_REDIRECT) {
            response.sendRedirect(ConfigCache.getValue("request_reject_redirect_url"));
        }
    }

    /**
     * A configured value that `StringUtils.isNone` rejects leaves the container encoding
     * unchanged. A failing set is logged at debug level only.
     */
    private void setCharacterEncoding(HttpServletRequest request) {
        String characterEncoding = ConfigCache.getValue("request_set_character_encoding");
        if (StringUtils.isNone(characterEncoding)) {
            return;
        }
        try {
            request.setCharacterEncoding(characterEncoding);
        } catch (Exception e) {
            Logger.debug("I001", "HttpServiceTrace.HttpServletRequest.setCharacterEncoding = " + e.getMessage());
        }
    }

    private void setCharacterEncoding(HttpServletResponse response) {
        String characterEncoding = ConfigCache.getValue("response_set_character_encoding");
        if (StringUtils.isNone(characterEncoding)) {
            return;
        }
        try {
            response.setCharacterEncoding(characterEncoding);
        } catch (Exception e) {
            Logger.debug("I001", "HttpServiceTrace.HttpServletResponse.setCharacterEncoding = " + e.getMessage());
        }
    }

    /**
     * In address mode the id is a hash of the client address string. Otherwise it comes from, or
     * is freshly issued as, the WMONID cookie.
     */
    private long getSafeWmonID(HttpServletRequest request, HttpServletResponse response) {
        if (ConfigCache.getBoolean("using_remote_address_for_wmonid")) {
            return HashUtil.hash(getRemoteAddress(request, ConfigCache.getValues("remote_address_header_key")));
        }
        return getWmonId(request, response);
    }

    /**
     * Uses the same header lookup as the wmonid path but converts the string to bytes, possibly
     * null, for `ipaddr`.
     */
    private byte[] getRemoteAddress(HttpServletRequest request) {
        return IpUtil.toBytesOrNull(getRemoteAddress(request, ConfigCache.getValues("remote_address_header_key")));
    }

    private String getRemoteAddress(HttpServletRequest request, String[] httpHeaderKeys) {
        // With no usable first header key the socket peer address is used directly, and the other
        // keys are not consulted.
        if (httpHeaderKeys == null || httpHeaderKeys.length == 0 || httpHeaderKeys[0] == null || httpHeaderKeys[0].length() == 0) {
            return request.getRemoteAddr();
        }
        for (String httpHeaderKey : httpHeaderKeys) {
            String remoteAddress = httpRequestResolver.getHeaderOrNull(request, httpHeaderKey);
            // The first header with a non-empty value other than "unknown", in any case, wins.
            // Later keys are tried only when earlier ones yield nothing usable.
            if (remoteAddress != null && remoteAddress.length() > 0 && !"unknown".equalsIgnoreCase(remoteAddress)) {
                // The header value is split by the configured delimiter and the configured index
                // picks one entry. This lets a list header such as a forwarded-for chain supply
                // one address.
                return IpUtil.toBytes(remoteAddress, ConfigCache.getValue("remote_address_header_key_delimiter"), ConfigCache.getInt("remote_address_header_key_idx"));
            }
        }
        return request.getRemoteAddr();

    }

	/**
	 * Reads the raw Cookie header. With "a=1; WMONID=abc; b=2", x points at "WMONID=", the value
	 * starts 7 characters later and ends at the next ';', giving "abc". A match at the end of the
	 * header runs to the end.
	 */
	private long getWmonId(HttpServletRequest request, HttpServletResponse response) {
        try {
            String cookieValue = httpRequestResolver.getHeaderOrNull(request, "Cookie");
            if (cookieValue != null) {
                // Value of the WMONID cookie runs up to the next ';' or the end of the header
                int x = cookieValue.indexOf(WMONID_COOKIE_NAME + '=');
                if (x > -1) {
                    int x2 = cookieValue.indexOf(';', x + WMONID_COOKIE_NAME.length() + 1);
                    if (x2 > -1) {
                        String wmonid = cookieValue.substring(x + WMONID_COOKIE_NAME.length() + 1, x2);
                        return IdGen.base64ToLong(wmonid);
                    } else {
                        String wmonid = cookieValue.substring(x + WMONID_COOKIE_NAME.length() + 1);
                        return IdGen.base64ToLong(wmonid);
                    }
                }
            }

            // Reached only when no WMONID cookie is present: a new cookie is issued and this
            // request reports 0. A later request that sends the cookie back reports the decoded
            // value.
            response.addHeader("Set-Cookie", createWmonIdCookie());
        } catch (Exception e) {
            Logger.debug("I001", "HttpServiceTrace.getWmonId = " + e.getMessage());
        }
        // Also returned after any exception, including a failure while decoding the cookie value.
        return 0;
    }

    /**
     * Builds the Set-Cookie value in a fixed order: name=newId, then optional Domain, optional
     * Expires, Path=/, raw extra attributes, Secure and HttpOnly.
     */
    String createWmonIdCookie() {
        String wmonCookieDomainValue = ConfigCache.getValue("wmonid_cookie_domain");
        
        StringBuilder sb = new StringBuilder();
        sb.append(WMONID_COOKIE_NAME).append("=").append(IdGen.getNewId());
        sb.append(StringUtils.isNotNone(wmonCookieDomainValue) ? "; Domain=" + wmonCookieDomainValue: "");
        
        // A value of 30 sets Expires to now plus 30 × 86,400,000 ms. A value of zero or less omits
        // Expires, making it a session cookie.
        if (ConfigCache.getInt("expire_date_for_wmonid_cookie") > 0) {
                //*"; Expires=Wed, 22-Jul-2099 00:00:00 GMT"; HTTP date format E, dd-MMM-yyyy HH:mm:ss z  Locale.US  GMT 로 Setting 해야 한다....       
                sb.append("; Expires=").append(dateFormat.format(new Date(System.currentTimeMillis() + 1000L * 60 * 60 * 24 * ConfigCache.getInt("expire_date_for_wmonid_cookie"))));
        }

        sb.append("; Path=/");
        // Appended verbatim, so the configured text must bring its own "; " separator.
        sb.append(ConfigCache.getValue("append_attribute_for_wmonid_cookie"));
        sb.append(ConfigCache.getBoolean("enable_secure_for_wmonid_cookie") ? "; Secure" : "");
        sb.append(ConfigCache.getBoolean("enable_http_only_for_wmonid_cookie") ? "; HttpOnly" : "");
        return sb.toString();
    }

    /**
     * Only active with multi-tier tracing. A header guid is trimmed and length-capped. Otherwise
     * the txid can become the guid, with a profile line recording it, or the guid is cleared.
     */
    private void  receiveGuidByHttp(ActiveObject activeObject, HttpServletRequest request) {
        if (!ConfigCache.getBoolean("enable_multi_tier_trace")) {
            return;
        }

        try {
            String guidHttpHttpHeaderKey = ConfigCache.getValue("guid_http_header_key");
            String value = httpRequestResolver.getHeaderOrNull(request, guidHttpHttpHeaderKey);
            if (value != null && value.length() > 0) {
                activeObject.guid = ConstraintOptions.guidMaxLength(value.trim());
            } else if(ConfigCache.getBoolean("enable_guid_from_txid")) {
                activeObject.guid = ConstraintOptions.guidMaxLength(String.valueOf(activeObject.txid));
                ProfileUtil.addProfile(activeObject, "SET GUID=" + activeObject.guid);
            } else {
               // Explicitly clears any guid, so a request without a header and without the txid
               // fallback carries no guid.
               activeObject.guid = null;
            }
        } catch (Exception e) {
            Logger.debug("I001", "HttpServiceTrace.receiveGuidByHttp = " + e.getMessage());
        }
    }

    /**
     * Adapter hooks are each wrapped so that a failing adapter is logged and never interrupts the
     * traced request.
     */
    private void serviceAdapterStart(HttpServletRequest req, HttpServletResponse res, ActiveObject activeObject) {
        try {
            ProfileAdapter.getHttp().start(req, res, new ActiveObjectWrapper(activeObject));
        } catch (Throwable e) {
            Logger.info("B009", e, 10);
        }
    }

    private void serviceAdapterEnd(HttpServletRequest req, HttpServletResponse res, ActiveObject activeObject, Throwable throwable) {
        try {
            ProfileAdapter.getHttp().end(req, res, new ActiveObjectWrapper(activeObject), throwable);
        } catch (Throwable e) {
            Logger.info("B009", e, 10);
        }
    }

    private boolean transactionAdapterReject(HttpServletRequest request, HttpServletResponse response, ActiveObject activeObject) {
        try {
            return ProfileAdapter.getHttp().reject(request, response, new ActiveObjectWrapper(activeObject));
        } catch (Throwable t) {
            Logger.info("B009", t, 10);
        }
        // A failing adapter means "do not reject", so the PLC check still runs.
        return false;
    }

    private boolean transactionAdapterRejectMessage(HttpServletRequest request, HttpServletResponse response, ActiveObject activeObject) {
        try {
            return ProfileAdapter.getHttp().rejectMessage(request, response, new ActiveObjectWrapper(activeObject));
        } catch (Throwable t) {
            Logger.info("B009", t, 10);
        }
        // A failing adapter counts as "message handled", so `reject` then writes no configured
        // message.
        return true;
    }

    /**
     * True only for non-null text beginning with "[AddToMap".
     */
    boolean ignoreExceptionMessage(String value) {
        return value != null && value.startsWith("[AddToMap");
    }

    /**
     * Returns null only for a null throwable. Otherwise the adapter's text is used, falling back
     * to `throwable.toString()` when the adapter returns null or throws.
     */
    String catchExceptionOrNull(Throwable throwable) {
        String value = null;
        if (throwable != null) {
            try {
                value = ProfileAdapter.getHttp().catchException(throwable);
            } catch (Throwable t) {
                Logger.info("B009", t, 10);
            }

            if (value == null) {
                value = throwable.toString();
            }
        }
        return value;
    }

}
