/*
 * Statement type initialised with the driver statement, its connection, commit checker and
 * connection object.
 */
package aries.base.sql;

import java.sql.Connection;
import java.sql.Statement;

public interface IStatementJWP extends Statement {

    public void init( Statement jdbcStatement,
                       Connection jdbcConnection, CommitChecker commitChecker,
                       ConnectionObject connectionObject );
}
