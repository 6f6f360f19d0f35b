/*
 * Byte codes that tell a page plugin from an API plugin, plus a FieldNameMap of this class.
 */
package com.draredor.view.extension.def;

import aries.annotaion.ClientDef;
import aries.util.FieldNameMap;

@ClientDef
public class PluginTypeDef {
	
	public static final byte PAGE = 0x01;
	public static final byte API = 0x02;

	public static FieldNameMap names = FieldNameMap.toMap(PluginTypeDef.class);
	
}
