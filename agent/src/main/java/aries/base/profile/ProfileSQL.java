package aries.base.profile;

import aries.base.profile.dummy.ProfileSQLDummy;
import aries.base.sql.CommitChecker;
import aries.base.sql.LeakCheckObject;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

/**
 * Static entry point for JDBC profiling calls, split over three delegates: statement, parameter
 * and connection. None of them is ever null: each starts as the shared dummy, and set() puts the
 * dummy back for any null argument.
 */
public class ProfileSQL {

    /**
     * These names carry no descriptor; start, end and prepare each have two overloads below, so
     * the name alone does not pick one.
     */
    public static final String CLEAR_METHOD = "clear";
    public static final String SET_KIND_METHOD = "setKind";
    /**
     * JVM descriptor of setKind(byte): B is byte and V is void. Change it together with the
     * method.
     */
    public static final String SET_KIND_METHOD_SIGNATURE = "(B)V";

    public static final String START_METHOD = "start";
    public static final String END_METHOD = "end";

    public static final String PREPARE_METHOD = "prepare";

    /**
     * Each NAME/NAME_SIGNATURE pair must match a static method here exactly, both name and JVM
     * descriptor, or a lookup by both fails.
     */
    public static final String STMT_OPEN_METHOD = "stmtOpen";
    public static final String STMT_OPEN_METHOD_SIGNATURE = "(Ljava/lang/Object;Ljava/lang/Object;)V";
    public static final String STMT_CLOSE_METHOD = "stmtClose";
    public static final String STMT_CLOSE_METHOD_SIGNATURE = "(Ljava/lang/Object;Ljava/lang/Object;)V";

    public static final String RS_OPEN_METHOD = "rsOpen";
    public static final String RS_OPEN_METHOD_SIGNATURE = "(Ljava/lang/Object;Ljava/lang/Object;)V";
    public static final String RS_CLOSE_METHOD = "rsClose";
    public static final String RS_CLOSE_METHOD_SIGNATURE = "(Ljava/lang/Object;Ljava/lang/Object;)V";
    public static final String RS_NEXT_METHOD = "rsNext";
    /**
     * Matches rsNext(boolean, Object, Object) returning boolean, not the rsNext(ResultSet)
     * overload.
     */
    public static final String RS_NEXT_METHOD_SIGNATURE = "(ZLjava/lang/Object;Ljava/lang/Object;)Z";

    /**
     * ProfileSQLDummy implements all three interfaces, so one shared instance fills every role
     * until set() is called.
     */
    private static IProfileSQLStatement profileSQLStatement = ProfileSQLDummy.getInstance();
    private static IProfileSQLParameter profileSQLParameter = ProfileSQLDummy.getInstance();
    private static IProfileSQLConnection profileSQLConnection = ProfileSQLDummy.getInstance();

    private ProfileSQL() {

    }

    /**
     * Each role is replaced independently. A null for one argument resets only that role to the
     * dummy and leaves the others as given.
     */
    public static void set(IProfileSQLStatement profileSQLStatement, IProfileSQLParameter profileSQLParameter, IProfileSQLConnection profileSQLConnection) {
        if (profileSQLStatement == null) {
            ProfileSQL.profileSQLStatement = ProfileSQLDummy.getInstance();
        } else {
            ProfileSQL.profileSQLStatement = profileSQLStatement;
        }
        if (profileSQLParameter == null) {
            ProfileSQL.profileSQLParameter = ProfileSQLDummy.getInstance();
        } else {
            ProfileSQL.profileSQLParameter = profileSQLParameter;
        }
        if (profileSQLConnection == null) {
            ProfileSQL.profileSQLConnection = ProfileSQLDummy.getInstance();
        } else {
            ProfileSQL.profileSQLConnection = profileSQLConnection;
        }
    }

    /**
     * The overload is chosen at compile time from the static type of value. byte, short and char
     * widen to the int form, and a value declared as Object goes to the Object form even when it
     * holds a String.
     */
    public static void set(Object stmt, Object parameter, int parameterIndex, boolean value) {
        profileSQLParameter.set(stmt, parameter, parameterIndex, value);
    }

    public static void set(Object stmt, Object parameter, int parameterIndex, int value) {
        profileSQLParameter.set(stmt, parameter, parameterIndex, value);
    }

