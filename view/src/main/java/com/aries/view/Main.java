/*
 * Command-line entry point that prints the version, asks a running view server to stop, or starts
 * one. A start runs init(), extensionConfigure() and jettyServerConfigure() in that order: init
 * schedules a per-second DB lock refresh and a per-second stop-request poll, extensionConfigure
 * queues the plugin, adapter and login jars recorded by ExtensionDao, and jettyServerConfigure
 * builds the connectors and handler chain, starts self-monitoring and blocks in server.join(). A
 * stop only writes a request through ShutdownCheck, and a running server's poll turns that request
 * into a halt with status 0. Startup failures are logged and end the JVM with halt(-1).
 */
package com.aries.view;

import aries.util.Pair;
import aries.version.VersionFromRunningJar;

import com.aries.data.GcStatisticMonitor;
import com.aries.data.TrafficMonitoringByteStreamProtocol;
import com.aries.database.ManagedFileOpen;
import com.aries.extension.data.PluginData;
import com.aries.view.component.profile.PiDbMessageAction;
import com.aries.view.concurrent.ConfiguredExecutors;
import com.aries.view.concurrent.ViewServerManagedExecutors;
import com.aries.view.config.ConfigValue;
import com.aries.view.config.Configure;
import com.aries.view.constant.ViewServerOEMCompatibility;
import com.aries.view.core.Perspective;
import com.aries.view.dao.ExtensionDao;
import com.aries.view.dao.file.ExtensionDaoImpl;
import com.aries.view.dao.file.InitialData;
import com.aries.view.export.FileExporter;
import com.aries.view.export.RDBExporter;
import com.draredor.view.extension.Extension;
import com.aries.view.selfmonitor.AdapterMonitor;
import com.aries.view.selfmonitor.CpuMonitor;
import com.aries.view.selfmonitor.HTTPMonitor;
import com.aries.view.selfmonitor.PeriodicalStatusLogger;
import com.aries.view.selfmonitor.WarningCheckLogger;
import com.aries.view.selfmonitor.WebsocketMonitor;
import com.aries.view.util.DBLockCheck;
import com.aries.view.util.FileUtil;
import com.aries.view.util.MacOSReservedPathAsMountPointCheck;
import com.aries.view.util.Path;
import com.aries.view.util.ShutdownCheck;
import com.aries.view.websocket.command.ViewServerUnofficialOption;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.MalformedURLException;
import java.nio.file.FileAlreadyExistsException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.http.HttpVersion;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.NCSARequestLog;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.RequestLogHandler;
import org.eclipse.jetty.server.handler.StatisticsHandler;
import org.eclipse.jetty.server.handler.gzip.GzipHandler;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.slf4j.LoggerFactory;

public class Main {

	/**
	 * Instance logger, used here only by shutdown(); the rest of the class logs through the static
	 * Logger.
	 */
	private org.slf4j.Logger logger = LoggerFactory.getLogger(Main.class);
	/**
	 * Set from ConfigValue.listen_port when Jetty is configured; -1 means no plain HTTP connector
	 * is added.
	 */
	public static int listenPort;
	/**
	 * Set only when all three SSL settings are present; otherwise it keeps its default 0.
	 */
	public static int listenHTTPSPort;
	/**
	 * Host for every connector; also reported in the bind-failure message in start().
	 */
	private static String listenAddress;

	/**
	 * Wraps the whole handler chain in jettyServerConfigure(), so it counts every request the
	 * server handles; public and static, so it is reachable without a Main instance.
	 */
	public static StatisticsHandler stats = new StatisticsHandler();

	/**
	 * log the status and halt the JVM immediately.
	 * 
	 */
	private void shutdown(int status) {
		logger.info("shutdown(int status) - [" + status + "]");
		// halt() ends the JVM without running shutdown hooks, so the exit-signal hook registered
		// in main() does not log on this path.
		Runtime.getRuntime().halt(status);
	}

