package com.aries.view.plan.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class OracleExecutePlan extends ExecutePlan {
	@Override
	protected String[] driverClassNames() {
		return new String[] {"oracle.jdbc.OracleDriver", "oracle.jdbc.driver.OracleDriver"};
	}

	@Override
	protected List<String> explain(Connection connection, String sql) throws SQLException {
		String id = "ARIES" + Long.toString(System.nanoTime() % 100000000L);
		try (Statement st = connection.createStatement()) {
			st.execute("EXPLAIN PLAN SET STATEMENT_ID = '" + id + "' FOR " + sql);
		}
		return query(connection, "SELECT PLAN_TABLE_OUTPUT FROM TABLE(DBMS_XPLAN.DISPLAY(NULL, '" + id + "', 'ALL'))");
	}
}
