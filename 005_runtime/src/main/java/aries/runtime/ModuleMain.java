/*
 * Wires the runtime module into the agent by filling the static holders in aries.base with this
 * module's implementations, then starting background workers. start applies configuration, picks a
 * wrapper factory from a config flag, installs every profiler and the request dispatcher, submits
 * singleton tasks to RuntimeModuleExecutors, and registers a JVM shutdown hook that stops those
 * executors. stop clears the profiler and dispatcher holders and shuts the executors down. reset
 * reacts to named control keys by clearing a text cache or reloading the IP address caches of the
 * repetitive call observer.
 */
package aries.runtime;

import aries.base.IModuleMain;
import aries.base.RuntimeRequestDispatcher;
import aries.base.WrapperFactory;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.ProfileCustomMethod;
import aries.base.profile.ProfileDeploy;
import aries.base.profile.ProfileException;
import aries.base.profile.ProfileExternalCall;
import aries.base.profile.ProfileFile;
import aries.base.profile.ProfileHttpServletResponse;
import aries.base.profile.ProfileMethod;
import aries.base.profile.ProfileMethodSampling;
import aries.base.profile.ProfileMongoDB;
import aries.base.profile.ProfileMongoDBConnection;
import aries.base.profile.ProfileOSB;
import aries.base.profile.ProfileRmi;
import aries.base.profile.ProfileSQL;
import aries.base.profile.ProfileSap;
import aries.base.profile.ProfileService;
import aries.base.profile.ProfileSocket;
import aries.base.profile.ProfileThread;
import aries.base.profile.ProfileTopology;
import aries.base.profile.ProfileXMLParser;
import aries.base.profile.ServiceNaming;
import aries.base.sql.ConnectionObjectTrace;
import aries.runtime.handler.RuntimeRequestDispatcherImpl;
import aries.runtime.recorder.PerformanceRecorderManager;
import aries.runtime.recorder.active.ActiveServiceSummary;
import aries.runtime.recorder.db.DataSourceRecorder;
import aries.runtime.recorder.method.autoprofiler.AutoMethodProfilerStartStopper;
import aries.runtime.recorder.stacktrace.StackTraceTakeAndSendingProcessor;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.adapter.ProfileAdapter;
import aries.runtime.tracer.impl.LoupeonDb2Connector;
import aries.runtime.tracer.impl.LoupeonOracleConnector;
import aries.runtime.tracer.impl.ProfileExceptionImpl;
import aries.runtime.tracer.impl.ProfileExternalCallImpl;
import aries.runtime.tracer.impl.ProfileFileImpl;
import aries.runtime.tracer.impl.ProfileHttpServletResponseImpl;
import aries.runtime.tracer.impl.ProfileMethodImpl;
import aries.runtime.tracer.impl.ProfileMethodSamplingImpl;
import aries.runtime.tracer.impl.ProfileMongoDBConnectionImpl;
import aries.runtime.tracer.impl.ProfileMongoDBImpl;
import aries.runtime.tracer.impl.ProfileOSBImpl;
import aries.runtime.tracer.impl.ProfileRmiImpl;
import aries.runtime.tracer.impl.ProfileSQLConnectionImpl;
import aries.runtime.tracer.impl.ProfileSQLParameterImpl;
import aries.runtime.tracer.impl.ProfileSQLStatementImpl;
import aries.runtime.tracer.impl.ProfileSapImpl;
import aries.runtime.tracer.impl.ProfileServiceImpl;
import aries.runtime.tracer.impl.ProfileSocketImpl;
import aries.runtime.tracer.impl.ProfileThreadImpl;
import aries.runtime.tracer.impl.ProfileTopologyImpl;
import aries.runtime.tracer.impl.ProfileXMLParserImpl;
import aries.runtime.tracer.impl.ServiceNamingImpl;
import aries.runtime.tracer.impl.SherpaConnector;
import aries.runtime.tracer.service.repetitiveinvocation.RepetitiveCallObserver;
import aries.runtime.tracer.sql.ConnectionObjectTraceImpl;
import aries.runtime.worker.ThreadAutoKillWorker;
import aries.runtime.wrap.BootstrapClassLoaderWrapperFactoryImpl;
import aries.runtime.wrap.WrapperFactoryImpl;

