/*
 * Lists the agent's shared configuration keys as string constants, each equal to its own field
 * name, and collects them into names when the class is initialized. Default values are in
 * AgentBaseConfigValueDef under the same field names. Code such as ASMBootstrapWrapperBuilder.dump
 * passes these constants to ConfigCache to read the configured values.
 */
package aries.base.config;

import aries.util.FieldNameVector;

/**
 * Agent用共通コンフィグ定義<br/>
 * 全てのConfig系エントリは静的変数としてね
 */
public class AgentBaseConfigDef {
	/**
	 * Protected, so the class can be constructed only from its own package or from a subclass.
	 */
	protected AgentBaseConfigDef() {
	}

	// Agent全般で使用するコンフィグ名定義
	public static final String _exclude_agent_file = "_exclude_agent_file";
	/**
	 * Keys in this underscore-prefixed group, together with _exclude_agent_file above, have
	 * StringSet, boolean or int defaults in AgentBaseConfigValueDef; for example,
	 * _timeout_module_loading defaults to 10 seconds.
	 */
	public static final String _allow_bci_class = "_allow_bci_class";
	public static final String _ignore_bci_pattern = "_ignore_bci_pattern";
	public static final String _ignore_anonymous_class = "_ignore_anonymous_class";
	public static final String _asm_common_super_class = "_asm_common_super_class";
	public static final String _ignore_asm_common_super_class = "_ignore_asm_common_super_class";
	public static final String _asm_default_common_super_class = "_asm_default_common_super_class";
	public static final String _asm_common_super_class_redefine = "_asm_common_super_class_redefine";
	public static final String _timeout_module_loading = "_timeout_module_loading";
	public static final String _use_default_super_class = "_use_default_super_class";
	public static final String _debug_agent_text = "_debug_agent_text";
	public static final String _use_preload_for_base = "_use_preload_for_base";

	/**
	 * Identity keys: enable defaults to true, the numeric ids default to -1, inst_id_array
	 * defaults to an empty array, and the name keys default to null.
	 */
	public static final String enable = "enable";
	public static final String config_dir = "config_dir";
	/**
	 * Read as a short by ASMBootstrapWrapperBuilder.dump; any value below 1, including the default
	 * -1, is written as unknown-domain in the dump path.
	 */
	public static final String domain_id = "domain_id";
	/**
	 * Also read as a short; a value below 1 is written as unknown-instance, unless an instance id
	 * source text is set.
	 */
	public static final String inst_id = "inst_id";
	public static final String inst_id_array = "inst_id_array";
	public static final String inst_id_array_position = "inst_id_array_position";
	public static final String inst_name = "inst_name";
	public static final String agent_id = "agent_id";
	public static final String agent_name = "agent_name";

	/**
	 * log_dir, like dump_dir and service_dump_dir, defaults to a directory under the agent library
	 * path.
	 */
	public static final String log_dir = "log_dir";
	public static final String log_file = "log_file";
	public static final String log_encoding = "log_encoding";
	public static final String log_rotation = "log_rotation";
	public static final String log_level = "log_level";
	public static final String log_max_age = "log_max_age";
	public static final String logging_output_period = "logging_output_period";
	public static final String encoding = "encoding";
	public static final String debug_mode = "debug_mode";
	public static final String debug_param = "debug_param";
	public static final String debug_class = "debug_class";
	public static final String debug_method = "debug_method";
	public static final String ignore_debug_class = "ignore_debug_class";
	public static final String ignore_debug_method = "ignore_debug_method";
	/**
	 * The prefix of the class dump directory in ASMBootstrapWrapperBuilder.dump, followed by the
	 * domain and the instance, each joined with an underscore.
	 */
	public static final String dump_dir = "dump_dir";
	public static final String service_dump_dir = "service_dump_dir";
	public static final String topology_mode = "topology_mode";

