/*
 * Static accessors over the agent's configuration, covering JDBC tracing switches, JMX connection
 * settings, recursive-call limits and URL filtering. Most JDBC switches are AND-ed with
 * enableSqlTrace() from the base class. The vendor-wrapper and statement-trace toggles are further
 * gated by one of two wrapper switches, so one key at the top of a group turns the whole group
 * off. Values are read from ConfigCache, or from the Configure instance for the hash sets, on
 * every call, with nothing held in fields here.
 */
package aries.runtime;

import aries.annotaion.UnveilClass;
import aries.base.StrictAssociateBaseConfigValue;
import aries.base.config.ConfigCache;
import aries.util.StringUtils;

/**
 * 설정값 얻는 용도의 클래스.<br>
 * 
 * @see Configure - 설정 데이터 구조 <br>
 */
@UnveilClass
public class StrictAssociateConfigValue extends StrictAssociateBaseConfigValue {

	/**
	 * Kept private so the class cannot be instantiated; every member is static.
	 */
	private StrictAssociateConfigValue() {
		super();
	}

	/**
	 * True only when both enableSqlTrace() and enable_jdbc_vendor_wrapper are true. The four
	 * isVendorWrapper* toggles below depend on it, so turning off either key disables them
	 * whatever their own keys say.
	 */
	public static boolean isJdbcVendorWrapper() {
		return enableSqlTrace() && ConfigCache.getBoolean("enable_jdbc_vendor_wrapper");
	}

	/**
	 * Gate for the isTraceForStatement, PreparedStatement, CallableStatement and ResultSet
	 * toggles; like the vendor switch, it also needs enableSqlTrace().
	 */
	private static boolean enableJdbcWrapper() {
		return enableSqlTrace() && ConfigCache.getBoolean("enable_jdbc_wrapper");
	}

	/**
	 * True if either wrapper mode is on; both already include the SQL trace check, so this never
	 * holds while SQL trace is off.
	 */
	private static boolean isWrapper() {
		return isJdbcVendorWrapper() || enableJdbcWrapper();
	}

	/**
	 * Example: SQL trace on, vendor wrapper off, jdbc wrapper on and enable_connection_url_trace
	 * on gives true through the enableJdbcWrapper branch.
	 */
	public static boolean isTraceForConnectionUrl() {
		return isWrapper() && ConfigCache.getBoolean("enable_connection_url_trace");
	}

	public static boolean enableNonServletThreadJdbcTrace() {
		return enableSqlTrace() && ConfigCache.getBoolean("enable_non_servlet_thread_jdbc_trace");
	}

	public static boolean isDebugConnectionOpen() {
		return enableSqlTrace() && ConfigCache.getBoolean("debug_connection_open");
	}

	public static boolean isRollbackUncommitedClose() {
		return enableSqlTrace() && ConfigCache.getBoolean("rollback_uncommited_close");
	}

	public static boolean isIgnoreRollbackUncommitedError() {
		return enableSqlTrace() && ConfigCache.getBoolean("ignore_rollback_uncommited_error");
	}

	// trace-jdbc
	public static boolean isProfileIgnoreConnection() {
		return enableSqlTrace() && ConfigCache.getBoolean("profile_ignore_connection");
	}

	public static boolean isVendorWrapperStatement() {
		return isJdbcVendorWrapper() && ConfigCache.getBoolean("enable_wrapper_statement");
	}

	public static boolean isVendorWrapperPreparedStatement() {
		return isJdbcVendorWrapper() && ConfigCache.getBoolean("enable_wrapper_preparedstatement");
	}

	public static boolean isVendorWrapperCallableStatement() {
		return isJdbcVendorWrapper() && ConfigCache.getBoolean("enable_wrapper_callablestatement");
	}

	public static boolean isVendorWrapperResultSet() {
		return isJdbcVendorWrapper() && ConfigCache.getBoolean("enable_wrapper_resultset");
	}

	/**
	 * Reads only its own key, with no SQL trace or wrapper gate, so it can be true while SQL trace
	 * is off.
	 */
	public static boolean isTraceForConnection() {
		return ConfigCache.getBoolean("enable_connection_trace");
	}

	public static boolean isTraceForStatement() {
		return enableJdbcWrapper() && ConfigCache.getBoolean("enable_statement_trace");
	}

	public static boolean isTraceForPreparedStatement() {
		return enableJdbcWrapper() && ConfigCache.getBoolean("enable_preparedstatement_trace");
	}

	public static boolean isTraceForCallableStatement() {
		return enableJdbcWrapper() && ConfigCache.getBoolean("enable_callablestatement_trace");
	}

	public static boolean isTraceForResultSet() {
		return enableJdbcWrapper() && ConfigCache.getBoolean("enable_resultset_trace");
	}

	/**
	 * Connection 자동 close 사용 여부
	 */
	public static boolean autoCloseForConnection() {
		return enableSqlTrace() && ConfigCache.getBoolean("auto_connection_close");
	}

	/**
	 * Statement 자동 close 사용 여부
	 */
	public static boolean autoCloseForStatement() {
		return enableSqlTrace() && ConfigCache.getBoolean("auto_statement_close");
	}

	/**
	 * PreparedStatement 자동 close 사용 여부
	 */
	public static boolean autoCloseForPreparedStatement() {
		return enableSqlTrace() && ConfigCache.getBoolean("auto_preparedstatement_close");
	}

