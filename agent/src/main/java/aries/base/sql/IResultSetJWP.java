/*
 * Result set type initialised with the driver result set and its statement.
 */
package aries.base.sql;

import java.sql.ResultSet;
import java.sql.Statement;

public interface IResultSetJWP extends ResultSet {

    public void init( ResultSet jdbcResultSet, Statement s );
}
