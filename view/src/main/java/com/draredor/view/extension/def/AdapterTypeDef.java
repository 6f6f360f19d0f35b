/*
 * Byte codes for the two adapter kinds, plus a FieldNameMap built from this class.
 */
package com.draredor.view.extension.def;

import aries.annotaion.ClientDef;
import aries.util.FieldNameMap;

@ClientDef
public class AdapterTypeDef {
	
	public static final byte TRANSACTION = 0x01;
	public static final byte EVENT = 0x02;

	public static FieldNameMap names = FieldNameMap.toMap(AdapterTypeDef.class);
	
}
