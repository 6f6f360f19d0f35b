package aries.def;

import aries.util.FieldNameMap;

/** Metric ids: 100s users and active services, 200s events, 300s services and calls, 400s JVM and system resources, 500s DB pools, 600s realtime rates (606-609 are the view server's own). */
public class MxDef {
	public static final short active_user = 101;
	public static final short active_service = 102;
	public static final short bad_response_active_service = 103;
	public static final short max_active_service = 104;
	public static final short active_sql = 105;
	public static final short active_externalcall = 106;
	public static final short concurrent_user = 107;
	public static final short visit_hour = 108;
	public static final short visit_day = 109;
	public static final short user_req_interval = 110;
	public static final short user_req_rate = 111;
	public static final short alive_inst_count = 112;
	public static final short alive_agent = 113;

	public static final short event_normal_count = 201;
	public static final short event_warning_count = 202;
	public static final short event_fatal_count = 203;
	public static final short event_count = 115;
	public static final short sum_instance_event_normal_count = 205;
	public static final short sum_instance_event_warning_count = 206;
	public static final short sum_instance_event_fatal_count = 207;
	public static final short sum_instance_event_count = 208;

	public static final short service_count = 301;
	public static final short service_err_count = 302;
	public static final short service_slow_count = 303;
	public static final short service_method_time = 304;
	public static final short service_sql_time = 305;
	public static final short service_externalcall_time = 306;
	public static final short service_fetch_time = 307;
	public static final short service_cpu = 308;
	public static final short error_count = 114;
	public static final short sql_count = 310;
	public static final short sql_time = 311;
	public static final short externalcall_count = 312;
	public static final short externalcall_time = 313;
	public static final short fetch_count = 314;
	public static final short fetch_time = 315;
	public static final short frontend_measure_count = 316;
	public static final short max_tps = 317;
	public static final short average_frontend_time = 318;
	public static final short average_frontend_network_time = 319;
	public static final short biz_service_detail_rate = 320;
	public static final short biz_service_detail_time = 321;

	public static final short proc_cpu = 401;
	public static final short sys_cpu = 402;
	public static final short gc_time = 403;
	public static final short gc_count = 404;
	public static final short gc_time_usage = 405;
	public static final short heap_used = 406;
	public static final short heap_usage = 407;
	public static final short finalize_pending = 408;
	public static final short nonheap_used = 409;
	public static final short thread_daemon = 410;
	public static final short thread_current = 411;
	public static final short thread_started = 412;
	public static final short collection_count = 413;
	public static final short file_count = 414;
	public static final short socket_count = 415;
	public static final short threadpool_used = 416;
	public static final short max_sys_cpu = 417;
	public static final short max_proc_cpu = 418;
	public static final short max_sys_mem_rate = 419;
	public static final short sys_mem = 422;
	public static final short sys_mem_rate = 423;
	public static final short proc_mem = 424;
	public static final short memory_pool_used = 425;
	public static final short heap_committed = 426;

	public static final short average_db_pool_active_count = 501;
	public static final short average_db_pool_idle_count = 502;
	public static final short average_db_pool_configured_count = 503;
	public static final short max_db_pool_active_count = 504;

	public static final short arrival_rate = 601;
	public static final short service_rate = 602;
	public static final short service_time = 603;
	public static final short reject_rate = 605;

	public static final FieldNameMap names = FieldNameMap.toMap(MxDef.class);

	private MxDef() {
	}
}
