/*
 * Defines config keys as public String constants, grouped by name prefix: agent identity, tracing
 * switches, JDBC wrapping and leak checking, BCI size limits, adapter classes and assorted trace
 * options. Each constant is only a key string used for lookups; nothing here reads, defaults or
 * validates a value. A names set is built from the class object at initialization, as in
 * AgentConfigIgnoreDef. This class shares the keys domain_id, inst_id, agent_id, server_address,
 * server_port and trace_throwable with AgentConfigIgnoreDef.
 */
package aries.config;

import aries.util.FieldNameVector;

/**
 * 「Agent再起動時に反映」される設定値のkey定義。
 *
 */
public class AgentConfigRestartDef {

	/**
	 * Private so the class serves only as a holder of static keys.
	 */
	private AgentConfigRestartDef(){}

	/**
	 * These five identity keys keep the same strings as their counterparts in
	 * AgentConfigIgnoreDef; changing one spelling without the other makes the two definitions name
	 * different settings.
	 */
	public static final String domain_id = "domain_id";
	public static final String inst_id = "inst_id";
	public static final String agent_id = "agent_id";
	public static final String server_address = "server_address";
	public static final String server_port = "server_port";

	public static final String trace_throwable = "trace_throwable";

	public static final String trace_http_url_connection = "trace_http_url_connection";

	public static final String trace_xml_parser = "trace_xml_parser";

	public static final String db_connection_count = "db_connection_count";
	public static final String db_connection_get = "db_connection_get";

	public static final String db_connection_close = "db_connection_close";

	public static final String dump_mode = "dump_mode";

	public static final String dump_class_all = "dump_class_all";
	public static final String dump_class = "dump_class";

	public static final String max_number_of_method = "max_number_of_method";
	public static final String max_number_of_text = "max_number_of_text";
	public static final String max_number_of_sql = "max_number_of_sql";
	public static final String max_number_of_stack = "max_number_of_stack";

	/**
	 * Only the key names live here; any relation between bci_method_min_size and
	 * bci_method_max_size, such as min not exceeding max, is not checked in this class.
	 */
	public static final String bci_class_max_size = "bci_class_max_size";
	public static final String bci_method_min_size = "bci_method_min_size";
	public static final String bci_method_max_size = "bci_method_max_size";

	public static final String adapter_performance_recorder = "adapter_performance_recorder";
	public static final String adapter_request_handler = "adapter_request_handler";
	public static final String adapter_dbc = "adapter_dbc";

	public static final String profile_sql_statement = "profile_sql_statement";
	public static final String profile_sql_preparedstatement = "profile_sql_preparedstatement";
	public static final String profile_sql_callablestatement = "profile_sql_callablestatement";
	public static final String profile_sql_resultset = "profile_sql_resultset";

	public static final String enable_reserved_context_pointcut = "enable_reserved_context_pointcut";
	public static final String enable_reserved_connection_pointcut = "enable_reserved_connection_pointcut";
	public static final String enable_reserved_sql_pointcut = "enable_reserved_sql_pointcut";
	public static final String enable_sql_pointcut = "enable_sql_pointcut";

	public static final String enable_wrapper_context_jdbc_trace = "enable_wrapper_context_jdbc_trace";
	public static final String jdbc_vendor_wrapper_supers = "jdbc_vendor_wrapper_supers";
	public static final String enable_jdbc_vendor_wrapper = "enable_jdbc_vendor_wrapper";
	public static final String enable_jdbc_bootstrap_wrapper_factory = "enable_jdbc_bootstrap_wrapper_factory";
	/**
	 * The enable_wrapper_, enable_*_trace, auto_*_close and check_*_unclosed groups each list the
	 * same five JDBC object kinds in the same order: connection, statement, preparedstatement,
	 * callablestatement, resultset. A new kind belongs in all four groups.
	 */
	public static final String enable_wrapper_connection = "enable_wrapper_connection";
	public static final String enable_wrapper_statement = "enable_wrapper_statement";
	public static final String enable_wrapper_preparedstatement = "enable_wrapper_preparedstatement";
	public static final String enable_wrapper_callablestatement = "enable_wrapper_callablestatement";
	public static final String enable_wrapper_resultset = "enable_wrapper_resultset";

