package aries.runtime.wrap;

import aries.base.WrapperFactory;
import aries.base.profile.ProfileSQL;
import aries.base.sql.CommitChecker;
import aries.base.sql.ConnectionObject;
import aries.base.sql.IPreparedStatementJWP;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Template of a vendor prepared statement wrapper, merged with a driver's class like {@link ConnectionJWP}: the
 * methods written here trace, every other public method goes plainly to the driver's object in
 * {@code inner}.
 */
public abstract class PreparedStatementJWP implements IPreparedStatementJWP {
	public Object inner;
	public Object _j5_jf_leak_;
	public Object _j5_jf_param_;
	private Connection _jwp_connection;
	private CommitChecker _jwp_commitChecker;
	private ConnectionObject _jwp_connectionObject;
	private String _jwp_sql;
	private boolean _jwp_closed;

	public void init(PreparedStatement jdbcStatement, String sql, Connection jdbcConnection, CommitChecker commitChecker,
			ConnectionObject connectionObject) {
		inner = jdbcStatement;
		_jwp_sql = sql;
		_jwp_connection = jdbcConnection;
		_jwp_commitChecker = commitChecker != null ? commitChecker : new CommitChecker(true);
		_jwp_connectionObject = connectionObject != null ? connectionObject : new ConnectionObject();
		ProfileSQL.stmtOpen(this, _j5_jf_leak_);
		ProfileSQL.prepare(this, _j5_jf_param_, sql);
	}

	private PreparedStatement _jwp() {
		return (PreparedStatement) inner;
	}

	public boolean execute() throws SQLException {
		Object stat = ProfileSQL.start(this, (byte) 7, _j5_jf_param_);
		SQLException exc = null;
		try {
			boolean result = _jwp().execute();
			_jwp_commitChecker.begin(_jwp_sql);
			return result;
		} catch (SQLException e) {
			exc = e;
			throw e;
		} finally {
			ProfileSQL.end(stat, _jwp_connectionObject.dbSessionId, exc);
		}
	}

	public ResultSet executeQuery() throws SQLException {
		Object stat = ProfileSQL.start(this, (byte) 5, _j5_jf_param_);
		SQLException exc = null;
		try {
			return WrapperFactory.wrap(_jwp().executeQuery(), this, _jwp_connectionObject);
		} catch (SQLException e) {
			exc = e;
			throw e;
		} finally {
			ProfileSQL.end(stat, _jwp_connectionObject.dbSessionId, exc);
		}
	}

	public int executeUpdate() throws SQLException {
		Object stat = ProfileSQL.start(this, (byte) 6, _j5_jf_param_);
		SQLException exc = null;
		try {
			int result = _jwp().executeUpdate();
			_jwp_commitChecker.begin(_jwp_sql);
			return result;
		} catch (SQLException e) {
			exc = e;
			throw e;
		} finally {
			ProfileSQL.end(stat, _jwp_connectionObject.dbSessionId, exc);
		}
	}

	public int[] executeBatch() throws SQLException {
		Object stat = ProfileSQL.start(this, (byte) 8, _j5_jf_param_);
		SQLException exc = null;
		try {
			int[] result = _jwp().executeBatch();
			_jwp_commitChecker.begin(_jwp_sql);
			return result;
		} catch (SQLException e) {
			exc = e;
			throw e;
		} finally {
			ProfileSQL.end(stat, _jwp_connectionObject.dbSessionId, exc);
		}
	}

	public void clearParameters() throws SQLException {
		ProfileSQL.clear(this, _j5_jf_param_);
		_jwp().clearParameters();
	}

	public Connection getConnection() throws SQLException {
		return _jwp_connection != null ? _jwp_connection : _jwp().getConnection();
	}

	public ResultSet getResultSet() throws SQLException {
		return WrapperFactory.wrap(_jwp().getResultSet(), this, _jwp_connectionObject);
	}

	public void close() throws SQLException {
		try {
			_jwp().close();
		} finally {
			if (!_jwp_closed) {
				_jwp_closed = true;
				ProfileSQL.stmtClose(this, _j5_jf_leak_);
			}
		}
	}

	public void setArray(int index, Array p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setArray(index, p1);
	}

