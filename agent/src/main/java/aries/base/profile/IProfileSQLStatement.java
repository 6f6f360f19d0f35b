/*
 * Hooks for JDBC statement profiling: SQL text and kind, start and end around execution, prepare,
 * statement and result-set open and close, leak tracking, unclosed checks and aggregated profile
 * entries.
 */
package aries.base.profile;

import aries.base.sql.LeakCheckObject;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public interface IProfileSQLStatement {
    void setSql(Object instance, Object o, String sql);
    void setKind(byte kind);
    Object start(Object stat, byte type, Object instance);
    Object start(Object stat, byte type, String methodName);
    void end(Object stat, Throwable t);
    void end(Object instance, long count, Throwable throwable);

    void prepare(Object stat, Object instance, String methodDesc);
    void prepare(Object stat, Object instance, Object parasm, String methodDesc);

    void rsOpen(Object stat, Object o);
    void rsClose(Object st, Object instance);
    /**
     * rsNext(ResultSet) returns a boolean from the ResultSet and may throw SQLException, while the
     * overload below takes a next result already obtained, together with stat objects.
     */
    boolean rsNext(ResultSet instance) throws SQLException;
    boolean rsNext(boolean isResultHasNext, Object stat, Object instance);

    void stmtOpen(Object stat, Object instance);
    void stmtClose(Object stat, Object instance);

    // leak check 용 api
    void addLeak(LeakCheckObject leak);

    /**
     * There is one auto-close method per JDBC type, each returning a boolean; the check methods
     * below take only a stat.
     */
    boolean autoStatementClose(Statement statement);
    boolean autoPreparedStatementClose(PreparedStatement statement);
    boolean autoCallableStatementClose(CallableStatement statement);
    boolean autoResultSetClose(ResultSet rs);

    void checkStatementUnclosed(Object stat);
    void checkPreparedStatementUnclosed(Object stat);
    void checkCallableStatementUnclosed(Object stat);
    void checkResultSetUnclosed(Object stat);

    void addProfile(byte type, Object dbInfo, long stat);
    void addProfile(byte type, String methodDesc, long stat);
    /**
     * Unlike the two overloads above, this one takes aggregated values: class and method name
     * hashes, a count, maxElapsed and cpuTime.
     */
    void addProfile(byte type, int classHash, int methodNameHash, int count, long maxElapsed, String methodDesc, long cpuTime);
}
