package aries.runtime.tracer;

import aries.util.FieldNameMap;

/**
 * Integer status codes for an active object, set through ActiveObjectMeter.setStatusCode.
 * JDBCConnectionTrace, for example, sets JCONNG before getting a connection and JCONND afterwards.
 * The values sit in separate ranges, grouped under the same names as they appear here. Codes are
 * compared as plain ints, so each constant should keep a distinct value.
 */
public class StatusAbbreviationDef {

	public static final int NOTYET = 0;
	public static final int INITZG = 10;
	public static final int INITED = 15;
	public static final int APPRUN = 20;
	public static final int RJCTNG = 21;
	public static final int RJCTED = 22;

	public static final int WARNING_DB_TOOMANY_FETCH = 45;
	public static final int WARNING_JDBC_STMT_EXCEPTION = 46;
	public static final int WARNING_JDBC_PSTMT_EXCEPTION = 47;
	public static final int WARNING_DB_BAD_RESPONSE = 48;

	public static final int JCONNG = 50;
	public static final int JCONND = 51;
	public static final int ACTIVE_STATUS_JDBC_STMT_OPEN = 52;
	public static final int JEXENG = 54;
	public static final int JEXETD = 55;
	public static final int ACTIVE_STATUS_JDBC_RS_OPEN = 56;
	public static final int JRSFLS = 57;
	public static final int JRSCLD = 58;
	public static final int JSTCLD = 59;
	public static final int JCONCD = 60;
	public static final int TXEXEC = 70;
	public static final int TXEXED = 71;

	public static final int ENDAPP = 72;
	public static final int ENDLNG = 73;
	public static final int ERREXP = 74;
	public static final int ERRIOE = 75;
	public static final int ERRRCS = 76;
	public static final int ACTIVE_STATUS_END_OUTOFMEMORY = 77;
	public static final int ACTIVE_STATUS_END_ERROR = 78;

	public static final int NO_LICENSE = 100;

	/**
	 * Built from this class's own fields through FieldNameMap.toMap, so it depends on the
	 * constants above being declared on this class.
	 */
	public static FieldNameMap names = FieldNameMap.toMap(StatusAbbreviationDef.class);
}
