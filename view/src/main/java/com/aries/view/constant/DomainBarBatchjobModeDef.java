/*
 * Defines three short codes for how batch jobs are treated, plus a name map built from this
 * class's fields.
 */
package com.aries.view.constant;

import aries.annotaion.ClientDef;
import aries.util.FieldNameMap;

@ClientDef
public class DomainBarBatchjobModeDef {

	public final static short BATCHJOB_EXCLUDE = 0; // 배치잡 제외
	public final static short BATCHJOB_ONLY    = 1; // 배치잡만
	public final static short ALL              = 2; // 모두
	
	public static FieldNameMap names = FieldNameMap.toMap(DomainBarBatchjobModeDef.class);
}
