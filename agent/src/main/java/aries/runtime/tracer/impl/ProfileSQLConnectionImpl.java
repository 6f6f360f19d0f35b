/*
 * Records JDBC connection lifecycle and transaction events into the active object and reports
 * connection misuse as profile errors. Opening registers a LeakCheckObject when leak tracing is
 * enabled and none was passed in, and closing releases it. setAutoCommit, commit and rollback add
 * typed transaction messages, gated by collect_db_transaction_message. checkBefore,
 * rollbackUncommitedError and checkConnectionUnclosed build error text from the leak object's
 * stack and the last SQL and raise it under their own codes. Several entry points return early
 * when the active-object meter is dead.
 */
package aries.runtime.tracer.impl;

import aries.base.ErrorSender;
import aries.base.ThreadStack;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.IProfileSQLConnection;
import aries.base.profile.ProfileSQL;
import aries.base.sql.CommitChecker;
import aries.base.sql.IConnectionJWP;
import aries.base.sql.LeakCheckObject;
import aries.lang.profile.PiDBMessage;
import aries.runtime.StrictAssociateConfigValue;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.JDBCConnectionTrace;
import aries.runtime.tracer.ProfileUtil;
import aries.util.HashUtil;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * If collect_db_open_close_message is true, adds {@link aries.lang.profile.PiDBMessage} profile data
 * when a JDBC connection is opened or closed.
 */
public class ProfileSQLConnectionImpl extends ProfileSQLSuper implements IProfileSQLConnection {
    /**
     * Nothing changes when JDBC tracing is ignored or the meter is dead. Otherwise the status
     * becomes 51 even if no message is recorded.
     */
    public void connectionOpen(Object connection, Object connectionLeakTrace, Object profileDBMessageObj) {
        if (isIgnoreJdbcTrace() || activeObjectMeter.isDead()) {
            return;
        }

        final ActiveObject activeObject = activeObjectMeter.setStatusCode(51);
        if (ConfigCache.getBoolean("collect_db_open_close_message") && !StrictAssociateConfigValue.isProfileIgnoreConnection()
                && profileDBMessageObj instanceof PiDBMessage) {
            PiDBMessage profileDBMessage = (PiDBMessage) profileDBMessageObj;
            profileDBMessage.time = ProfileUtil.calculateElapsedTime(activeObject.startTime, profileDBMessage.stime);
            // If activeObject.profileDBMessage is unset, the message is added as a plain entry. If
            // one is already set, the field is cleared and the given message is popped off the
            // profile stack instead.
            if (activeObject.profileDBMessage == null) {
                activeObject.addProfile(profileDBMessage);
            } else {
                activeObject.profileDBMessage = null;
                activeObject.popProfile(profileDBMessage);
            }
        }

        connectionLeakTrace(connection, connectionLeakTrace, activeObject);

        debugConnectionOpen(connection);
    }

    private void connectionLeakTrace(Object connection, Object connectionLeakTrace, ActiveObject activeObject) {
        // A non-null connectionLeakTrace means the connection already has a leak tracker, so no
        // second one is created; 1004 is the same code that checkConnectionUnclosed reports.
        if (connectionLeakTrace == null && ConfigCache.getBoolean("enable_connection_leak_trace")) {
            try {
                LeakCheckObject leakCheckObject = createLeakCheckObjectOrNull(connection, (short) 1004, activeObject);
                if (leakCheckObject != null && ConfigCache.getBoolean("enable_connection_fullstack_trace")) {
                    leakCheckObject.keepThreadStack();
                }
            } catch (Throwable throwable) {
                // A leak-tracking failure is only logged and does not stop the open from being
                // profiled.
                Logger.info("B010", throwable);
            }
        }
    }

    private void debugConnectionOpen(Object connection) {
        // Only wrapped connections go on, and the unwrapped original is the one traced.
        if (StrictAssociateConfigValue.isDebugConnectionOpen() && connection instanceof IConnectionJWP) {
            JDBCConnectionTrace.debugConnectionOpen(((IConnectionJWP) connection).getOriginalConnection());
        }
    }