    public static void set(Object stmt, Object parameter, int parameterIndex, float value) {
        profileSQLParameter.set(stmt, parameter, parameterIndex, value);
    }

    public static void set(Object stmt, Object parameter, int parameterIndex, long value) {
        profileSQLParameter.set(stmt, parameter, parameterIndex, value);
    }

    public static void set(Object stmt, Object parameter, int parameterIndex, double value) {
        profileSQLParameter.set(stmt, parameter, parameterIndex, value);
    }

    public static void set(Object stmt, Object parameter, int parameterIndex, String value) {
        profileSQLParameter.set(stmt, parameter, parameterIndex, value);
    }

    public static void set(Object stmt, Object parameter, int parameterIndex, Object value) {
        profileSQLParameter.set(stmt, parameter, parameterIndex, value);
    }

    /**
     * The same value types, keyed by parameter name instead of index. The String name, not an int,
     * selects this group.
     */
    public static void set(Object cstmt, Object parameter, String parameterName, boolean value) {
        profileSQLParameter.set(cstmt, parameter, parameterName, value);
    }

    public static void set(Object cstmt, Object parameter, String parameterName, int value) {
        profileSQLParameter.set(cstmt, parameter, parameterName, value);
    }

    public static void set(Object cstmt, Object parameter, String parameterName, float value) {
        profileSQLParameter.set(cstmt, parameter, parameterName, value);
    }

    public static void set(Object cstmt, Object parameter, String parameterName, long value) {
        profileSQLParameter.set(cstmt, parameter, parameterName, value);
    }

    public static void set(Object cstmt, Object parameter, String parameterName, double value) {
        profileSQLParameter.set(cstmt, parameter, parameterName, value);
    }

    public static void set(Object cstmt, Object parameter, String parameterName, String value) {
        profileSQLParameter.set(cstmt, parameter, parameterName, value);
    }

    public static void set(Object cstmt, Object parameter, String parameterName, Object value) {
        profileSQLParameter.set(cstmt, parameter, parameterName, value);
    }

    public static void clear(Object stmt, Object parameter) {
        profileSQLParameter.clear(stmt, parameter);
    }

    public static void setSql(Object stmt, Object parameter, String sql) {
        profileSQLStatement.setSql(stmt, parameter, sql);
    }

    public static void setKind(byte kind) {
        profileSQLStatement.setKind(kind);
    }

    /**
     * The static type of the third argument picks between these two start overloads. A null
     * literal there resolves to the String form, since String is more specific than Object.
     */
    public static Object start(Object stmt, byte method, Object parameter) {
        return profileSQLStatement.start(stmt, method, parameter);
    }

    public static Object start(Object stmt, byte method, String sql) {
        return profileSQLStatement.start(stmt, method, sql);
    }

    public static void end(Object stat, Throwable thr) {
        profileSQLStatement.end(stat, thr);
    }

    public static void end(Object stat, long dbSessionId, Throwable thr) {
        profileSQLStatement.end(stat, dbSessionId, thr);
    }

    public static void prepare(Object statement, Object parameter, String sql) {
        profileSQLStatement.prepare(statement, parameter, sql);
    }

    public static void prepare(Object statement, Object parameter, Object sqlObject, String sqlField) {
        profileSQLStatement.prepare(statement, parameter, sqlObject, sqlField);
    }

    public static void connectionOpen(Object jdbc, Object leakTrace, Object data) {
        profileSQLConnection.connectionOpen(jdbc, leakTrace, data);
    }

    public static void connectionClose(Object jdbc, String name, Object leakTrace) {
        profileSQLConnection.connectionClose(jdbc, name, leakTrace);
    }

    public static void stmtOpen(Object jdbc, Object leakTrace) {
        profileSQLStatement.stmtOpen(jdbc, leakTrace);
    }

    public static void stmtClose(Object jdbc, Object leakTrace) {
        profileSQLStatement.stmtClose(jdbc, leakTrace);
    }

    public static void rsOpen(Object resultSet, Object leakTrace) {
        profileSQLStatement.rsOpen(resultSet, leakTrace);
    }

    public static void rsClose(Object resultSet, Object leakTrace) {
        profileSQLStatement.rsClose(resultSet, leakTrace);
    }

