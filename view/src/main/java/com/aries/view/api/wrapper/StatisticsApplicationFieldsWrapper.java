/*
 * Declares application statistics fields as public String constants. Each field name is snake_case
 * and each value is a camelCase key. The class object is then passed to FieldNameObjectMap.toMap
 * to build names.
 */
package com.aries.view.api.wrapper;

import aries.util.FieldNameObjectMap;

public class StatisticsApplicationFieldsWrapper {

	/* Application  */
	public static final String calls = "count";
	public static final String total_cpu_time = "cpuSum";
	public static final String response_time = "averageResponseTime";
	/**
	 * The total response time is keyed elapseSum while the average is averageResponseTime, so the
	 * key stems differ. Use the constant rather than building a key from the name.
	 */
	public static final String total_response_time = "elapseSum";
	public static final String failures = "errCount";
	public static final String bad_responses = "slowCount";
	public static final String sqls_per_transaction = "averageSqlCount";
	public static final String sql_time_per_transaction = "averageSqlTime";
	public static final String sqls = "sqlCount";
	public static final String total_sql_time = "sqlSum";
	public static final String external_calls_per_transaction = "averageTxcallCount";
	public static final String external_call_time_per_transaction = "averageTxcallTime";
	public static final String external_calls = "txcallCount";
	public static final String total_external_call_time = "txcallSum";
	public static final String fetches_per_transaction = "averageFetchCount";
	public static final String fetch_time_per_transaction = "averageFetchTime";
	public static final String fetches = "fetchCount";
	public static final String total_fetch_time = "fetchSum";
	public static final String frontend_measurements = "frontEndMeasureCount";
	public static final String frontend_time = "averageFrontEndTime";
	public static final String network_time = "averageFrontEndNetworkTime";

	public static final String cpu_time_per_transaction = "averageCpuTime";
	public static final String method_time_per_transaction = "averageMethodTime";

	/**
	 * Set once when the class loads, after the constants above are assigned. The field is static
	 * but not final, so any code can replace the shared instance.
	 */
	public static FieldNameObjectMap names = FieldNameObjectMap.toMap(StatisticsApplicationFieldsWrapper.class);
}
