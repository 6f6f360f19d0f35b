/*
 * Loads the view server configuration file into a shared properties object and copies each setting
 * into ConfigValue and into the export, log-server, SLA and DB components that need it.
 * checkAndLoad picks the file name, parses the file into a fresh SimpleProperties and swaps it in
 * only after parsing succeeds. Its finally block then always runs init and reloads the domain and
 * real-time XView caches, so a missing or broken file reapplies the previous properties. A flag
 * makes a call that starts while a load is running return at once. getViewServerPort chooses the
 * SSL or plain port from the loaded values.
 */
package com.aries.view.config;

import aries.util.ConfigureUtils;
import aries.util.FileUtil;
import aries.util.Pair;
import aries.util.SimpleProperties;

import com.aries.view.Logger;
import com.aries.view.api.TamisLogServer;
import com.aries.view.cache.DomainInfoCache;
import com.aries.view.cache.RealTimeXViewConfigCache;
import com.aries.view.constant.ViewServerOEMCompatibility;
import com.aries.view.db.DBConf;
import com.aries.view.export.FileExporter;
import com.aries.view.export.RDBExportConfigLoader;
import com.aries.view.util.IPAddrPattern;
import com.aries.view.util.sla.SLAMgr;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Configure {
	/**
	 * Set at the start of checkAndLoad and cleared only after init and the cache reloads finish.
	 */
	private static boolean config_loading_now = false;
	/**
	 * Starts empty and is replaced only after a file parses without error; init reads every
	 * setting from it.
	 */
	private static SimpleProperties property = new SimpleProperties();

	/**
	 * Runs after every load attempt, whether it succeeds or not, so each call rewrites all the
	 * ConfigValue fields below from the current properties; the two export loaders at the top
	 * receive the whole property set rather than single values.
	 */
	private static void init() {
		RDBExportConfigLoader.INSTANCE.load(property);

		FileExporter.INSTANCE.loadConfig(property);

		ConfigValue.listen_address = ConfigureUtils.getValue(property, "listen_address", "0.0.0.0");
		ConfigValue.server_port = ConfigureUtils.getInt(property, "server_port", 7900);
		// Must follow the server_port line: with neither key set, both ports end up as 7900.
		ConfigValue.listen_port = ConfigureUtils.getInt(property, "listen_port", ConfigValue.server_port);
		ConfigValue.ssl_listen_port = ConfigureUtils.getInt(property, "ssl_listen_port", 8443);
		ConfigValue.tcp_io_timeout = ConfigureUtils.getInt(property, "tcp_io_timeout", 8000);
		ConfigValue.profile_max_size = ConfigureUtils.getInt(property, "profile_max_size", 5);
		ConfigValue.db_path = ConfigureUtils.getValue(property, "db_path", "../view_db");
		ConfigValue.db_remote_url = ConfigureUtils.getValue(property, "db_remote_url", null);
		ConfigValue.db_local_port = ConfigureUtils.getInt(property, "db_local_port", -1);
		ConfigValue.db_username = ConfigureUtils.getValue(property, "db_username", "sa");
		ConfigValue.db_password = ConfigureUtils.getValue(property, "db_password", "");

		TamisLogServer.INSTANCE.setConfig(ConfigureUtils.getValue(property, "tamis_log_server", ""));

		ConfigValue.db_driver_class = ConfigureUtils.getValue(property, "db_driver_class", "org.h2.Driver");
		ConfigValue.db_hibernate_dialect = ConfigureUtils.getValue(property, "db_hibernate_dialect", "org.hibernate.dialect.H2Dialect");
		ConfigValue.report_path = ConfigureUtils.getValue(property, "report_path", "../report");
		ConfigValue.template_path = ConfigureUtils.getValue(property, "template_path", "../template");
		ConfigValue.work_path = ConfigureUtils.getValue(property, "work_path", "../work");
		ConfigValue.help_path = ConfigureUtils.getValue(property, "help_path", "../help");

	
		ConfigValue.dashboard_chart_responese_threadpool_count = ConfigureUtils.getInt(property, "dashboard_chart_responese_threadpool_count", 100);
		ConfigValue.hide_server_error_message_in_browser = ConfigureUtils.getBoolean(property, "hide_server_error_message_in_browser", false);
		
		// No default here; getViewServerPort switches to ssl_listen_port only when all three of
		// these are non-null.
		ConfigValue.ssl_keystore_path = ConfigureUtils.getValue(property, "ssl_keystore_path");
		ConfigValue.ssl_keystore_password = ConfigureUtils.getValue(property, "ssl_keystore_password");
		ConfigValue.ssl_keymanager_password = ConfigureUtils.getValue(property, "ssl_keymanager_password");

		ConfigValue.openapi_permission_ip_pattern_array = getIPAddrPattern(ConfigureUtils.getValue(property, "openapi_permission_ip"));
		ConfigValue.admingroup_login_permission_ip_pattern_array = getIPAddrPattern(ConfigureUtils.getValue(property, "admin_group_login_permission_ip"));
		ConfigValue.all_login_permission_ip_pattern_array = getIPAddrPattern(ConfigureUtils.getValue(property, "all_login_permission_ip"));
		
		ConfigValue.viewserver_request_log_path = ConfigureUtils.getValue(property, "viewserver_request_log_path");
		
		ConfigValue.report_talk_edit_only_allow_post = ConfigureUtils.getBoolean(property, "report_talk_edit_only_allow_post", false);
		
		ConfigValue.smtp_trust_all_hosts = ConfigureUtils.getBoolean(property, "smtp_trust_all_hosts", false);
		
		ConfigValue.http_status_code_4xx_redirect_code = ConfigureUtils.getInt(property, "http_status_code_4xx_redirect_code", -1);
		ConfigValue.http_status_code_4xx_redirect_url = ConfigureUtils.getValue(property, "http_status_code_4xx_redirect_url", null);
		ConfigValue.use_http_status_code_4xx_empty_page = ConfigureUtils.getBoolean(property, "use_http_status_code_4xx_empty_page", false);
		
		ConfigValue.support_language_zh = ConfigureUtils.getBoolean(property, "support_language_zh", false);
		
		ConfigValue.rendering_level_dashboard = ConfigureUtils.getValue(property, "rendering_level_dashboard", "normal");
		
		ConfigValue.plugin_class_path = ConfigureUtils.getValue(property, "plugin_class_path");
		ConfigValue.job_class_path = ConfigureUtils.getValue(property, "job_class_path");
		ConfigValue.adapter_class_path = ConfigureUtils.getValue(property, "adapter_class_path");
		ConfigValue.adapter_config_path = ConfigureUtils.getValue(property, "adapter_config_path");
		ConfigValue.adapter_event_class_name = ConfigureUtils.getValue(property, "adapter_event_class_name");
		ConfigValue.adapter_xview_class_name = ConfigureUtils.getValue(property, "adapter_xview_class_name");
		
		// public_viewserver_url is used when it has a value; otherwise the value comes from
		// share_viewserver_url.
		ConfigValue.public_viewserver_url = ConfigureUtils.getValue(property, "public_viewserver_url") != null ? ConfigureUtils.getValue(property, "public_viewserver_url") : ConfigureUtils.getValue(property, "share_viewserver_url");

		ConfigValue.application_alias_path = ConfigureUtils.getValue(property, "application_alias_path");
		// The SLA alias table is loaded only when a path is configured; with none, SLAMgr is not
		// called.
		if (ConfigValue.application_alias_path != null) {
			SLAMgr.checkAndLoad(ConfigValue.application_alias_path);
		}

		short xAxisTimeRange = 10;
		
		// 설정파일에 없거나, 기본값 10분보다 크면, 기본값 10분으로 사용
		ConfigValue.xview_range_minute_on_cache = ConfigureUtils.getShort(property, "xview_range_minute_on_cache", xAxisTimeRange);
		
		// Values at or below 10 pass through unchanged, including zero or negative ones; for
		// example, 30 becomes 10 and 5 stays 5.
		if (ConfigValue.xview_range_minute_on_cache > xAxisTimeRange) {
			ConfigValue.xview_range_minute_on_cache = xAxisTimeRange;
		}
		
		ConfigValue.server_session_timeout_minute = ConfigureUtils.getInt(property, "server_session_timeout_minute", 9*60);

		ConfigValue.sherpaoracle_server_url = ConfigureUtils.getValue(property, "sherpaoracle_server_url");
		ConfigValue.sherpaoracle_access_token = ConfigureUtils.getValue(property, "sherpaoracle_access_token");
		ConfigValue.loupeon_server_url = ConfigureUtils.getValue(property, "loupeon_server_url");
		ConfigValue.loupeon_access_token = ConfigureUtils.getValue(property, "loupeon_access_token");
		ConfigValue.owlens_server_url = ConfigureUtils.getValue(property, "owlens_server_url");
		ConfigValue.demian_access_token = ConfigureUtils.getValue(property, "demian_access_token", null);

		ConfigValue.limit_chart_count_userdefine_dashboard = ConfigureUtils.getShort(property, "limit_chart_count_userdefine_dashboard", (short) 36);
		ConfigValue.token_when_use_jennifer_front = ConfigureUtils.getValue(property, "token_when_use_jennifer_front", null);
		
		// A configured front-end token on its own turns the dashboard option on; no separate key
		// is read for it.
		if (ConfigValue.token_when_use_jennifer_front != null) {
			ConfigValue.use_jennifer_front_on_dashboard = true;
		}

		ConfigValue.default_runtimeline_merge = ConfigureUtils.getBoolean(property, "default_runtimeline_merge", false);
		ConfigValue.gtag_id = ConfigureUtils.getValue(property, "gtag_id", null);
		ConfigValue.ignore_auth_token = ConfigureUtils.getBoolean(property, "ignore_auth_token", false);

		// DBConf keeps its own copy of db_path, so this line must stay after db_path is read
		// above.
		DBConf.db_path = ConfigValue.db_path;
		ConfigValue.method_sampling_period = ConfigureUtils.getLong(property, "method_sampling_period", 0l);
		ConfigValue.method_sampling_target_prefix = ConfigureUtils.getValue(property, "method_sampling_target_prefix", "aries");
		ConfigValue.use_auto_login = ConfigureUtils.getBoolean(property, "use_auto_login", true);
		ConfigValue.use_sign_up = ConfigureUtils.getBoolean(property, "use_sign_up", true);
	}

	/**
	 * 쉼표로 구분된 IP 패턴 문자열을 변환, 설정이 없으면 null
	 */
	private static IPAddrPattern[] getIPAddrPattern(String ipString) {
		// Splits on commas and trims each entry, so "a, b" yields patterns for "a" and "b".
		// String.split drops trailing empty entries, so "a,b," also gives two, while "a,,b" passes
		// an empty string for the middle one.
		if (ipString != null) {
			String[] ipArray = ipString.split(",");
			IPAddrPattern[] ipAddrPatterns = new IPAddrPattern[ipArray.length];

			for (int i = 0; i < ipArray.length; i++) {
				ipAddrPatterns[i] = new IPAddrPattern(ipArray[i].trim());
			}

			return ipAddrPatterns;
		}

		return null;
	}

	/**
	 * Every path through this method, including the early return on an unopened file and any
	 * exception, ends in the finally block.
	 */
	public static void checkAndLoad() {
		if (config_loading_now) {
			return;
		}

		config_loading_now = true;
		InputStream fin = null;

		try {
			File file = new File(getConfigFileName());

			try {
				// Uses a 5 KB read buffer; if opening fails, the failure is logged and handled by
				// the return below.
				fin = new BufferedInputStream(new FileInputStream(file), 5 * 1024);
				Logger.info("Configuration file: " + getMostResolvedPath(file));
			} catch (Exception e) {
				Logger.warn("can't open view configuration file:" + file.getAbsolutePath()+ ":" + e.toString());
				// Returning here still runs the finally block, so init and the cache reloads run
				// with the previous properties, or with the empty initial set on the first load.
				return;
			}

			// Parsing into a new object means an exception from load jumps to the catch before the
			// swap below, so the old properties stay in use.
			SimpleProperties simpleProperties = new SimpleProperties();
			simpleProperties.load(fin);

			property.clear();
			property = simpleProperties;
		} catch (Exception e) {
			Logger.warn(e);
		} finally {
			FileUtil.close(fin);
			init();
			initializeCache();
			// Cleared last, so a checkAndLoad call made from inside init or a cache reload returns
			// early instead of recursing.
			config_loading_now = false;
		}
	}

	/**
	 * Prefers the canonical path for the log message and falls back to the absolute path when
	 * resolving it throws.
	 */
	private static String getMostResolvedPath(File file) {
		try {
			return file.getCanonicalPath();
		} catch (IOException e) {
			Logger.warn(e.getMessage());
		}

		return file.getAbsolutePath();
	}

	/**
	 * Runs after init in every checkAndLoad, so both caches reload after the new settings are in
	 * ConfigValue.
	 */
	private static void initializeCache() {
		DomainInfoCache.INSTANCE.reload();
		RealTimeXViewConfigCache.INSTANCE.reload();
	}

	/**
	 * Asks the OEM compatibility helper for a property whose key is built from the template
	 * %s.viewserver.config and returns its value. With no such property, the name is
	 * server_view.conf, which new File resolves against the working directory.
	 */
	public static String getConfigFileName() {
		Pair<String, String> keyValueOrNull = ViewServerOEMCompatibility.getPropertyKeyValueOrNull("%s.viewserver.config");

		if (keyValueOrNull == null) {
			return "server_view.conf";
		}

		return keyValueOrNull.v2;
	}

	public static int getViewServerPort() {
		// SSL is used only when the keystore path and both passwords are all set. For example,
		// with all three present and no ssl_listen_port key the result is 8443; with any of them
		// missing it is listen_port.
		if (ConfigValue.ssl_keystore_path != null && ConfigValue.ssl_keystore_password != null && ConfigValue.ssl_keymanager_password != null) {
			return ConfigValue.ssl_listen_port;
		} else {
			return ConfigValue.listen_port;
		}
	}

	public static void main(String[] args) {
		Configure.checkAndLoad();
	}
}