	/**
	 * load Aries View Server setting and prepare DB access<br/>
	 * prepare DB access.
	 * 
	 * @throws Exception
	 */
	public void init() throws Exception {
		UselessLogFilter.INSTANCE.add();
		DBLockCheck.init();
		ShutdownCheck.delete();
		InitialData.settingData();

		// schedule updating db.lock. it is prevent DB lock
		ConfiguredExecutors.shutdownAndDBLockCheckScheduler.scheduleAtFixedRate(() -> {
			// Failure is only logged and retried a second later; an exception escaping a
			// scheduleAtFixedRate task would cancel all of its later runs.
			try {
				DBLockCheck.updateModifyTime();
			} catch (IOException e) {
				Logger.error("Cannot update db.lock. reason= " + e.getMessage());
			}
		}, 1, 1, TimeUnit.SECONDS);

		// schedule checking given stop command.
		ConfiguredExecutors.shutdownAndDBLockCheckScheduler.scheduleAtFixedRate(() -> {
			// Runs once per second after a one-second delay, on the same scheduler as the lock
			// refresh; a true result halts with status 0.
			boolean polledLine = ShutdownCheck.pollRequest();
			if (polledLine) {
				shutdown(0);
			}
		}, 1, 1, TimeUnit.SECONDS);

		// start method performance sampling if enabled.
		MethodPerformanceSampler.startIfEnabled();
		RDBExporter.INSTANCE.start();
		FileExporter.INSTANCE.start();
		// force class initialization of the unofficial options.
		ViewServerUnofficialOption.INSTANCE.getClass();

		// May be null when not running from a jar; it is logged as is.
		String versionNumberOrNull = VersionFromRunningJar.getVersionNumberOrNull();
		Logger.info("View server version: " + versionNumberOrNull);
		Logger.info("System property: user.timezone=" + System.getProperty("user.timezone") + ", locale="
				+ Locale.getDefault() + ", file.encoding=" + System.getProperty("file.encoding"));
		Logger.info("Locale detail: user.language=" + System.getProperty("user.language") + " , user.region="
				+ System.getProperty("user.region") + " , user.country=" + System.getProperty("user.country")
				+ " , user.variant=" + System.getProperty("user.variant"));
	}

