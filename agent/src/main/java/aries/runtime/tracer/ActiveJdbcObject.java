/*
 * Mutable holder for the JDBC state of one transaction: the current statement, the SQL hash and
 * text, counts and timings, inline and bound parameters, fetch figures and repeated-SQL counters.
 * ActiveObject creates one of these for each instance, in its jdbc field.
 */
package aries.runtime.tracer;

import aries.base.sql.JdbcSqlParam;
import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;

public class ActiveJdbcObject {
    public JdbcSqlParam pstmt = null;
    public String runningDataSourceName = "";
    public String runningConnectionName = "";
    public long dbSessionId = -1;
    public int sqlHash = 0;
    public String sql = null;
    public int sqlCount = 0;
    public int sqlTime = 0;
    public int sqlStartTime = 0;
    public InlineParameter[] inlineParameters = null;
    public BoundParameter[] boundParameters = null;

    public int runningSherpaOracleSequence = -1;
    public String runningSherpaOracleInstanceName = "";

    public String guidOrNull = null;

    public int fetchCount = 0;
    public int fetchTime = 0;

    public int beforeSqlHash = 0;
    public int repeatSqlCount = 0;
    public int repeatSqlTime = 0;
}