	public void setAsciiStream(int index, InputStream p1, int p2) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setAsciiStream(index, p1, p2);
	}

	public void setAsciiStream(int index, InputStream p1, long p2) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setAsciiStream(index, p1, p2);
	}

	public void setAsciiStream(int index, InputStream p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setAsciiStream(index, p1);
	}

	public void setBigDecimal(int index, BigDecimal p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setBigDecimal(index, p1);
	}

	public void setBinaryStream(int index, InputStream p1, int p2) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setBinaryStream(index, p1, p2);
	}

	public void setBinaryStream(int index, InputStream p1, long p2) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setBinaryStream(index, p1, p2);
	}

	public void setBinaryStream(int index, InputStream p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setBinaryStream(index, p1);
	}

	public void setBlob(int index, InputStream p1, long p2) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setBlob(index, p1, p2);
	}

	public void setBlob(int index, InputStream p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setBlob(index, p1);
	}

	public void setBlob(int index, Blob p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setBlob(index, p1);
	}

	public void setBoolean(int index, boolean p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, p1);
		_jwp().setBoolean(index, p1);
	}

	public void setByte(int index, byte p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (int) p1);
		_jwp().setByte(index, p1);
	}

	public void setBytes(int index, byte[] p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setBytes(index, p1);
	}

	public void setCharacterStream(int index, Reader p1, int p2) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setCharacterStream(index, p1, p2);
	}

	public void setCharacterStream(int index, Reader p1, long p2) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setCharacterStream(index, p1, p2);
	}

	public void setCharacterStream(int index, Reader p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setCharacterStream(index, p1);
	}

	public void setClob(int index, Reader p1, long p2) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setClob(index, p1, p2);
	}

	public void setClob(int index, Reader p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setClob(index, p1);
	}

	public void setClob(int index, Clob p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setClob(index, p1);
	}

	public void setDate(int index, Date p1, Calendar p2) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setDate(index, p1, p2);
	}

	public void setDate(int index, Date p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setDate(index, p1);
	}

	public void setDouble(int index, double p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, p1);
		_jwp().setDouble(index, p1);
	}

	public void setFloat(int index, float p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, p1);
		_jwp().setFloat(index, p1);
	}

	public void setInt(int index, int p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, p1);
		_jwp().setInt(index, p1);
	}

	public void setLong(int index, long p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, p1);
		_jwp().setLong(index, p1);
	}

	public void setNCharacterStream(int index, Reader p1, long p2) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setNCharacterStream(index, p1, p2);
	}

	public void setNCharacterStream(int index, Reader p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setNCharacterStream(index, p1);
	}

	public void setNClob(int index, Reader p1, long p2) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setNClob(index, p1, p2);
	}

	public void setNClob(int index, Reader p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setNClob(index, p1);
	}

	public void setNClob(int index, NClob p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setNClob(index, p1);
	}

	public void setNString(int index, String p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, p1);
		_jwp().setNString(index, p1);
	}

	public void setNull(int index, int p1, String p2) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) null);
		_jwp().setNull(index, p1, p2);
	}

	public void setNull(int index, int p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) null);
		_jwp().setNull(index, p1);
	}

	public void setObject(int index, Object p1, int p2, int p3) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setObject(index, p1, p2, p3);
	}

	public void setObject(int index, Object p1, int p2) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setObject(index, p1, p2);
	}

	public void setObject(int index, Object p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setObject(index, p1);
	}

	public void setRef(int index, Ref p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setRef(index, p1);
	}

	public void setRowId(int index, RowId p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setRowId(index, p1);
	}

	public void setSQLXML(int index, SQLXML p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setSQLXML(index, p1);
	}

	public void setShort(int index, short p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (int) p1);
		_jwp().setShort(index, p1);
	}

	public void setString(int index, String p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, p1);
		_jwp().setString(index, p1);
	}

	public void setTime(int index, Time p1, Calendar p2) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setTime(index, p1, p2);
	}

	public void setTime(int index, Time p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setTime(index, p1);
	}

	public void setTimestamp(int index, Timestamp p1, Calendar p2) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setTimestamp(index, p1, p2);
	}

	public void setTimestamp(int index, Timestamp p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setTimestamp(index, p1);
	}

	public void setURL(int index, URL p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setURL(index, p1);
	}

	public void setUnicodeStream(int index, InputStream p1, int p2) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		_jwp().setUnicodeStream(index, p1, p2);
	}
}
