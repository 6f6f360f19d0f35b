/*
 * Starts and stops the control module through the IModuleMain calls. start runs a fixed sequence:
 * bootstrap initialization, ID seeding and a Java 6/7 preload come first. Next it installs the
 * data sender and deploy profile, registers pointcuts and hands the ClassTransformer to
 * ModuleManager. It then launches background workers, loads startup classes and adds a shutdown
 * hook. The other methods delegate to AgentBootstrap or PointCutConfigurer; stop clears the
 * transformer, wrapper factory and logger, then shuts down ProcessorExecutors.
 */
package aries.control;

import aries.Product;
import aries.base.AgentDataSenderKeeper;
import aries.base.ClassFileVersion;
import aries.base.IModuleMain;
import aries.base.JavaVersion;
import aries.base.ModuleManager;
import aries.base.WrapperFactory;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.ProfileDeploy;
import aries.base.util.BaseModuleExecutors;
import aries.base.util.ClassUtility;
import aries.config.AgentConfigIgnoreDef;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.filter.PublicFilter;
import aries.control.bci.filter.RmiAddAbstractSetGuidMethodFilter;
import aries.control.bci.filter.RmiReceiveGuidFilter;
import aries.control.bci.pointcut.ConnectionPointCut;
import aries.control.bci.pointcut.ContextPointCut;
import aries.control.bci.pointcut.CustomMethodPointCut;
import aries.control.bci.pointcut.DBKindPointCut;
import aries.control.bci.pointcut.DeployWarPointCut;
import aries.control.bci.pointcut.ExternalCallNamingParameterPointCut;
import aries.control.bci.pointcut.ExternalCallNamingReturnPointCut;
import aries.control.bci.pointcut.ExternalCallPointCut;
import aries.control.bci.pointcut.HttpServletResponsePointCut;
import aries.control.bci.pointcut.JDBCConnectionPointCut;
import aries.control.bci.pointcut.JDBCPointCutDispatcher;
import aries.control.bci.pointcut.LeakCheckerClosePointCut;
import aries.control.bci.pointcut.LeakCheckerOpenPointCut;
import aries.control.bci.pointcut.MethodParameterPointCut;
import aries.control.bci.pointcut.MethodPointCut;
import aries.control.bci.pointcut.MethodReturnPointCut;
import aries.control.bci.pointcut.MethodStackPointCut;
import aries.control.bci.pointcut.MongoDBConnectionPointCut;
import aries.control.bci.pointcut.MongoDBPointCut;
import aries.control.bci.pointcut.OracleOSBPointCut;
import aries.control.bci.pointcut.PointCutFactory;
import aries.control.bci.pointcut.RmiSendGuidPointCut;
import aries.control.bci.pointcut.SapPointCut;
import aries.control.bci.pointcut.ServiceAppendNamingParameterPointCut;
import aries.control.bci.pointcut.ServiceAppendNamingPointCut;
import aries.control.bci.pointcut.ServiceAppendNamingReturnPointCut;
import aries.control.bci.pointcut.ServiceGuidParameterPointCut;
import aries.control.bci.pointcut.ServiceGuidReturnPointCut;
import aries.control.bci.pointcut.ServiceGuidUrlConnectionPointCut;
import aries.control.bci.pointcut.ServiceNamingParameterPointCut;
import aries.control.bci.pointcut.ServiceNamingReturnPointCut;
import aries.control.bci.pointcut.ServicePointCut;
import aries.control.bci.pointcut.ServiceUserParameterPointCut;
import aries.control.bci.pointcut.ServiceUserReturnPointCut;
import aries.control.bci.pointcut.ThreadInterfaceInvokePointCut;
import aries.control.bci.pointcut.ThreadInterfacePointCut;
import aries.control.bci.pointcut.TransactionClientIpParameterPointCut;
import aries.control.bci.pointcut.TransactionClientIpReturnPointCut;
import aries.control.bci.pointcut.VendorWrapSuperPointCut;
import aries.control.bci.pointcut.XmlParserPointCut;
import aries.control.datasend.AgentDataSender;
import aries.control.deploy.DeployProfile;
import aries.control.dirmodification.DirectoryIntervalWatcher;
import aries.control.dirmodification.DirectoryModificationProcessor;
import aries.control.pointcut.PointCutConfigurer;
import aries.control.pointcut.PointCutRegistry;
import aries.control.pointcut.PointCutUtil;
import aries.control.session.AsyncStartupJob;
import aries.util.IdGen;
import aries.util.RUNCTR;

