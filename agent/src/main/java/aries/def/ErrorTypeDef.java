package aries.def;

import aries.util.FieldNameMap;

/** Kinds of errors and exceptions the agent reports. */
public class ErrorTypeDef {
	public static final short SERVICE_EXCEPTION = 1001;
	public static final short OUT_OF_MEMORY = 1003;
	public static final short UNCLOSED_DB_CONNECTION = 1004;
	public static final short UNCLOSED_STATEMENT = 1005;
	public static final short UNCLOSED_RESULTSET = 1006;
	public static final short HTTP_IO_EXCEPTION = 1007;
	public static final short SERVICE_ERROR = 1008;
	public static final short PLC_REJECTED = 1009;
	public static final short DEADLOCK = 1011;
	public static final short METHOD_EXCEPTION = 1012;
	public static final short TOO_MANY_FETCH = 1013;
	public static final short EXTERNALCALL_EXCEPTION = 1014;
	public static final short DB_CONNECTION_FAIL = 1015;
	public static final short UNCOMMITTED_CONNECTION_CLOSE = 1016;
	public static final short CONNECTION_ACCESSED_BY_OTHER_TX = 1017;
	public static final short RECURSIVE_CALL = 1018;
	public static final short SQL_EXCEPTION = 1020;
	public static final short INCOMPLETE_HTTP_REQUEST = 1022;
	public static final short REPETITIVE_CALL = 1023;
	public static final short THREAD_KILLED_BY_USER = 1100;
	public static final short THREAD_KILLED_AUTOMATICALLY = 1101;

	public static final FieldNameMap names = FieldNameMap.toMap(ErrorTypeDef.class);

	private ErrorTypeDef() {
	}
}
