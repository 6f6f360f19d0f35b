/*
 * Property-name keys for SQL or transaction statistics rows, a smaller set that keeps only the
 * count, response-time and error/slow figures, collected into a FieldNameVector.
 */
package com.aries.view.helper.field;

import aries.annotaion.ClientDef;
import aries.util.FieldNameVector;

@ClientDef
public class StatisticsSqlTxFields {
	public static final String count = "count";
	public static final String averageResponseTime = "averageResponseTime";
	public static final String maxResponseTime = "maxResponseTime";
	public static final String responseTimeStandardDeviation = "responseTimeStandardDeviation";
	public static final String elapseSum = "elapseSum";
	public static final String errCount = "errCount";
	public static final String slowCount = "slowCount";
	
	/**
	 * Built from this class's declared fields once they are initialized.
	 */
	public static FieldNameVector names = FieldNameVector.toMap(StatisticsSqlTxFields.class);
}
