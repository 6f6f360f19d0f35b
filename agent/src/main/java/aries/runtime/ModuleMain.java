/*
 * Starts, configures and stops the runtime module. start reads the debug flag and applies
 * configuration. It then installs tracer implementations into static holders, wrapping most of
 * them through DebugProxy, starts the background workers and registers a JVM shutdown hook. stop
 * nulls most of those holders and shuts the executors down. reset maps a control key to a cache
 * reload. The order in start matters: configuration is applied first, tracers are installed next,
 * and workers and startup classes come last.
 */
package aries.runtime;

import aries.base.ClassFileVersion;
import aries.base.IModuleMain;
import aries.base.JavaVersion;
import aries.base.RuntimeRequestDispatcher;
import aries.base.WrapperFactory;
import aries.base.config.ConfigCache;
import aries.base.log.DebugProxy;
import aries.base.log.Logger;
import aries.base.profile.IProfileException;
import aries.base.profile.IProfileExternalCall;
import aries.base.profile.IProfileHttpServletResponse;
import aries.base.profile.IProfileMethod;
import aries.base.profile.IProfileOSB;
import aries.base.profile.IProfileSQLStatement;
import aries.base.profile.IProfileSap;
import aries.base.profile.IProfileService;
import aries.base.profile.IProfileSocket;
import aries.base.profile.IProfileThread;
import aries.base.profile.IProfileTopology;
import aries.base.profile.IProfileXMLParser;
import aries.base.profile.IServiceNaming;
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
import aries.base.util.ClassUtility;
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

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ModuleMain implements IModuleMain {

    /**
     * reset compares this key case-insensitively, while the other reset keys must match exactly.
     */
    private static final String CONTROL_KEY_RESET_TEXT_HASH = "RESET_TEXT_HASH";
    
	public void setIniFiles(String[] iniFiles) {
		// do nothing
	}

    /**
     * Both redefine overloads have empty bodies, so no class redefinition happens through this
     * module.
     */
    public void redefine(int pointCutInfo, String key) {
        // do nothing
    }

    public void redefine(List<String> list, int type) {
        // do nothing
    }

    public void start() {
		
		// The flag is read once and passed as the third argument to every DebugProxy.newInstance
		// call below, as well as being appended to the startup notice.
		boolean enableDebugMode = StrictAssociateConfigValue.enableDebugMode();
		String notice = "Runtime Module initialized" + (enableDebugMode ? ".(debug mode)" : "");
		Logger.info("I001", notice, true);

        // Preloading needs both conditions: the running version must be exactly Java 6 or Java 7,
        // and _use_preload_for_runtime must be true. Java 8 and later never preload here.
        if (JavaVersion.is(ClassFileVersion.JAVA_V6) || JavaVersion.is(ClassFileVersion.JAVA_V7)) {
            if (ConfigCache.getBoolean("_use_preload_for_runtime")) PreloadAgentClass.load();
        }
        // Configuration is applied before any tracer or worker below is installed or started.
        apply();

		// These holders are filled before the proxied ones and get plain instances without a
		// DebugProxy wrapper.
		setNoNeedDebugProxy();
		
		// Each proxy result is cast to the holder's interface, so a proxy that does not implement
		// that interface would throw ClassCastException and abort the rest of start.
		ProfileException.set((IProfileException) DebugProxy.newInstance(new ProfileExceptionImpl(), true, enableDebugMode));
		ProfileThread.set((IProfileThread) DebugProxy.newInstance(new ProfileThreadImpl(), true, enableDebugMode));
		ProfileSocket.set((IProfileSocket) DebugProxy.newInstance(new ProfileSocketImpl(), true, enableDebugMode));
		// Only the statement tracer is proxied; the parameter and connection parts go into the
		// same holder unwrapped. The statement tracer is built with three connector instances.
		ProfileSQL.set(
			(IProfileSQLStatement) DebugProxy.newInstance(new ProfileSQLStatementImpl(new SherpaConnector(), new LoupeonOracleConnector(), new LoupeonDb2Connector()), true, enableDebugMode),
			new ProfileSQLParameterImpl(),
			new ProfileSQLConnectionImpl()
		);
		ProfileOSB.set((IProfileOSB) DebugProxy.newInstance(new ProfileOSBImpl(), true, enableDebugMode));
		ProfileMethod.set((IProfileMethod) DebugProxy.newInstance(new ProfileMethodImpl(), true, enableDebugMode));
        ProfileMethodSampling.set((IProfileMethod) DebugProxy.newInstance(new ProfileMethodSamplingImpl(), true, enableDebugMode));
		ServiceNaming.set((IServiceNaming) DebugProxy.newInstance(new ServiceNamingImpl(), true, enableDebugMode));
		ProfileSap.set((IProfileSap) DebugProxy.newInstance(new ProfileSapImpl(), true, enableDebugMode));
		ProfileExternalCall.set((IProfileExternalCall) DebugProxy.newInstance(new ProfileExternalCallImpl(), true, enableDebugMode));
		ProfileTopology.set((IProfileTopology) DebugProxy.newInstance(new ProfileTopologyImpl(), true, enableDebugMode));
		ProfileXMLParser.set((IProfileXMLParser) DebugProxy.newInstance(new ProfileXMLParserImpl(), true, enableDebugMode));
		ProfileHttpServletResponse.set((IProfileHttpServletResponse) DebugProxy.newInstance(new ProfileHttpServletResponseImpl(), true, enableDebugMode));
		ProfileService.set((IProfileService) DebugProxy.newInstance(new ProfileServiceImpl(), true, enableDebugMode));
		// The dispatcher singleton is installed without a DebugProxy wrapper.
		RuntimeRequestDispatcher.set(RuntimeRequestDispatcherImpl.getInstance());
		
        // Workers are started only after every tracer holder above has been filled.
        startUp();

        // This condition is the exact complement of the one in setNoNeedDebugProxy, so ProfileFile
        // is set exactly once. On Java 7 or lower it is set here, after the workers start; on
        // newer versions it is set earlier.
        if (!JavaVersion.isGreaterThan(ClassFileVersion.JAVA_V7)) ProfileFile.set(new ProfileFileImpl());

        shutdownHook();
		
		Logger.info("I001", "Runtime Module loading complete... ", true);
	}
	
	/**
	 * Installs the holders that take their implementation directly rather than through DebugProxy.
	 */
	private void setNoNeedDebugProxy() {
	    ConnectionObjectTrace.set(new ConnectionObjectTraceImpl());
        // The config flag chooses between a bootstrap-classloader wrapper factory and the default
        // one, and the choice is logged.
        if (ConfigCache.getBoolean("enable_jdbc_bootstrap_wrapper_factory")) {
            WrapperFactory.set(new BootstrapClassLoaderWrapperFactoryImpl());
            Logger.info("I001", "Profile BootstrapClassLoaderWrapperFactoryImpl implements WrapperFactory");
        } else {
            WrapperFactory.set(new WrapperFactoryImpl());
            Logger.info("I001", "Profile WrapperFactoryImpl implements WrapperFactory");
        }
	    ProfileCustomMethod.set(ProfileAdapter.getCustomMethod());

        ProfileRmi.set(new ProfileRmiImpl());
        ProfileMongoDBConnection.set(new ProfileMongoDBConnectionImpl());
        ProfileMongoDB.set(new ProfileMongoDBImpl());
        if (JavaVersion.isGreaterThan(ClassFileVersion.JAVA_V7)) ProfileFile.set(new ProfileFileImpl());
	}

    /**
     * Four singletons are submitted immediately, each to its own executor, while two are scheduled
     * after a configured delay.
     */
    @SuppressWarnings("unchecked")
	private void startUp() {
        RuntimeModuleExecutors.PERFORMANCE_RECORDER_MANAGER.execute(PerformanceRecorderManager.getInstance());
        RuntimeModuleExecutors.ACTIVE_SERVICE_SUMMARY.execute(ActiveServiceSummary.getInstance());
        RuntimeModuleExecutors.JMX_DATASOURCE__PROCESSOR.execute(DataSourceRecorder.getInstance());
        RuntimeModuleExecutors.THREAD_AUTO_KILL_WORKER.execute(ThreadAutoKillWorker.getInstance());
        // Both delays come from _delay_thread_creation_time in milliseconds, and the stack trace
        // processor starts 16 ms after the auto profiler. For example, a value of 5000 schedules
        // them at 5000 ms and 5016 ms.
        RuntimeModuleExecutors.AUTO_METHOD_PROFILER_START_STOP_PROCESSOR.schedule(AutoMethodProfilerStartStopper.INSTANCE, ConfigCache.getLong("_delay_thread_creation_time"), TimeUnit.MILLISECONDS);
        RuntimeModuleExecutors.STACK_TRACE_TARGET_SELECTOR.schedule(StackTraceTakeAndSendingProcessor.INSTANCE, (ConfigCache.getLong("_delay_thread_creation_time") + 16), TimeUnit.MILLISECONDS);
        // Extension classes load only after every worker has been submitted or scheduled.
        startupExt();
	}
	
    /**
     * Registers a hook that calls RuntimeModuleExecutors.shutdownNowAll when the JVM shuts down.
     * stop calls the same method, so after stop the hook repeats it at exit.
     */
    private void shutdownHook() {
        Thread shutdownHook = new Thread(new Runnable() {
            public void run() {
                RuntimeModuleExecutors.shutdownNowAll();
            }
        });
        shutdownHook.setName("Jennifer-ShutdownHook");
        shutdownHook.setDaemon(true);
        Runtime.getRuntime().addShutdownHook(shutdownHook);
    }

    /**
     * Each class name listed under the "startup" config key is handed to
     * ClassUtility.forNameOrNullIfOccurException, and the returned value is discarded. With no key
     * the default is an empty array, so the loop does nothing.
     */
    private void startupExt() {
        String[] values = ConfigCache.getValues("startup", new String[0]);
        for (String className : values) {
            ClassUtility.forNameOrNullIfOccurException(className);
        }
    }

    /**
     * Delegates to the Configure singleton.
     */
    public void trigger() {
        Configure.getInstance().trigger();
    }

    /**
     * Delegates to the Configure singleton. start also calls this before it installs the tracers.
     */
    public void apply() {
        Configure.getInstance().apply();
    }

	/**
	 * Clears the tracer holders before shutting down the executors. ProfileSap,
	 * ConnectionObjectTrace and WrapperFactory are set by start but are not cleared here.
	 */
	public void stop() {
		Logger.info("I001", "Runtime module stop...");
		// ProfileDeploy is cleared even though start in this class never sets it.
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
		// The SQL holder takes its three parts together, so all three are nulled in one call.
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
		
		// Executors stop last, after the holders have been cleared.
		RuntimeModuleExecutors.shutdownNowAll();
	}

	/**
	 * Keys that match none of the branches are ignored. A null key is ignored too, because
	 * equalsIgnoreCase and equals both return false for null.
	 */
	public void reset(String key) {
	    if (CONTROL_KEY_RESET_TEXT_HASH.equalsIgnoreCase(key)) {
	        // Only this key is matched case-insensitively, so "reset_text_hash" also resets the
	        // agent text.
	        AgentText.reset();
	    } else if ("repetitive_call_allowed_ip_address".equals(key)) {
            // The two IP address keys each reload only their own cache, allowed or blocked.
            RepetitiveCallObserver.getInstance().reloadAllowedIpAddressesCache();
        } else if ("repetitive_call_blocked_ip_address".equals(key)) {
            RepetitiveCallObserver.getInstance().reloadBlockedIpAddressesCache();
        } else if ("enable_repetitive_call_observation".equals(key)) {
            // Changing the observation toggle leads to a call that clears the automatically
            // blocked addresses, and only if the feature is disabled.
            RepetitiveCallObserver.getInstance().clearAutomaticallyBlockedIpAddressCacheIfFeatureDisabled();
        }
	}

}