	/**
	 * CallableStatement 자동 close 사용 여부
	 */
	public static boolean autoCloseForCallableStatement() {
		return enableSqlTrace() && ConfigCache.getBoolean("auto_callablestatement_close");
	}

	/**
	 * ResultSet 자동 close 사용 여부
	 */
	public static boolean autoCloseForResultSet() {
		return enableSqlTrace() && ConfigCache.getBoolean("auto_resultset_close");
	}

	/**
	 * Connection 이 close 리소스가 정상적으로 닫혀있는지 체크
	 */
	public static boolean checkUnclosedConnection() {
		return enableSqlTrace() && ConfigCache.getBoolean("check_connection_unclosed");
	}

	/**
	 * Statement 리소스가 정상적으로 닫혀있는지 체크
	 */
	public static boolean checkUnclosedStatement() {
		return enableSqlTrace() && ConfigCache.getBoolean("check_statement_unclosed");
	}

	/**
	 * PreparedStatement 리소스가 정상적으로 닫혀있는지 체크
	 */
	public static boolean checkUnclosedPreparedStatement() {
		return enableSqlTrace() && ConfigCache.getBoolean("check_preparedstatement_unclosed");
	}

	/**
	 * CallableStatement 리소스가 정상적으로 닫혀있는지 체크
	 */
	public static boolean checkUnclosedCallableStatement() {
		return enableSqlTrace() && ConfigCache.getBoolean("check_callablestatement_unclosed");
	}

	/**
	 * ResultSet 리소스가 정상적으로 닫혀있는지 체크
	 */
	public static boolean checkUnclosedResultSet() {
		return enableSqlTrace() && ConfigCache.getBoolean("check_resultset_unclosed");
	}

	// jdbc trace service 제외
	public static boolean ignoreSqlTraceServiceHash(int hashValue) {
		// The int is boxed to Integer for contains, so the set is matched by Integer value; the
		// set comes from the Configure singleton, not ConfigCache.
		return Configure.getInstance().getIgnoreSqlTraceServiceHash().contains(hashValue);
	}

	// profile sql 제외
	public static boolean ignoreProfileSql(int hashValue) {
		return Configure.getInstance().getIgnoreProfileSqlHash().contains(hashValue);
	}

	/**
	 * This and the JMX getters below read their keys directly, without the SQL trace gate.
	 */
	public static boolean isJdbcTraceParent() {
		return ConfigCache.getBoolean("enable_jdbc_trace_parent");
	}

	public static String getDatasourceJmxServer() {
		return ConfigCache.getValue("datasource_jmx_server");
	}

	public static String getJmxUser() {
		return ConfigCache.getValue("jmx_user");
	}

	public static String getJmxPassword() {
		return ConfigCache.getValue("jmx_password");
	}

	/**
	 * jmx-host 가 없을 경우, jmx_ip 도 jmx_host 와 같은 의미로 처리한다.
	 */
	public static String getJmxHost() {

		String value = ConfigCache.getValue("jmx_host");

		// When isNotNone rejects the jmx_host value, jmx_ip is returned as read, with no check of
		// its own, so it may also be empty or null.
		if (StringUtils.isNotNone(value)) {
			return value;
		}
		return ConfigCache.getValue("jmx_ip");
	}

	public static String getJmxPort() {
		return ConfigCache.getValue("jmx_port");
	}

	public static String getJmxServerNameForJeus() {
		return ConfigCache.getValue("jmx_server_name_for_jeus");
	}

	// statistics-enabled 속성 사용 여부
	public static boolean statisticsEnabledForJboss() {
		return ConfigCache.getBoolean("statistics_enabled_for_jboss");
	}

	public static int getRecursiveCallMaxCount() {
		// Returned as read from the cache; no range check is applied here.
		return ConfigCache.getInt("recursive_call_max_count");
	}

	public static boolean enableRecursiveCallStackTrace() {
		return ConfigCache.getBoolean("enable_recursive_call_stacktrace");
	}

	public static int getRecursiveCallStackTraceSize() {
		return ConfigCache.getInt("recursive_call_stacktrace_size");
	}

	public static boolean enablePLC() {
		// True if any one of three conditions holds: a limit of zero or more, or a non-empty low-
		// or high-priority group. Example: a limit of -1 with both groups empty gives false; a
		// limit of 0 alone gives true.
		return ConfigCache.getInt("limit_number_of_active_service") >= 0
				|| ConfigValue.low_priority_url_for_plc_group.isEmpty() == false
				|| ConfigValue.high_priority_url_for_plc_group.isEmpty() == false;
	}

	/**
	 * 무시를 위한 URL의 확장자 패턴 비교
	 */
	public static boolean containsIgnoreUrlPostfix(String uri) {
		// The postfix list is read again on every call.
		String[] postfix = ConfigCache.getValues("ignore_url_postfix");

		// With no configured postfixes the uri is not examined at all.
		if (null == postfix || postfix.length == 0) {
			return false;
		}

		for (String url : postfix) {
			// Empty entries must be skipped, because every string ends with the empty string and
			// one blank entry would match every uri.
			if (null == url || url.length() <= 0) {
				continue;
			}

			// Plain case-sensitive suffix match: an entry ".css" matches "/static/site.css" but
			// not "/static/site.CSS".
			if (uri.endsWith(url)) {
				return true;
			}
		}

		return false;
	}

}
