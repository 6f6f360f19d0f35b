package aries.runtime.wrap;

import aries.base.profile.ProfileSQL;
import aries.base.sql.IResultSetJWP;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Template of a vendor result set wrapper, merged with a driver's class like {@link ConnectionJWP}:
 * next() and close() trace the fetch, every other public method goes plainly to the driver's result set
 * in {@code inner}.
 */
public abstract class ResultSetJWP implements IResultSetJWP {
	public Object inner;
	public Object _j5_jf_rs_;
	private Statement _jwp_statement;
	private boolean _jwp_closed;

	public void init(ResultSet jdbcResultSet, Statement statement) {
		inner = jdbcResultSet;
		_jwp_statement = statement;
		ProfileSQL.rsOpen(this, _j5_jf_rs_);
	}

	public boolean next() throws SQLException {
		return ProfileSQL.rsNext(ProfileSQL.rsNext((ResultSet) inner), this, _j5_jf_rs_);
	}

	public Statement getStatement() throws SQLException {
		return _jwp_statement != null ? _jwp_statement : ((ResultSet) inner).getStatement();
	}

	public void close() throws SQLException {
		try {
			((ResultSet) inner).close();
		} finally {
			if (!_jwp_closed) {
				_jwp_closed = true;
				ProfileSQL.rsClose(this, _j5_jf_rs_);
			}
		}
	}
}
