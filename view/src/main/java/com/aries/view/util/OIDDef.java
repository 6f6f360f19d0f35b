/*
 * Defines nine short identifier constants, numbered 101 through 109. At class initialization it
 * builds one shared FieldNameMap from this class's declared fields.
 */
package com.aries.view.util;

import aries.annotaion.ClientDef;
import aries.util.FieldNameMap;

@ClientDef
public class OIDDef {
	public static final short ALL = 101;
	public static final short ALL_HOST = 102;
	public static final short ALL_HOST_LIVE = 103;
	public static final short ALL_INST = 104;
	public static final short ALL_INST_LIVE = 105;

	public static final short ALL_BIZ = 106;
	public static final short ALL_BIZ1 = 107;
	public static final short ALL_BIZ2 = 108;
	public static final short TOT = 109;

	public static FieldNameMap names = FieldNameMap.toMap(OIDDef.class);

}
