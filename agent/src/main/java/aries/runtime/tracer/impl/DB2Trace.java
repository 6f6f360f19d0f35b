/*
 * Pushes the agent name, login, service name and transaction id onto a DB2 connection through four
 * setter methods found by reflection on the connection's class. The methods are cached in a static
 * array indexed in methodNames order and shared by all connections.
 */
package aries.runtime.tracer.impl;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.runtime.tracer.ActiveObject;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Statement;

/**
 * DB2 Connection에 클라이언트 정보를 세팅하는 클래스
 */
class DB2Trace {
	private static boolean isError = false;
	private static Method[] methods = new Method[4];
	private static String[] methodNames = new String[] {"setDB2ClientWorkstation", "setDB2ClientUser",
			"setDB2ClientApplicationInformation", "setDB2ClientAccountingInformation"};

	static void setInfo(Statement stmt, ActiveObject activeObject) {
		if (isError) {
			return;
		}

		try {
			Connection connection = stmt.getConnection();
			call(connection, 0, ConfigCache.getValue("agent_name"));
			call(connection, 1, activeObject.login);
			call(connection, 2, activeObject.serviceName);
			call(connection, 3, String.valueOf(activeObject.txid));
		} catch (Exception exception) {
			// Any failure sets this static flag, and every later setInfo call then returns at
			// once.
			isError = true;
			Logger.info("I001", exception);
		}
	}

	private static void call(Connection connection, int methodIndex, String parameter) throws Exception {
		// A null value skips both the call and the method lookup for that index.
		if (parameter == null) {
			return;
		}

		if (methods[methodIndex] == null) {
			methods[methodIndex] = connection.getClass().getMethod(methodNames[methodIndex],
					new Class[] {String.class});
		}

		methods[methodIndex].invoke(connection, new Object[] { parameter });
	}
}
