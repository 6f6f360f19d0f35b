package aries.core;

import aries.util.FieldNameMap;

/** Kinds of file and socket profiles (xtype of PiFile and PiSocket). */
public class BootClassDef {
	public static final byte FILE_INPUT = 1;
	public static final byte FILE_OUTPUT = 2;
	public static final byte SOCKET_INPUT = 3;
	public static final byte SOCKET_OUTPUT = 4;
	public static final byte SOCKET_CONNECT = 8;

	public static final FieldNameMap names = FieldNameMap.toMap(BootClassDef.class);

	private BootClassDef() {
	}
}
