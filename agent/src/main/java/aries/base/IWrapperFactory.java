/*
 * JDBC wrapping contract. open takes a URL and user and returns an opaque key object. The wrap
 * overloads take a Connection, Statement, PreparedStatement, CallableStatement or ResultSet, with
 * the SQL, owning connection, CommitChecker or ConnectionObject as needed, and return the same
 * JDBC type. unwrap and the getParent methods take such objects back toward the ones passed in.
 */
package aries.base;

import aries.base.sql.CommitChecker;
import aries.base.sql.ConnectionObject;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public interface IWrapperFactory {

	Object open(String url, String user);

	Connection getParentConnection(Object connectionKey, Connection conn);

	Statement getParentStatement(Object connectionKey, Statement stmt);

	Connection getConnection(Connection conn, boolean discardable, String user);

	Connection wrap(Connection conn, boolean discardable, Object connectionObject, Throwable stackTrace);

	Statement wrap(Statement stmt, Connection conn, CommitChecker commitChecker, ConnectionObject info);

	PreparedStatement wrap(PreparedStatement stmt, String sql, Connection conn, CommitChecker commitChecker, ConnectionObject info);

	CallableStatement wrap(CallableStatement stmt, String sql, Connection conn, CommitChecker commitChecker, ConnectionObject info);

	ResultSet wrap(ResultSet rs, Statement stmt, ConnectionObject info);

	Connection unwrap(Connection connection);
}
