/*
 * Hooks for JDBC connection profiling: open and close events, auto-commit, commit and rollback
 * tracking with a CommitChecker, and checks for connections left unclosed.
 */
package aries.base.profile;

import aries.base.sql.CommitChecker;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public interface IProfileSQLConnection {
    void connectionOpen(Object stat, Object connection, Object dbInfo);
    void connectionClose(Object instance, String methodName, Object info);

    boolean checkBefore(byte type, Object instance, CommitChecker checker);
    void setAutoCommit(boolean autoCommit);
    void commit(long uid);
    void rollback(long uid);
    void rollbackUncommitedClose(Connection value);
    void rollbackUncommitedError(Object instance, CommitChecker checker, long uid);


    boolean autoConnectionClose(Connection instance);
    void checkConnectionUnclosed(Object stat);
    /**
     * Unlike the event hooks, both getConnection overloads return a Connection for the given
     * DataSource and url, and they declare SQLException.
     */
    Connection getConnection(DataSource instance, String url) throws SQLException;
    Connection getConnection(DataSource instance, String url, String userName, String password) throws SQLException;
}
