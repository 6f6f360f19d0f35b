/*
 * Byte codes for the three extension kinds (adapter, plugin and login), plus a FieldNameMap built
 * from this class.
 */
package com.draredor.view.extension.def;

import aries.annotaion.ClientDef;
import aries.util.FieldNameMap;

@ClientDef
public class ExtensionTypeDef {
	
	public static final byte ADAPTER = 0x01;
	public static final byte PLUGIN = 0x02;
	public static final byte LOGIN = 0x03;

	public static FieldNameMap names = FieldNameMap.toMap(ExtensionTypeDef.class);
	
}
