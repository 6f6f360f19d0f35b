/*
 * Loads the agent's configuration into ConfigCache from the main config file and then the dot
 * config file, and reloads the main file when trigger runs. loadConfig first checks the base
 * module version, then loads the main file, and loads the dot config file only if that succeeded.
 * trigger reloads at most once per three seconds, and only if the file's modification time has
 * changed. Applying the main file resolves inst_id from inst_id_array, restores defaults for
 * removed keys, sets the enable flag, derives agent_id and agent_name, and opens the logger. The
 * one instance keeps lastLoadTime and the logger flag across loads.
 */
package aries.base;

import aries.Product;
import aries.base.config.AgentBaseConfigDef;
import aries.base.config.AgentBaseConfigValueDef;
import aries.base.config.ConfigCache;
import aries.base.jdk.ProfileSQLGateway;
import aries.base.log.Logger;
import aries.base.log.LoggerHandler;
import aries.base.log.LoggerImpl;
import aries.base.util.AgentProperty;
import aries.base.util.BaseConfigureUtils;
import aries.base.util.NeedToUpgradeForAgent;
import aries.core.SystemOidFactory;
import aries.enums.DateTimeFormatList;
import aries.util.DateConvertor;
import aries.util.FileUtil;
import aries.util.SimpleProperties;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessControlException;
import java.util.Enumeration;

public class Configure {
	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only instance.
	 */
	private static final Configure INSTANCE = new Configure();

	/**
	 * Set at construction, so a trigger within three seconds of class loading is ignored.
	 */
	private long lastExec = System.currentTimeMillis();
	/**
	 * Modification time recorded before the last load attempt; a refresh compares against it to
	 * skip an unchanged file.
	 */
	private long lastLoadTime;
	/**
	 * False until initLogger first runs; passed to loadCacheForConfigFile and decides whether the
	 * logger is created or only reopened.
	 */
	private boolean initialOnlyOnce = false;

	private Configure() {
	}

	public static Configure getInstance() {
		return INSTANCE;
	}

	/**
	 * Throttles reloads: with lastExec at 10000, a call at 12999 returns, while a call at 13000
	 * records 13000 and reloads if the file changed.
	 */
	public void trigger() {
		long now = System.currentTimeMillis();
		if (now < lastExec + 3000) {
			return;
		}
		lastExec = now;
		loadForConfigFile(true);
	}

	/**
	 * Returns null when no config file name is set, or on a refresh when the modification time
	 * equals the last loaded one; a first load ignores the time.
	 */
	private File getConfigFileOrNull(boolean isRefresh) {
		String fileName = BaseConfigureUtils.getConfigFileName();
		if (fileName == null) {
			return null;
		}
		File file = new File(fileName);
		if (isRefresh && file.lastModified() == lastLoadTime) {
			return null;
		}
		return file;
	}

	/**
	 * 최초 bootstrap시 environment의 cache를 셋팅한다.
	 */
	void loadConfig() {
		// A base module older than the last uploaded one disables the agent, and loading stops
		// here.
		if (!validateForAgentModule()) {
			return;
		}
		// The dot config file is read only after the main file has loaded, because it takes its
		// encoding from the cache.
		if (loadForConfigFile(false)) {
			try {
				loadForDotConfigFile();
			} catch (IOException ioException) {
				Logger.info("I001", ioException);
			}
		}
	}

	/**
	 * Clamps the stored position: a negative value, or one at or past the array length, becomes 0.
	 * With three entries, positions 0 to 2 are kept and 3 wraps to 0.
	 */
	public int getInstIdArrayPosition() {

		String[] instIdArray = ConfigCache.getValues("inst_id_array");
		int instIdArrayPosition = ConfigCache.getInt("inst_id_array_position");
		int position = (instIdArrayPosition > -1 ? instIdArrayPosition : 0);

		if (position >= instIdArray.length) {
			position = 0;
		}
		return position;
	}