	/**
	 * Jetty Server Configure <br/>
	 * set Server port and address. session timeout.
	 * 
	 * @throws Exception
	 */
	private void jettyServerConfigure() throws Exception {
		listenAddress = ConfigValue.listen_address;
		listenPort = ConfigValue.listen_port;

		Server server = null;
		// A redirect code of -1 keeps the stock Jetty Server; any other value selects
		// ServerExtends.
		if (ConfigValue.http_status_code_4xx_redirect_code == -1) {
			server = new Server(ConfiguredExecutors.httpsThreadPool);
		} else {
			server = new ServerExtends(ConfiguredExecutors.httpsThreadPool);
		}

		// Ends as the HTTP port if one is configured, else the HTTPS port, else -1; it names the
		// temp directory and appears in the startup log.
		int httpOrHttpsPort = -1;
		// HTTPS is enabled only when the keystore path, keystore password and key manager password
		// are all non-null; if any one is missing, HTTPS stays off without a message.
		if (ConfigValue.ssl_keystore_path != null && ConfigValue.ssl_keystore_password != null
				&& ConfigValue.ssl_keymanager_password != null) {
			listenHTTPSPort = ConfigValue.ssl_listen_port;

			HttpConfiguration httpsConfiguration = new HttpConfiguration();
			httpsConfiguration.setSendServerVersion(false);
			httpsConfiguration.setSendXPoweredBy(false);
			// Allows request headers up to 65535 bytes; the HTTP connector below uses the same
			// limit.
			httpsConfiguration.setRequestHeaderSize(65535);
			// Marks requests arriving over TLS as secure and exposes their TLS details to the web
			// app; only the HTTPS configuration gets it.
			httpsConfiguration.addCustomizer(new SecureRequestCustomizer());

			SslContextFactory sslContextFactory = new SslContextFactory();
			sslContextFactory.setKeyStorePath(ConfigValue.ssl_keystore_path);
			sslContextFactory.setKeyStorePassword(ConfigValue.ssl_keystore_password);
			sslContextFactory.setKeyManagerPassword(ConfigValue.ssl_keymanager_password);
			sslContextFactory.setRenegotiationAllowed(false);

			// TLS is decoded first and the plaintext is handed to the HTTP/1.1 connection factory
			// listed next in the array.
			SslConnectionFactory sslConnectionFactory = new SslConnectionFactory(sslContextFactory,
					HttpVersion.HTTP_1_1.asString());
			ServerConnector connector = new ServerConnector(server, new ConnectionFactory[] { sslConnectionFactory,
					new HttpConnectionFactory(httpsConfiguration) });

			connector.setHost(listenAddress);
			connector.setPort(listenHTTPSPort);
			server.addConnector(connector);

			httpOrHttpsPort = listenHTTPSPort;
		}

		final int DISABLE_HTTP_PORT = -1;
		// If both connectors exist, this overwrites httpOrHttpsPort, so the plain HTTP port is the
		// one logged and used for the temp directory.
		if (listenPort != DISABLE_HTTP_PORT) {
			HttpConfiguration httpConfiguration = new HttpConfiguration();
			httpConfiguration.setSendServerVersion(false);
			httpConfiguration.setSendXPoweredBy(false);
			httpConfiguration.setRequestHeaderSize(65535);

			ServerConnector connector = new ServerConnector(server,
					new ConnectionFactory[] { new HttpConnectionFactory(httpConfiguration) });
			connector.setHost(listenAddress);
			connector.setPort(listenPort);
			server.addConnector(connector);

			httpOrHttpsPort = listenPort;
		}

		// Reached when no connector set a port other than -1; halts with status 0 before the web
		// app is built.
		if (httpOrHttpsPort == DISABLE_HTTP_PORT) {
			Logger.error("HTTP, HTTPS port is not set. Can not run ViewServer");
			shutdown(0);
			return;
		}

		WebAppContext context = new WebAppContext();
		// Registers the Jasper JSP initializer; ServletContainerInitializersStarter, added as a
		// managed bean, runs it when the context starts.
		context.setAttribute("org.eclipse.jetty.containerInitializers", jspInitializers());
		context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		context.addBean(new ServletContainerInitializersStarter(context), true);
		// Classes are looked up in the server's class loader before the web app's own.
		context.setParentLoaderPriority(true);

		String versionNumberOrNull = VersionFromRunningJar.getVersionNumberOrNull();

		// With the home variable set, the app is served from that directory; without it, paths
		// relative to the working directory are used.
		Pair<String, String> envKeyValueOrNull = ViewServerOEMCompatibility.getEnvKeyValueOrNull("%s_VIEW_SERVER_HOME");
		if (envKeyValueOrNull != null) {
			String viewRootPath = getMostResolvedPath(new File(envKeyValueOrNull.v2));

			File file = new File(viewRootPath + "/webapp");
			// An unpacked webapp directory takes precedence; otherwise the WAR files under war are
			// turned into the context's WAR path.
			if (!file.exists()) {
				// requireNonNull throws if getWarPath returns null; an empty array only logs an
				// error and leaves the context with neither a WAR nor a resource base.
				if (Objects.requireNonNull(Path.getWarPath(viewRootPath + "/war")).length == 0) {
					Logger.error(viewRootPath + "/war path dosen't exist war file.");
				} else {
					String classpath = Path.mkClassPath(Objects.requireNonNull(Path.getWarPath(viewRootPath +

							"/war")));
					context.setWar(classpath);

					Logger.info("War Path : " + classpath);
				}
			} else {
				context.setDescriptor(viewRootPath + "/webapp/WEB-INF/web.xml");
				context.setResourceBase(viewRootPath + "/webapp");

				Logger.info("ResourceBase Path : " + viewRootPath + "/webapp");
			}

			setJndi(context, new File(viewRootPath + "/conf/server_view_jndi.xml"));
			// The temp directory name includes the final port, so this runs after both connectors
			// are set up.
			setTemp(viewRootPath, versionNumberOrNull, context, httpOrHttpsPort);
		} else {
			ideaRunning(context);
		}

		// Exposes the current platform's name and value to pages as servlet context attributes.
		context.getServletContext().setAttribute("platform", Perspective.currentPlatform.toString());
		context.getServletContext().setAttribute("platformValue", Perspective.currentPlatform.getValue());

		// Limits form bodies to 100 * 1024 * 1024 = 104857600 bytes.
		context.getServletContext().getContextHandler().setMaxFormContentSize(100 * 1024 * 1024);
		context.setContextPath("/");
		context.getServletContext().getContextHandler().addAliasCheck(MacOSReservedPathAsMountPointCheck.INSTANCE);

		GzipHandler gzipHandler = new GzipHandler();
		// Only responses with these MIME types are compressed, and only for GET and POST.
		gzipHandler.setIncludedMimeTypes(new String[] { "text/html", "text/plain", "text/xml", "application/xml",
				"application/xhtml+xml", "text/css", "text/javascript", "application/x-javascript",
				"application/javascript", "application/json", "image/svg+xml" });
		gzipHandler.setIncludedMethods(new String[] { "GET", "POST" });
		// A non-zero inflate buffer also lets Jetty decompress gzip-encoded request bodies, 2048
		// bytes at a time.
		gzipHandler.setInflateBufferSize(2048);
		gzipHandler.setHandler(context);

		gzipHandler.addIncludedPaths(new String[] { "/* " });
		ContextHandlerCollection handlerCollection = new ContextHandlerCollection();
		// Resulting chain: StatisticsHandler, then this collection, then request logging, then
		// gzip, then the web app.
		handlerCollection.setHandlers(new Handler[] { createRequestLogHandler(gzipHandler) });
		server.setHandler(handlerCollection);

		// getHandler() must be read before setHandler(stats) replaces it; in the other order stats
		// would wrap nothing.
		stats.setHandler(server.getHandler());
		server.setHandler(stats);

		// Self-monitoring starts before the server begins accepting requests.
		monitoring();
		server.addBean(Logger.getLoggerFactory());
		server.start();

		setServerSessionTimeoutAfterServerStart(context);
		Logger.info("view server startup. address=" + listenAddress + ", port=" + httpOrHttpsPort);
		// Blocks until the server stops, so start() does not return while the server runs.
		server.join();
	}