import java.security.AccessControlException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Controlモジュールのエントリポイント。
 *
 */
public class ModuleMain implements IModuleMain{

	/**
	 * Delegates to the AgentBootstrap singleton; this class keeps no reference to the array.
	 */
	public void setIniFiles(String[] iniFiles){
		AgentBootstrap.getInstance().setEmbeddedConfigFiles(iniFiles);
	}

	/**
	 * Redefines one class by type, always passing true as the third argument of dispatchConfig.
	 */
	public void redefine(int type, String className){
		PointCutConfigurer.dispatchConfig(type, className, true);
	}

	/**
	 * The argument order is the reverse of the other overload: list first, then type.
	 */
	public void redefine(List list, int type){
		PointCutConfigurer.redefineListed(list, type);
	}

	/**
	 * モジュール起動
	 */
	public void start(){
 		// Runs before every ConfigCache read in this method (agent_id, _delay_thread_creation_time
 		// and startup).
 		AgentBootstrap.getInstance().initialize(false);

 		// The seed XORs the clock, the identity hash of a new object and agent_id; for example
 		// 1000 ^ 6 gives 1006, then 1006 ^ 3 gives 1005. Two agents started in the same
 		// millisecond with equal hashes still get different seeds when their agent_id differs.
 		IdGen.initSeed(System.currentTimeMillis() ^ new Object().hashCode() ^ ConfigCache.getInt("agent_id"));
 		// Concatenating IdGen.nextLong() draws the first value from the freshly seeded generator
 		// just for this log line.
 		Logger.info("I001", "Control Module initialized(" + IdGen.nextLong() + ")", true);

 		// PreloadAgentClass.load runs only when the running Java version matches 6 or 7; every
 		// other version skips it.
 		if((JavaVersion.is(ClassFileVersion.JAVA_V6) || JavaVersion.is(ClassFileVersion.JAVA_V7))){
 			PreloadAgentClass.load();
 		}

		// The data sender and deploy profile are installed before pointcuts are registered and
		// before any worker is submitted.
		AgentDataSenderKeeper.set(AgentDataSender.getInstance());
		initProfile();

		registerPointCuts();

		// MaintenanceWorker is a shared instance, while AsyncStartupJob is created anew on each
		// start call.
		ProcessorExecutors.controlExecutor.execute(MaintenanceWorker.getInstance());
		ProcessorExecutors.dataServerExecutor.execute(new AsyncStartupJob());

		// Both directory jobs read the same configured delay, each on its own executor, and the
		// processor gets 16 ms more; with a delay of 500 the watcher runs at 500 ms and the
		// processor at 516 ms.
		ProcessorExecutors.startStopperExecutor.schedule(
				DirectoryIntervalWatcher.INSTANCE,
				ConfigCache.getLong(AgentConfigIgnoreDef._delay_thread_creation_time),
				TimeUnit.MILLISECONDS);

		ProcessorExecutors.directoryModificationExecutor.schedule(
				DirectoryModificationProcessor.INSTANCE,
				ConfigCache.getLong(AgentConfigIgnoreDef._delay_thread_creation_time) + 16,
				TimeUnit.MILLISECONDS);

		// Runs after registerPointCuts has called setRealTransformer, so the transformer is
		// already handed over when these classes are requested.
		loadStartupClasses();

		registerShutdownHook();

		Logger.info("I001", "Control Module loading complete.", true);
	}

	private void initProfile(){
		ProfileDeploy.set(new DeployProfile());
	}

