/*
 * Callable statement type whose implementations receive the driver statement, its SQL, connection,
 * commit checker and connection object through init.
 */
package aries.base.sql;

import java.sql.CallableStatement;
import java.sql.Connection;

public interface ICallableStatementJWP extends CallableStatement {

    public void init( CallableStatement jdbcCallableStatement, String sql,
                      Connection jdbcConnection, CommitChecker commitChecker,
                      ConnectionObject connectionObject );
}
