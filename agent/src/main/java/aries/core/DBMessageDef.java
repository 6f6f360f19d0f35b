package aries.core;

import aries.util.FieldNameMap;

/** Kinds of connection messages of a profile (type of PiDBMessage). */
public class DBMessageDef {
	public static final byte OPEN_CONNECTION = 1;
	public static final byte CLOSE_CONNECTION = 2;
	public static final byte COMMIT = 3;
	public static final byte ROLLBACK = 4;
	public static final byte SET_AUTO_COMMIT_FALSE = 5;
	public static final byte CLOSE_OTHER_TX_CONNECTION = 6;
	public static final byte CLOSE_WITHOUT_COMMIT = 7;
	public static final byte ILLEGAL_ACCESS_CONNECTION = 8;
	public static final byte CONNECTION_SESSION_ID = 9;

	public static final FieldNameMap names = FieldNameMap.toMap(DBMessageDef.class);

	private DBMessageDef() {
	}
}
