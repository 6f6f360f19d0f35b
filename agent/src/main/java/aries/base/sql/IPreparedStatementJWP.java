/*
 * Prepared statement type initialised with the driver statement, SQL, connection, commit checker
 * and connection object.
 */
package aries.base.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;

public interface IPreparedStatementJWP extends PreparedStatement {

    public void init( PreparedStatement jdbcPreparedStatement, String sql,
                       Connection jdbcConnection, CommitChecker commitChecker,
                       ConnectionObject connectionObject );
}
