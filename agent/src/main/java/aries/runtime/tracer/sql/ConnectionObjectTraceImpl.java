package aries.runtime.tracer.sql;

import aries.base.log.Logger;
import aries.base.sql.ConnectionObject;
import aries.base.sql.ConnectionTrace;
import aries.base.sql.IConnectionObjectTrace;
import aries.runtime.ConfigValue;
import aries.runtime.recorder.db.ConnectionCounter;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.util.RuntimeConstants;
import aries.util.IntEnumeration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;

/**
 * JDBC Connection 의 할당과 해제를 추적하는 데이타 구조와 메소드를 제공한다.
 */
public final class ConnectionObjectTraceImpl implements IConnectionObjectTrace{
	private static ActiveObjectMeter activeObjectMeter = ActiveObjectMeter.getInstance();
	private boolean errorOnGetSid = false;


	public int getTotalCount() {
		return ConnectionTrace.size();
	}
	@Deprecated
	public int getAllocCount() {
		int count = 0;
		for(Enumeration<?> list = ConnectionTrace.elements(); list.hasMoreElements();){
			ConnectionObject connectionObject = (ConnectionObject)list.nextElement();
			// Counts every connection that at least one thread holds, whatever that thread's
			// status.
			if(connectionObject != null && connectionObject.threadKeys.isEmpty() == false){
				count++;
			}
		}
		return count;
	}
	public int getActiveCount() {
		int count = 0;
		connections:
		for(Enumeration<?> connectionList = ConnectionTrace.elements(); connectionList.hasMoreElements();){
			Object obj = connectionList.nextElement();
			// Elements that are Strings are not ConnectionObjects and are skipped.
			if(obj != null && obj instanceof String == false){
				ConnectionObject connectionObject = (ConnectionObject)obj;
				for(IntEnumeration threads = connectionObject.threadKeys.elements(); threads.hasMoreInt();){
					int hashCode = threads.nextInt();
					ActiveObject activeObject = activeObjectMeter.getOrNull(hashCode);
					if(activeObject == null){ continue; }

					switch(activeObject.activeServiceStatusCode){ // count the connection once if any thread is executing a DB call
					case 53:
					case 54:
						count++;
						continue connections;
					default: break;
					}
				}
			}
		}
		return count;
	}

