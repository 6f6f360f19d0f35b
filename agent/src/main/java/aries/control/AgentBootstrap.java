/*
 * Bootstraps the agent's configuration, refreshes it on a poll and logs the startup environment. A
 * single instance is created when the class loads and is driven two ways. initialize(false) runs
 * at startup to check module versions, read the config file and load the dot config cache.
 * refreshConfig is polled and calls initialize(true), which only re-reads a changed config file.
 * The configLoaded flag, set at the end of the first cache load, separates first-load behaviour
 * (embedded files are read, the pointcut restart is skipped) from later reloads. Settings from
 * environment variables and system properties are copied into ConfigCache each time startup info
 * is logged.
 */
package aries.control;

import aries.base.ProductConstants;
import aries.base.JavaAgent;
import aries.base.Version;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.util.AgentProperty;
import aries.base.util.NeedToUpgradeForAgent;
import aries.config.AgentConfigDef;
import aries.config.AgentConfigIgnoreDef;
import aries.config.AgentConfigValueDef;
import aries.control.state.AgentControlState;
import aries.control.state.AgentStatus;
import aries.control.pointcut.PointCutConfigurer;
import aries.control.session.HostNameResolver;
import aries.util.DateUtil;
import aries.util.JMXManagementFactory;
import aries.util.SimpleProperties;
import aries.util.SystemProperty;