    public void connectionClose(Object connection, String connectionMessage, Object connectionLeakTrace) {
        if (isIgnoreJdbcTrace()) {
            return;
        }

        // The leak object is closed before the dead-meter check, so leak bookkeeping still ends
        // when no transaction is profiled.
        if (connectionLeakTrace != null && ConfigCache.getBoolean("enable_connection_leak_trace")) {
            ((LeakCheckObject) connectionLeakTrace).close();
        }

        if (activeObjectMeter.isDead() || StrictAssociateConfigValue.isProfileIgnoreConnection()) {
            return;
        }

        if (ConfigCache.getBoolean("collect_db_open_close_message")) {
            // Status 60 marks the close, and the message's time is computed right after it is
            // built, from its own start offset.
            final ActiveObject activeObject = activeObjectMeter.setStatusCode(60);
            activeObject.addProfile(measureProfileDBMessage(activeObject, createProfileDBMessage(activeObject, connectionMessage, connection)));
        }
    }

    private PiDBMessage createProfileDBMessage(ActiveObject activeObject, String connectionMessage, Object connection) {
        PiDBMessage profileDBMessage = new PiDBMessage((byte) 2, ProfileUtil.calculateStartTime(activeObject.startTime),
                ProfileUtil.calculateProfileDBCpuTime(activeObject.startCpu), connectionMessage);
        if (connection instanceof IConnectionJWP) {
            Connection originalConnection = ((IConnectionJWP) connection).getOriginalConnection();
            // For wrapped connections the text becomes the resolved description plus the original
            // connection's hashCode, for example "com.x.Conn = 12345".
            profileDBMessage.message = createConnectionMessage(connectionMessage, originalConnection) + " = " + originalConnection.hashCode();
        }
        return profileDBMessage;
    }

    private PiDBMessage measureProfileDBMessage(ActiveObject activeObject, PiDBMessage profileDBMessage) {
        profileDBMessage.time = ProfileUtil.calculateElapsedTime(activeObject.startTime, profileDBMessage.stime);
        return profileDBMessage;
    }

    private String createConnectionMessage(String connectionMessage, Connection connection) {
        try {
            return tryToMakeConnectionMessage(connectionMessage, connection);
        } catch (Exception e) {
            Logger.debug("I001", e);
        }
        return connectionMessage;
    }

    private String tryToMakeConnectionMessage(String connectionMessage, Connection connection) {
        // A non-empty message from the caller wins; otherwise the connection's toString is used.
        if ((connectionMessage != null && connectionMessage.length() > 0) || connection == null) {
            return connectionMessage;
        }

        final String toString = connection.toString();
        if (toString == null) {
            return connectionMessage;
        }

        // Drops the text from the last '@' on, so "com.x.Conn@1a2b" becomes "com.x.Conn". Strings
        // starting with the Oracle thin URL prefix keep their '@', and an '@' at index 0 leaves
        // the string whole.
        int position = toString.lastIndexOf("@");
        if (position > 0) {
            return toString.startsWith("jdbc:oracle:thin:@") ? toString : toString.substring(0, position);
        }
        return toString;
    }

    /**
     * With a dead meter it returns true and records nothing. Otherwise it records a PiDBMessage of
     * dbType, resets the session id to -1, raises error 1017 and returns false.
     */
    public boolean checkBefore(byte dbType, Object connectionLeakTrace, CommitChecker commitChecker) {
        if (activeObjectMeter.isDead()) {
            return true;
        }

        final ActiveObject activeObject = activeObjectMeter.getOrNull();
        activeObject.jdbc.dbSessionId = -1;
        activeObject.addProfile(new PiDBMessage(dbType, ProfileUtil.calculateStartTime(activeObject.startTime)));

        StringBuilder sb = new StringBuilder();
        sb.append("DB Connection ILLEGAL ACCESS Attempted");
        sb.append("\nRELATED SQL : ").append(commitChecker.getSql());

        // When a leak tracker exists, the text names both the current txid and the txid that
        // created the connection, followed by the creating stack.
        if (connectionLeakTrace != null) {
            sb.append("\n");
            sb.append("\n txid[").append(activeObject.txid).append("] ATTEMPTED TO ACCESS CONNECTION");
            sb.append(" WHICH WAS CREATED BY: txid[").append(((LeakCheckObject) connectionLeakTrace).txid).append("]");
            sb.append(ThreadStack.toString(((LeakCheckObject) connectionLeakTrace).stack));
        }

        ActiveObjectErrorRaiser.addProfileError(activeObject, sb.toString(), (short) 1017);
        return false;
    }

    /**
     * Records type 5 with session id 0; the new auto-commit value itself is not recorded.
     */
    public void setAutoCommit(boolean autoCommitValue) {
        addProfile((byte) 5, 0L);
    }

    public void commit(long dbSessionId) {
        addProfile((byte) 3, dbSessionId);
    }

