package com.aries.view.plan.db;

import com.aries.view.plan.parser.SqlParser;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;

/** The execution plan of one SQL statement, asked of the database it runs on. */
public abstract class ExecutePlan {
	private SqlParser sqlParser;
	private JdbcTemplate jdbcTemplate;
	private String text = "";

	/** The database's lines of the plan of the SQL text. */
	protected abstract List<String> explain(Connection connection, String sql) throws SQLException;

	/** Driver class names to try, in order. */
	protected abstract String[] driverClassNames();

	/** @return null when no driver of this database is on the class path */
	@SuppressWarnings("unchecked")
	public Class<? extends Driver> getDriverClass() {
		for (String name : driverClassNames()) {
			try {
				return (Class<? extends Driver>) Class.forName(name);
			} catch (ClassNotFoundException | LinkageError e) {
				// try the next name
			}
		}
		return null;
	}

	public void setSqlParser(SqlParser sqlParser) {
		this.sqlParser = sqlParser;
	}

	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	public void run() {
		final String sql = trimmed(sqlParser.getSql());
		List<String> lines = jdbcTemplate.execute((ConnectionCallback<List<String>>) con -> explain(con, sql));
		text = String.join("\n", lines);
	}

	public String getText() {
		return text;
	}

	/** Without the closing semicolon, which EXPLAIN statements do not take. */
	static String trimmed(String sql) {
		String s = sql.trim();
		while (s.endsWith(";")) {
			s = s.substring(0, s.length() - 1).trim();
		}
		return s;
	}

	/** One line a row; with more than one column, a header line and the values separated by " | ". */
	static List<String> linesOf(ResultSet rs) throws SQLException {
		List<String> lines = new ArrayList<>();
		ResultSetMetaData meta = rs.getMetaData();
		int columns = meta.getColumnCount();
		if (columns > 1) {
			StringBuilder header = new StringBuilder();
			for (int i = 1; i <= columns; i++) {
				header.append(i > 1 ? " | " : "").append(meta.getColumnLabel(i));
			}
			lines.add(header.toString());
		}
		while (rs.next()) {
			StringBuilder line = new StringBuilder();
			for (int i = 1; i <= columns; i++) {
				line.append(i > 1 ? " | " : "").append(rs.getString(i));
			}
			lines.add(line.toString());
		}
		return lines;
	}

	static List<String> query(Connection connection, String sql) throws SQLException {
		try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			return linesOf(rs);
		}
	}
}
