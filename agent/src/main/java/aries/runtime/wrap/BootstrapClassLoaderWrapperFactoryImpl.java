/*
 * Supplies JDBC wrappers whose classes are generated at run time for the concrete vendor class of
 * each object. When a type's vendor-wrapper setting is on, its wrap method asks getWrapperObject
 * for a class built from the bytecode of the matching JWP template, named after the vendor class
 * plus "JWP". It then instantiates that class and calls init. If that setting is off or the build
 * fails, it returns a generic tracer wrapper when that tracing is on and the object is non-null,
 * else the object unchanged. Generated classes are cached in the inherited wrapperClass map by
 * vendor class name.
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

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Bootstrap ClassLoader에 위치하는 클래스를 Wrapping한다.
 */
public class BootstrapClassLoaderWrapperFactoryImpl extends AbstractWrapperFactory implements IWrapperFactory {

	/**
	 * Synchronized so two threads cannot build the same wrapper class at once. clazzName names the
	 * template whose bytecode is read; a null build result becomes ClassNotFoundException so the
	 * caller falls back.
	 */
	private synchronized Class<?> getWrapperObject(String clazzName, Object inner) throws ClassNotFoundException, IOException {
		String name = inner.getClass().getName();
		Class<?> clazz = wrapperClass.get(name);
		if (clazz != null) {
			return clazz;
		}

		clazz = wrapperClass.get(name);
		if (clazz != null) {
			return clazz;
		}

		clazz = getWrapperObjectOrNull(inner, getClassByteCode(BootstrapClassLoaderWrapperFactoryImpl.class, clazzName));
		if (clazz != null) {
			synchronized (wrapperClass) {
				wrapperClass.put(name, clazz);
			}
			Logger.info("I025", "Bootstrap ClassLoader Vendor Wrapper " + name);
			return clazz;
		} else {
			throw new ClassNotFoundException("fail to build " + name);
		}

	}

	/**
	 * Builder failures are logged and turned into null for getWrapperObject to report.
	 */
	private Class<?> getWrapperObjectOrNull(Object inner, byte[] bcs) {
		try {
			//inner.name + "JWP"
			String wrapperClassName = inner.getClass().getName() + "JWP";
			return ASMBootstrapWrapperBuilder.getWrapper(wrapperClassName, bcs, inner);
		} catch (Throwable t) {
			Logger.info("I001", t);
			return null;
		}
	}

	public Statement wrap(Statement st, Connection con, CommitChecker ck, ConnectionObject o) {
		if (StrictAssociateConfigValue.isVendorWrapperStatement()) {
			try {
				// newInstance needs an accessible no-argument constructor in the generated class;
				// the real objects are supplied afterwards through init.
				IStatementJWP stmt = (IStatementJWP) getWrapperObject(StatementJWP.class.getName(), st).newInstance();
				stmt.init(st, con, ck, o);
				return stmt;
			} catch (Throwable th) {
				Logger.info("B014", "BootstrapClassLoaderWrapperFactoryImpl.wrap(Statement, Connection, CommitChecker) = " + st.getClass().getName());
				Logger.debug("B014", th);
			}
		}
		if(st != null && StrictAssociateConfigValue.isTraceForStatement()) {
			return new aries.runtime.tracer.sql.Statement(st, con, ck, o);	
		}
		
		return st;
	}

	public PreparedStatement wrap(PreparedStatement pstmt, String sql, Connection con, CommitChecker ck, ConnectionObject o) {
		// The status code is set before any wrapping, even when no wrapper is applied in the end.
		ACTIVE_OBJECT_METER.setStatusCode(53);
		if (StrictAssociateConfigValue.isVendorWrapperPreparedStatement()) {
			try {
				IPreparedStatementJWP pstm = (IPreparedStatementJWP) getWrapperObject(PreparedStatementJWP.class.getName(), pstmt).newInstance();
				pstm.init(pstmt, sql, con, ck, o);
				return pstm;
			} catch (Throwable th) {
				Logger.info("B015", "BootstrapClassLoaderWrapperFactoryImpl.wrap(PreparedStatement, String, Connection, CommitChecker) = " + pstmt.getClass().getName());
				Logger.debug("B015", th);
			}
		}
		if(pstmt != null && StrictAssociateConfigValue.isTraceForPreparedStatement()) {
			return new aries.runtime.tracer.sql.PreparedStatement(pstmt, sql, con, ck, o);
		}
		return pstmt;
	}

	/**
	 * Same fallback order as the PreparedStatement case, using the CallableStatementJWP template.
	 */
	public CallableStatement wrap(CallableStatement cs, String sql, Connection con, CommitChecker ck, ConnectionObject o) {
		ACTIVE_OBJECT_METER.setStatusCode(53);
		if (StrictAssociateConfigValue.isVendorWrapperCallableStatement()) {
			try {
				ICallableStatementJWP cstmt = (ICallableStatementJWP) getWrapperObject(CallableStatementJWP.class.getName(), cs).newInstance();
				cstmt.init(cs, sql, con, ck, o);
				return cstmt;
			} catch (Throwable th) {
				Logger.info("B016", "BootstrapClassLoaderWrapperFactoryImpl.wrap(CallableStatement, String, Connection, CommitChecker) = " + cs.getClass().getName());
				Logger.debug("B016", th);
			}
		}
		if(cs != null && StrictAssociateConfigValue.isTraceForCallableStatement()) {
			return new aries.runtime.tracer.sql.CallableStatement(cs, sql, con, ck, o);	
		}
		return cs;
	}

	/**
	 * Both ResultSet wrappers receive only the result set and its statement; o is passed to
	 * neither.
	 */
	public ResultSet wrap(ResultSet rs, Statement stmt, ConnectionObject o) {
		if (StrictAssociateConfigValue.isVendorWrapperResultSet()) {
			try {
				IResultSetJWP rst = (IResultSetJWP) getWrapperObject(ResultSetJWP.class.getName(), rs).newInstance();
				rst.init(rs, stmt);
				return rst;
			} catch (Throwable th) {
				Logger.info("B013", "BootstrapClassLoaderWrapperFactoryImpl.wrap(ResultSet, Statement) = " + rs.getClass().getName());
				Logger.debug("B013", th);
			}
		}
		if(rs != null && StrictAssociateConfigValue.isTraceForResultSet()) {
			return new aries.runtime.tracer.sql.ResultSet(rs, stmt);
		}
		return rs;
	}

	@Override
	IConnectionJWP createWrapperOrNull(Connection con, Stat stat, boolean transaction, PiDBMessage pi) {
		if (!ConfigCache.getBoolean("enable_wrapper_connection")) {
			return null;
		}
		try {
			IConnectionJWP wcon = (IConnectionJWP) getWrapperObject(ConnectionJWP.class.getName(), con).newInstance();
			wcon.init(con, transaction, (stat != null ? stat.name : ""), pi);
			return wcon;
		} catch (Throwable th) {
			Logger.info("B017", "BootstrapClassLoaderWrapperFactoryImpl.createWrapper = " + con.getClass().getName());
			Logger.debug("B017", th);
			return null;
		}
	}
}