	public static final String enable_connection_trace = "enable_connection_trace";
	public static final String enable_statement_trace = "enable_statement_trace";
	public static final String enable_preparedstatement_trace = "enable_preparedstatement_trace";
	public static final String enable_callablestatement_trace = "enable_callablestatement_trace";
	public static final String enable_resultset_trace = "enable_resultset_trace";

	public static final String auto_connection_close = "auto_connection_close";
	public static final String auto_statement_close = "auto_statement_close";
	public static final String auto_preparedstatement_close = "auto_preparedstatement_close";
	public static final String auto_callablestatement_close = "auto_callablestatement_close";
	public static final String auto_resultset_close = "auto_resultset_close";

	public static final String check_connection_unclosed = "check_connection_unclosed";
	public static final String check_statement_unclosed = "check_statement_unclosed";
	public static final String check_preparedstatement_unclosed = "check_preparedstatement_unclosed";
	public static final String check_callablestatement_unclosed = "check_callablestatement_unclosed";
	public static final String check_resultset_unclosed = "check_resultset_unclosed";
	/**
	 * leak_check_finalizer_object_size ends the check_ group but is a size setting, not one more
	 * object kind.
	 */
	public static final String leak_check_finalizer_object_size = "leak_check_finalizer_object_size";

	public static final String enable_non_servlet_thread_jdbc_trace = "enable_non_servlet_thread_jdbc_trace";
	public static final String enable_jdbc_trace_parent = "enable_jdbc_trace_parent";

	public static final String debug_vendor_wrapper = "debug_vendor_wrapper";
	public static final String debug_jdbc_driver_class = "debug_jdbc_driver_class";

	public static final String naming_context_class = "naming_context_class";
	public static final String jdbc_datasource_class = "jdbc_datasource_class";
	public static final String topology_mode = "topology_mode";
	public static final String debug_mode = "debug_mode";
	public static final String trace_oom = "trace_oom";
	public static final String trace_thread = "trace_thread";
	public static final String trace_rmi = "trace_rmi";
	public static final String enable_detect_oom_on_thread = "enable_detect_oom_on_thread";
	public static final String service_guid_urlconnection = "service_guid_urlconnection";
	/**
	 * patchTable is the only camel-case key in this class; its key text keeps that capitalization
	 * exactly.
	 */
	public static final String patchTable = "patchTable";
	public static final String non_public_class = "non_public_class";
	public static final String non_public_member = "non_public_member";

	/**
	 * The leak_trace keys cover only three object kinds (connection, statement and resultset),
	 * without the preparedstatement and callablestatement kinds used in the groups above.
	 */
	public static final String enable_connection_leak_trace = "enable_connection_leak_trace";
	public static final String enable_statement_leak_trace = "enable_statement_leak_trace";
	public static final String enable_resultset_leak_trace = "enable_resultset_leak_trace";

	public static final String enable_reserved_service = "enable_reserved_service";
	public static final String enable_reserved_externalcall = "enable_reserved_externalcall";
	public static final String enable_jmx_for_system_resource = "enable_jmx_for_system_resource";

	public static final String enable_mongodb_trace = "enable_mongodb_trace";
	public static final String enable_mongodb_connection_trace = "enable_mongodb_trace";

	public static final String enable_detect_http_incomplete_request = "enable_detect_http_incomplete_request";
	public static final String enable_thread_kill_with_socket_close = "enable_thread_kill_with_socket_close";

	public static final String enable_deploy_event_trace = "enable_deploy_event_trace";
	public static final String enable_deploy_resource_trace = "enable_deploy_resource_trace";

	public static final String transaction_client_ip_parameter = "transaction_client_ip_parameter";
	public static final String transaction_client_ip_return = "transaction_client_ip_return";

    /**
     * object_leak_checker_open and object_leak_checker_close differ in prefix from the
     * parsed_object_leak_checker_ keys in AgentConfigIgnoreDef, so they name different settings.
     */
    public static final String object_leak_checker_open = "object_leak_checker_open";
    public static final String object_leak_checker_close = "object_leak_checker_close";

	/**
	 * Built from the class object when the class initializes, after the compile-time String
	 * constants above already hold their values.
	 */
	public static FieldNameVector names = FieldNameVector.toMap(AgentConfigRestartDef.class);
}
