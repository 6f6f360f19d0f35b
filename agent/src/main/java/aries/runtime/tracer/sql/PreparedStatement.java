package aries.runtime.tracer.sql;

import aries.base.WrapperFactory;
import aries.base.profile.ProfileSQL;
import aries.base.sql.CommitChecker;
import aries.base.sql.ConnectionObject;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.util.Calendar;

/**
 * A JDBC PreparedStatement that, beyond {@link Statement}, keeps its SQL and bound parameters
 * (in _j5_jf_param_, set by ProfileSQL.prepare) and traces its executions with them.
 */
public class PreparedStatement extends Statement implements java.sql.PreparedStatement {
	public Object _j5_jf_param_;

	private final java.sql.PreparedStatement pstmt;

	public PreparedStatement(java.sql.PreparedStatement pstmt, String sql, java.sql.Connection connection,
			CommitChecker commitChecker, ConnectionObject connectionObject) {
		super(pstmt, connection, commitChecker, connectionObject);
		this.pstmt = pstmt;
		this.sql = sql;
		ProfileSQL.prepare(this, _j5_jf_param_, sql);
	}

	@Override
	public boolean execute() throws SQLException {
		Object stat = ProfileSQL.start(this, (byte) 7, _j5_jf_param_);
		SQLException exc = null;
		try {
			boolean result = pstmt.execute();
			commitChecker.begin(sql);
			return result;
		} catch (SQLException e) {
			exc = e;
			throw e;
		} finally {
			ProfileSQL.end(stat, connectionObject.dbSessionId, exc);
		}
	}

	@Override
	public java.sql.ResultSet executeQuery() throws SQLException {
		Object stat = ProfileSQL.start(this, (byte) 5, _j5_jf_param_);
		SQLException exc = null;
		try {
			return WrapperFactory.wrap(pstmt.executeQuery(), this, connectionObject);
		} catch (SQLException e) {
			exc = e;
			throw e;
		} finally {
			ProfileSQL.end(stat, connectionObject.dbSessionId, exc);
		}
	}

	@Override
	public int executeUpdate() throws SQLException {
		Object stat = ProfileSQL.start(this, (byte) 6, _j5_jf_param_);
		SQLException exc = null;
		try {
			int result = pstmt.executeUpdate();
			commitChecker.begin(sql);
			return result;
		} catch (SQLException e) {
			exc = e;
			throw e;
		} finally {
			ProfileSQL.end(stat, connectionObject.dbSessionId, exc);
		}
	}

	@Override
	public int[] executeBatch() throws SQLException {
		Object stat = ProfileSQL.start(this, (byte) 8, _j5_jf_param_);
		SQLException exc = null;
		try {
			int[] result = pstmt.executeBatch();
			commitChecker.begin(sql);
			return result;
		} catch (SQLException e) {
			exc = e;
			throw e;
		} finally {
			ProfileSQL.end(stat, connectionObject.dbSessionId, exc);
		}
	}

