package com.aries.view.plan.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class MysqlExecutePlan extends ExecutePlan {
	@Override
	protected String[] driverClassNames() {
		return new String[] {"com.mysql.cj.jdbc.Driver", "com.mysql.jdbc.Driver", "org.mariadb.jdbc.Driver"};
	}

	@Override
	protected List<String> explain(Connection connection, String sql) throws SQLException {
		return query(connection, "EXPLAIN " + sql);
	}
}
