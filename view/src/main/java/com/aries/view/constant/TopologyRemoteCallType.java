package com.aries.view.constant;

import aries.core.RemoteCallTypeDef;

/** How the topology map draws an outgoing call: the database kinds (RemoteCallTypeDef) are drawn as databases. */
public class TopologyRemoteCallType {
	public static boolean isDBType(byte remoteCallType) {
		switch (remoteCallType) {
		case RemoteCallTypeDef.MONGODB:
		case RemoteCallTypeDef.SQL:
		case RemoteCallTypeDef.ORACLE:
		case RemoteCallTypeDef.DB2:
		case RemoteCallTypeDef.MYSQL:
		case RemoteCallTypeDef.POSTGRESQL:
		case RemoteCallTypeDef.CUBRID:
		case RemoteCallTypeDef.MSSQL:
		case RemoteCallTypeDef.DERBY:
		case RemoteCallTypeDef.MARIADB:
			return true;
		default:
			return false;
		}
	}
}
