/*
 * Tags DB2 statements with a tracing guid: the statement's connection is reached by reflection,
 * and the guid, passed through appendGuid, is set as client accounting data. On success the guid,
 * the SQL count and an instance name are recorded on the active object's jdbc state. Any failure
 * resets those fields and turns the connector off.
 */
package aries.runtime.tracer.impl;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.runtime.tracer.ActiveObject;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 *  DB2 클라이언트 계정 정보(setDB2ClientAccountingInformation)에 guid 를 저장한다
 */
public class LoupeonDb2Connector extends LoupeonConnector {
	private static final Map<Integer, String> INSTANCE_NAME_CACHE = Collections.synchronizedMap(new LinkedHashMap<Integer, String>(100, 0.7F));
	/**
	 * Only the catch in invoke sets this, and nothing here resets it, so one failure stops DB2
	 * tagging for all later calls.
	 */
	private static boolean isError = false;
	
	@Override
	public void invoke(Object stmt, ActiveObject activeObject, int profileIndex) {
		if(isError) {
			return;
		}
		
		try {
			if(stmt.getClass().getName().contains("com.ibm.db2.jcc") == false) {
				return;
			}
			
			String guid = makeGuid(activeObject, profileIndex);
			// The flag only gates trace logging; the guid is applied either way.
			boolean isenable_loupeon_db2 = ConfigCache.getBoolean("enable_loupeon_db2");
			if(isenable_loupeon_db2 == true) {
				if(Logger.isTrace()) {
					Logger.trace("I001", "create guid for loupeon db2 = " + guid);
				}
			}
			
			String key = makeKey(stmt);
			Object connection = ExternalDBProduct.getMethod(key, stmt, "getConnection").invoke(stmt);
			Method setDB2ClientAccountingInformation = ExternalDBProduct.getMethod(key, connection, "setDB2ClientAccountingInformation", String.class);
			setDB2ClientAccountingInformation.invoke(connection, appendGuid(guid, activeObject));
					
			activeObject.jdbc.guidOrNull = guid;
			activeObject.jdbc.runningSherpaOracleSequence = activeObject.jdbc.sqlCount;
			activeObject.jdbc.runningSherpaOracleInstanceName = getInstanceName(connection);
			
		} catch (Exception e) {
			isError = true;
			// 오류가 발생하면 이후 DB2 전용 계측을 중단한다.
			Logger.debug("B010", e);
			activeObject.jdbc.guidOrNull = null;
			activeObject.jdbc.runningSherpaOracleSequence = -1;
			activeObject.jdbc.runningSherpaOracleInstanceName = "";
		}
	}
	
	/**
	 * Returns empty unless the connection is a java.sql.Connection and
	 * get_instance_name_through_query is non-empty; otherwise it serves the cached name or runs
	 * the query.
	 */
	private String getInstanceName(Object connection) throws SQLException {
		String getInstanceNameThroughQuery = ConfigCache.getValue("get_instance_name_through_query");
		if(connection instanceof Connection == false || getInstanceNameThroughQuery.length() <= 0) {
			return "";
		}
		int connectionHashCode = System.identityHashCode(connection);
		String instanceName = getInstanceName(connectionHashCode);
		if(instanceName != null && instanceName.length() > 0) {
			return instanceName;
		}
		// Empty results are not cached, so such a connection is queried again on its next call.
		return putInstanceName(connectionHashCode, getInstanceName(connection, getInstanceNameThroughQuery, connectionHashCode));
	}
	
	/**
	 * Query errors are logged and give an empty name, but a failing close still throws to invoke,
	 * which then disables the connector.
	 */
	private String getInstanceName(Object connection, String getInstanceNameThroughQuery, int connectionHashCode) throws SQLException {
		PreparedStatement preparedStatement = null;
		ResultSet rs = null;
		try {
			preparedStatement = ((Connection)connection).prepareStatement(getInstanceNameThroughQuery);
			rs = preparedStatement.executeQuery();
			if(rs.next() == false) {
				return "";
			}
			return rs.getString(1);
		}catch (Exception e) {
			Logger.debug("B010", e);
		} finally {
			if(preparedStatement != null) {
				preparedStatement.close();
			}
			if(rs != null) {
				rs.close();
			}
		}
		return "";
	}
	
	private String getInstanceName(int connectionHashCode) {
		return INSTANCE_NAME_CACHE.get(connectionHashCode);
	}
	
	
	private String putInstanceName(int connectionHashCode, String instanceName) {
		if(instanceName == null || instanceName.length() <= 0) {
			return "";
		}
		// The whole cache is emptied rather than evicting one entry: the 102nd distinct connection
		// finds 101 entries, clears them and is stored alone.
		if(INSTANCE_NAME_CACHE.size() > 100) {
			INSTANCE_NAME_CACHE.clear();
		}
		INSTANCE_NAME_CACHE.put(connectionHashCode, instanceName);
		return instanceName;
	}

}
