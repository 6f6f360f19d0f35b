/*
 * Wraps JDBC connections, statements, prepared and callable statements and result sets so that the
 * agent can observe them. For each object, when the matching config flag is on, it first tries a
 * per-driver-class wrapper generated from a base wrapper's bytecode. The generated class is cached
 * in the shared wrapperClass map, keyed by the inner object's class name. If generation or init
 * throws, it logs and falls back to a tracer wrapper when tracing is enabled, otherwise it returns
 * the original object. Connection wrapping instead returns null when it is disabled or fails.
 */
package aries.runtime.wrap;

import aries.base.IWrapperFactory;
import aries.base.bci.ASMBootstrapWrapperBuilder;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.sql.CommitChecker;
import aries.base.sql.ConnectionObject;
import aries.base.sql.ICallableStatementJWP;
import aries.base.sql.IConnectionJWP;
import aries.base.sql.IPreparedStatementJWP;
import aries.base.sql.IResultSetJWP;
import aries.base.sql.IStatementJWP;
import aries.lang.profile.PiDBMessage;
import aries.runtime.StrictAssociateConfigValue;
import aries.runtime.tracer.ActiveObject;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class WrapperFactoryImpl extends AbstractWrapperFactory implements
		IWrapperFactory {

	/**
	 * Synchronized so that a class is built only once per driver class, even under concurrent
	 * callers. Returns the cached class if present, otherwise builds one from the bytecode of
	 * baseWrapperName, looked up relative to this class. A null build result becomes a
	 * ClassNotFoundException, so every caller's catch block takes its fallback path.
	 */
	private synchronized Class<?> getWrapperObject(final String baseWrapperName,
			final Object innerObject) throws ClassNotFoundException, IOException {
		final String innerName = innerObject.getClass().getName();
		Class<?> clazz = wrapperClass.get(innerName);
		if (clazz != null) {
			return clazz;
		}
		clazz = wrapperClass.get(innerName);
		if (clazz != null) {
			return clazz;
		}
		clazz = getWrapperObjectOrNull(innerObject, getClassByteCode(
				WrapperFactoryImpl.class, baseWrapperName));
		if (clazz == null) {
			throw new ClassNotFoundException("fail to build " + innerName);
		}		
		// The map's own lock is also held around the insert.
		synchronized (wrapperClass) {
			wrapperClass.put(innerName, clazz);
		}
		Logger.info("I025", "Vendor Wrapper " + innerName);
		return clazz;
	}

	@SuppressWarnings("resource")
	private Class<?> getWrapperObjectOrNull(final Object _inner,
			final byte[] byteCode) {
		try {
			final String wrapperName = _inner.getClass().getName() + "JWP";
			return ASMBootstrapWrapperBuilder.getWrapper(wrapperName,
					byteCode, _inner);
		} catch (Throwable app) {
			Logger.info("I001", app);
			return null;
		}
	}

	/**
	 * Null input skips both branches and returns null. If the vendor wrapper throws, only the
	 * class name is logged at info level, with the stack trace at debug, and control falls through
	 * to the tracer check.
	 */
	public Statement wrap(Statement stmt, Connection conn,
			CommitChecker commitCheker, ConnectionObject ro) {
		if (stmt != null && StrictAssociateConfigValue.isVendorWrapperStatement()) {
			try {
				final IStatementJWP sjwp = (IStatementJWP) getWrapperObject(
						StatementJWP.class.getName(), stmt).newInstance();
				// The wrapper is created through its no-arg constructor, so it has no delegate
				// until init supplies the statement, connection, commit checker and connection
				// object.
				sjwp.init(stmt, conn, commitCheker, ro);
				return sjwp;
			} catch (Throwable t) {
				Logger.info("B014", "WrapperFactoryImpl.wrap(java.sql.Statement) = "
						+ stmt.getClass().getName());
				Logger.debug("B014", t);
			}
		}
		if(stmt != null && StrictAssociateConfigValue.isTraceForStatement()){
			return new aries.runtime.tracer.sql.Statement(stmt, conn, commitCheker, ro);
		}
		return stmt;
	}

	public PreparedStatement wrap(PreparedStatement pstmt, String sql,
			Connection conn, CommitChecker commitCheker, ConnectionObject ro) {
		// The status code 53 is recorded before any wrapping is attempted, even when pstmt is null
		// or no wrapper is built.
		ActiveObject activeObject = ACTIVE_OBJECT_METER.getOrNull();
		if(activeObject != null){
			activeObject.activeServiceStatusCode = 53;			
		}
		if (pstmt != null && StrictAssociateConfigValue.isVendorWrapperPreparedStatement()) {
			try {
				final IPreparedStatementJWP pjwp = (IPreparedStatementJWP) getWrapperObject(
						PreparedStatementJWP.class.getName(), pstmt)
						.newInstance();
				// The SQL text is handed to the wrapper here, because the driver's prepared
				// statement is passed in alongside its SQL text.
				pjwp.init(pstmt, sql, conn, commitCheker, ro);
				return pjwp;
			} catch (Throwable t) {
				Logger
						.info("B015",
								"WrapperFactoryImpl.wrap(java.sql.PreparedStatement, java.lang.String) = "
										+ pstmt.getClass().getName()
										);
				Logger.debug("B015", t);
			}
		}
		if(pstmt != null && StrictAssociateConfigValue.isTraceForPreparedStatement()){
			return new aries.runtime.tracer.sql.PreparedStatement(pstmt, sql, conn, commitCheker, ro);
		}
		return pstmt;
	}

	public CallableStatement wrap(CallableStatement cstmt, String sql,
			Connection conn, CommitChecker commitCheker, ConnectionObject ro) {
		// The same status marking is applied as for prepared statements.
		ActiveObject activeObject = ACTIVE_OBJECT_METER.getOrNull();
		if(activeObject != null){
			activeObject.activeServiceStatusCode = 53;			
		}

		if (cstmt != null && StrictAssociateConfigValue.isVendorWrapperCallableStatement()) {
			try {
				final ICallableStatementJWP cjwp = (ICallableStatementJWP) getWrapperObject(
						CallableStatementJWP.class.getName(), cstmt)
						.newInstance();
				cjwp.init(cstmt, sql, conn, commitCheker, ro);
				return cjwp;
			} catch (Throwable t) {
				Logger
						.info("B016",
								"WrapperFactoryImpl.wrap(java.sql.CallableStatement, java.lang.String) = "
										+ cstmt.getClass().getName()
										);				
				Logger.debug("B016", t);
			}
		}
		if (cstmt != null && StrictAssociateConfigValue.isTraceForCallableStatement()) {
			return new aries.runtime.tracer.sql.CallableStatement(cstmt, sql,
					conn, commitCheker, ro);
		}
		return cstmt;
	}

	/**
	 * The result set wrappers receive only the result set and its owning statement; ro is not
	 * passed on.
	 */
	public ResultSet wrap(ResultSet rs, Statement stmt,
			ConnectionObject ro) {
		if (rs != null && StrictAssociateConfigValue.isVendorWrapperResultSet()) {
			try {
				final IResultSetJWP rjwp = (IResultSetJWP) getWrapperObject(
						ResultSetJWP.class.getName(), rs).newInstance();
				rjwp.init(rs, stmt);
				return rjwp;
			} catch (Throwable t) {
				Logger.info("B013",
						"WrapperFactoryImpl.wrap(java.sql.ResultSet) = "
								+ rs.getClass().getName());
				Logger.debug("B013", t);
			}
		}
		if(rs != null && StrictAssociateConfigValue.isTraceForResultSet()){
			return new aries.runtime.tracer.sql.ResultSet(rs, stmt);
		}
		return rs;
	}

	/**
	 * Returns null rather than the raw connection, both when enable_wrapper_connection is off and
	 * when building or init fails. A null stat gives the wrapper an empty name.
	 */
	@Override
	IConnectionJWP	createWrapperOrNull(final Connection connection,
			final Stat stat, final boolean checkNotClosed, final PiDBMessage profileDBMessage) {
		if (!ConfigCache.getBoolean("enable_wrapper_connection")) {
			return null;
		}
		try {
			final IConnectionJWP cjwp = (IConnectionJWP) getWrapperObject(
					ConnectionJWP.class.getName(), connection).newInstance();
			cjwp.init(connection, checkNotClosed, (stat != null ? stat.name : ""), profileDBMessage);
			return cjwp;
		} catch (Throwable t) {
			Logger.info("B017",
					"WrapperFactoryImpl.getConnection(java.sql.Connection, boolean, Stat, java.lang.Throwable) = "
							+ connection.getClass().getName());
			Logger.debug("B017", t);
			return null;
		}
	}
}