	// inst_id_array가 설정된 경우 현재 위치의 값을 inst_id로 설정한다
	private void setInstanceIdInArray() {
		String[] instIdArray = ConfigCache.getValues("inst_id_array");
		if (instIdArray.length == 0) {
			return;
		}

		ConfigCache.put("inst_id", instIdArray[getInstIdArrayPosition()]);
		// Writes the clamped position back so later reads and increments start from an in-range
		// value.
		ConfigCache.put("inst_id_array_position", getInstIdArrayPosition());
	}

	/**
	 * agent base module이 마지막으로 업로드된 버전보다 낮은지 검사한다.
	 */
	private boolean validateForAgentModule() {
		// Finds the base module version of the last agent upload; a null result means none is
		// known and the check passes.
		String baseVersion = BaseConfigureUtils.findLastAgentUploadBaseModule(
				ProductConstants.ARCHIVE_PREFIX_PREFIX + "-agent-java-",
				BaseConfigureUtils.findLastAgentUploadOrNull(), true);
		final Package basePackage = Package.getPackage("aries.base");
		final String specificationVersion = basePackage.getSpecificationVersion();
		// Prefers the package specification version; when it is present, the module passes if
		// compare gives 0 or more.
		if (baseVersion != null && specificationVersion != null) {
			// check agent base module patched or auto upgraded
			if (NeedToUpgradeForAgent.compare(specificationVersion, baseVersion) > -1) {
				return true;
			}
			return validateVersion(baseVersion, specificationVersion);
		}
		// Without a specification version, falls back to the implementation version and fails only
		// when compare gives a negative result.
		final String implementationVersion = basePackage.getImplementationVersion();
		if (baseVersion != null && NeedToUpgradeForAgent.compare(implementationVersion, baseVersion) < 0) {
			return validateVersion(baseVersion, implementationVersion);
		}
		return true;
	}

	/**
	 * v1 is the last uploaded version and v2 the running one; disables the agent in both the cache
	 * and JavaAgent, and always returns false.
	 */
	private boolean validateVersion(String v1, String v2) {
		ConfigCache.put("enable", false);
		JavaAgent.setEnable(false);
		Logger.info("I001", "Please check " + Product.NAME + " agent base module version " + v2);
		Logger.info("I001", "Current agent base module version is " + v2 + ", but last upgrade version is " + v1);
		Logger.info("I001", "This agent base module patched, please copy from last uploaded version.");
		Logger.info("I001", "Agent Enable : " + ConfigCache.getBoolean("enable"));
		return false;
	}

	/**
	 * Synchronized because trigger and loadConfig both reach it. lastLoadTime is set before
	 * parsing, so a file that fails to parse is not retried on refresh until its modification time
	 * changes. Security exceptions are traced and other exceptions logged; both give false.
	 */
	private synchronized boolean loadForConfigFile(boolean isRefresh) {
		try {
			File file = getConfigFileOrNull(isRefresh);
			if (file == null) {
				return false;
			}
			Logger.info("I001",
					"Agent config file loading = " + file.getAbsolutePath()
							+ " (" + DateConvertor.getDateFormat(file.lastModified(), DateTimeFormatList.YYYY_MM_DD_HH_MM_SS)
							+ ")");
			lastLoadTime = file.lastModified();

			return loadForConfigFile(file);

		} catch (java.security.AccessControlException e) {
			Logger.trace("D013", e.getMessage());
		} catch (Exception e) {
			Logger.info("I001", e);
		}
		return false;
	}