	public void deallocate(ConnectionObject connectionObject){
		deallocate(connectionObject, Thread.currentThread().hashCode());
	}
	public void deallocate(ConnectionObject connectionObject, int threadHashKey){
		connectionObject.threadKeys.remove(threadHashKey);
		// The entry is removed only when it is disabled and no thread holds it. Enabled entries
		// stay in ConnectionTrace.
		if(connectionObject.enabled == false && connectionObject.threadKeys.isEmpty()){
			ConnectionTrace.remove(connectionObject.internalConnectionHash);
		}
	}
	public void remove(ConnectionObject connectionObject, int threadHashKey){
		if(connectionObject.enabled == false && connectionObject.threadKeys.isEmpty()){
			ConnectionTrace.remove(connectionObject.internalConnectionHash);
		}
	}
	public ConnectionObject allocate(Connection innerConnection){
		return allocate(innerConnection, Thread.currentThread().hashCode());
	}
	public ConnectionObject allocate(Connection innerConnection, int threadHashKey){
		boolean enabled = false;
		int innerConnectionHash = 0;
		if(ConnectionTrace.enabled()){ // hashCode/classMap 수집 on/off
			try{
				String hashCodeString = (innerConnection == null)?(null):(innerConnection.nativeSQL("ARIES_CONNECTION_HASHCODE"));
				int hashCode = (hashCodeString == null)?0:(hashCodeString.hashCode());
				// A null or empty result, or one whose hash equals the constant, falls back to the
				// connection's own hashCode and leaves tracing disabled for this object. Any other
				// result must parse as an int. If it doesn't, the exception is logged at debug
				// level and the hash stays 0 with tracing disabled.
				if(hashCode == 0 || hashCode == RuntimeConstants.ARIES_CONNECTION_HASHCODE){
					innerConnectionHash = (innerConnection == null)?0:(innerConnection.hashCode());
				}else{
					innerConnectionHash = Integer.parseInt(hashCodeString);
					enabled = true;
				}
			}catch(UnsupportedOperationException ne){
				Logger.info("B010", String.format("%s(%s):%s", "ARIES_CONNECTION_HASHCODE", innerConnection.getClass(), ne.toString()));
				Logger.info("B010", ne);
				// Turns collection off for all later calls, so they take the plain hashCode
				// branch.
				ConnectionTrace.setEnabled(false);
			}catch(Throwable t){
				Logger.debug("B010", String.format("%s(%s):%s", "ARIES_CONNECTION_HASHCODE", innerConnection.getClass(), t.toString()));
				Logger.debug("B010", t);
			}
		}else{
			innerConnectionHash = (innerConnection == null)?0:(innerConnection.hashCode());	
		}
		ConnectionObject connectionObject = (ConnectionObject)ConnectionTrace.get(innerConnectionHash);
		// Only enabled objects go into ConnectionTrace. A disabled one is still returned and used
		// for this call, but it is never looked up again.
		if(connectionObject == null || connectionObject.startTime == 0L){
			connectionObject = new ConnectionObject(enabled, innerConnectionHash, System.currentTimeMillis());
			if(connectionObject.enabled){
				connectionObject.className = getConnectionClassNameOrNull(innerConnection);
				ConnectionTrace.put(innerConnectionHash, connectionObject);
			}
		}
		// At most 100 thread keys are kept per connection. Once that is reached, further threads
		// are not recorded.
		if(connectionObject.threadKeys.size() < 100){
			int prevKey = connectionObject.threadKeys.put(threadHashKey);
			if(prevKey == 0 && connectionObject.threadKeys.size() > 1){
			}
		}
		return connectionObject;
	}
	public long getDbSessionId(Connection innerConnection, String className) {
		// After one failed query, this instance always returns -1 and runs no more queries.
		if(className == null || errorOnGetSid){ return -1L; }
		
		String connectionName = ConnectionCounter.convertClassNameToDatabaseName(className).toLowerCase();
		// Falls back to the raw class name when no database name can be derived from it.
		connectionName = (connectionName.length() > 0)?connectionName:className;

		String query = (String)ConfigValue.db_session_sql.get(connectionName);
		if(query == null || query.length() == 0){ return -1L; }
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try{
			pstmt = innerConnection.prepareStatement(query);
			rs = pstmt.executeQuery();
			if(rs.next() == false){ return -1L; }
			return rs.getLong(1);
		}catch(Throwable t){
			errorOnGetSid = true;
			Logger.info("B010", className);
			Logger.info("B010", t);
		}finally{
			// The result set is closed before its statement. Close errors are ignored so the
			// session id or -1 is still returned.
			close(rs);
			close(pstmt);
		}
		return -1L;
	}
	private String getConnectionClassNameOrNull(Connection innerConnection) {
		try{
			String className = innerConnection.nativeSQL("ARIES_CONNECTION_CLASSNAME");
			int hashCode = (className == null)?0:className.hashCode();
			if(hashCode == 0 || hashCode == RuntimeConstants.ARIES_CONNECTION_CLASSNAME_HASHCODE){
				return null;
			}
			return className;
		}catch(Exception e){
			Logger.info("B010", e);
		}
		return null;
	}

	private void close(ResultSet rs){
		if(rs == null){ return; }
		try{
			rs.close();
		}catch(SQLException e){
			// ignore
		}
	}
	private void close(PreparedStatement preparedStatement){
		if(preparedStatement == null){ return; }
		try{
			preparedStatement.close();
		}catch(SQLException e){
			// ignore
		}
	}
}
