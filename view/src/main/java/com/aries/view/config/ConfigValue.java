/*
 * Process-wide static holder for the view server's settings; Configure.init fills it in and
 * overwrites it on each load, and the rest of the server reads it directly. Fields that Configure
 * does not assign, such as supported_languages and enable_oem, keep the initial values given here.
 */
package com.aries.view.config;

import com.aries.view.util.IPAddrPattern;

public class ConfigValue {
	public static String listen_address;
	public static int server_port;
	/**
	 * Configure defaults this to server_port when it is not set; getViewServerPort returns it
	 * unless all three SSL settings are present.
	 */
	public static int listen_port;
	public static int ssl_listen_port;
	/**
	 * Configure defaults this to 9*60, that is 540 minutes.
	 */
	public static int server_session_timeout_minute;
	public static int tcp_io_timeout;
	public static int profile_max_size;
	public static String db_path;
	public static String db_remote_url;
	public static int db_local_port;
	public static String db_username;
	public static String db_password;
	public static String db_driver_class;
	/** 기본값은 H2Dialect */
	@Deprecated
	public static String db_hibernate_dialect;

	public static String report_path;
	public static String template_path;
	public static String work_path;
	
	/**
	 * Configure caps this at 10; read it in milliseconds through getXViewRangeMSOnCache.
	 */
	public static short xview_range_minute_on_cache;
	
	public static int dashboard_chart_responese_threadpool_count;
	public static boolean hide_server_error_message_in_browser;
	public static boolean report_talk_edit_only_allow_post;

	public static int http_status_code_4xx_redirect_code;
	public static String http_status_code_4xx_redirect_url;
	public static boolean use_http_status_code_4xx_empty_page;
	
	public static boolean support_language_zh;
	
	public static short limit_chart_count_userdefine_dashboard;
	public static String rendering_level_dashboard;
	
	public static String ssl_keystore_path;
	public static String ssl_keystore_password;
	public static String ssl_keymanager_password;

	/**
	 * Each of these arrays is null when Configure reads no value for its setting; otherwise it
	 * holds one pattern per comma-separated entry.
	 */
	public static IPAddrPattern[] openapi_permission_ip_pattern_array;
	public static IPAddrPattern[] all_login_permission_ip_pattern_array;
	public static IPAddrPattern[] admingroup_login_permission_ip_pattern_array;
	public static String viewserver_request_log_path;
	public static String public_viewserver_url;
	
	public static String[] supported_languages = new String[] {"en", "ko", "ja", "zh", "zh-jawa" };

	/** SLA 판단 시 사용하기 위한 application alias 와 application real name 의 대응표 파일 */
	public static String application_alias_path;
	
	public static boolean smtp_trust_all_hosts;
	
	public static boolean ignore_auth_token;
	
	public static String demian_access_token; 
	
	/**
	 * Configure sets this to true when token_when_use_jennifer_front has a value.
	 */
	public static boolean use_jennifer_front_on_dashboard;
	public static String token_when_use_jennifer_front;
	public static String gtag_id;
	public static boolean default_runtimeline_merge;
	public static boolean use_auto_login;
	public static boolean use_sign_up;
	
	public static boolean enable_oem = true;
	
	/**
	 * Configure defaults this to 0, and the target prefix below to aries.
	 */
	public static long method_sampling_period;
	public static String method_sampling_target_prefix;

	@Deprecated static public String plugin_class_path, job_class_path, adapter_class_path;
	
	@Deprecated static public String adapter_config_path;
	
	@Deprecated static public String adapter_event_class_name;
	@Deprecated static public String adapter_xview_class_name;
	

	@Deprecated static public String sherpaoracle_server_url;
	@Deprecated static public String sherpaoracle_access_token;
	@Deprecated static public String loupeon_server_url;
	@Deprecated static public String loupeon_access_token;
	@Deprecated static public String owlens_server_url;

	@Deprecated static public String help_path;
	
	/**
	 * The short is multiplied by 60 as an int and then by the long literal, so the result is a
	 * long; for example, 10 minutes gives 10 * 60 * 1000 = 600000 ms.
	 */
	public static long getXViewRangeMSOnCache() {
		return xview_range_minute_on_cache * 60 * 1000l;
	}
}