	/**
	 * Stores the raw properties, applies them, then initializes the cache. A missing file disables
	 * the agent and returns false; other read errors are logged and still return true.
	 */
	private boolean loadForConfigFile(File file) {
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			SimpleProperties tempProperties = new SimpleProperties();
			tempProperties.load(new BufferedInputStream(inputStream));

			ConfigCache.storeConfigProperties(tempProperties);
			applyForConfigFile(ConfigCache.getConfigFile());
			ConfigCache.initialize();
		} catch (FileNotFoundException fe) {
			// config file not found
			ConfigCache.put("enable", false);
			JavaAgent.setEnable(false);
			Logger.info("I024", file.getAbsolutePath() + fe.getMessage());
			Logger.info("I024", "please check config file or option setting.");
			return false;
		} catch (IOException e) {
			Logger.info("I001", e);
			return true;
		} finally {
			close(inputStream);
		}
		return true;
	}

	/**
	 * Null-tolerant close that logs a failure instead of throwing it.
	 */
	private void close(InputStream inputStream) {
		if (inputStream == null) {
			return;
		}
		try {
			inputStream.close();
		} catch (IOException e) {
			Logger.info("I017", e);
		}
	}

	/**
	 * Does nothing when there is no dot config file. Properties are decoded with the encoding
	 * already in the cache, loaded against the same name and default tables as the main file, then
	 * applied. Any failure inside is logged; only an error while closing reaches the caller.
	 */
	private void loadForDotConfigFile() throws IOException {
		BufferedInputStream bufferedInputStream = null;
		try {
			File file = AgentProperty.getDotConfigFileOrNull();
			if (file == null) {
				return;
			}
			bufferedInputStream = new BufferedInputStream(
					new FileInputStream(file));
			SimpleProperties properties = new SimpleProperties();
			properties.load(bufferedInputStream, ConfigCache.getValue("encoding"));
			ConfigCache.storeDotConfigProperties(properties);
			ConfigCache.loadCacheForDotConfig(ConfigCache.getDotConfigFile(),
					AgentBaseConfigDef.names, null,
					AgentBaseConfigValueDef.names, false, false);
			applyForDotConfigFile();
		} catch (java.security.AccessControlException e) {
			Logger.trace("D013", e.getMessage());
		} catch (Exception e) {
			Logger.info("I001", e);
		} finally {
			if (bufferedInputStream != null) {
				bufferedInputStream.close();
			}
		}
	}

	/**
	 * Order matters: inst_id must come from the array before validation and before agent_id and
	 * agent_name are built from it. The enable flag goes to JavaAgent after removed keys are
	 * restored.
	 */
	private void applyForConfigFile(SimpleProperties properties) {

		ConfigCache.loadCacheForConfigFile(properties, AgentBaseConfigDef.names,
				AgentBaseConfigValueDef.names, false, initialOnlyOnce);
		// config 파일에 inst_id_array가 설정되어 있는 경우
		// 배열 위치의 값을 사용
		setInstanceIdInArray();
		restoreBeforeConfigStatus();
		JavaAgent.setEnable(ConfigCache.getBoolean("enable"));

		validate();
		ConfigCache.put("agent_id", createAgentId());
		ConfigCache.put("agent_name", createAgentName());
		PlatformObjectCounter.applyConfigValue();
		initLogger();
	}

	// 현재 config파일에 존재하지 않는데 이전 config파일에는 존재하고,
	// embedded config에는 존재하지 않는 경우(config파일에서만 삭제된경우) 기본값으로 되돌린다
	private void restoreBeforeConfigStatus() {
		// Example: if key k was in the previous file, is absent now, is not in the embedded config
		// and is a known key, k is reset to its default from AgentBaseConfigValueDef. Unknown keys
		// are left alone.
		SimpleProperties restoreProperties = new SimpleProperties();
		for (Enumeration<?> enumeration = ConfigCache.getBeforeConfigFile().keys(); enumeration.hasMoreElements();) {
			String key = (String) enumeration.nextElement();
			if (!ConfigCache.containsKeyFromConfigFile(key) && !ConfigCache.getEmbeddedConfigFile().containsKey(key) && AgentBaseConfigDef.names.hasName(key)) {
				restoreProperties.put(key, String.valueOf(AgentBaseConfigValueDef.names.getName(key)));
			}
		}
		// Loaded with the fourth argument true, unlike the normal load in applyForConfigFile.
		ConfigCache.loadCacheForConfigFile(restoreProperties,
				AgentBaseConfigDef.names, AgentBaseConfigValueDef.names, true, initialOnlyOnce);
	}

	private void validate() {
		// domain_id is always checked; a bad value is only logged and never stops loading.
		validate("domain_id", ConfigCache.getShort("domain_id"));
		// instance id가 인자로 지정되었거나 inst_id_array를 사용하는 경우에는 inst_id를 검사하지 않는다
		if ("".equals(AgentProperty.AGENT_INSTANCE_ID_SOURCE_TEXT) && !useInstanceIdArray()) {
			validate("inst_id", ConfigCache.getShort("inst_id"));
		}
		validateInstanceId();
	}

	private void validateInstanceId() {
		// Reads inst_id from the config file properties rather than through the cache getters.
		if (useInstanceIdArray() && ConfigCache.getConfigFile().get("inst_id") != null) {
			Logger.info("I009", "please check inst_id_array, inst_id option in config file.");
			Logger.info("I009", "both options can not be used together.");
		}
	}

	/**
	 * With the agent disabled the data source hook is off; otherwise it follows
	 * enable_datasource_trace. The configured directories are then created.
	 */
	void applyForDotConfigFile() {
		if (!ConfigCache.getBoolean("enable")) {
			ProfileSQLGateway.setDataSourceHook(false);
		} else {
			ProfileSQLGateway.setDataSourceHook(ConfigCache.getBoolean("enable_datasource_trace"));
		}

		ensureDirectoryOrFile();
	}

	private void ensureDirectoryOrFile() {

		FileUtil.ensureDirectoryExist(ConfigCache.getValue("config_dir"));
		FileUtil.ensureDirectoryExist(ConfigCache.getValue("log_dir"));
		FileUtil.ensureDirectoryExist(ConfigCache.getValue("service_dump_dir"));
		FileUtil.ensureDirectoryExist(BaseConfigureUtils.getUpgradePath());
	}

	/**
	 * Returns true when an instance id source text is set, and in that case also reopens the log
	 * file.
	 */
	public boolean isBatch() {
		if (!"".equals(AgentProperty.AGENT_INSTANCE_ID_SOURCE_TEXT)) {
			initLogFile();
			return true;
		}
		return false;
	}

	private void initLogFile() {
		Logger.open(true);// new log preferences
	}

	private boolean useInstanceIdArray() {
		return ConfigCache.getValues("inst_id_array").length > 0;
	}

	// inst_id_array를 사용하는 경우 다음 위치로 이동하고 inst_id를 갱신한다
	public void useInstanceIdArray(short instId) {
		if (useInstanceIdArray()) {
			ConfigCache.put("inst_id_array_position",
					getInstIdArrayPosition() + 1);
			updateInstanceId(instId);
			// modified log
			initLogFile();

		}
	}

	/**
	 * agent_id and agent_name are recomputed because both derive from inst_id.
	 */
	public void updateInstanceId(short instId) {
		ConfigCache.put("inst_id", instId);
		ConfigCache.put("agent_id", createAgentId());
		ConfigCache.put("agent_name", createAgentName());
	}

	private int createAgentId() {
		return SystemOidFactory.createInstanceOid(
				ConfigCache.getShort("inst_id")).getOid();
	}

	/**
	 * Builds domain:instance, so domain_id 10 and inst_id 3 give 10:3. When an instance id source
	 * text such as abc is set, it replaces inst_id and gives 10:abc.
	 */
	private String createAgentName() {
		return ConfigCache.getValue("domain_id")
				+ ":"
				+ ("".equals(AgentProperty.AGENT_INSTANCE_ID_SOURCE_TEXT) ? ConfigCache
						.getValue("inst_id")
						: AgentProperty.AGENT_INSTANCE_ID_SOURCE_TEXT);

	}

	/**
	 * The first call installs a new logger opened with true and sets initialOnlyOnce; later
	 * reloads call Logger.open(false) on the existing one.
	 */
	private void initLogger() {
		if (!initialOnlyOnce) {
			Logger.set(new LoggerImpl(new LoggerHandler()).open(true));
			initialOnlyOnce = true;
		} else {
			Logger.open(false);
		}
	}

	/**
	 * Accepts 1 to 32767; 0 or a negative short only logs a warning.
	 */
	private void validate(String key, short v) {
		if (v < 1) {
			Logger.info("I009", "please check " + key + "  : " + v);
			Logger.info("I009", key + " value of 1 to 32767 can be used.");
		}

	}

}
