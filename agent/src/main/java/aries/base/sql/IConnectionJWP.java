/*
 * Connection type set up through init that can return the connection it was given.
 */
package aries.base.sql;

import java.sql.Connection;

public interface IConnectionJWP extends Connection {

    void init( Connection jdbcConnection, boolean checkTransaction, String staticSQLLevel,
               Object wrapper );

    Connection getOriginalConnection();

    void unwrapJWP();
}
