/*
 * Static facade for JDBC wrapping in which every method forwards to the installed IWrapperFactory.
 * It starts as a WrapperFactoryDummy and is replaced through set; passing null installs a fresh
 * dummy, so impl is never null. The facade covers opening by name and URL, finding parent
 * connections and statements, and wrapping or unwrapping connections, statements, prepared and
 * callable statements and result sets.
 */
package aries.base;

import aries.base.profile.dummy.WrapperFactoryDummy;
import aries.base.sql.CommitChecker;
import aries.base.sql.ConnectionObject;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class WrapperFactory {
    /**
     * Names of methods of this class, together with the JVM descriptor of unwrap, which takes a
     * Connection and returns a Connection.
     */
    public static final String METHOD_NAME_OPEN = "open";
    public static final String METHOD_NAME_WRAP = "wrap";
    public static final String METHOD_NAME_UNWRAP = "unwrap";
    public static final String METHOD_SIGNATURE_UNWRAP = "(Ljava/sql/Connection;)Ljava/sql/Connection;";
    private static IWrapperFactory impl = new WrapperFactoryDummy();

    private WrapperFactory() {
    }

    public static void set(IWrapperFactory wrapperFactory) {
        impl = wrapperFactory == null ? new WrapperFactoryDummy() : wrapperFactory;
    }

    public static Object open(String name, String url) {
        return impl.open(name, url);
    }
    public static Connection getParentConnection(Object jdbcType, Connection connection) {
        return impl.getParentConnection(jdbcType, connection);
    }
    public static Statement getParentStatement(Object jdbcType, Statement stmt) {
        return impl.getParentStatement(jdbcType, stmt);
    }
    public static Connection getConnection(Connection conn, boolean reuseable, String dbType) {
        return impl.getConnection(conn, reuseable, dbType);
    }

    public static Connection wrap(Connection conn, Object jdbcType, Throwable throwable) {
        // Sets reuseable to true; callers that need a non-reusable wrapper use the four-argument
        // form.
        return wrap(conn, true, jdbcType, throwable);
    }

    public static Connection wrap(Connection conn, boolean reuseable, Object jdbcType, Throwable throwable) {
        return impl.wrap(conn, reuseable, jdbcType, throwable);
    }
    public static Connection unwrap(Connection conn) {
        return impl.unwrap(conn);
    }
    public static Statement wrap(Statement stmt, Connection conn, CommitChecker commitChecker, ConnectionObject connectionObject) {
        return impl.wrap(stmt, conn, commitChecker, connectionObject);
    }

    public static PreparedStatement wrap(PreparedStatement pstmt, String sql, Connection conn, CommitChecker commitChecker, ConnectionObject connectionObject) {
        return impl.wrap(pstmt, sql, conn, commitChecker, connectionObject);
    }

    public static CallableStatement wrap(CallableStatement cstmt, String sql, Connection conn, CommitChecker commitChecker, ConnectionObject connectionObject) {
        return impl.wrap(cstmt, sql, conn, commitChecker, connectionObject);
    }

    public static ResultSet wrap(ResultSet rs, Statement stmt, ConnectionObject connectionObject) {
        return impl.wrap(rs, stmt, connectionObject);
    }
}