	private static List<ContainerInitializer> jspInitializers() {
		// The null second argument passes no classes of interest to the Jasper initializer.
		ContainerInitializer initializer = new ContainerInitializer(new JettyJasperInitializer(), null);
		List<ContainerInitializer> initializers = new ArrayList<>();
		initializers.add(initializer);

		return initializers;
	}

	/**
	 * set the session timeout once the server has started.
	 * 
	 * @param context
	 */
	private void setServerSessionTimeoutAfterServerStart(WebAppContext context) {
		// The configured minutes are converted to seconds; for example, 30 minutes gives 1800.
		context.getSessionHandler().setMaxInactiveInterval(ConfigValue.server_session_timeout_minute * 60);
	}

	/**
	 * for intellij IDe running.
	 * 
	 * @param context
	 * @throws MalformedURLException
	 */
	private void ideaRunning(WebAppContext context) throws MalformedURLException {
		// Relative to the process working directory; this temp directory is fixed and does not
		// include the version or the port.
		String viewPath = "../view-server";
		File tempDir = new File(viewPath + "/temp");
		context.setDescriptor(viewPath + "/src/main/webapp/WEB-INF/web.xml");
		context.setResourceBase(viewPath + "/src/main/webapp");
		context.setTempDirectory(tempDir);

		setJndi(context, new File(viewPath + "/src/conf/server_view_jndi.xml"));
	}

	/**
	 * set jetty env.
	 * 
	 * @param context
	 * @param file
	 * @throws MalformedURLException
	 */
	private void setJndi(WebAppContext context, File file) throws MalformedURLException {
		// Without the file, the context keeps Jetty's default configurations; with it, the WebInf,
		// env and web.xml configurations run in that order, so the jetty-env XML is applied.
		if (file.exists()) {
			EnvConfiguration envConfiguration = new EnvConfiguration();

			envConfiguration.setJettyEnvXml((file.toURI().toURL()));

			context.setConfigurations(new Configuration[] { new WebInfConfiguration(), envConfiguration,
					new WebXmlConfiguration() });
		}
	}

