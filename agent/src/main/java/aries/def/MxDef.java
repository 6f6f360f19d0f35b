package aries.def;

import aries.util.FieldNameMap;

/**
 * Metric ids, as the agents send them and the view server asks for them: 100s users, events and errors, 200s active
 * services, 300s services and calls, 400s JVM, system resources and DB connections, 600s realtime rates (602 and 603,
 * the realtime tps and response time the Open API reads, have no name here; 606-609 are the view server's own),
 * 621 and 622 the business service details.
 */
public class MxDef {
	public static final short active_user = 101;
	public static final short active_externalcall = 104;
	public static final short active_sql = 105;
	public static final short user_req_interval = 106;
	public static final short concurrent_user = 107;
	public static final short visit_hour = 108;
	public static final short visit_day = 109;
	public static final short user_req_rate = 110;
	public static final short event_normal_count = 111;
	public static final short event_warning_count = 112;
	public static final short event_fatal_count = 113;
	public static final short error_count = 114;
	public static final short event_count = 115;
	public static final short sum_instance_event_normal_count = 116;
	public static final short sum_instance_event_warning_count = 117;
	public static final short sum_instance_event_fatal_count = 118;
	public static final short sum_instance_event_count = 119;
	public static final short alive_agent = 120;
	public static final short alive_inst_count = 123;

	public static final short active_service = 201;
	public static final short bad_response_active_service = 204;
	public static final short max_active_service = 205;

	public static final short service_count = 301;
	public static final short service_time = 302;
	public static final short service_err_count = 303;
	public static final short service_slow_count = 304;
	public static final short service_sql_time = 305;
	public static final short service_externalcall_time = 306;
	public static final short service_fetch_time = 307;
	public static final short service_rate = 308;
	public static final short service_cpu = 309;
	public static final short service_method_time = 310;
	public static final short max_tps = 317;
	public static final short sql_count = 321;
	public static final short sql_time = 322;
	public static final short externalcall_count = 331;
	public static final short externalcall_time = 332;
	public static final short fetch_count = 341;
	public static final short fetch_time = 342;
	public static final short average_frontend_network_time = 355;
	public static final short average_frontend_time = 356;
	public static final short frontend_measure_count = 357;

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
	public static final short average_db_pool_active_count = 428;
	public static final short average_db_pool_idle_count = 429;
	public static final short average_db_pool_configured_count = 430;
	public static final short max_db_pool_active_count = 431;

	public static final short arrival_rate = 601;
	public static final short reject_rate = 605;
	public static final short biz_service_detail_rate = 621;
	public static final short biz_service_detail_time = 622;

	public static final FieldNameMap names = FieldNameMap.toMap(MxDef.class);

	private MxDef() {
	}
}
