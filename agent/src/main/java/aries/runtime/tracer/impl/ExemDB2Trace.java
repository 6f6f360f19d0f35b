/*
 * Sets only the client user and accounting slots on a DB2 connection, which are indices 1 and 3 of
 * methodNames. It keeps its own static method cache and error flag.
 */
package aries.runtime.tracer.impl;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.runtime.tracer.ActiveObject;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Statement;

class ExemDB2Trace {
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
			call(connection, 1, setDB2ClientUser(activeObject));
			call(connection, 3, activeObject.serviceName);
		} catch (Exception exception) {
			// After any failure, every later setInfo call returns without doing anything.
			isError = true;
			Logger.info("I001", exception);
		}
	}

	/**
	 * Joins txid, guid, start time and inst_id with commas, and a null guid becomes empty. For
	 * example, txid 12, start 1000 and inst_id A give 12,,1000,A. The result is never null, so
	 * index 1 is always attempted.
	 */
	private static String setDB2ClientUser(ActiveObject activeObject) {
		StringBuilder sb = new StringBuilder();
		sb.append(activeObject.txid).append(",").append(activeObject.guid != null
				? activeObject.guid
				: "").append(",").append(activeObject.startTime).append(",").append(ConfigCache.getValue("inst_id"));
		return sb.toString();
	}

	private static void call(Connection connection, int methodIndex, String parameter) throws Exception {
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