	/**
	 * monitor Aries View Server running status.<br/>
	 * <ul>
	 * <li>gc status.</li>
	 * <li>Cpu status.</li>
	 * <li>Traffic.</li>
	 * <li>WebSocket.</li>
	 * <li>Http.</li>
	 * <li>Adapters.</li>
	 * <li>Periodically log self status.</li>
	 * <li>Warning status.</li>
	 * <li>Managed open files.</li>
	 * </ul>
	 */
	private void monitoring() {
		// The three collectors below are started with the SELF_STATISTIC_COLLECTOR key, and the
		// open-file check at the end gets MANAGED_FILE_OPEN_CHECKER.
		GcStatisticMonitor.startTimer(ViewServerManagedExecutors.INSTANCE,
				ViewServerManagedExecutors.SELF_STATISTIC_COLLECTOR);
		CpuMonitor.startMonitoring(ViewServerManagedExecutors.INSTANCE,
				ViewServerManagedExecutors.SELF_STATISTIC_COLLECTOR);
		TrafficMonitoringByteStreamProtocol.startMonitoring(ViewServerManagedExecutors.INSTANCE,
				ViewServerManagedExecutors.SELF_STATISTIC_COLLECTOR);
		WebsocketMonitor.INSTANCE.startMonitoring();
		HTTPMonitor.startMonitoring();

		AdapterMonitor.startMonitoring();
		PeriodicalStatusLogger.INSTANCE.start();

		WarningCheckLogger.startLogIfWarningStatus();
		WarningCheckLogger.startCheckAfterLog();

		ManagedFileOpen.startMonitoring(ViewServerManagedExecutors.INSTANCE,
				ViewServerManagedExecutors.MANAGED_FILE_OPEN_CHECKER);
	}

	/**
	 * create Jetty request log info.
	 * 
	 * @return
	 */
	private RequestLogHandler createRequestLogHandler(Handler context) {
		RequestLogHandler requestLogHandler = new RequestLogHandler();
		// With no configured path, the handler only passes requests through without logging.
		if (ConfigValue.viewserver_request_log_path != null) {
			NCSARequestLog requestLog = new NCSARequestLog(ConfigValue.viewserver_request_log_path);
			requestLog.setAppend(true);
			// Common (non-extended) NCSA format, appended to the existing file, with timestamps in
			// the JVM's default zone.
			requestLog.setExtended(false);
			requestLog.setLogTimeZone(TimeZone.getDefault().getID());
			requestLog.setLogDateFormat("yyyy-MM-dd HH:mm:ss Z");
			// Requests for these static asset suffixes are not logged.
			String[] ignorePaths = new String[] { "*.png", "*.css", "*.js", "*.mp3", "*.woff", "*.ico" };
			requestLog.setIgnorePaths(ignorePaths);

			requestLogHandler.setRequestLog(requestLog);
		}
		requestLogHandler.setHandler(context);

		return requestLogHandler;
	}

	/**
	 * set Jetty temp dir for compile Jsp.
	 * 
	 * @param viewRootPath
	 * @param versionNumberOrNull
	 * @param context
	 * @param portNumber
	 */
	private void setTemp(String viewRootPath, String versionNumberOrNull, WebAppContext context, int portNumber) {
		// Without a version, the context's temp directory is left unset.
		if (versionNumberOrNull == null) {
			Logger.error("Can't find version");
			return;
		}

		FileUtil.ensureDirectory(new File(viewRootPath + "/temp/"));
		// For root R, version V and port 8080, the path is R/temp/V-8080, so each version and port
		// combination gets its own directory.
		String tempDirPath = viewRootPath + "/temp/" + versionNumberOrNull + "-" + portNumber;
		context.setTempDirectory(new File(tempDirPath));
		context.setParentLoaderPriority(true);

		Logger.info("Temp Path : " + tempDirPath);
	}

	/**
	 * Manage extensions like plugin, adapter, login.
	 */
	private void extensionConfigure() {
		ExtensionDao extensionDao = new ExtensionDaoImpl();
		savePlugin(extensionDao);
		saveAdapter(extensionDao);
		saveLogin(extensionDao);

		// Runs after plugins, adapters and logins have all queued their jars, in that order,
		// through the same DAO.
		ExtensionLoader.releaseClassLoader();
	}