    public void rollback(long dbSessionId) {
        addProfile((byte) 4, dbSessionId);
    }

    /**
     * Shared by setAutoCommit, commit and rollback; it does nothing when transaction messages are
     * off or when there is no active object.
     */
    private void addProfile(byte type, long dbSessionId) {
        if (!ConfigCache.getBoolean("collect_db_transaction_message")) {
            return;
        }

        ActiveObject activeObject = activeObjectMeter.getOrNull();
        if (activeObject != null) {
            activeObject.addProfile(createDBMessage(type, activeObject, dbSessionId));
        }
    }

    private PiDBMessage createDBMessage(byte type, ActiveObject activeObject, long dbSessionId) {
        return new PiDBMessage(type, ProfileUtil.calculateStartTime(activeObject.startTime), ProfileUtil.calculateProfileDBCpuTime(activeObject.startCpu), dbSessionId);
    }

    /**
     * Rollback and setAutoCommit(true) sit in separate try blocks, so a failed rollback still
     * restores auto-commit.
     */
    public void rollbackUncommitedClose(Connection connection) {
        if (!StrictAssociateConfigValue.isRollbackUncommitedClose() || connection == null) {
            return;
        }

        try {
            connection.rollback();
        } catch (Exception e) {
            Logger.info("B010", e);
        }
        try {
            connection.setAutoCommit(true);
        } catch (Exception e) {
            Logger.info("B010", e);
        }
    }

    public void rollbackUncommitedError(Object connectionLeakTrace, CommitChecker commitChecker, long dbSessionId) {
        if (StrictAssociateConfigValue.isIgnoreRollbackUncommitedError() || activeObjectMeter.isDead()) {
            return;
        }

        // Records a type-7 DB entry, then raises error 1016 with the creating stack and the last
        // SQL.
        ProfileSQL.addProfile((byte) 7, null, dbSessionId);

        StringBuilder sb = new StringBuilder();
        // A session id of 0 is left out, giving "CONNECTION  created"; an id of 77 gives
        // "CONNECTION (SessionId : 77) created".
        sb.append("\nCONNECTION ").append((dbSessionId == 0) ? "" : "(SessionId : " + dbSessionId + ")").append(" created ");
        if (connectionLeakTrace instanceof LeakCheckObject) {
            sb.append("\n");
            sb.append(ThreadStack.toString(((LeakCheckObject) connectionLeakTrace).stack));
        }
        sb.append("\nLAST EXECUTED SQL: ").append(commitChecker.getSql());
        sb.append("\n\nCONNECTION closed:\n");
        sb.append("JDBC Transaction NOT Commit/Rollback");

        ActiveObjectErrorRaiser.addProfileError(activeObjectMeter.getOrNull(), sb.toString(), (short) 1016);
    }

    /**
     * Returns true only when close finished without an exception; a disabled option or a null
     * connection returns false without touching anything.
     */
    public boolean autoConnectionClose(Connection connection) {
        if (!StrictAssociateConfigValue.autoCloseForConnection() || connection == null) {
            return false;
        }

        try {
            connection.close();
            return true;
        } catch (Exception e) {
            Logger.info("B010", e);
            return false;
        }
    }

    public void checkConnectionUnclosed(Object leakCheckObject) {
        if (!StrictAssociateConfigValue.checkUnclosedConnection() || !(leakCheckObject instanceof LeakCheckObject)) {
            return;
        }

        LeakCheckObject leak = (LeakCheckObject) leakCheckObject;
        try {
            // errHash stays 0 unless full-stack tracing is on. In that case the stack text is
            // registered under its hash, and that hash is sent with the error.
            int errHash = 0;
            if (ConfigCache.getBoolean("enable_connection_fullstack_trace")) {
                String errText = ThreadStack.toString(leak.stack);
                errHash = HashUtil.hash(errText);
                AgentText.addError(errHash, errText);
            }

            ErrorSender.enqueueSending((short) 1004,
                    errHash, leak.txid, leak.serviceHash);

            leak.close();
        } catch (Exception e) {
            Logger.info("B010", e);
        }
    }

    /**
     * Both overloads only delegate to JDBCConnectionTrace.
     */
    public Connection getConnection(DataSource realDataSource, String dataSourceName) throws SQLException {
        return JDBCConnectionTrace.getConnection(realDataSource, dataSourceName);
    }

    public Connection getConnection(DataSource realDataSource, String username, String password, String dataSourceName) throws SQLException {
        return JDBCConnectionTrace.getConnection(realDataSource, username, password, dataSourceName);
    }
}