import java.io.File;
import java.security.AccessControlException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class AgentBootstrap {
	/**
	 * Created in the static block below, so getInstance never returns null.
	 */
	private static final AgentBootstrap instance;

	static {
		instance = new AgentBootstrap();
	}

	public static AgentBootstrap getInstance() {
		return instance;
	}

	/**
	 * Starts at construction time, so a refreshConfig call within 3000 ms of class loading returns
	 * without doing anything.
	 */
	private long lastCheckTime = System.currentTimeMillis();
	/**
	 * Date of the last startup-info log; refreshConfig compares it with today to log again once
	 * the day changes while log rotation is on.
	 */
	private String logDate = DateUtil.getCurrentYYYYMMDD();

	private final AgentStatus agentStatus = AgentStatus.create();

	/**
	 * False until loadCache finishes its first run; reloadConfigFile and applyConfigProperties
	 * read it to tell the first load from later reloads.
	 */
	private boolean configLoaded = false;

	/**
	 * Keys starting with this are copied unchanged into ConfigCache by applyPatchProperties.
	 */
	private static final String patchPrefix = "patch@";

	/**
	 * Paths of extra config files; null means none, and null or empty entries are skipped.
	 */
	private String[] embeddedConfigFiles;

	/**
	 * Registers the value definitions with ConfigCache before this instance loads any config.
	 */
	private AgentBootstrap() {
		ConfigCache
				.setAgentConfigValueDef(AgentConfigValueDef.names);
	}

	void setEmbeddedConfigFiles(String[] embeddedConfigFiles) {
		this.embeddedConfigFiles = embeddedConfigFiles;
	}

	/**
	 * Runs at most one pass per 3000 ms, e.g. with the last check at 10000 ms, a call at 12500
	 * returns at once and a call at 13000 proceeds. lastCheckTime moves only on calls that pass
	 * this check.
	 */
	public void refreshConfig() {
		long currentTimeMillis = System.currentTimeMillis();
		if (currentTimeMillis < lastCheckTime + 3000L) {
			return;
		}

		// initialize(true) skips the version check and the cache load, so this only re-reads a
		// modified config file. The pointcut refresh thread is started whenever it returns true,
		// even if nothing changed.
		if (initialize(true)) {
			startAgentThread();
		}

		lastCheckTime = currentTimeMillis;

		isActive();

		// With log rotation on, the first pass on a new day logs startup info again, which also
		// re-reads environment and system property settings into ConfigCache.
		if (ConfigCache.getBoolean("log_rotation") && !logDate.equals(DateUtil.getCurrentYYYYMMDD())) {
			logDate = DateUtil.getCurrentYYYYMMDD();
			logStartupInfo();
		}
	}

	/**
	 * Refreshes every registered pointcut on a new daemon thread, so the caller is not blocked and
	 * the thread does not keep the JVM alive; a failure to start it is logged.
	 */
	private void startAgentThread() {
		try {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					ClassTransformer.getInstance().getPointCutRegistry().refreshAll();
				}
			});
			thread.setDaemon(true);
			thread.start();
		} catch (Exception e) {
			Logger.info("I001", e);
		}
	}

	public boolean isActive() {
		return agentStatus.isEnabled();
	}

	/**
	 * Synchronized so a startup call and polled refreshes do not reload config at the same time.
	 * With start false it also checks versions and loads the dot config cache.
	 * AccessControlException is traced and any other exception is logged; both make it return
	 * false.
	 */
	public synchronized boolean initialize(boolean start) {
		try {
			checkVersion(start);
			reloadConfigFile();
			if (!start) {
				loadCache(ConfigCache.getDotConfigFile());
			}
			return true;
		} catch (AccessControlException e) {
			Logger.trace("D013", e.getMessage());
		} catch (Exception e) {
			Logger.info("I001", e);
		}
		return false;
	}

	/**
	 * Runs only for the startup call. Reads implementation and specification versions from the two
	 * packages' manifests, publishes them as system properties and disables the agent when
	 * NeedToUpgradeForAgent reports a mismatch.
	 */
	private void checkVersion(boolean start) {
		if (start) {
			return;
		}
		Logger.info("I001", "Agent Enable : " + ConfigCache.getBoolean("enable"), true);

		String baseModuleVersion = null;
		String baseModuleSpecificationVersion = null;
		String implementsModuleVersion = null;
		{
			Package pccl = Package.getPackage("aries.base");
			if (pccl != null) {
				baseModuleVersion = pccl.getImplementationVersion();
				baseModuleSpecificationVersion = pccl.getSpecificationVersion();

				// A missing base version, or one beginning with "1.", is replaced in both fields
				// by the compiled-in Version constants.
				if (baseModuleVersion == null || baseModuleVersion.startsWith("1.")) {
					baseModuleVersion = Version.IMPLEMENTATION_VERSION;
					baseModuleSpecificationVersion = Version.SPECIFICATION_VERSION;
				}
				Logger.info("I001", "Agent Base Version " + baseModuleVersion, true);
			}
			pccl = Package.getPackage("aries.control");
			if (pccl != null) {
				implementsModuleVersion = pccl.getImplementationVersion();
				Logger.info("I001", "Agent Implementation Version " + implementsModuleVersion, true);
			}
		}

		{
			Package pkg = Package.getPackage("aries.base");
			Package implModule = Package.getPackage("aries.control");
			// Properties are set and checks made only when both packages are defined; either
			// failing check sets enable to false in both ConfigCache and JavaAgent.
			if (pkg != null && implModule != null) {
				setSystemProperty(ProductConstants.PRODUCT_TO_LOWERCASE + ".agent.base.version",
						baseModuleVersion);
				setSystemProperty(ProductConstants.PRODUCT_TO_LOWERCASE + ".agent.base.specification.version",
						baseModuleSpecificationVersion);

				setSystemProperty(ProductConstants.PRODUCT_TO_LOWERCASE + ".agent.implements.version",
						implementsModuleVersion);
				setSystemProperty(ProductConstants.PRODUCT_TO_LOWERCASE + ".agent.implements.specification.version",
						implModule.getSpecificationVersion());
				// check upgrade
				if(NeedToUpgradeForAgent.compare(baseModuleVersion, implementsModuleVersion) > 0) {
					ConfigCache.put("enable", false);
					JavaAgent.setEnable(false);
					Logger.info("I001", "Please check agent version base and implementation module", true);
					Logger.info("I001", "Agent implementation module must be greater than or equal to the agent base module version.", true);
					Logger.info("I001", "Agent Enable : " + ConfigCache.getBoolean("enable"), true);
				}
				if (NeedToUpgradeForAgent.upgradeForBaseModule(baseModuleVersion,
						baseModuleSpecificationVersion)) {
					ConfigCache.put("enable", false);
					JavaAgent.setEnable(false);
					Logger.info("I001", "Please check agent version " + baseModuleVersion, true);
					Logger.info("I001",
							"This agent version is base module and implementation module both need to same version, but now loaded different agent version.",
							true);
					Logger.info("I001", "Agent enable : " + ConfigCache.getBoolean("enable"), true);
				}
			}
		}
	}

	/**
	 * Null names or values are skipped rather than passed to System.setProperty, which rejects
	 * them; a security manager refusal is traced instead of thrown.
	 */
	private void setSystemProperty(String propName, String propValue) {
		try {
			if (propName != null && propValue != null) {
				System.setProperty(propName, propValue);
			}
		} catch (NullPointerException e) {
			// do nothing.
		} catch (AccessControlException e) {
			Logger.trace("D013", e.getMessage());
		}
	}

	/**
	 * Does nothing unless ConfigCache marks the config file as modified. The flag is cleared after
	 * the file is applied, and the dot config and defaults steps run afterwards so they see which
	 * keys the file now holds.
	 */
	private void reloadConfigFile() {
		if (!ConfigCache.modifiedConfigFile()) {
			return;
		}

		SimpleProperties configFileProperty = ConfigCache.getConfigFile();

		// Embedded files are read only before the first full load; the set is cleared first so
		// repeated early calls don't pile up entries.
		if (!configLoaded) {
			if (embeddedConfigFiles != null) {
				ConfigCache.getEmbeddedConfigFile().clear();
				for (String embeddedConfigFile : embeddedConfigFiles) {
					if (embeddedConfigFile != null && embeddedConfigFile.length() > 0) {
						ConfigCache.getEmbeddedConfigFile().addAll(
								new SimpleProperties(new File(embeddedConfigFile),
										aries.base.ProductConstants.EMBEDDED_CONFIG_FILE));
					}
				}
			}
		}
		// Embedded settings are merged into the config file properties on every reload, including
		// the ones read earlier.
		configFileProperty.addAll(ConfigCache.getEmbeddedConfigFile());

		applyConfigProperties(configFileProperty);
		ConfigCache.setModifiedConfigFile(false);

		loadDotConfig();

        loadConfigFileDefaults();
	}

	/**
	 * For keys that were in the previous config file but are missing from the current one, takes
	 * their dot config values, so removing a key from the config file falls back to the dot
	 * config. Ignored keys are left out. Non-public settings are applied again because the loaded
	 * values may change them.
	 */
	private void loadDotConfig() {
		SimpleProperties dotConfig = new SimpleProperties();
		Enumeration<?> enu = ConfigCache.getBeforeConfigFile().keys();
		while (enu.hasMoreElements()) {
			String key = (String) enu.nextElement();
			if (!ConfigCache.containsKeyFromConfigFile(key) && !AgentConfigIgnoreDef.names.hasName(key)) {
				dotConfig.put(key, ConfigCache.getDotConfigFile().getProperty(key));
			}
		}
		ConfigCache.loadCacheForDotConfig(dotConfig, AgentConfigDef.names, AgentConfigIgnoreDef.names,
				AgentConfigValueDef.names, true, configLoaded);
		applyNonPublicSettings();
	}

	/**
	 * For keys that were in the previous config file, are now in neither the config file nor the
	 * embedded files, and are defined in AgentConfigDef, loads the value looked up in
	 * AgentConfigValueDef instead.
	 */
	private void loadConfigFileDefaults() {
		SimpleProperties dotConfig = new SimpleProperties();
		Enumeration<?> enu = ConfigCache.getBeforeConfigFile().keys();
		while (enu.hasMoreElements()) {
			String key = (String) enu.nextElement();
			if (!ConfigCache.containsKeyFromConfigFile(key)
					&& !ConfigCache.getEmbeddedConfigFile().containsKey(key)
                    && AgentConfigDef.names.hasName(key)) {
				dotConfig.put(key, AgentConfigValueDef.names.getName(key));
			}
		}
		ConfigCache.loadCacheForConfigFile(dotConfig, AgentConfigDef.names, AgentConfigValueDef.names, true,
				configLoaded);
	}

	/**
	 * Loads the whole file into the cache, then copies each key with the patch prefix under its
	 * own name, e.g. patch@x stays patch@x. Errors while copying are logged, not thrown.
	 */
	private void applyPatchProperties(SimpleProperties configFileProperty) {
		ConfigCache.loadCacheForConfigFile(configFileProperty, AgentConfigDef.names,
				AgentConfigValueDef.names, false, configLoaded);

		try {
			Enumeration<?> enu = configFileProperty.keys();
			while (enu.hasMoreElements()) {
				String key = (String) enu.nextElement();
				if (key.startsWith(patchPrefix)) {
					// User Patch Target
					ConfigCache.put(key, configFileProperty.getProperty(key));
				}
			}
		} catch (Exception e) {
			Logger.info("I001", e);
		}
	}

	/**
	 * Reached from loadCache during the first load. Applies the non-public class and member lists,
	 * then registers the default pointcuts.
	 */
	void finishStartup() {
		// Active Agent Config
		isActive();

		applyNonPublicSettings();

		PointCutConfigurer.registerDefaults();
	}

	private void applyNonPublicSettings() {
		ConfigCache.setNonPublicClass(ConfigCache
				.getValues("non_public_class"));
		ConfigCache.setNonPublicMethod(ConfigCache
				.getValues("non_public_member"));
	}

	private void applyConfigProperties(SimpleProperties configFileProperty) {
		applyPatchProperties(configFileProperty);

		// restart partial pointcut
		if (configLoaded && configFileProperty.getProperty("application_start_point") != null) {
			PointCutConfigurer.dispatchConfig(PointCutInfo.SERVICE,
					"application_start_point", true);
		}
	}

	/**
	 * Runs once. configLoaded is set only after finishStartup and logStartupInfo complete, so if
	 * either throws, the flag stays false and the next startup-mode initialize tries again.
	 */
	private void loadCache(SimpleProperties dotConfigFile) {
		if (!configLoaded) {
			loadDefaultDotConfigIfEmpty(dotConfigFile);

			ConfigCache.loadCacheForDotConfig(dotConfigFile, AgentConfigDef.names, AgentConfigIgnoreDef.names,
					AgentConfigValueDef.names, false, false);

			finishStartup();
			logStartupInfo();

			configLoaded = true;
		}
	}

	/**
	 * An empty dot config file is first filled from the built-in definitions; any exception here
	 * is swallowed so loading goes on.
	 */
	private void loadDefaultDotConfigIfEmpty(SimpleProperties dotConfigFile) {
		try {
			if (dotConfigFile.isEmpty()) {
				ConfigCache.loadCacheForDotConfig(AgentConfigDef.names, AgentConfigValueDef.names, AgentConfigIgnoreDef.names);
			}
		} catch (Exception e) {
		    // Ignore it
		}
	}

	/**
	 * Order matters: environment settings go into ConfigCache before system property settings, so
	 * a key set both ways ends up with the system property value. Ends by resetting
	 * AgentControlState.
	 */
	private void logStartupInfo() {
		logSystemEnvironment();
		logDataServerSettings();
		logBucketSettings();
		readEnvironmentSettings();
		readSystemPropertySettings();
		AgentControlState.reset();
	}

    private void logDataServerSettings() {
        Logger.info("I001", "Data Server address : " + ConfigCache.getValue("server_address"));
        Logger.info("I001", "Data Server port : " + ConfigCache.getInt("server_port"));
        Logger.info("I001", "Domain ID : " + ConfigCache.getShort("domain_id"));
        Logger.info("I001", "Instance ID : " + ConfigCache.getShort("inst_id"));
        // Optional lines: the source text is logged only when non-empty, and the array only when
        // it has elements.
        if (AgentProperty.AGENT_INSTANCE_ID_SOURCE_TEXT.length() > 0) {
            Logger.info("I001", "Instance ID Source Text : " + AgentProperty.AGENT_INSTANCE_ID_SOURCE_TEXT);
        }
        if (ConfigCache.getValues("inst_id_array").length > 0) {
            Logger.info("I001", "Instance ID Array : " + Arrays.toString(ConfigCache.getValues("inst_id_array")));
        }
        Logger.info("I001", "Log dir : " + ConfigCache.getValue("log_dir"));
        Logger.info("I001", "Log file : " + Logger.getFileName());
        Logger.info("I001", "Log encoding : " + ConfigCache.getValue("log_encoding"));
        Logger.info("I001", "Log rotation : " + ConfigCache.getBoolean("log_rotation"));
        Logger.info("I001", "Log max age  : " + ConfigCache.getShort("log_max_age"));
        Logger.info("I001", "Log level : " + ConfigCache.getByte("log_level"));
        Logger.info("I001", "Debug mode : " + ConfigCache.getBoolean("debug_mode"));
        Logger.info("I001", "Dump mode : " + ConfigCache.getBoolean("dump_mode"));
        Logger.info("I001", "Dump dir : " + ConfigCache.getValue("dump_dir"));
        Logger.info("I001", "Service dump dir : " + ConfigCache.getValue("service_dump_dir"));
    }

    private void logBucketSettings() {
        Logger.info("I001", "max bucket size of collection : "
                + ConfigCache.getInt("max_bucket_size_of_collection"));
        Logger.info("I001", "max bucket size of socket : " + ConfigCache.getInt("max_bucket_size_of_socket"));
        Logger.info("I001", "max bucket size of file : " + ConfigCache.getInt("max_bucket_size_of_file"));
    }

    private void logSystemEnvironment() {
        Logger.info("I001", "System Environment Information");
        Logger.info("I001", "  Java Home : " + SystemProperty.java_home);
        Logger.info("I001", "  Java ClassPath : " + SystemProperty.java_class_path);
        Logger.info("I001", "  Java Vendor : " + SystemProperty.java_vendor);
        Logger.info("I001", "  Java Version : " + SystemProperty.java_version);
        Logger.info("I001", "  Java VM Name : " + SystemProperty.java_vm_name);
        Logger.info("I001", "  Java VM Vendor : " + SystemProperty.java_vm_vendor);
        Logger.info("I001", "  Java VM Version : " + SystemProperty.java_vm_version);
        Logger.info("I001", "  Available Processors : " + JMXManagementFactory.getAvailableProcessors());
        Logger.info("I001", "  Host Name : " + HostNameResolver.hostName);
        Logger.info("I001", "  OS Name : " + SystemProperty.os_name);
        Logger.info("I001", "  OS Arch : " + SystemProperty.os_arch);
        Logger.info("I001", "  OS Version : " + SystemProperty.os_version);
        // Each of these properties is logged only when it is set.
        logSystemProperties(new String[] { "sun.boot.class.path", "jboss.modules.system.pkgs" });
    }

	/**
	 * Matches property names that start with the fixed nine-character prefix, ignoring case, drops
	 * that prefix and turns dots into underscores to form the config key, e.g. the prefix plus
	 * Server.Port becomes server_port. The value is read under the original name.
	 */
	private void readSystemPropertySettings() {
		Properties properties = System.getProperties();
		Enumeration<?> enu = properties.propertyNames();
		Logger.info("I001", "Agent settings set in system properties");
		while (enu.hasMoreElements()) {
			String name = (String) enu.nextElement();
			String key = name.toLowerCase();
			if (key.startsWith("jennifer.") && !isExcludedProperty(key)) {
				String configKey = key.substring(9).replace('.', '_');
				String value = properties.getProperty(name);
				ConfigCache.put(configKey, value);
				Logger.info("I001", "  " + configKey + " : " + value);
			}
		}
	}

	/**
	 * Uses the same scheme for environment variables whose prefix ends in an underscore; the rest
	 * of the name is only lowercased. The header line is logged whenever any variables exist, even
	 * if none match.
	 */
	private void readEnvironmentSettings() {
		Map<String, String> systemEnv = System.getenv();
		Set<String> propSet = systemEnv.keySet();
		ProcessBuilder pb = new ProcessBuilder();
		pb.environment();
		if (!propSet.isEmpty()) {
			Logger.info("I001", "Agent settings set in system environment");
		}
		Iterator<String> i = propSet.iterator();
		while (i.hasNext()) {
			String name = i.next();
			String key = name.toLowerCase();
			if (key.startsWith("jennifer_")) {
				String configKey = key.substring(9);
				String value = systemEnv.get(name);
				ConfigCache.put(configKey, value);
				Logger.info("I001", "  " + configKey + " : " + value);
			}
		}
	}

	/**
	 * Keeps version properties of the form checkVersion publishes from being copied into the
	 * config.
	 */
	private boolean isExcludedProperty(String key) {
		return key.contains(".agent.base") || key.contains(".agent.implements");
	}

	/**
	 * A security refusal ends the loop, so the names after it are not logged.
	 */
	private void logSystemProperties(String[] names) {
		try {
			for (String name : names) {
				String value = System.getProperty(name);
				if (value != null) {
					Logger.info("I026", name + " : " + value);
				}
			}
		} catch (AccessControlException e) {
			Logger.trace("D013", e.getMessage());
		}
	}
}
