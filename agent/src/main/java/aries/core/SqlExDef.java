package aries.core;

import aries.util.FieldNameMap;

/** Database kinds of SQL statistics (the database codes of RemoteCallTypeDef). */
public class SqlExDef {
	public static final byte MONGODB = 17;
	public static final byte SQL = 21;
	public static final byte ORACLE = 22;
	public static final byte DB2 = 23;
	public static final byte MYSQL = 24;
	public static final byte POSTGRESQL = 25;
	public static final byte CUBRID = 26;
	public static final byte MSSQL = 27;
	public static final byte DERBY = 28;
	public static final byte GHOST = 29;
	public static final byte MARIADB = 30;

	public static final FieldNameMap names = FieldNameMap.toMap(SqlExDef.class);

	private SqlExDef() {
	}
}