	public static final String server_address = "server_address";
	public static final String server_port = "server_port";
	/**
	 * Each of the three bucket sizes defaults to 5000.
	 */
	public static final String max_bucket_size_of_collection = "max_bucket_size_of_collection";
	public static final String max_bucket_size_of_socket = "max_bucket_size_of_socket";
	public static final String max_bucket_size_of_file = "max_bucket_size_of_file";
	public static final String socket_dump = "socket_dump";
	public static final String socket_read_dump = "socket_read_dump";
	public static final String socket_write_dump = "socket_write_dump";
	public static final String enable_sql_trace = "enable_sql_trace";
	/**
	 * Its default is not fixed: it is computed from
	 * JavaVersion.isLessThan(ClassFileVersion.JAVA_V8) when AgentBaseConfigValueDef is
	 * initialized.
	 */
	public static final String enable_datasource_trace = "enable_datasource_trace";
	public static final String jdbc_datasource_class = "jdbc_datasource_class"; //custom datasource class
	public static final String enable_wrapper_context_jdbc_trace = "enable_wrapper_context_jdbc_trace";
	public static final String leak_check_finalizer_object_size = "leak_check_finalizer_object_size";
	/**
	 * For both port filters the default 0 selects every port, as the default definitions note.
	 */
	public static final String socket_stack_local_port = "socket_stack_local_port";
	public static final String socket_stack_remote_port = "socket_stack_remote_port";
	public static final String enable_socket_wrapper = "enable_socket_wrapper";
	public static final String trace_socket_wrapper = "trace_socket_wrapper";
	public static final String enable_socket_wrapper_trace = "enable_socket_wrapper_trace";
	/**
	 * Defaults are 10000 and 50000.
	 */
	public static final String collection_minimum_trace_count = "collection_minimum_trace_count";
	public static final String collection_auto_stack_trace_count = "collection_auto_stack_trace_count";
	
	
	
	/**
	 * Boolean trace switches with mixed defaults, for example trace_file on and trace_collection
	 * off.
	 */
	public static final String trace_file = "trace_file";
	public static final String trace_socket = "trace_socket";
	public static final String trace_nio_socket = "trace_nio_socket";
	public static final String trace_collection = "trace_collection";
	public static final String trace_http_url_connection = "trace_http_url_connection";
	public static final String trace_throwable = "trace_throwable";
	public static final String trace_oom = "trace_oom";
	public static final String trace_thread = "trace_thread";
	public static final String enable_detect_oom_on_thread = "enable_detect_oom_on_thread";
	public static final String trace_xml_parser = "trace_xml_parser";
	public static final String trace_rmi = "trace_rmi";
	public static final String enable_mongodb_trace = "enable_mongodb_trace";
	public static final String enable_mongodb_connection_trace = "enable_mongodb_connection_trace";
	public static final String enable_detect_http_incomplete_request = "enable_detect_http_incomplete_request";
	/**
	 * Every auto-profile setting has a default, and enable_auto_profile itself defaults to false.
	 */
	public static final String enable_auto_profile = "enable_auto_profile";
	public static final String auto_profile_transaction_elapsed_time = "auto_profile_transaction_elapsed_time";
	public static final String auto_profile_transaction_check_interval = "auto_profile_transaction_check_interval";
	public static final String auto_profile_queue_size = "auto_profile_queue_size";
	public static final String auto_profile_sampling_interval = "auto_profile_sampling_interval";
	public static final String auto_profile_sampling_stack_depth = "auto_profile_sampling_stack_depth";
	public static final String auto_profile_method_elapsed_time = "auto_profile_method_elapsed_time";
	public static final String auto_profile_method_class = "auto_profile_method_class";
	public static final String auto_profile_ignore_package = "auto_profile_ignore_package";
	public static final String auto_profile_history_clear_interval = "auto_profile_history_clear_interval";
	public static final String auto_profile_method_ignore_elapsed_time = "auto_profile_method_ignore_elapsed_time";
	public static final String auto_profile_method_class_max_count = "auto_profile_method_class_max_count";
	
	/**
	 * Upper limits; the defaults are 30000, 20000, 10000 and 30000.
	 */
	public static final String max_number_of_method = "max_number_of_method";
	public static final String max_number_of_text = "max_number_of_text";
	public static final String max_number_of_sql = "max_number_of_sql";
	public static final String max_number_of_stack = "max_number_of_stack";
	
	public static final String enable_lambda = "enable_lambda";

    /**
     * Unlike the keys above, this key and the two below have no field of the same name in
     * AgentBaseConfigValueDef.
     */
    public static final String limit_number_of_active_service = "limit_number_of_active_service";

    public static final String high_priority_url_for_plc_group = "high_priority_url_for_plc_group";
    public static final String low_priority_url_for_plc_group = "low_priority_url_for_plc_group";

    /**
     * Built once from this class by FieldNameVector.toMap, during class initialization.
     */
    public static final FieldNameVector names = FieldNameVector.toMap(AgentBaseConfigDef.class, false, true);
}
