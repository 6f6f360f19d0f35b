/*
 * Adds session-key matching and identity lookup to the connection table contract.
 */
package aries.base.sql;

/**
 * JDBCConnectionTrace管理クラス
 */
public interface IJDBCConnectionTrace extends IConnectionTrace {

    public boolean isRequestSession(String s);

    public String getIdentity(String s, Object connectionName, Object connection);
}