	private void savePlugin(ExtensionDao extensionDao) {
		for (Map<String, Object> map : extensionDao.getPlugins()) {
			String path = getString(map, "path");
			// getByte returns a Byte; assigning it to byte throws NullPointerException if the key
			// is missing and ClassCastException if the value is not a Byte.
			byte status = getByte(map, "status");
			String id = getString(map, "id");
			byte type = getByte(map, "type");

			// An invalid jar is recorded with status 2 and skipped, whatever its stored status.
			if (!ExtensionLoader.validExtensionJar(path)) {
				extensionDao.savePlugin(id, type, path, (byte) 2);
				continue;
			}

			// Status 3 entries are neither loaded nor rewritten.
			if (status == 3) {
				continue;
			}

			// The callback builds the plugin from the jar URL and registers it with extension type
			// 2 only if it is non-null and passes the server version check.
			ExtensionLoader.addExtensionJar(path, () -> {
				try {
					PluginData plugin = ExtensionLoader.createPlugin(new File(path).toURI().toURL());
					if (plugin != null) {
						if (ExtensionLoader.checkPluginVersion(plugin.getVersion())) {
							addExtensionJar(path, id, (byte) 2, type, new Object[] { plugin });
						} else {
							Logger.error("Failed to load plugin due to low server version. (" + path + ")");
						}
					}
				} catch (MalformedURLException e) {
					Logger.error(e);
				}
			});

			// Saved with status 1 whatever the callback's outcome, so a failed version check is
			// not reflected in the record.
			extensionDao.savePlugin(id, type, path, (byte) 1);
		}
	}

	private void saveAdapter(ExtensionDao extensionDao) {
		for (Map<String, Object> map : extensionDao.getAdapters()) {
			String path = getString(map, "path");
			byte status = getByte(map, "status");
			String id = getString(map, "id");
			byte type = getByte(map, "type");
			// Cast to String[]; each class name is instantiated by the load callback.
			String classes[] = (String[]) map.get("classes");

			if (!ExtensionLoader.validExtensionJar(path)) {
				extensionDao.saveAdapter(id, type, path, classes, (byte) 2);
				continue;
			}

			if (status == 3) {
				continue;
			}

			// Adapters are registered with extension type 1; invalid and status 3 entries follow
			// the same rules as plugins.
			addExtensionJar(path, id, classes, (byte) 1, type);

			extensionDao.saveAdapter(id, type, path, classes, (byte) 1);
		}
	}

	private void saveLogin(ExtensionDao extensionDao) {
		for (Map<String, Object> map : extensionDao.getLogins()) {
			String path = getString(map, "path");
			// A missing type defaults to 1; the other fields use the same unchecked casts as
			// plugins.
			byte type = map.containsKey("type") ? getByte(map, "type") : 1;
			byte status = getByte(map, "status");
			String id = getString(map, "id");
			String clazz = getString(map, "class");

			if (!ExtensionLoader.validExtensionJar(path)) {
				extensionDao.saveLogin(id, type, path, clazz, (byte) 2);
				continue;
			}

			if (status == 3) {
				continue;
			}

			// A login carries a single class and is registered with extension type 3.
			addExtensionJar(path, id, new String[] { clazz }, (byte) 3, type);

			extensionDao.saveLogin(id, type, path, clazz, (byte) 1);
		}
	}

	/**
	 * Queues the jar with a callback that instantiates every listed class, drops any that
	 * createExtension returns as null, and registers the rest as one Extension under the id.
	 */
	private void addExtensionJar(String path, String id, String[] classes, byte extensionType, byte subType) {
		ExtensionLoader.addExtensionJar(path, () -> {
			List<Object> list = new ArrayList<Object>();
			for (String clazz : classes) {
				Object extension = ExtensionLoader.createExtension(clazz);
				if (extension != null) {
					list.add(extension);
				}
			}

			addExtensionJar(path, id, extensionType, subType, list.toArray(new Object[0]));
		});
	}

	/**
	 * Keeps the first Extension stored for an id: a null id, or one already in extensionMap, is
	 * ignored, and the list and map are always updated together.
	 */
	private void addExtensionJar(String path, String id, byte extensionType, byte subType, Object[] classes) {
		if (id != null && !ExtensionLoader.extensionMap.containsKey(id)) {
			Extension ext = new Extension(extensionType, subType, path, classes);
			ExtensionLoader.extensions.add(ext);
			ExtensionLoader.extensionMap.put(id, ext);
		}
	}

	private String getString(Map<String, Object> map, String key) {
		return (String) map.get(key);
	}

	private Byte getByte(Map<String, Object> map, String key) {
		return (Byte) map.get(key);
	}