	/**
	 * シャットダウンフックを登録する
	 */
	private void registerShutdownHook() {
		// The hook shuts down both executor sets, BaseModuleExecutors and ProcessorExecutors,
		// whereas stop shuts down only ProcessorExecutors.
		Thread hook = new Thread(new Runnable() {
			public void run() {
				BaseModuleExecutors.shutdownNowAll();
				ProcessorExecutors.shutdownAll();
			}
		});
		// Named with the Product.NAME prefix so the hook thread can be told apart in thread
		// listings.
		hook.setName(Product.NAME + "-ShutdownHook");
		hook.setDaemon(true);
		addShutdownHookWithRetry(hook);
	}

	/**
	 * On AccessControlException the method logs the message, sleeps 1000 ms and calls itself
	 * again, so it keeps retrying once a second until registration succeeds. Other exceptions from
	 * addShutdownHook, such as IllegalStateException once the JVM is shutting down, are not caught
	 * and reach the caller of start.
	 */
	private void addShutdownHookWithRetry(Thread hook) {
		try {
			Runtime.getRuntime().addShutdownHook(hook);
		} catch (AccessControlException e) {
			Logger.trace("D013", e.getMessage());
			RUNCTR.sleep(1000);
			addShutdownHookWithRetry(hook);
		}
	}

