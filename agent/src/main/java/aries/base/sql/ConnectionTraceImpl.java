/*
 * Adds two JDBC-specific lookups to the shared table of AbstractConnectionTrace. One is a prefix
 * test on session keys. The other resolves marker keys into a connection's hash or class name.
 */
package aries.base.sql;

/**
 * Connection管理クラス
 */
public class ConnectionTraceImpl extends AbstractConnectionTrace implements IJDBCConnectionTrace {

    private static final String ARIES_CONNECTION = "ARIES_CONNECTION";

    private static final String ARIES_CONNECTION_HASHCODE = "ARIES_CONNECTION_HASHCODE";

    private static final String ARIES_CONNECTION_CLASSNAME = "ARIES_CONNECTION_CLASSNAME";

    private static final String ZERO_STR = "0";

    private static final String UNKNOWN = "UNKNOWN";

    @Override
    public boolean isRequestSession(String sessionKey) {
        // A prefix match, so the two marker keys below also count, e.g.
        // "ARIES_CONNECTION_HASHCODE" gives true.
        return sessionKey != null && sessionKey.startsWith(ARIES_CONNECTION);
    }

    @Override
    public String getIdentity(String key, Object connectionName, Object o) {
        if (ARIES_CONNECTION_HASHCODE.equals(key)) {
            // Hash of o as decimal text, or ZERO_STR when o is null.
            return o == null ? ZERO_STR : Integer.toString(o.hashCode());
        } else if (ARIES_CONNECTION_CLASSNAME.equals(key)) {
            // Uses the runtime class of connectionName, not of o, and UNKNOWN when it is null.
            return connectionName == null ? UNKNOWN : connectionName.getClass().getName();
        } else {
            // Any other key, including null, is returned unchanged.
            return key;
        }
    }
}
