/*
 * Holds the default value for each configuration key, one static field per key, named like the
 * matching constant in AgentBaseConfigDef, and collects them into names. Most defaults are
 * literals. config_dir, log_dir, dump_dir and service_dump_dir are resolved from the agent library
 * path, and enable_datasource_trace from the running Java version. All of these are computed once,
 * when the class is first initialized.
 */
package aries.base.config;

import aries.base.ClassFileVersion;
import aries.base.JavaVersion;
import aries.base.util.BaseConfigureUtils;
import aries.util.FieldNameObjectMap;
import aries.util.StringSet;

/**
 * Agent用共有のデフォルト値<br/>
 * 全ての設定項目を静的変数として宣言 <br/>
 * AgentBaseConfigDefの定義とsync
 */
public class AgentBaseConfigValueDef {
	/**
	 * Protected, so the class can be constructed only from its own package or from a subclass.
	 */
	protected AgentBaseConfigValueDef() {
	}

	// Agent全般で使用するコンフィグデフォルト値定義
	public static final StringSet _allow_bci_class = new StringSet();
	public static final StringSet _ignore_bci_pattern = new StringSet();
	public static final boolean _ignore_anonymous_class = true;
	public static final StringSet _asm_common_super_class = new StringSet();
	public static final StringSet _ignore_asm_common_super_class = new StringSet();
	public static final boolean _asm_default_common_super_class = false;
	public static final boolean _asm_common_super_class_redefine = true;
	public static final int _timeout_module_loading = 10;	//10sec
	public static final boolean _use_default_super_class = false;
	public static final boolean _debug_agent_text = false;
	public static final boolean _use_preload_for_base = false;

	public static final boolean enable = true;
	/**
	 * Resolved from the agent library path at class initialization, so it is not a compile-time
	 * constant.
	 */
	public static final String config_dir = BaseConfigureUtils.getAgentLibraryPath("conf");
	/**
	 * With both ids left at -1, the dump directory becomes
	 * .../class_dump_unknown-domain_unknown-instance/jwp/, because dump treats any value below 1
	 * as unknown.
	 */
	public static final short domain_id = -1;
	public static final short inst_id = -1;
	/**
	 * An empty array rather than null.
	 */
	public static final String[] inst_id_array = new String[0];
	public static final int inst_id_array_position = 0;
	public static final String inst_name = null;
	public static final int agent_id = -1;
	public static final String agent_name = null;
	public static final String log_dir = BaseConfigureUtils.getAgentLibraryPath("logs");
	public static final String log_file = null;
	public static final String log_encoding = "UTF-8";
	public static final boolean log_rotation = true;
	public static final byte log_level = 1;
	public static final short log_max_age = 0;
	public static final int logging_output_period = 60; // sec
	public static final String encoding = "UTF-8";
	public static final boolean debug_mode = false;
	public static final boolean debug_param = false;
	public static final String[] debug_class = new String[0];
	public static final String[] debug_method = new String[0];
	public static final String[] ignore_debug_class = new String[0];
	public static final String[] ignore_debug_method = new String[0];
	/**
	 * Root of ASMBootstrapWrapperBuilder.dump; with domain 2 and instance 5 it becomes
	 * .../class_dump_2_5/jwp/.
	 */
	public static final String dump_dir = BaseConfigureUtils.getAgentLibraryPath("class_dump");
	public static final String service_dump_dir = BaseConfigureUtils.getAgentLibraryPath("service_dump");
	public static final boolean topology_mode = true;
	public static final String server_address = "127.0.0.1";
	public static final int server_port = 5000;
	public static final int max_bucket_size_of_collection = 5000;
	public static final int max_bucket_size_of_socket = 5000;
	public static final int max_bucket_size_of_file = 5000;
	public static final boolean socket_dump = false;
	public static final boolean socket_read_dump = false;
	public static final boolean socket_write_dump = false;
	public static final boolean enable_sql_trace = true;
	/**
	 * True only when JavaVersion reports a version below Java 8; it is fixed once the class is
	 * initialized.
	 */
	public static final boolean enable_datasource_trace = JavaVersion
			.isLessThan(ClassFileVersion.JAVA_V8);
	public static final StringSet jdbc_datasource_class = new StringSet();
	public static final boolean enable_wrapper_context_jdbc_trace = false;
	public static final int leak_check_finalizer_object_size = 1024;
	public static final int socket_stack_local_port = 0;		//0が指定されたら全て
	public static final int socket_stack_remote_port = 0;	//0が指定されたら全て
	public static final boolean enable_socket_wrapper = true;
	public static final boolean trace_socket_wrapper = true;
	public static final boolean enable_socket_wrapper_trace = false;
	public static final int collection_minimum_trace_count = 10000;
	public static final int collection_auto_stack_trace_count = 50000;
	
	
	public static final boolean trace_file = true;
	public static final boolean trace_socket = true;
	public static final boolean trace_nio_socket = false;
	public static final boolean trace_collection = false;
	public static final boolean trace_http_url_connection = true;
	public static final boolean trace_throwable = false;
	public static final boolean trace_oom = false;
	public static final boolean trace_thread = true;
	public static final boolean enable_detect_oom_on_thread = true;
	public static final boolean trace_xml_parser = false;
	public static final boolean trace_rmi = false;
	public static final boolean enable_mongodb_trace = true;
	public static final boolean enable_mongodb_connection_trace = true;
	public static final boolean enable_detect_http_incomplete_request = false;
	public static final boolean enable_auto_profile = false;
	public static final long auto_profile_transaction_elapsed_time = 8000L;
	public static final int auto_profile_transaction_check_interval = 1000;
	public static final int auto_profile_queue_size = 10000;
	public static final int auto_profile_sampling_interval = 100;
	public static final int auto_profile_sampling_stack_depth = 100;
	public static final int auto_profile_method_elapsed_time = 100;
	public static final StringSet auto_profile_method_class = new StringSet();
	public static final StringSet auto_profile_ignore_package = new StringSet();
	public static final long auto_profile_history_clear_interval = 86400000L;
	public static final long auto_profile_method_ignore_elapsed_time = 0;
	public static final int auto_profile_method_class_max_count = 10000;
	
	public static final int max_number_of_method = 30000;
	public static final int max_number_of_text = 20000;
	public static final int max_number_of_sql = 10000;
	public static final int max_number_of_stack = 30000;

	/**
	 * Default for the key declared first in AgentBaseConfigDef, placed here out of that order.
	 */
	public static final StringSet _exclude_agent_file = new StringSet();
	public static final boolean enable_lambda = false;

    /**
     * Not final, unlike AgentBaseConfigDef.names. As the last static field it is initialized after
     * every default above, including the computed paths and enable_datasource_trace, so any value
     * that toMap reads is already assigned; a field declared below it would still be unset.
     */
    public static FieldNameObjectMap names = FieldNameObjectMap.toMap(AgentBaseConfigValueDef.class, false, true);
}
