/*
 * Defines six short type codes between 101 and 112, with gaps in the numbering. At class
 * initialization it builds one shared FieldNameMap from this class.
 */
package com.aries.view.util;

import aries.annotaion.ClientDef;
import aries.util.FieldNameMap;

@ClientDef
public class PTypeDef {

	public static final short REALTIME_LAST_SINGLE = 101;
	public static final short REALTIME_LINE_SINGLE = 103;
	public static final short STANDARD_5MIN_SINGLE = 107;
	public static final short STANDARD_HOUR_SINGLE = 109;
	public static final short MISC = 111;
	public static final short STANDARD_HOUR_YESTERDAY_TODAY = 112;

	public static FieldNameMap names = FieldNameMap.toMap(PTypeDef.class);
}