import java.lang.reflect.Method;
import java.util.List;

public class ModuleMain implements IModuleMain {

    /**
     * Control key that clears the AgentText hash cache; reset compares it ignoring case, unlike
     * the other keys.
     */
    private static final String CONTROL_KEY_RESET_TEXT_HASH = "RESET_TEXT_HASH";

    /**
     * This and both redefine overloads have empty bodies, so calling them has no effect in this
     * module.
     */
    @Override
    public void setIniFiles(String[] matchedIniFiles) {
    }

    @Override
    public void redefine(int pointCutInfo, String key) {
    }

    @Override
    public void redefine(List<String> targetClassNameList, int beforeClassArrayLength) {
    }

    /**
     * Logs, through reflection, the getModule method and the value it returns.
     */
    private void log() {
        try {
            // ModuleMain.class.getClass() evaluates to Class.class, so the lookup finds a method
            // declared on java.lang.Class and invokes it with that Class object as receiver.
            Class<?> objectClass = ModuleMain.class.getClass();
            Method getModuleMethod = objectClass.getDeclaredMethod("getModule");
            Object baseModule = getModuleMethod.invoke(objectClass);
            Logger.info("I001", "runtime module getModuleMethod => " + getModuleMethod);
            Logger.info("I001", "runtime module baseModule => " + baseModule);
        } catch (Exception e) {
            Logger.info(e);
        }
    }

    /**
     * Order matters: configuration is applied before start0 reads its flag, and every holder is
     * filled before startUp launches the workers and before the shutdown hook is registered.
     */
    @Override
    public void start() {
        log();
        // The true flag is passed to Logger along with the message, and " .(debug mode)" is
        // appended only when debug mode is enabled.
        Logger.info("I001", "Runtime Module initialized" + (StrictAssociateConfigValue.enableDebugMode() ? ".(debug mode)" : ""), true);
        apply();
        start0();
        // The custom method profiler comes from ProfileAdapter rather than being created here.
        ProfileCustomMethod.set(ProfileAdapter.getCustomMethod());
        ProfileRmi.set(new ProfileRmiImpl());
        ProfileMongoDBConnection.set(new ProfileMongoDBConnectionImpl());
        ProfileMongoDB.set(new ProfileMongoDBImpl());
        ProfileFile.set(new ProfileFileImpl());
        ProfileException.set(new ProfileExceptionImpl());
        ProfileThread.set(new ProfileThreadImpl());
        ProfileSocket.set(new ProfileSocketImpl());
        // The SQL holder takes three parts: a statement profiler built with three database
        // connectors, a parameter profiler and a connection profiler; stop clears all three with
        // nulls.
        ProfileSQL.set(new ProfileSQLStatementImpl(new SherpaConnector(), new LoupeonOracleConnector(), new LoupeonDb2Connector()), new ProfileSQLParameterImpl(), new ProfileSQLConnectionImpl());
        ProfileOSB.set(new ProfileOSBImpl());
        ProfileMethod.set(new ProfileMethodImpl());
        ProfileMethodSampling.set(new ProfileMethodSamplingImpl());
        ServiceNaming.set(new ServiceNamingImpl());
        ProfileSap.set(new ProfileSapImpl());
        ProfileExternalCall.set(new ProfileExternalCallImpl());
        ProfileTopology.set(new ProfileTopologyImpl());
        ProfileXMLParser.set(new ProfileXMLParserImpl());
        ProfileHttpServletResponse.set(new ProfileHttpServletResponseImpl());
        ProfileService.set(new ProfileServiceImpl());
        // The dispatcher is a shared singleton, not a new object per start.
        RuntimeRequestDispatcher.set(RuntimeRequestDispatcherImpl.getInstance());
        // Started after the holders are set, so recorder tasks launched here run with the profiler
        // implementations already in place.
        startUp();
        shutdownHook();
        Logger.info("I001", "Runtime module loading complete... ", true);
    }

