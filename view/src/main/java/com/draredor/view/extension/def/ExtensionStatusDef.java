/*
 * Byte codes for extension states, where zero means none, plus a FieldNameMap built from this
 * class.
 */
package com.draredor.view.extension.def;

import aries.annotaion.ClientDef;
import aries.util.FieldNameMap;

@ClientDef
public class ExtensionStatusDef {
	
	public static final byte NONE = 0x00;
	public static final byte RUNNING = 0x01;
	public static final byte INVALID = 0x02;
	public static final byte PAUSED = 0x03;

	public static FieldNameMap names = FieldNameMap.toMap(ExtensionStatusDef.class);
}
