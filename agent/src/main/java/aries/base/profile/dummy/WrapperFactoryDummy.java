/*
 * Implements the wrapper factory contract as a pure pass-through. Every wrap, unwrap,
 * getConnection and getParent method returns the JDBC object it was handed, unchanged. Extra
 * arguments such as the SQL text, commit checker, connection object, stat or throwable are
 * ignored. Callers therefore work directly on the driver's own connections, statements and result
 * sets, with no tracing layer between them.
 */
package aries.base.profile.dummy;

import aries.base.IWrapperFactory;
import aries.base.sql.CommitChecker;
import aries.base.sql.ConnectionObject;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class  WrapperFactoryDummy implements IWrapperFactory {

    @Override
    public Object open( String name, String url) {
        // No object is opened for any name or url, so the result is always null.
        return null;
    }

    @Override
    public java.sql.Connection getParentConnection( Object object,
                                                    java.sql.Connection jdbcConnection) {
        return jdbcConnection;
    }

    @Override
    public Statement getParentStatement( Object object,  Statement statement) {
        return statement;
    }

    @Override
    public java.sql.Connection getConnection( java.sql.Connection jdbcConnection, boolean checkNotClosed, String dbname) {
        return jdbcConnection;
    }

    @Override
    public java.sql.Connection wrap( java.sql.Connection jdbcConnection, boolean checkNotClosed,  Object stat,  Throwable  thr) {
        return jdbcConnection;
    }

    @Override
    public java.sql.Connection unwrap( java.sql.Connection jdbcConnection) {
        return jdbcConnection;
    }

    @Override
    public Statement wrap( Statement jdbcStatement,  java.sql.Connection jdbcConnection,  CommitChecker commitChecker,  ConnectionObject connectionObject) {
        return jdbcStatement;
    }

    @Override
    public PreparedStatement wrap( PreparedStatement jdbcPreparedStatement,  String sql,  java.sql.Connection jdbcConnection,  CommitChecker commitChecker,  ConnectionObject connectionObject) {
        return jdbcPreparedStatement;
    }

    @Override
    public CallableStatement wrap( CallableStatement jdbcCallableStatement,  String sql,  java.sql.Connection jdbcConnection,  CommitChecker commitChecker,  ConnectionObject connectionObject) {
        return jdbcCallableStatement;
    }

    @Override
    public ResultSet wrap( ResultSet jdbcResultSet,  Statement  stmt,  ConnectionObject connectionObject) {
        return jdbcResultSet;
    }
}
