/*
 * Wraps DataSource.getConnection calls for tracing. With SQL trace off, it passes straight
 * through. Otherwise it marks the current active object's status as JCONNG, gets the connection,
 * and uses checkConnection to decide between returning it raw or wrapping it through
 * WrapperFactory. Any failure adds a profile entry and raises error 1015 before the exception is
 * rethrown. The status is always reset to JCONND at the end.
 */
package aries.runtime.tracer;

import aries.base.StrictAssociateBaseConfigValue;
import aries.base.WrapperFactory;
import aries.base.log.Logger;
import aries.base.sql.IConnectionJWP;
import aries.runtime.StrictAssociateConfigValue;
import aries.util.StringUtils;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public final class JDBCConnectionTrace {

	private static final String HASH_GET_DATASOURCE = "GET-CONNECTION DataSource.getConnection";
	private static final String HASH_GET_CONNECTION = "GET-CONNECTION ";

	private static final ActiveObjectMeter activeObjectMeter = ActiveObjectMeter.getInstance();

	private JDBCConnectionTrace() {
	}

	/**
	 * Returns true when the connection should be returned unwrapped: JDBC tracing is ignored for
	 * this active object, the connection is null, it is already an IConnectionJWP, or
	 * debugConnectionOpen rules out tracing.
	 */
	public static boolean checkConnection(ActiveObject activeObject, Connection connection, String dbId) {

		if (activeObject != null && activeObject.ignoreJdbcTrace) {
			return true;
		}

		if (connection == null) {
			// A null connection with a profile to write also closes the pending DB profile entry
			// and adds a "null connection returned" message.
			if (activeObject == null || StrictAssociateConfigValue.isProfileIgnoreConnection()) {
				return true;
			}

			/**
			 * 결과가 null인 경우 바로 직전의 dbconnection profile을 처리한다.
			 */
			popRemainProfile(activeObject, dbId);
			ProfileUtil.addProfile(activeObject, HASH_GET_CONNECTION + (dbId != null ? '[' + dbId + ']' : "")
					+ " : null connection returned");
			return true;
		}

		// Already a wrapped connection, so wrapping again would double-trace it.
		if (connection instanceof IConnectionJWP) {
			return true;
		}

		return debugConnectionOpen(activeObject, connection);
	}

	/**
	 * jdbc api 호출에 대한 정확한 profile을 구하면 기존의 잘못된 profile은 삭제한다.
	 *
	 * @param activeObject
	 */
	private static void popRemainProfile(ActiveObject activeObject, String dbId) {
		// Closes the pending DB profile message: its text becomes dbId, or empty when dbId is
		// null, and its time becomes the milliseconds since its own start.
		if (activeObject.profileDBMessage != null) {
			activeObject.profileDBMessage.message = dbId == null ? "" : dbId;
			activeObject.profileDBMessage.time = ProfileUtil.calculateStartTime(activeObject.startTime)
					- activeObject.profileDBMessage.stime;

			activeObject.popProfile(activeObject.profileDBMessage);
			// Clearing the field stops the same entry from being popped twice.
			activeObject.profileDBMessage = null;
		}
	}

	private static boolean debugConnectionOpen(ActiveObject activeObject, Connection connection) {
		boolean ignoreProfile = false;
		// Only a call with no active object while non-servlet thread tracing is off skips
		// wrapping. That case is logged when connection-open debugging is on.
		if (activeObject == null && !StrictAssociateConfigValue.enableNonServletThreadJdbcTrace()) {
			ignoreProfile = true;
			debugConnectionOpen(connection);
		}
		return ignoreProfile;
	}

	public static void debugConnectionOpen(Connection connection) {
		if (!StrictAssociateConfigValue.isDebugConnectionOpen()) {
			return;
		}
		String stackTrace = StringUtils.getStackTrace(new Throwable());
		// Removes the first line, the one holding "Throwable", so the logged trace starts at the
		// caller's frame. With a non-null connection, the line is replaced by the connection's
		// class name.
		int index = stackTrace.indexOf("Throwable");
		index = stackTrace.indexOf("\n", index);
		if (connection != null) {
			stackTrace = "Original: " + connection.getClass().getName() + stackTrace.substring(index);
		}
		Logger.info("B001", "[ConnectionOpen(NOT TRACE)] " + stackTrace);
	}

	private static Connection getConnection(ActiveObject activeObject, Connection input, String dbId) {
		if (checkConnection(activeObject, input, dbId)) {
			return input;
		}
		// The true flag and the dbId are passed to WrapperFactory, which builds the wrapper.
		return WrapperFactory.getConnection(input, true, dbId);
	}

	public static Connection getConnection(DataSource ds, String dbId) throws SQLException {
		if (!StrictAssociateBaseConfigValue.enableSqlTrace()) {
			return ds.getConnection();
		}

		// setStatusCode returns the current active object, which can be null when no transaction
		// is running on this thread.
		ActiveObject activeObject = activeObjectMeter.setStatusCode(StatusAbbreviationDef.JCONNG);
		try {
			Connection input = ds.getConnection();
			return getConnection(activeObject, input, dbId);
		} catch (SQLException sqle) {
			occurException(activeObject, dbId, sqle);
			throw sqle;
		} catch (RuntimeException rte) {
			occurException(activeObject, dbId, rte);
			throw rte;
		} finally {
			// The finally block makes sure JCONND is set on every path: success, caught
			// exceptions, and a returned null connection.
			activeObjectMeter.setStatusCode(StatusAbbreviationDef.JCONND);
		}
	}

	public static Connection getConnection(DataSource ds, String user, String password, String dbId) throws SQLException {
		if (!StrictAssociateBaseConfigValue.enableSqlTrace()) {
			return ds.getConnection(user, password);
		}

		ActiveObject activeObject = activeObjectMeter.setStatusCode(StatusAbbreviationDef.JCONNG);
		try {
			Connection input = ds.getConnection(user, password);
			String dbIdSchemaUser = dbId;
			if (user != null) {
				// With a user, the id passed on becomes dbId;user. For example, "orders" and user
				// "app" give "orders;app". The error path still reports the plain dbId.
				dbIdSchemaUser = dbId + ';' + user;
			}
			return getConnection(activeObject, input, dbIdSchemaUser);
		} catch (SQLException sqle) {
			occurException(activeObject, dbId, sqle);
			throw sqle;
		} catch (RuntimeException rte) {
			occurException(activeObject, dbId, rte);
			throw rte;
		} finally {
			activeObjectMeter.setStatusCode(StatusAbbreviationDef.JCONND);
		}
	}

	private static void occurException(ActiveObject activeObject, String dbId, Exception exception) {
		if (!StrictAssociateConfigValue.isProfileIgnoreConnection()) {
			ProfileUtil.addProfile(activeObject, HASH_GET_DATASOURCE + '[' + dbId + ']');
		}
		// The error is raised with code 1015 and the exception message. The profile entry is
		// skipped when connection profiling is set to be ignored.
		ActiveObjectErrorRaiser.raise(activeObject, (short) 1015, exception.getMessage(), false);
	}
}
