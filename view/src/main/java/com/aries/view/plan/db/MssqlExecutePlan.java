package com.aries.view.plan.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class MssqlExecutePlan extends ExecutePlan {
	@Override
	protected String[] driverClassNames() {
		return new String[] {"com.microsoft.sqlserver.jdbc.SQLServerDriver", "net.sourceforge.jtds.jdbc.Driver"};
	}

	/** With SHOWPLAN_TEXT on, the server answers the statement with its plan instead of running it. */
	@Override
	protected List<String> explain(Connection connection, String sql) throws SQLException {
		List<String> lines = new ArrayList<>();
		try (Statement st = connection.createStatement()) {
			st.execute("SET SHOWPLAN_TEXT ON");
			try {
				boolean isResultSet = st.execute(sql);
				while (true) {
					if (isResultSet) {
						try (ResultSet rs = st.getResultSet()) {
							while (rs.next()) {
								lines.add(rs.getString(1));
							}
						}
					} else if (st.getUpdateCount() == -1) {
						break;
					}
					isResultSet = st.getMoreResults();
				}
			} finally {
				st.execute("SET SHOWPLAN_TEXT OFF");
			}
		}
		return lines;
	}
}
