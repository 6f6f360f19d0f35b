/*
 * Holds config keys as public String constants whose key text matches the field name. Callers such
 * as ModuleMain can then read settings through ConfigCache by constant instead of by literal. The
 * class has no behavior beyond these constants and the names set, which is built from the class
 * object when the class is first initialized. The key strings domain_id, inst_id, agent_id,
 * server_address and server_port also appear in AgentConfigRestartDef, so both definitions contain
 * those keys.
 */
package aries.config;

import aries.util.FieldNameVector;

/**
 * 変更されても再起動不要な設定。
 *
 */
public class AgentConfigIgnoreDef {

	/**
	 * Private so the class serves only as a holder of static keys; nothing creates an instance of
	 * it.
	 */
	private AgentConfigIgnoreDef(){}

	/**
	 * The key text of every constant here matches its field name exactly, so a rename must change
	 * both the identifier and the literal or the two will stop matching.
	 */
	public static final String enable = "enable";

	public static final String hostname = "hostname";
	public static final String domain_id = "domain_id";
	public static final String inst_id = "inst_id";
	public static final String inst_id_array = "inst_id_array";
	public static final String inst_id_array_position = "inst_id_array_position";
	public static final String inst_name = "inst_name";
	/**
	 * ModuleMain.start reads this same key with ConfigCache.getInt through the literal "agent_id"
	 * rather than this constant, and mixes the result into the IdGen seed.
	 */
	public static final String agent_id = "agent_id";
	public static final String agent_name = "agent_name";
	public static final String server_address = "server_address";
	public static final String server_port = "server_port";
	public static final String config_dir = "config_dir";

	public static final String log_dir = "log_dir";
	public static final String log_file = "log_file";
	public static final String log_encoding = "log_encoding";
	public static final String log_rotation = "log_rotation";
	public static final String log_level = "log_level";
	public static final String log_max_age = "log_max_age";
	public static final String logging_output_period = "logging_output_period";

	/**
	 * trace_throwable is the one key outside the identity group at the top that
	 * AgentConfigRestartDef also defines.
	 */
	public static final String trace_throwable = "trace_throwable";

	public static final String trace_file = "trace_file";
	public static final String trace_socket = "trace_socket";
	public static final String trace_nio_socket = "trace_nio_socket";
	public static final String trace_collection = "trace_collection";
	public static final String trace_socket_wrapper = "trace_socket_wrapper";

	public static final String enable_heap_monitoring = "enable_heap_monitoring";

    /**
     * Keys from here down to _use_profile_stack_for_file carry a leading underscore as part of the
     * key string, so they must be looked up with it included.
     */
    public static final String _allow_bci_class = "_allow_bci_class";
    public static final String _ignore_bci_pattern = "_ignore_bci_pattern";
    public static final String _ignore_anonymous_class = "_ignore_anonymous_class";
    public static final String _asm_common_super_class = "_asm_common_super_class";
    public static final String _ignore_asm_common_super_class = "_ignore_asm_common_super_class";
    public static final String _asm_default_common_super_class = "_asm_default_common_super_class";
    public static final String _asm_common_super_class_redefine = "_asm_common_super_class_redefine";
    public static final String _timeout_module_loading = "_timeout_module_loading";
    public static final String _timeout_redefine = "_timeout_redefine";

	public static final String _debug_agent_text = "_debug_agent_text";
	public static final String _debug_profile = "_debug_profile";

	public static final String _use_module_for_sherpa = "_use_module_for_sherpa";
	public static final String _use_default_super_class = "_use_default_super_class";
	/**
	 * ModuleMain.start reads this key with ConfigCache.getLong as a delay in milliseconds. The
	 * directory watcher starts after that delay, and the directory modification processor starts
	 * 16 ms later.
	 */
	public static final String _delay_thread_creation_time = "_delay_thread_creation_time";

	public static final String _use_preload_for_base = "_use_preload_for_base";
	public static final String _use_preload_for_runtime = "_use_preload_for_runtime";
	public static final String _force_jmx_system_resource = "_force_jmx_system_resource";
	public static final String _exclude_agent_thread = "_exclude_agent_thread";
	public static final String _exclude_agent_class = "_exclude_agent_class";
	public static final String _exclude_agent_file = "_exclude_agent_file";
	public static final String _use_context_class_loader_for_thread = "_use_context_class_loader_for_thread";
	public static final String _use_fast_pointcut_for_performance = "_use_fast_pointcut_for_performance";
	public static final String _use_profile_stack_for_file = "_use_profile_stack_for_file";
	public static final String dump_snapshoot_interval = "dump_snapshoot_interval";

	public static final String profile_externalcall_type = "profile_externalcall_type";

	public static final String jmx_ip = "jmx_ip";

	public static final String max_hooked_method_count = "max_hooked_method_count";
	public static final String profile_externalcall_access = "profile_externalcall_access";
	public static final String profile_custom_access = "profile_custom_access";
	public static final String service_append_naming_access = "service_append_naming_access";
	public static final String profile_method_stack_class = "profile_method_stack_class";

	public static final String auto_profile_ignore_package = "auto_profile_ignore_package";
	public static final String auto_profile_method_class = "auto_profile_method_class";
	public static final String deploy_trace_cache_file = "deploy_trace_cache_file";
	public static final String resource_modification_check_directory_cache_file = "resource_modification_check_directory_cache_file";

	public static final String lazy_profile = "lazy_profile";
	public static final String lazy_profile_time = "lazy_profile_time";
	public static final String lazy_profile_initialized = "lazy_profile_initialized";

	public static final String service_guid_raw = "service_guid_raw";
	public static final String service_user_raw = "service_user_raw";

	public static final String front_end_measure_origin_sender = "front_end_measure_origin_sender";

	/**
	 * enable_method_sampling and the three method_sampling_ keys below it share a prefix, but each
	 * is a separate key looked up on its own; this class sets no defaults for any of them.
	 */
	public static final String enable_method_sampling = "enable_method_sampling";
	public static final String method_sampling_class_prefix = "method_sampling_class_prefix";
	public static final String method_sampling_thread_name_filter = "method_sampling_thread_name_filter";
    public static final String method_sampling_period = "method_sampling_period";

    public static final String parsed_object_leak_checker_open = "parsed_object_leak_checker_open";
    public static final String parsed_object_leak_checker_close = "parsed_object_leak_checker_close";

	public static final String nio_connection_timeout = "nio_connection_timeout";
	public static final String nio_selection_timeout = "nio_selection_timeout";

	public static final String profile_asynchronous_class = "profile_asynchronous_class";
    public static final String profile_asynchronous_pattern = "profile_asynchronous_pattern";
    public static final String profile_asynchronous_ignore_class = "profile_asynchronous_ignore_class";
    public static final String profile_asynchronous_ignore_pattern = "profile_asynchronous_ignore_pattern";

    public static final String enable_mobile_monitoring = "enable_mobile_monitoring";

	/**
	 * The outgoing and incoming mobile keys are two distinct settings, listed in a different order
	 * from their names' alphabetical order; order here has no effect on lookups.
	 */
	public static final String mobile_monitoring_outgoing_key = "mobile_monitoring_outgoing_key";
    public static final String mobile_monitoring_incoming_key = "mobile_monitoring_incoming_key";

    public static final String test_collect_cics = "test_collect_cics";

    public static final String enable_klugeye = "enable_klugeye";


    /**
     * Built from the class object rather than from a hand-written list, when the class
     * initializes. The String fields above are compile-time constants, so their values are already
     * set when this initializer runs.
     */
    public static FieldNameVector names = FieldNameVector.toMap(AgentConfigIgnoreDef.class);

}