	private void registerPointCuts(){
		// Entries go into the registry owned by the ClassTransformer singleton. Every pointcut is
		// wrapped by PointCutUtil.debugFactory first, and no integer key repeats in this method,
		// so pick an unused key when adding one.
		PointCutRegistry registry = ClassTransformer.getInstance().getPointCutRegistry();

		registry.putPointCut(89, PointCutUtil.debugFactory(new DeployWarPointCut()));
		registry.putPointCut(66, PointCutUtil.debugFactory(new MongoDBConnectionPointCut()));
		registry.putPointCut(63, PointCutUtil.debugFactory(new MongoDBPointCut()));
		// PointCutFactory pairs a BCI_TYPE with a filter instead of a dedicated pointcut class;
		// the RMI receive entry and the public-access entry use the same pattern.
		registry.putPointCut(96,
				PointCutUtil.debugFactory(new PointCutFactory(BCI_TYPE.RMI_ADD_ABSTRACT_SET_GUID_METHOD, new RmiAddAbstractSetGuidMethodFilter())));
		registry.putPointCut(98,
				PointCutUtil.debugFactory(new PointCutFactory(BCI_TYPE.RMI_RECEIVE_GUID, new RmiReceiveGuidFilter())));
		registry.putPointCut(97, PointCutUtil.debugFactory(new RmiSendGuidPointCut()));

		// The SAX parser and DocumentBuilder variants come from two static factory methods of one
		// class and take separate keys.
		registry.putPointCut(95, PointCutUtil.debugFactory(XmlParserPointCut.newSaxParser()));
		registry.putPointCut(94, PointCutUtil.debugFactory(XmlParserPointCut.newDocumentBuilder()));
		registry.putPointCut(67, PointCutUtil.debugFactory(new ThreadInterfacePointCut()));
		registry.putPointCut(68, PointCutUtil.debugFactory(new ThreadInterfaceInvokePointCut()));
		registry.putPointCut(60, PointCutUtil.debugFactory(new CustomMethodPointCut()));
		registry.putPointCut(81, PointCutUtil.debugFactory(new PointCutFactory(BCI_TYPE.ACCESS_PUBLIC, new PublicFilter())));
		registry.putPointCut(55, PointCutUtil.debugFactory(new MethodStackPointCut()));
		registry.putPointCut(83, PointCutUtil.debugFactory(new JDBCPointCutDispatcher()));
		registry.putPointCut(87, PointCutUtil.debugFactory(new ConnectionPointCut()));
		registry.putPointCut(82, PointCutUtil.debugFactory(new JDBCConnectionPointCut()));
		registry.putPointCut(92, PointCutUtil.debugFactory(new VendorWrapSuperPointCut()));
		registry.putPointCut(88, PointCutUtil.debugFactory(new ContextPointCut()));
		registry.putPointCut(91, PointCutUtil.debugFactory(new DBKindPointCut()));
		registry.putPointCut(14, PointCutUtil.debugFactory(new MethodParameterPointCut()));
		registry.putPointCut(15, PointCutUtil.debugFactory(new MethodReturnPointCut()));
		registry.putPointCut(11, PointCutUtil.debugFactory(new MethodPointCut()));

		registry.putPointCut(58, PointCutUtil.debugFactory(new ServiceAppendNamingParameterPointCut()));
		registry.putPointCut(59, PointCutUtil.debugFactory(new ServiceAppendNamingReturnPointCut()));
		registry.putPointCut(56, PointCutUtil.debugFactory(new ServiceAppendNamingPointCut()));

		registry.putPointCut(53, PointCutUtil.debugFactory(new ExternalCallNamingParameterPointCut()));
		registry.putPointCut(54, PointCutUtil.debugFactory(new ExternalCallNamingReturnPointCut()));
		registry.putPointCut(51, PointCutUtil.debugFactory(new ExternalCallPointCut()));

		registry.putPointCut(41, PointCutUtil.debugFactory(new SapPointCut()));
		registry.putPointCut(42, PointCutUtil.debugFactory(new OracleOSBPointCut()));

		registry.putPointCut(29, PointCutUtil.debugFactory(new ServiceNamingParameterPointCut()));
		registry.putPointCut(30, PointCutUtil.debugFactory(new ServiceNamingReturnPointCut()));

		registry.putPointCut(24, PointCutUtil.debugFactory(new HttpServletResponsePointCut()));
		registry.putPointCut(31, PointCutUtil.debugFactory(new TransactionClientIpParameterPointCut()));
		registry.putPointCut(32, PointCutUtil.debugFactory(new TransactionClientIpReturnPointCut()));

		registry.putPointCut(71, PointCutUtil.debugFactory(new LeakCheckerOpenPointCut()));
		registry.putPointCut(72, PointCutUtil.debugFactory(new LeakCheckerClosePointCut()));

		registry.putPointCut(19, PointCutUtil.debugFactory(new ServiceGuidUrlConnectionPointCut()));
		registry.putPointCut(18, PointCutUtil.debugFactory(new ServiceGuidParameterPointCut()));
		registry.putPointCut(17, PointCutUtil.debugFactory(new ServiceGuidReturnPointCut()));
		registry.putPointCut(21, PointCutUtil.debugFactory(new ServiceUserParameterPointCut()));
		registry.putPointCut(22, PointCutUtil.debugFactory(new ServiceUserReturnPointCut()));
		registry.putPointCut(23, PointCutUtil.debugFactory(new ServicePointCut()));

		// Done only after every putPointCut above, so ModuleManager receives the transformer with
		// its registry already filled; stop sets it back to null.
		ModuleManager.setRealTransformer(ClassTransformer.getInstance());
	}

	private void loadStartupClasses(){
		// With no startup setting, the default empty array makes the loop a no-op; each listed
		// name is passed on as is and the returned value is discarded.
		String[] startup = ConfigCache.getValues("startup", new String[0]);
		for(String className : startup){
			ClassUtility.forNameOrNullIfOccurException(className);
		}
	}

	/**
	 * Forwards to AgentBootstrap.refreshConfig; this class holds no state of its own.
	 */
	public void trigger(){
		AgentBootstrap.getInstance().refreshConfig();
	}

	/**
	 * Forwards to AgentBootstrap.finishStartup.
	 */
	public void apply(){
		AgentBootstrap.getInstance().finishStartup();
	}

	/**
	 * モジュール停止
	 * @see aries.base.IModuleMain#stop()
	 */
	public void stop(){
		// Clears the transformer first, then nulls the wrapper factory and logger, and only then
		// shuts down ProcessorExecutors; the shutdown hook added by start remains registered.
		ModuleManager.setRealTransformer(null);
		WrapperFactory.set(null);
		Logger.set(null);
		ProcessorExecutors.shutdownAll();
	}

	/**
	 * Does nothing; the id argument is ignored.
	 */
	@Override
	public void reset(String id){
	}

}
