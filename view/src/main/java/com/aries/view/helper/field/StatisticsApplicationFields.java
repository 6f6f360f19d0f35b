/*
 * Property-name keys for per-application statistics rows: call count, error and slow counts,
 * response-time average, maximum and standard deviation, and average and total figures for SQL,
 * txcall, fetch, front-end, CPU and method time. A FieldNameVector of all these names is built
 * from the class.
 */
package com.aries.view.helper.field;

import aries.annotaion.ClientDef;
import aries.util.FieldNameVector;

@ClientDef
public class StatisticsApplicationFields {
	/**
	 * count is the request total. The sums and per-category counts below are totals, while the
	 * average keys hold per-request values.
	 */
	public static final String count = "count";
	public static final String cpuSum = "cpuSum";
	public static final String averageResponseTime = "averageResponseTime";
	public static final String maxResponseTime = "maxResponseTime";
	public static final String responseTimeStandardDeviation = "responseTimeStandardDeviation";
	public static final String elapseSum = "elapseSum";
	public static final String errCount = "errCount";
	public static final String slowCount = "slowCount";
	/**
	 * Each of the SQL, txcall and fetch groups uses the same four keys: average count, average
	 * time, total count and sum.
	 */
	public static final String averageSqlCount = "averageSqlCount";
	public static final String averageSqlTime = "averageSqlTime";
	public static final String sqlCount = "sqlCount";
	public static final String sqlSum = "sqlSum";
	public static final String averageTxcallCount = "averageTxcallCount";
	public static final String averageTxcallTime = "averageTxcallTime";
	public static final String txcallCount = "txcallCount";
	public static final String txcallSum = "txcallSum";
	public static final String averageFetchCount = "averageFetchCount";
	public static final String averageFetchTime = "averageFetchTime";
	public static final String fetchCount = "fetchCount";
	public static final String fetchSum = "fetchSum";
	public static final String frontEndMeasureCount = "frontEndMeasureCount";
	public static final String averageFrontEndTime = "averageFrontEndTime";
	public static final String averageFrontEndNetworkTime = "averageFrontEndNetworkTime";
	public static final String averageCpuTime = "averageCpuTime";
	public static final String averageMethodTime = "averageMethodTime";
	
	/**
	 * Built after every constant above is initialized, so it covers all of them.
	 */
	public static FieldNameVector names = FieldNameVector.toMap(StatisticsApplicationFields.class);
}
