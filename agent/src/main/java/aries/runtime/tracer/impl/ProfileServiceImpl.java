/*
 * Implements the hooks that instrumented code calls around a service: start builds a
 * ServiceContext tagged with one of four type codes, and end and reject dispatch on that code. The
 * object start returns is the stat that end and reject cast back to ServiceContext, so callers
 * must pass back exactly what start gave them, or null. An HTTP or standalone trace begins only
 * when activeObjectMeter.isNotReady() is true; on the HTTP path, a call that finds the meter not
 * in that state is treated as a nested entry and checked for runaway recursion. The other hooks
 * enrich the thread's current ActiveObject with guid, user, client IP, leak counters and an
 * outgoing guid header.
 */
package aries.runtime.tracer.impl;

import aries.base.HttpServletRequest;
import aries.base.HttpServletResponse;
import aries.base.ModuleManager;
import aries.base.Parameter;
import aries.base.ParameterWrapper;
import aries.base.ThreadStack;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.IProfileService;
import aries.base.util.ClassUtility;
import aries.control.bci.pointcut.BootClassPointCut;
import aries.runtime.RuntimeModuleExecutors;
import aries.runtime.StrictAssociateConfigValue;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.ConstraintOptions;
import aries.runtime.tracer.HttpServiceContext;
import aries.runtime.tracer.ProfileUtil;
import aries.runtime.tracer.ServiceContext;
import aries.runtime.tracer.StandaloneServiceContext;
import aries.runtime.tracer.adapter.ProfileAdapter;
import aries.runtime.tracer.service.FrontEndUtil;
import aries.runtime.tracer.service.HttpServiceTrace;
import aries.runtime.tracer.service.StandaloneServiceTrace;
import aries.util.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ProfileServiceImpl implements IProfileService {
    /**
     * Type codes kept in ServiceContext; reject accepts MONITORING_PROXY and RECURSIVE_CALL
     * outright, and end starts or ends no trace for them.
     */
    private static final int NON_HTTP_REQUEST = 0;
    private static final int HTTP_REQUEST = 1;
    private static final int MONITORING_PROXY = 2;
    private static final int RECURSIVE_CALL = 3;

    /**
     * Becomes true on the first pass through lazyProfile, whether or not lazy profiling is
     * configured, so later passes return early.
     */
    private final AtomicBoolean lazyProfileState = new AtomicBoolean(false);

    private final ActiveObjectMeter activeObjectMeter;
    private final HttpServiceTrace httpServiceTrace;
    private final StandaloneServiceTrace standaloneServiceTrace;
    private final ClientIpSetting clientIpSetting;

    public ProfileServiceImpl() {
        activeObjectMeter = ActiveObjectMeter.getInstance();
        httpServiceTrace = HttpServiceTrace.getInstance();
        standaloneServiceTrace = StandaloneServiceTrace.getInstance();
        clientIpSetting = new ClientIpSetting();
    }

    @Override
    public Object start(int hash, String fullDescriptor, Object request, Object response) {
        try {
            // Only servlet request/response pairs get a context; anything else returns null and
            // the call goes on unprofiled.
            ServiceContext serviceContext = createServiceContextOrNull(request, response);
            if (serviceContext == null) {
                return null;
            }
            if (activeObjectMeter.isNotReady()) {
                lazyProfile();
                checkServiceType(hash, fullDescriptor, serviceContext);
                return serviceContext;
            } else {
                // The context is returned only when the recursion limit was hit, so reject can
                // stop the nested call; otherwise null means the call is not profiled.
                if (checkRecursiveCall(serviceContext.getResponse())) {
                    serviceContext.setType(RECURSIVE_CALL);
                    return serviceContext;
                }

                return null;
            }

        } catch (Throwable throwable) {
            // Any failure closes the thread's active object, so a half-started trace is not left
            // open, and start returns null.
            whenOccurExceptionEnsureActiveObjectClose(throwable);
        }

        return null;
    }

    private void lazyProfile() {
        try {
            // With lazy profiling off, the flag is still set so this check is not repeated.
            if (!ConfigCache.getBoolean("lazy_profile") || lazyProfileState.get()) {
                lazyProfileState.set(true);
                return;
            }
            lazyProfileState.set(true);
            tryToLazyProfile();
        } catch (Exception exception) {
            Logger.info("I001", exception);
        }
    }

    private void tryToLazyProfile() {
        // Runs only when lazy profiling is on and not yet initialized; the redefinition is
        // deferred by lazy_profile_time milliseconds.
        if (ConfigCache.getBoolean("lazy_profile") && false == ConfigCache.getBoolean("lazy_profile_initialized")) {
            RuntimeModuleExecutors.LAZY_PROFILER_PROCESSOR.schedule(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the task and set before redefining, so a second
                    // scheduled task finds it set and does nothing.
                    if (ConfigCache.getBoolean("lazy_profile_initialized")) {
                        return;
                    }
                    ConfigCache.put("lazy_profile_initialized", true);
                    ModuleManager.redefine(ModuleManager.getControlModule(), 60, "profile_custom_pattern");
                    ModuleManager.redefine(ModuleManager.getControlModule(), 11, "profile_method_pattern");
                    Logger.info("I001", "lazy initialize method profile...");
                }
            }, ConfigCache.getInt("lazy_profile_time"), TimeUnit.MILLISECONDS);
        }
    }

    private ServiceContext createServiceContextOrNull(Object request, Object response) {
        if (request instanceof HttpServletRequest && response instanceof HttpServletResponse) {
            return new HttpServiceContext((HttpServletRequest) request, (HttpServletResponse) response);
        }

        return null;
    }

    private void checkServiceType(int hash, String fullDescriptor, ServiceContext serviceContext) {
        // Order matters: a front-end script request is served first, then a front-measure request;
        // both are marked MONITORING_PROXY and start no trace, so reject later accepts them. Only
        // other requests become HTTP_REQUEST with a started trace.
        if (enableJenniferFrontHostingUtil(serviceContext)) {
            serviceContext.setType(MONITORING_PROXY);
            return;
        }

        if (isFrontMeasureRequest(serviceContext)) {
            FrontEndUtil.sendFrontMeasureMarshallData(serviceContext.getRequest());
            serviceContext.setType(MONITORING_PROXY);
            return;
        }

        serviceContext.setType(HTTP_REQUEST);
        serviceContext.setActiveObject(
                httpServiceTrace.startTrace(
                        hash, fullDescriptor, serviceContext.getRequest(), serviceContext.getResponse()));
    }

    private boolean enableJenniferFrontHostingUtil(ServiceContext serviceContext) {
        if (!ConfigCache.getBoolean("enable_jennifer_front")) {
            return false;
        }

        if (ConfigCache.getBoolean("enable_jennifer_front_hosting_url")) {
            String queryString = (serviceContext.getRequest()).getQueryString();
            // A request whose query string carries the script marker is answered with the
            // configured script and cached for 60 seconds; it counts as handled even if writing
            // fails.
            if (StringUtils.isNotNone(queryString) && queryString.contains("JENNIFER_FRONT_SCRIPT")) {
                try {
                    serviceContext.getResponse().addHeader("Content-Type",
                            "application/javascript;charset=" + ConfigCache.getValue("encoding"));
                    serviceContext.getResponse().addHeader("Cache-Control", "max-age=60");
                    PrintWriter out = serviceContext.getResponse().getWriter();
                    out.println(ConfigCache.getValue("jennifer_front_js"));
                } catch (Exception ex) {
                    Logger.info("I001", ex);
                }
                return true;
            }
        }

        return false;
    }

    private boolean isFrontMeasureRequest(ServiceContext serviceContext) {
        if (!ConfigCache.getBoolean("enable_jennifer_front")) {
            return false;
        }

        // Only the exact header value "true" counts; a missing header or any other value does not.
        return "true".equals(FrontEndUtil.getHeaderOrNull(serviceContext.getRequest(), "aries-fem-enabled"));
    }

    private boolean checkRecursiveCall(HttpServletResponse response) {
        ActiveObject activeObject = activeObjectMeter.getOrNull();
        if (activeObject != null) {
            // Every nested entry increments the count before the limit is checked.
            activeObject.recursiveCallCount += 1;
            return raiseRecursiveCallError(response, activeObject);
        }

        return false;
    }

    private boolean raiseRecursiveCallError(HttpServletResponse response, ActiveObject activeObject) {
        try {
            // A limit of 0 turns the check off; otherwise it fires once the count reaches the
            // limit: with a limit of 3, counts 1 and 2 pass and count 3 is rejected.
            if (StrictAssociateConfigValue.getRecursiveCallMaxCount() == 0
                    || StrictAssociateConfigValue.getRecursiveCallMaxCount() > activeObject.recursiveCallCount) {
                return false;
            }

            // The active object is marked first, then a notice is written to the response, then
            // error 1018 is raised with the optional stack text.
            activeObject.activeServiceStatusCode = 76;
            rejectRecursiveCalled(response);

            StackTraceElement[] stackTraces = null;
            if (StrictAssociateConfigValue.enableRecursiveCallStackTrace()) {
                Logger.info("B002", "Recursive Call Stack Trace");
                stackTraces = ThreadStack.getStack(1);

                // A stack longer than the configured size is cut to its first elements, e.g. 40
                // frames with a size of 10 keep frames 0 to 9.
                if ((stackTraces.length > StrictAssociateConfigValue.getRecursiveCallStackTraceSize())) {
                    stackTraces = ThreadStack.cut(stackTraces, 0, StrictAssociateConfigValue.getRecursiveCallStackTraceSize());
                }

                Logger.debug("I001", stackTraces);
            }

            ActiveObjectErrorRaiser.raise(activeObject, (short) 1018, stackTraces == null ? null : ThreadStack.toString(stackTraces), true);

            // True makes start return the context as RECURSIVE_CALL, which reject accepts.
            return true;
        } catch (Throwable throwable) {
            // A failure while handling recursion is logged and treated as no recursion.
            Logger.info("I001", throwable);
        }

        return false;
    }

    private void rejectRecursiveCalled(HttpServletResponse response) throws IOException {
        // Null or already committed responses are left alone, since writing to them is not
        // possible.
        if (response != null && !response.isCommitted()) {
            PrintWriter out = response.getWriter();
            out.println("Infinite Recursive Call indicated. Please, notify to system admin for checking log : ");
        }
    }

    @Override
    public Object start(int originHash, String originFullDescriptor, int hash, String fullDescriptor, Parameter parameter) {
        try {
            // Nested standalone entries (meter not in this state) return null and are not traced;
            // the origin hash and descriptor go to the trace as given.
            if (activeObjectMeter.isNotReady()) {
                ServiceContext serviceContext = new StandaloneServiceContext(fullDescriptor, parameter);
                serviceContext.setType(NON_HTTP_REQUEST);
                serviceContext.setActiveObject(
                        standaloneServiceTrace.startTrace(originHash, originFullDescriptor, hash, fullDescriptor, parameter));
                return serviceContext;
            }
        } catch (Throwable throwable) {
            whenOccurExceptionEnsureActiveObjectClose(throwable);
        }
        return null;
    }

    @Override
    public void end(Object stat, Throwable thr) {
        // Delegates with no return value, which the standalone trace then receives as null.
        end(null, stat, thr);
    }

    @Override
    public void end(Object returnValue, Object stat, Throwable thr) {
        // Null is what start returns for untraced calls, so there is nothing to end.
        if (stat == null) {
            return;
        }

        try {
            ServiceContext serviceContext = (ServiceContext) stat;

            // MONITORING_PROXY and RECURSIVE_CALL end no trace, as start started none for them.
            switch (serviceContext.getType()) {
                case NON_HTTP_REQUEST:
                    standaloneServiceTrace.endTrace(returnValue, thr);
                    break;
                case HTTP_REQUEST:
                    httpServiceTrace.endTrace(serviceContext.getRequest(), serviceContext.getResponse(), thr);
                default:
                    break;
            }

            // After each service end, thread tracing is set to trace_thread when lazy_trace_thread
            // is on.
            if (ConfigCache.getBoolean("lazy_trace_thread")) {
                BootClassPointCut.turnOnThread(ConfigCache.getBoolean("trace_thread"));
            }

        } catch (Throwable throwable) {
            whenOccurExceptionEnsureActiveObjectClose(throwable);
        }
    }

    private void whenOccurExceptionEnsureActiveObjectClose(Throwable throwable) {
        activeObjectMeter.close(Thread.currentThread());
        ActiveObjectErrorRaiser.whenOccurThrowable(throwable);
    }

    @Override
    public boolean reject(Object stat) {
        // An untraced call is never rejected.
        if (stat == null) {
            return false;
        }

        try {
            ServiceContext serviceContext = (ServiceContext) stat;
            switch (serviceContext.getType()) {
                case NON_HTTP_REQUEST:
                    // Both rejectors are combined through MergedServiceRejector; on rejection the
                    // trace is ended at once with no return value or throwable, and true is
                    // returned.
                    if (MergedServiceRejector.reject(
                            serviceContext,
                            new ServiceRejector[]{StandaloneServiceRejector.INSTANCE, RepetitiveCallServiceRejector.INSTANCE})
                            ) {
                        standaloneServiceTrace.endTrace(null, null);
                        return true;
                    }
                    break;
                case HTTP_REQUEST:
                    if (MergedServiceRejector.reject(
                            serviceContext,
                            new ServiceRejector[]{HttpServiceRejector.INSTANCE, RepetitiveCallServiceRejector.INSTANCE})
                            ) {
                        httpServiceTrace.endTrace(serviceContext.getRequest(), serviceContext.getResponse(), null);
                        return true;
                    }
                    break;
                // Monitoring requests and recursion hits are always rejected.
                case MONITORING_PROXY:
                case RECURSIVE_CALL:
                    return true;
                default:
                    break;
            }

            // Reached only when nothing rejected the call; the active object, if any, gets status
            // code 20.
            if (serviceContext.getActiveObject() != null) {
                serviceContext.getActiveObject().activeServiceStatusCode = 20;
            }
        } catch (Throwable throwable) {
            // A failure here is logged and the call is allowed to proceed.
            Logger.info("I001", throwable);
        }

        return false;
    }

    @Override
    public boolean returnBoolean(Object stat) {
        try {
            return ProfileAdapter.getService().rboolean(stat);
        } catch (Throwable adapterThrowable) {
            Logger.info("B009", adapterThrowable, 10);
        }

        return false;
    }

    @Override
    public int returnInt(Object stat) {
        try {
            return ProfileAdapter.getService().rint(stat);
        } catch (Throwable adapterThrowable) {
            Logger.info("B009", adapterThrowable, 10);
        }

        return 0;
    }

    @Override
    public Object returnObject(Object stat) {
        try {
            return ProfileAdapter.getService().rObject(stat);
        } catch (Throwable adapterThrowable) {
            Logger.info("B009", adapterThrowable, 10);
        }

        return null;
    }

    @Override
    public void setGuidByParameter(int hash, String fullDescriptor, Parameter parameter) {
        ActiveObject activeObject = activeObjectMeter.getOrNull();
        if (activeObject == null) {
            return;
        }

        String guid = null;
        try {
            guid = ProfileAdapter.getGuid().setGuidByParameter(fullDescriptor, new ParameterWrapper(parameter));

        } catch (Throwable adapterThrowable) {
            Logger.info("B009", adapterThrowable, 10);
        }

        if (guid != null && guid.length() > 0) {
            activeObject.guid = ConstraintOptions.guidMaxLength(guid);
        } else if (parameter != null && parameter.getFirstString() != null) {
            guid = parameter.getFirstString();
            if (guid != null && guid.length() > 0) {
                activeObject.guid = ConstraintOptions.guidMaxLength(guid);
            }
        }
    }

    @Override
    public void setGuidByReturn(int hash, String fullDescriptor, Object returnValue) {
        ActiveObject activeObject = activeObjectMeter.getOrNull();
        if (activeObject == null) {
            return;
        }

        String guid = null;
        try {
            guid = ProfileAdapter.getGuid().setGuidByReturn(fullDescriptor, returnValue);
        } catch (Throwable adapterThrowable) {
            Logger.info("B009", adapterThrowable, 10);
        }

        if (guid != null && guid.length() > 0) {
            activeObject.guid = ConstraintOptions.guidMaxLength(guid);
        } else if (returnValue instanceof String) {
            guid = (String) returnValue;
            if (guid.length() > 0) {
                activeObject.guid = ConstraintOptions.guidMaxLength(guid);
            }
        }
    }

    @Override
    public void setUserByParameter(int hash, String fullDescriptor, Parameter parameter) {
        ActiveObject activeObject = activeObjectMeter.getOrNull();
        if (activeObject == null) {
            return;
        }

        String user = null;
        try {
            user = ProfileAdapter.getUser().setUserByParameter(fullDescriptor, new ParameterWrapper(parameter));
        } catch (Throwable adapterThrowable) {
            Logger.info("B009", adapterThrowable, 10);
        }

        if (user != null && user.length() > 0) {
            activeObject.login = user;
        } else if (parameter != null && parameter.getFirstString() != null) {
            user = parameter.getFirstString();
            if (user != null && (user.length() > 0)) {
                activeObject.login = user;
            }
        }
    }

    @Override
    public void setUserByReturn(int hash, String fullDescriptor, Object returnValue) {
        ActiveObject activeObject = activeObjectMeter.getOrNull();
        if (activeObject == null) {
            return;
        }

        String user = null;
        try {
            user = ProfileAdapter.getUser().setUserByReturn(fullDescriptor, returnValue);
        } catch (Throwable adapterThrowable) {
            Logger.info("B009", adapterThrowable, 10);
        }

        if (user != null && user.length() > 0) {
            activeObject.login = user;
        } else if (returnValue instanceof String) {
            user = (String) returnValue;
            if (user.length() > 0) {
                activeObject.login = (String) returnValue;
            }
        }
    }

    @Override
    public void setClientIpByParameter(int hash, String fullDescriptor, Parameter parameter) {
        ActiveObject activeObject = activeObjectMeter.getOrNull();
        if (activeObject == null) {
            return;
        }

        clientIpSetting.setClientIpByParameter(activeObject, parameter);
    }

    @Override
    public void setClientIpByReturn(int hash, String fullDescriptor, Object returnValue) {
        ActiveObject activeObject = activeObjectMeter.getOrNull();
        if (activeObject == null) {
            return;
        }

        // A null return value carries no IP and is ignored.
        if (returnValue != null) {
            clientIpSetting.setClientIpByReturn(activeObject, returnValue);
        }
    }

    @Override
    public void sendGuidByHttp(int hash, String fullDescriptor, Parameter parameter) {
        ActiveObject activeObject = activeObjectMeter.getOrNull();
        if (activeObject == null) {
            return;
        }

        // Only a non-null parameter with no arguments gets past this check.
        if (parameter == null || parameter.size() > 0) {
            return;
        }

        String guidHttpHeaderKey = ConfigCache.getValue("guid_http_header_key");
        // Both a guid and a configured header key are needed.
        if (activeObject.guid == null || StringUtils.isNone(guidHttpHeaderKey)) {
            return;
        }

        Object urlConnection = parameter.getThis();
        if (urlConnection instanceof URLConnection) {
            try {
                // The connection's private connecting field is read reflectively, and the header
                // is set only while it is false; a reflection failure is traced and the header is
                // skipped.
                boolean connecting = (Boolean) ClassUtility.getDeclaredFieldValue(urlConnection, "connecting");
                if (!connecting) {
                    ((URLConnection) urlConnection).setRequestProperty(guidHttpHeaderKey, activeObject.guid);
                }
            } catch (Exception e) {
                Logger.trace("I001", e);
                return;
            }
        }
    }

    @Override
    public void leakCheckerOpen(String id, int index) {
        ActiveObject activeObject = activeObjectMeter.getOrNull();
        if (activeObject == null) {
            return;
        }

        // Only slots 0 to 9 of leaks are tracked; other indexes are ignored without a profile
        // entry.
        if (index <= -1 || index >= 10) {
            return;
        }

        // Each open increments its slot and adds an OPEN profile line.
        activeObject.leaks[index] += 1;

        ProfileUtil.addProfile("OPEN " + id);
    }

    @Override
    public void leakCheckerClose(String id, int index) {
        ActiveObject activeObject = activeObjectMeter.getOrNull();
        if (activeObject == null) {
            return;
        }

        if (index <= -1 || index >= 10) {
            return;
        }

        int value = activeObject.leaks[index];
        // The count never goes below zero: a close with a count of 0 leaves it at 0 but still adds
        // a CLOSE profile line.
        if (--value < 0) {
            value = 0;
        }

        activeObject.leaks[index] = value;

        ProfileUtil.addProfile("CLOSE " + id);

    }
}