    /**
     * Installs the connection tracer and chooses one of two WrapperFactory implementations.
     */
    private void start0() {
        ConnectionObjectTrace.set(new ConnectionObjectTraceImpl());
        // Only a true value selects the bootstrap class loader factory; any other result falls
        // through to the default WrapperFactoryImpl.
        if (ConfigCache.getBoolean("enable_jdbc_bootstrap_wrapper_factory") == true) {
            WrapperFactory.set(new BootstrapClassLoaderWrapperFactoryImpl());
            Logger.info("I001", "Profile BootstrapClassLoaderWrapperFactoryImpl implements WrapperFactory");
        } else {
            WrapperFactory.set(new WrapperFactoryImpl());
            Logger.info("I001", "Profile WrapperFactoryImpl implements WrapperFactory");
        }
    }

    private void startUp() {
        // Each singleton task gets its own named executor, so the performance recorders, active
        // service summary, data source recorder, thread auto kill worker, method profiler starter
        // and stack trace processor are submitted separately.
        RuntimeModuleExecutors.PERFORMANCE_RECORDER_MANAGER.execute(PerformanceRecorderManager.getInstance());
        RuntimeModuleExecutors.ACTIVE_SERVICE_SUMMARY.execute(ActiveServiceSummary.getInstance());
        RuntimeModuleExecutors.JMX_DATASOURCE__PROCESSOR.execute(DataSourceRecorder.getInstance());
        RuntimeModuleExecutors.THREAD_AUTO_KILL_WORKER.execute(ThreadAutoKillWorker.getInstance());
        RuntimeModuleExecutors.AUTO_METHOD_PROFILER_START_STOP_PROCESSOR.execute(AutoMethodProfilerStartStopper.INSTANCE);
        RuntimeModuleExecutors.STACK_TRACE_TARGET_SELECTOR.execute(StackTraceTakeAndSendingProcessor.INSTANCE);
    }

    /**
     * Registers a daemon thread named Jennifer-ShutdownHook that the JVM runs at shutdown.
     */
    private void shutdownHook() {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Stops every runtime executor immediately when the JVM exits, the same call stop
                // makes.
                RuntimeModuleExecutors.shutdownNowAll();
            }
        });
        thread.setName("Jennifer-ShutdownHook");
        thread.setDaemon(true);
        Runtime.getRuntime().addShutdownHook(thread);
    }

    @Override
    public void trigger() {
        // Delegates to the Configure singleton.
        Configure.getInstance().trigger();
    }

    @Override
    public void apply() {
        // Delegates to the Configure singleton; start also calls this before any profiler is
        // installed.
        Configure.getInstance().apply();
    }

    /**
     * Sets the profiler holders and the dispatcher to null, then stops all executors.
     */
    @Override
    public void stop() {
        Logger.info("I001", "Runtime module stop...");
        ProfileDeploy.set(null);
        ProfileMongoDBConnection.set(null);
        ProfileMongoDB.set(null);
        ProfileRmi.set(null);
        ProfileXMLParser.set(null);
        ProfileException.set(null);
        ProfileThread.set(null);
        ProfileFile.set(null);
        ProfileSocket.set(null);
        ProfileCustomMethod.set(null);
        ProfileSQL.set(null, null, null);
        ProfileOSB.set(null);
        ProfileMethod.set(null);
        ProfileMethodSampling.set(null);
        ServiceNaming.set(null);
        ProfileExternalCall.set(null);
        ProfileTopology.set(null);
        ProfileHttpServletResponse.set(null);
        ProfileService.set(null);
        RuntimeRequestDispatcher.set(null);
        // Executors are shut down last, after the holders no longer point at this module's
        // implementations.
        RuntimeModuleExecutors.shutdownNowAll();
    }

    /**
     * Runs at most one action per call; an unknown key, or null, matches no branch and does
     * nothing.
     */
    @Override
    public void reset(String controlKey) {
        // Only this key is compared ignoring case; the three repetitive call keys must match
        // exactly.
        if (CONTROL_KEY_RESET_TEXT_HASH.equalsIgnoreCase(controlKey))
            AgentText.reset();
        else if ("repetitive_call_allowed_ip_address".equals(controlKey))
            RepetitiveCallObserver.getInstance().reloadAllowedIpAddressesCache();
        else if ("repetitive_call_blocked_ip_address".equals(controlKey))
            RepetitiveCallObserver.getInstance().reloadBlockedIpAddressesCache();
        else if ("enable_repetitive_call_observation".equals(controlKey))
            RepetitiveCallObserver.getInstance().clearAutomaticallyBlockedIpAddressCacheIfFeatureDisabled();
    }

}