    /**
     * This overload passes on SQLException from the delegate. The three-argument form declares
     * none and receives hasNext as an argument instead of reading a ResultSet.
     */
    public static boolean rsNext(ResultSet resultSet) throws SQLException {
        return profileSQLStatement.rsNext(resultSet);
    }

    public static boolean rsNext(boolean hasNext, Object resultSet, Object leakTrace) {
        return profileSQLStatement.rsNext(hasNext, resultSet, leakTrace);
    }

    public static void addLeak(LeakCheckObject leakCheckObject) {
        profileSQLStatement.addLeak(leakCheckObject);
    }

    public static boolean checkBefore(byte type, Object leakTrace, CommitChecker commitChecker) {
        return profileSQLConnection.checkBefore(type, leakTrace, commitChecker);
    }

    public static void setAutoCommit(boolean autoCommit) {
        profileSQLConnection.setAutoCommit(autoCommit);
    }

    public static void commit(long dbSessionId) {
        profileSQLConnection.commit(dbSessionId);
    }

    public static void rollback(long dbSessionId) {
        profileSQLConnection.rollback(dbSessionId);
    }

    public static void rollbackUncommitedClose(Connection connection) {
        profileSQLConnection.rollbackUncommitedClose(connection);
    }

    public static void rollbackUncommitedError(Object data, CommitChecker commitChecker, long dbSessionId) {
        profileSQLConnection.rollbackUncommitedError(data, commitChecker, dbSessionId);
    }

    public static boolean autoConnectionClose(Connection connection) {
        return profileSQLConnection.autoConnectionClose(connection);
    }

    public static boolean autoStatementClose(Statement statement) {
        return profileSQLStatement.autoStatementClose(statement);
    }

    public static boolean autoPreparedStatementClose(PreparedStatement preparedStatement) {
        return profileSQLStatement.autoPreparedStatementClose(preparedStatement);
    }

    public static boolean autoCallableStatementClose(CallableStatement callableStatement) {
        return profileSQLStatement.autoCallableStatementClose(callableStatement);
    }

    public static boolean autoResultSetClose(ResultSet resultSet) {
        return profileSQLStatement.autoResultSetClose(resultSet);
    }

    public static void checkConnectionUnclosed(Object leakCheckObject) {
        profileSQLConnection.checkConnectionUnclosed(leakCheckObject);
    }

    public static void checkStatementUnclosed(Object leakCheckObject) {
        profileSQLStatement.checkStatementUnclosed(leakCheckObject);
    }

    public static void checkPreparedStatementUnclosed(Object leakCheckObject) {
        profileSQLStatement.checkPreparedStatementUnclosed(leakCheckObject);
    }

    public static void checkCallableStatementUnclosed(Object leakCheckObject) {
        profileSQLStatement.checkCallableStatementUnclosed(leakCheckObject);
    }

    public static void checkResultSetUnclosed(Object leakCheckObject) {
        profileSQLStatement.checkResultSetUnclosed(leakCheckObject);
    }

    public static void addProfile(byte type, Object leakCheckObject, long dbSessionId) {
        profileSQLStatement.addProfile(type, leakCheckObject, dbSessionId);
    }

    /**
     * Shortcut for message-only entries. scpu, cpu and time go in as -1 and txid as 0, and the
     * seven-argument addProfile of the statement delegate handles the rest.
     */
    public static void addProfile(byte type, String message, long dbSessionId) {
        profileSQLStatement.addProfile(type, -1, -1, -1, 0, message, dbSessionId);
    }

    public static void addProfile(byte type, int scpu, int cpu, int time, long txid, String message, long dbSessionId) {
        profileSQLStatement.addProfile(type, scpu, cpu, time, txid, message, dbSessionId);
    }
    
    public static Connection getConnection(DataSource dataSource, String name) throws SQLException {
        return profileSQLConnection.getConnection(dataSource, name);
    }
    
    /**
     * Same as the two-argument form but with explicit credentials. The name travels with the call
     * in both forms.
     */
    public static Connection getConnection(DataSource dataSource, String user, String password, String name) throws SQLException {
        return profileSQLConnection.getConnection(dataSource, user, password, name);
    }
}
