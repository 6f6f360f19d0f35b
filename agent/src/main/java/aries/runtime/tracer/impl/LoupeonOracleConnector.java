/*
 * Tags Oracle statements with a tracing guid through the driver's end-to-end metrics, with every
 * driver method reached by reflection through ExternalDBProduct. The current metrics array gets
 * the guid in slot 1 and is written back with the SQL count as the sequence. The guid, the count
 * and the session's INSTANCE_NAME then go onto the active object's jdbc state, and any exception
 * resets those fields.
 */
package aries.runtime.tracer.impl;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.runtime.tracer.ActiveObject;

import java.lang.reflect.Method;
import java.util.Properties;

/**
 * 
 *  End To End Metrics  functionallity를 이용한다
 * 
 *  setEndToEndMetrics[String[], short] 실행시에 String[] 내용중 
 *  index1 위치에 Guid값을 입력한다.
 * 
 *
 */
public class LoupeonOracleConnector extends LoupeonConnector {
    private static final String INSTANCE_NAME = "INSTANCE_NAME";
    
	@Override
	public void invoke(Object stmt, ActiveObject activeObject, int profileIndex) {
		// There is no failure flag here, so each call tries again and an error only resets the
		// jdbc fields.
		try {
			if (stmt.getClass().getName().contains("oracle.jdbc") == false) {
				return;
			}
			
			String guid = makeGuid(activeObject, profileIndex);
			boolean isenable_loupeon_oracle = ConfigCache.getBoolean("enable_loupeon_oracle");
			if(isenable_loupeon_oracle == true) {
				if(Logger.isTrace()) {
					Logger.trace("I001", "create guid for loupeon oracle = " + guid);
				}
			}
			
			String key = makeKey(stmt);
			Object connection = ExternalDBProduct.getMethod(key, stmt, "getConnection").invoke(stmt);
			Method getServerSessionInfo = ExternalDBProduct.getMethod(key, connection, "getServerSessionInfo");
			Method setEndToEndMetrics = ExternalDBProduct.getMethod(key, connection, "setEndToEndMetrics", String[].class, short.class);
			Method getEndToEndMetrics = ExternalDBProduct.getMethod(key, connection, "getEndToEndMetrics");
			String[] endToEndMetrics = getEndToEndMetrics(connection, getEndToEndMetrics, appendGuid(guid, activeObject));
			// The SQL count is narrowed to short for the sequence argument, e.g. a count of 40000
			// is passed as -25536.
			setEndToEndMetrics.invoke(connection, endToEndMetrics, (short)activeObject.jdbc.sqlCount);
			
	
			activeObject.jdbc.guidOrNull = guid;
			activeObject.jdbc.runningSherpaOracleSequence = activeObject.jdbc.sqlCount;
			activeObject.jdbc.runningSherpaOracleInstanceName = ((Properties)getServerSessionInfo.invoke(connection)).getProperty(INSTANCE_NAME);
		} catch (Exception e) {
			Logger.debug("B010", e);
			activeObject.jdbc.guidOrNull = null;
			activeObject.jdbc.runningSherpaOracleSequence = -1;
			activeObject.jdbc.runningSherpaOracleInstanceName = "";
		}
	}
	
	/**
	 * Reuses the driver's array when it has exactly four entries and overwrites only slot 1; a
	 * result of any other length, or one that is not a String[], is replaced by a new four-slot
	 * array holding just the guid.
	 */
	private  String[] getEndToEndMetrics(Object connection, Method getEndToEndMetrics, String guid) throws Exception {
		String[] endToEndMetrics = null;
		Object endToEndMetricsObject = getEndToEndMetrics.invoke(connection);
		if(endToEndMetricsObject instanceof String[]) {
			endToEndMetrics = (String[])endToEndMetricsObject;
		}
		if(endToEndMetrics == null || endToEndMetrics.length != 4) {
			return new String[] {null, guid, null, null};
		}
		endToEndMetrics[1] = guid;
		return endToEndMetrics;
	}
}
