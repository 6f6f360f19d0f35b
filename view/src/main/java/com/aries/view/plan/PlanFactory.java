/*
 * Turns connection settings into a database-backed ExecutePlan and tests whether those settings
 * can connect. The factory holds a single ExecutePlan and SqlParser. Every getExecutePlan call
 * reconfigures and returns that same ExecutePlan, so a later call replaces the JdbcTemplate an
 * earlier caller received.
 */
package com.aries.view.plan;

import com.aries.view.Logger;
import com.aries.view.plan.db.ExecutePlan;
import com.aries.view.plan.parser.SqlParser;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SimpleDriverDataSource;

public class PlanFactory {

    private ExecutePlan executePlan;
    private SqlParser sqlParser;

    public PlanFactory(ExecutePlan executePlan, SqlParser sqlParser) {
        this.executePlan = executePlan;
        this.sqlParser = sqlParser;
    }

    public ExecutePlan getExecutePlan(String url, String username, String password) {
		// SimpleDriverDataSource opens a new connection on each request, with no pooling.
		SimpleDriverDataSource dataSource = new SimpleDriverDataSource();
        dataSource.setDriverClass(executePlan.getDriverClass());
        dataSource.setUrl(url);
        dataSource.setUsername(username);
        dataSource.setPassword(password);

        executePlan.setSqlParser(sqlParser);
        executePlan.setJdbcTemplate(new JdbcTemplate(dataSource));

        return executePlan;
    }

    /**
     * Returns 1 when a connection opens, -1 when opening fails (the SQLException is logged as a
     * warning), and -2 when the plan has no driver class; an opened connection is closed right
     * away.
     */
    public byte isConnection(String url, String username, String password) {
		SimpleDriverDataSource dataSource = new SimpleDriverDataSource();
		Class<? extends Driver> driver = executePlan.getDriverClass();
		if(driver!=null){
			dataSource.setDriverClass(driver);
			dataSource.setUrl(url);
			dataSource.setUsername(username);
			dataSource.setPassword(password);
			try (Connection connection = dataSource.getConnection()) {
				if(connection != null){
					return 1;
				}else{
					return -1;
				}
			} catch (SQLException e) {
				Logger.warn(e);
				return -1;
			}
		}
        return -2;
    }
}
