package aries.core;

import aries.util.FieldNameMap;

/** Kinds of outgoing calls (external calls, sockets, databases) of a transaction; the names are the ones profile_externalcall_type accepts. */
public class RemoteCallTypeDef {
	public static final byte CUSTOM = 11;
	public static final byte HTTP = 12;
	public static final byte SOCKET = 13;
	public static final byte TUXEDO = 14;
	public static final byte CICS = 15;
	public static final byte RMI = 16;
	public static final byte MONGODB = 17;
	public static final byte HTTPS = 18;
	public static final byte SAP = 19;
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

	public static final FieldNameMap names = FieldNameMap.toMap(RemoteCallTypeDef.class);

	private RemoteCallTypeDef() {
	}
}