	/**
	 * find most resolved path of the given file. returns the canonical path, or the
	 * absolute path if the canonical path cannot be resolved.
	 * 
	 * @param file
	 * @return
	 */
	private static String getMostResolvedPath(File file) {
		try {
			return file.getCanonicalPath();
		} catch (IOException e) {
			Logger.warn(e.getMessage());
			return file.getAbsolutePath();
		}
	}

	/**
	 * Aries View Server main function.<br/>
	 * version 인자는 버전을 출력한다.<br/>
	 * start 인자는 Aries View Server 를 실행한다.<br/>
	 * stop 인자는 실행 중인 Aries View Server 에 종료를 요청한다.<br/>
	 * 
	 * @param args
	 */
	public static void main(String args[]) {
		try {
			if (args.length < 1) {
				throw new RuntimeException("Invalid Command");
			}

			// 'version' prints and returns before any configuration, logging or shutdown hook is
			// set up.
			String command = args[0];
			if (command.equals("version")) {
				System.out.println(VersionFromRunningJar.getVersionNumberOrNull());
				return;
			}

			// Logs on JVM exit signals; paths that end through shutdown() bypass it because halt()
			// skips hooks.
			Runtime.getRuntime().addShutdownHook(new Thread(() -> Logger.warn("Exit signal. ViewServer process kill.")));

			Main viewServer = new Main();
			// Null when neither the jar nor the development JVM property gives a version; the
			// process then halts with status 0.
			String versionNumberOrNull = InitialData.getJarVersionOrJVMPropertyVersionForDevMenu();

			if (versionNumberOrNull == null) {
				Logger.error(
						"View server version: null, If you running IDE, need set JvmOption -Daries.viewserver.dev.version");
				viewServer.shutdown(0);
			} else {
				String devMenuVersionOrNull = System.getProperty("aries.viewserver.dev.menu.version");
				if (devMenuVersionOrNull != null) {
					Logger.error("View server dev-menu version = " + devMenuVersionOrNull);
				}

				PiDbMessageAction.assertAllDefinedWell();
				Configure.checkAndLoad();
				Logger.setCommonLogger();

				// An unknown command is rejected only here, after configuration and common logging
				// have been loaded.
				if ((!command.equals("stop")) && (!command.equals("start")))
					throw new RuntimeException("Invalid Command");

				Pair<String, String> envKeyValueOrNull = ViewServerOEMCompatibility
						.getEnvKeyValueOrNull("%s_VIEW_SERVER_HOME");

				Logger.info("JAVA HOME : " + System.getProperty("java.home"));
				Logger.info("JAVA VERSION : " + System.getProperty("java.version"));
				Logger.info("View server home: " + (envKeyValueOrNull != null ? envKeyValueOrNull.v2 : "Unknown"));
				PerspectiveInitializer.initialize(args);

				// skip scanning these jars at startup.
				System.setProperty("tomcat.util.scan.StandardJarScanFilter.jarsToSkip",
						"gdata-client-*,gdata-spreadsheet-meta-*,mchange-commons-java-*");

				switch (command) {
				case "stop":
					viewServer.stop();
					break;
				case "start":
					viewServer.start();
					break;
				default:
					throw new RuntimeException("Invalid Command");
				}

			}
		} catch (Exception exception) {
			// Any exception, including an invalid command, is only logged, and main then returns
			// normally.
			Logger.error(exception);
		}
	}

	private void start() {
		try {
			// Extensions are registered before the web app is built and started;
			// jettyServerConfigure then blocks in server.join() while the server runs.
			init();
			extensionConfigure();
			jettyServerConfigure();
		} catch (BindException bindException) {
			Logger.error(String.format(
					"Cannot bind. address=%s, Should check listen_port or ssl_listen_port, message=%s", listenAddress,
					bindException.toString()));
			shutdown(-1);
		} catch (FileAlreadyExistsException fileAlreadyExistsException) {
			Logger.error(fileAlreadyExistsException.toString());
			shutdown(-1);
		} catch (Exception e) {
			Logger.error(e);
			shutdown(-1);
		}
	}

	private void stop() {
		try {
			// Only places the request; the once-per-second poll scheduled in a running server's
			// init() acts on it. If the request cannot be written, this process halts with -1.
			ShutdownCheck.putShutdownRequest();
		} catch (IOException e) {
			Logger.error("Cannot make db.shutdown. reason= " + e.getMessage());
			shutdown(-1);
		}
	}
}