	@Override
	public void clearParameters() throws SQLException {
		ProfileSQL.clear(this, _j5_jf_param_);
		pstmt.clearParameters();
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			if (closed) {
				return;
			}
			ProfileSQL.autoPreparedStatementClose(this);
			ProfileSQL.checkPreparedStatementUnclosed(_j5_jf_leak_);
		} finally {
			super.finalize();
		}
	}

	@Override
	public void addBatch() throws SQLException {
		pstmt.addBatch();
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		return pstmt.getMetaData();
	}

	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {
		return pstmt.getParameterMetaData();
	}

	@Override
	public void setArray(int index, Array p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setArray(index, p1);
	}

	@Override
	public void setAsciiStream(int index, InputStream p1, int p2) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setAsciiStream(index, p1, p2);
	}

	@Override
	public void setAsciiStream(int index, InputStream p1, long p2) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setAsciiStream(index, p1, p2);
	}

	@Override
	public void setAsciiStream(int index, InputStream p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setAsciiStream(index, p1);
	}

	@Override
	public void setBigDecimal(int index, BigDecimal p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setBigDecimal(index, p1);
	}

	@Override
	public void setBinaryStream(int index, InputStream p1, int p2) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setBinaryStream(index, p1, p2);
	}

	@Override
	public void setBinaryStream(int index, InputStream p1, long p2) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setBinaryStream(index, p1, p2);
	}

	@Override
	public void setBinaryStream(int index, InputStream p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setBinaryStream(index, p1);
	}

	@Override
	public void setBlob(int index, InputStream p1, long p2) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setBlob(index, p1, p2);
	}

	@Override
	public void setBlob(int index, InputStream p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setBlob(index, p1);
	}

	@Override
	public void setBlob(int index, Blob p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setBlob(index, p1);
	}

	@Override
	public void setBoolean(int index, boolean p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, p1);
		pstmt.setBoolean(index, p1);
	}

	@Override
	public void setByte(int index, byte p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (int) p1);
		pstmt.setByte(index, p1);
	}

	@Override
	public void setBytes(int index, byte[] p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setBytes(index, p1);
	}

	@Override
	public void setCharacterStream(int index, Reader p1, int p2) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setCharacterStream(index, p1, p2);
	}

	@Override
	public void setCharacterStream(int index, Reader p1, long p2) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setCharacterStream(index, p1, p2);
	}

	@Override
	public void setCharacterStream(int index, Reader p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setCharacterStream(index, p1);
	}

	@Override
	public void setClob(int index, Reader p1, long p2) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setClob(index, p1, p2);
	}

	@Override
	public void setClob(int index, Reader p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setClob(index, p1);
	}

	@Override
	public void setClob(int index, Clob p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setClob(index, p1);
	}

	@Override
	public void setDate(int index, Date p1, Calendar p2) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setDate(index, p1, p2);
	}

	@Override
	public void setDate(int index, Date p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setDate(index, p1);
	}

	@Override
	public void setDouble(int index, double p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, p1);
		pstmt.setDouble(index, p1);
	}

	@Override
	public void setFloat(int index, float p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, p1);
		pstmt.setFloat(index, p1);
	}

	@Override
	public void setInt(int index, int p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, p1);
		pstmt.setInt(index, p1);
	}

	@Override
	public void setLong(int index, long p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, p1);
		pstmt.setLong(index, p1);
	}

	@Override
	public void setNCharacterStream(int index, Reader p1, long p2) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setNCharacterStream(index, p1, p2);
	}

	@Override
	public void setNCharacterStream(int index, Reader p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setNCharacterStream(index, p1);
	}

	@Override
	public void setNClob(int index, Reader p1, long p2) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setNClob(index, p1, p2);
	}

	@Override
	public void setNClob(int index, Reader p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setNClob(index, p1);
	}

	@Override
	public void setNClob(int index, NClob p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setNClob(index, p1);
	}

	@Override
	public void setNString(int index, String p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, p1);
		pstmt.setNString(index, p1);
	}

	@Override
	public void setNull(int index, int p1, String p2) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) null);
		pstmt.setNull(index, p1, p2);
	}

	@Override
	public void setNull(int index, int p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) null);
		pstmt.setNull(index, p1);
	}

	@Override
	public void setObject(int index, Object p1, int p2, int p3) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setObject(index, p1, p2, p3);
	}

	@Override
	public void setObject(int index, Object p1, int p2) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setObject(index, p1, p2);
	}

	@Override
	public void setObject(int index, Object p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setObject(index, p1);
	}

	@Override
	public void setRef(int index, Ref p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setRef(index, p1);
	}

	@Override
	public void setRowId(int index, RowId p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setRowId(index, p1);
	}

	@Override
	public void setSQLXML(int index, SQLXML p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setSQLXML(index, p1);
	}

	@Override
	public void setShort(int index, short p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (int) p1);
		pstmt.setShort(index, p1);
	}

	@Override
	public void setString(int index, String p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, p1);
		pstmt.setString(index, p1);
	}

	@Override
	public void setTime(int index, Time p1, Calendar p2) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setTime(index, p1, p2);
	}

	@Override
	public void setTime(int index, Time p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setTime(index, p1);
	}

	@Override
	public void setTimestamp(int index, Timestamp p1, Calendar p2) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setTimestamp(index, p1, p2);
	}

	@Override
	public void setTimestamp(int index, Timestamp p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setTimestamp(index, p1);
	}

	@Override
	public void setURL(int index, URL p1) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setURL(index, p1);
	}

	@Override
	public void setUnicodeStream(int index, InputStream p1, int p2) throws SQLException {
		ProfileSQL.set(this, _j5_jf_param_, index, (Object) p1);
		pstmt.setUnicodeStream(index, p1, p2);
	}
}
