/*
 * Implements the statement, parameter and connection profiling interfaces in one shared object
 * that records nothing. Parameter setters, prepare, open and close hooks and profile additions
 * discard their arguments. Methods that yield a value either pass the underlying result through,
 * as rsNext and the Connection-returning overloads do, or return a neutral value: null for start,
 * false for the leak and auto-close checks.
 */
package aries.base.profile.dummy;

import aries.base.profile.IProfileSQLConnection;
import aries.base.profile.IProfileSQLParameter;
import aries.base.profile.IProfileSQLStatement;
import aries.base.sql.CommitChecker;
import aries.base.sql.LeakCheckObject;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.sql.DataSource;

public class ProfileSQLDummy implements IProfileSQLStatement, IProfileSQLParameter, IProfileSQLConnection {
	// Field
	private static ProfileSQLDummy instance = new ProfileSQLDummy();
	
	public static ProfileSQLDummy getInstance() { return instance; }
	
	// Interface
	public void set(Object stmt, Object parameter, int parameterIndex, boolean value) { }
	public void set(Object stmt, Object parameter, int parameterIndex, int value) { }
	public void set(Object stmt, Object parameter, int parameterIndex, float value) { }
	public void set(Object stmt, Object parameter, int parameterIndex, long value) { }
	public void set(Object stmt, Object parameter, int parameterIndex, double value) { }
	public void set(Object stmt, Object parameter, int parameterIndex, String value) { }
	public void set(Object stmt, Object parameter, int parameterIndex, Object value) { }
	public void set(Object stmt, Object parameter, String parameterName, boolean value) { }
	public void set(Object stmt, Object parameter, String parameterName, int value) { }
	public void set(Object stmt, Object parameter, String parameterName, float value) { }
	public void set(Object stmt, Object parameter, String parameterName, long value) { }
	public void set(Object stmt, Object parameter, String parameterName, double value) { }
	public void set(Object stmt, Object parameter, String parameterName, String value) { }
	public void set(Object stmt, Object parameter, String parameterName, Object value) { }
	/**
	 * setSql, clear and both prepare overloads likewise keep no SQL text or parameter state.
	 */
	public void setSql(Object stmt, Object parameter, String sql) { }
	public void clear(Object stmt, Object parameter) { }
	/**
	 * Both end overloads ignore stat, including the null returned by start, and the optional
	 * session id.
	 */
	public void end(Object stat, Throwable thr) { }
	public void end(Object stat, long dbSessionId, Throwable thr) { }
	public void prepare(Object stmt, Object parameter, String sql) { }
	public void prepare(Object stmt, Object parameter, Object sqlObject, String sqlField) { }

	@Override
	public void rsOpen(Object jdbc, Object tr) { }
	@Override
	public void rsClose(Object jdbc, Object tr) { }
	/**
	 * Still advances the cursor: resultSet.next() is called, so the row position moves and any
	 * SQLException reaches the caller. A null resultSet raises NullPointerException.
	 */
	@Override
	public boolean rsNext(ResultSet resultSet) throws SQLException { return resultSet.next(); }
	/**
	 * Returns the hasNext flag as given, leaving the caller's own next() result in force.
	 */
	@Override
	public boolean rsNext(boolean hasNext,   Object jdbc, Object tr) { return hasNext; }
	@Override
	public void stmtOpen(Object jdbc, Object tr) { }
	@Override
	public void stmtClose(Object jdbc, Object tr) { }
	@Override
	public void connectionOpen(Object jdbc, Object tr, Object data) { }
	@Override
	public void connectionClose(Object jdbc, String name, Object thr) { }
	@Override
	public void addLeak(LeakCheckObject o) { }
	/**
	 * Returns false for every type and trace, so checkBefore never reports a problem.
	 */
	@Override
	public boolean checkBefore(byte type, Object leakTrace, CommitChecker commitChecker) { return false; }
	/**
	 * Delegates to the DataSource when one is given and returns null for a null DataSource instead
	 * of throwing; the name is ignored, and SQLException from getConnection propagates.
	 */
	@Override
	public Connection getConnection(DataSource ds, String name) throws SQLException { return (ds != null)?ds.getConnection():null; }
	/**
	 * Same null rule, with the user and password passed through to DataSource.getConnection(user,
	 * passwd).
	 */
	@Override
	public Connection getConnection(DataSource ds, String user, String passwd, String name) throws SQLException { return (ds != null)?ds.getConnection(user, passwd):null; }
	/**
	 * Both Connection overloads return their argument unchanged; checkNotClosed is not acted on.
	 */
	public Connection getConnection(Connection connection, String name)  throws SQLException { return connection; }
	public Connection getConnection(Connection connection, boolean checkNotClosed, String name) throws SQLException { return connection; }
	/**
	 * The URL, Properties and Driver overloads open nothing and return null, whatever the URL.
	 */
	public Connection getConnection(String dburl) throws SQLException { return null; }
	public Connection getConnection(String dburl, String user, String passwd) throws SQLException { return null; }
	public Connection getConnection(String dburl, Properties info) throws SQLException { return null; }
	public Connection getConnection(Driver driver, String dburl, Properties info) throws SQLException { return null; }
	@Override
	public Object start(Object stmt, byte executeMethod, Object parameter) { return null; }
	@Override
	public Object start(Object stmt, byte executeMethod, String sql) { return null; }
	@Override
	public void setKind(byte kind) { }
	@Override
	public void setAutoCommit(boolean autoCommit) { }
	@Override
	public void commit(long dbSessionId) { }
	@Override
	public void rollback(long dbSessionId) { }
	@Override
	public void rollbackUncommitedClose(Connection connection) { }
	@Override
	public void rollbackUncommitedError(Object data, CommitChecker commitChecker, long dbSessionId) { }
	/**
	 * All three addProfile overloads discard type, timing figures, transaction id, message and
	 * session id.
	 */
	@Override
	public void addProfile(byte type, Object leakCheckObject, long dbSessionId) { }
	@Override
	public void addProfile(byte type, String message, long dbSessionId) { }
	@Override
	public void addProfile(byte type, int scpu, int cpu, int time, long txid, String message, long dbSessionId) { }
	/**
	 * Returns false for every connection; the four statement and result-set variants below do the
	 * same, and none of them closes anything.
	 */
	@Override
	public boolean autoConnectionClose(Connection connection) { return false; }
	@Override
	public boolean autoStatementClose(Statement statement) { return false; }
	@Override
	public boolean autoPreparedStatementClose(PreparedStatement preparedStatement) { return false; }
	@Override
	public boolean autoCallableStatementClose(CallableStatement callableStatement) { return false; }
	@Override
	public boolean autoResultSetClose(ResultSet resultSet) { return false; }
	@Override
	public void checkConnectionUnclosed(Object leakCheckObject) { }
	@Override
	public void checkStatementUnclosed(Object leakCheckObject) { }
	@Override
	public void checkPreparedStatementUnclosed(Object leakCheckObject) { }
	@Override
	public void checkCallableStatementUnclosed(Object leakCheckObject) { }
	@Override
	public void checkResultSetUnclosed(Object leakCheckObject) {}
}
