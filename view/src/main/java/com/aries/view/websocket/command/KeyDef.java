/*
 * Gathers fixed string keys as public static final constants so callers share one spelling; each
 * value is the lowercase form of its constant's name, such as SYS_CPU holding "sys_cpu".
 */
package com.aries.view.websocket.command;

public class KeyDef {

    /**
     * The private constructor keeps the class from being instantiated, since it only carries
     * constants.
     */
    private KeyDef() {
    }

    /**
     * These are compile-time constants, so Java inlines them into callers, and changing a value
     * needs those callers recompiled.
     */
    public static final String AGENT_LIST = "agent_list";
    public static final String DOMAIN_LIST = "domain_list";
    public static final String DOMAIN_AGENT_LIST = "domain_agent_list";
    public static final String SYS_CPU = "sys_cpu";
    public static final String SYS_CPU_BY_SECTION = "sys_cpu_by_section";
    public static final String BASE_LINE = "base_line";
    public static final String RECENT_HEAP_DETAIL_USAGE = "recent_heap_detail_usage";
    public static final String RECENT_GC_TIME_DETAIL = "recent_gc_time_detail";
    public static final String ACTIVE_SERVICE_COUNT_BY_RUNNINGMODE = "active_service_count_by_runningmode";
    public static final String ACTIVE_SERVICE_LIST = "active_service_list";
    public static final String REALTIME_RATE_BY_SECTION = "realtime_rate_by_section";
    public static final String DB_CONNECTION = "db_connection";
    public static final String DB_CONNECTION_DETAIL = "db_connection_detail";
    public static final String RT_EVENT = "rt_event";
    public static final String EVENT_COUNT_AND_LIST = "event_count_and_list";
    public static final String ACTIVE_SERVIE_GROUP_LIST = "active_servie_group_list";
    public static final String SCORE_BOARD_V2 = "score_board_v2";

}
