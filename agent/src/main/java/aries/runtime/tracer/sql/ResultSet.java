package aries.runtime.tracer.sql;

import aries.base.profile.ProfileSQL;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Map;

/**
 * A JDBC ResultSet that traces its fetch (rows counted by next(), ended on the last row or close)
 * and its leak (_j5_jf_rs_, set by ProfileSQL.rsOpen), handing every call on to the driver's.
 */
public class ResultSet implements java.sql.ResultSet {
	public Object inner;
	public Object _j5_jf_rs_;

	private final java.sql.ResultSet rs;
	private final java.sql.Statement stmt;
	private boolean closed;

	public ResultSet(java.sql.ResultSet rs, java.sql.Statement stmt) {
		this.inner = rs;
		this.rs = rs;
		this.stmt = stmt;
		ProfileSQL.rsOpen(this, _j5_jf_rs_);
	}

	@Override
	public boolean next() throws SQLException {
		return ProfileSQL.rsNext(ProfileSQL.rsNext(rs), this, _j5_jf_rs_);
	}

	@Override
	public void close() throws SQLException {
		try {
			rs.close();
		} finally {
			if (!closed) {
				closed = true;
				ProfileSQL.rsClose(this, _j5_jf_rs_);
			}
		}
	}

	@Override
	public java.sql.Statement getStatement() throws SQLException {
		return stmt != null ? stmt : rs.getStatement();
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			if (closed) {
				return;
			}
			ProfileSQL.autoResultSetClose(this);
			ProfileSQL.checkResultSetUnclosed(_j5_jf_rs_);
		} finally {
			super.finalize();
		}
	}

	@Override
	public boolean absolute(int index) throws SQLException {
		return rs.absolute(index);
	}

	@Override
	public void afterLast() throws SQLException {
		rs.afterLast();
	}

	@Override
	public void beforeFirst() throws SQLException {
		rs.beforeFirst();
	}

	@Override
	public void cancelRowUpdates() throws SQLException {
		rs.cancelRowUpdates();
	}

	@Override
	public void clearWarnings() throws SQLException {
		rs.clearWarnings();
	}

	@Override
	public void deleteRow() throws SQLException {
		rs.deleteRow();
	}

	@Override
	public int findColumn(String s) throws SQLException {
		return rs.findColumn(s);
	}

	@Override
	public boolean first() throws SQLException {
		return rs.first();
	}

	@Override
	public Array getArray(String s) throws SQLException {
		return rs.getArray(s);
	}

	@Override
	public Array getArray(int index) throws SQLException {
		return rs.getArray(index);
	}

	@Override
	public InputStream getAsciiStream(String s) throws SQLException {
		return rs.getAsciiStream(s);
	}

	@Override
	public InputStream getAsciiStream(int index) throws SQLException {
		return rs.getAsciiStream(index);
	}

	@Override
	public BigDecimal getBigDecimal(String label, int p1) throws SQLException {
		return rs.getBigDecimal(label, p1);
	}

	@Override
	public BigDecimal getBigDecimal(String s) throws SQLException {
		return rs.getBigDecimal(s);
	}

	@Override
	public BigDecimal getBigDecimal(int index, int p1) throws SQLException {
		return rs.getBigDecimal(index, p1);
	}

	@Override
	public BigDecimal getBigDecimal(int index) throws SQLException {
		return rs.getBigDecimal(index);
	}

	@Override
	public InputStream getBinaryStream(String s) throws SQLException {
		return rs.getBinaryStream(s);
	}

	@Override
	public InputStream getBinaryStream(int index) throws SQLException {
		return rs.getBinaryStream(index);
	}

	@Override
	public Blob getBlob(String s) throws SQLException {
		return rs.getBlob(s);
	}

	@Override
	public Blob getBlob(int index) throws SQLException {
		return rs.getBlob(index);
	}

	@Override
	public boolean getBoolean(String s) throws SQLException {
		return rs.getBoolean(s);
	}

	@Override
	public boolean getBoolean(int index) throws SQLException {
		return rs.getBoolean(index);
	}

	@Override
	public byte getByte(String s) throws SQLException {
		return rs.getByte(s);
	}

	@Override
	public byte getByte(int index) throws SQLException {
		return rs.getByte(index);
	}

	@Override
	public byte[] getBytes(String s) throws SQLException {
		return rs.getBytes(s);
	}

	@Override
	public byte[] getBytes(int index) throws SQLException {
		return rs.getBytes(index);
	}

	@Override
	public Reader getCharacterStream(String s) throws SQLException {
		return rs.getCharacterStream(s);
	}

	@Override
	public Reader getCharacterStream(int index) throws SQLException {
		return rs.getCharacterStream(index);
	}

	@Override
	public Clob getClob(String s) throws SQLException {
		return rs.getClob(s);
	}

	@Override
	public Clob getClob(int index) throws SQLException {
		return rs.getClob(index);
	}

	@Override
	public int getConcurrency() throws SQLException {
		return rs.getConcurrency();
	}

	@Override
	public String getCursorName() throws SQLException {
		return rs.getCursorName();
	}

	@Override
	public Date getDate(String label, Calendar p1) throws SQLException {
		return rs.getDate(label, p1);
	}

	@Override
	public Date getDate(String s) throws SQLException {
		return rs.getDate(s);
	}

	@Override
	public Date getDate(int index, Calendar p1) throws SQLException {
		return rs.getDate(index, p1);
	}

	@Override
	public Date getDate(int index) throws SQLException {
		return rs.getDate(index);
	}

	@Override
	public double getDouble(String s) throws SQLException {
		return rs.getDouble(s);
	}

	@Override
	public double getDouble(int index) throws SQLException {
		return rs.getDouble(index);
	}

	@Override
	public int getFetchDirection() throws SQLException {
		return rs.getFetchDirection();
	}

	@Override
	public int getFetchSize() throws SQLException {
		return rs.getFetchSize();
	}

	@Override
	public float getFloat(String s) throws SQLException {
		return rs.getFloat(s);
	}

	@Override
	public float getFloat(int index) throws SQLException {
		return rs.getFloat(index);
	}

	@Override
	public int getHoldability() throws SQLException {
		return rs.getHoldability();
	}

	@Override
	public int getInt(String s) throws SQLException {
		return rs.getInt(s);
	}

	@Override
	public int getInt(int index) throws SQLException {
		return rs.getInt(index);
	}

	@Override
	public long getLong(String s) throws SQLException {
		return rs.getLong(s);
	}

	@Override
	public long getLong(int index) throws SQLException {
		return rs.getLong(index);
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		return rs.getMetaData();
	}

	@Override
	public Reader getNCharacterStream(String s) throws SQLException {
		return rs.getNCharacterStream(s);
	}

	@Override
	public Reader getNCharacterStream(int index) throws SQLException {
		return rs.getNCharacterStream(index);
	}

	@Override
	public NClob getNClob(String s) throws SQLException {
		return rs.getNClob(s);
	}

	@Override
	public NClob getNClob(int index) throws SQLException {
		return rs.getNClob(index);
	}

	@Override
	public String getNString(String s) throws SQLException {
		return rs.getNString(s);
	}

	@Override
	public String getNString(int index) throws SQLException {
		return rs.getNString(index);
	}

	@Override
	public <T> T getObject(String label, Class<T> p1) throws SQLException {
		return rs.getObject(label, p1);
	}

	@Override
	public Object getObject(String label, Map<String, Class<?>> p1) throws SQLException {
		return rs.getObject(label, p1);
	}

	@Override
	public Object getObject(String s) throws SQLException {
		return rs.getObject(s);
	}

	@Override
	public <T> T getObject(int index, Class<T> p1) throws SQLException {
		return rs.getObject(index, p1);
	}

	@Override
	public Object getObject(int index, Map<String, Class<?>> p1) throws SQLException {
		return rs.getObject(index, p1);
	}

	@Override
	public Object getObject(int index) throws SQLException {
		return rs.getObject(index);
	}

	@Override
	public Ref getRef(String s) throws SQLException {
		return rs.getRef(s);
	}

	@Override
	public Ref getRef(int index) throws SQLException {
		return rs.getRef(index);
	}

	@Override
	public int getRow() throws SQLException {
		return rs.getRow();
	}

	@Override
	public RowId getRowId(String s) throws SQLException {
		return rs.getRowId(s);
	}

	@Override
	public RowId getRowId(int index) throws SQLException {
		return rs.getRowId(index);
	}

	@Override
	public SQLXML getSQLXML(String s) throws SQLException {
		return rs.getSQLXML(s);
	}

	@Override
	public SQLXML getSQLXML(int index) throws SQLException {
		return rs.getSQLXML(index);
	}

	@Override
	public short getShort(String s) throws SQLException {
		return rs.getShort(s);
	}

	@Override
	public short getShort(int index) throws SQLException {
		return rs.getShort(index);
	}

	@Override
	public String getString(String s) throws SQLException {
		return rs.getString(s);
	}

	@Override
	public String getString(int index) throws SQLException {
		return rs.getString(index);
	}

	@Override
	public Time getTime(String label, Calendar p1) throws SQLException {
		return rs.getTime(label, p1);
	}

	@Override
	public Time getTime(String s) throws SQLException {
		return rs.getTime(s);
	}

	@Override
	public Time getTime(int index, Calendar p1) throws SQLException {
		return rs.getTime(index, p1);
	}

	@Override
	public Time getTime(int index) throws SQLException {
		return rs.getTime(index);
	}

	@Override
	public Timestamp getTimestamp(String label, Calendar p1) throws SQLException {
		return rs.getTimestamp(label, p1);
	}

	@Override
	public Timestamp getTimestamp(String s) throws SQLException {
		return rs.getTimestamp(s);
	}

	@Override
	public Timestamp getTimestamp(int index, Calendar p1) throws SQLException {
		return rs.getTimestamp(index, p1);
	}

	@Override
	public Timestamp getTimestamp(int index) throws SQLException {
		return rs.getTimestamp(index);
	}

	@Override
	public int getType() throws SQLException {
		return rs.getType();
	}

	@Override
	public URL getURL(String s) throws SQLException {
		return rs.getURL(s);
	}

	@Override
	public URL getURL(int index) throws SQLException {
		return rs.getURL(index);
	}

	@Override
	public InputStream getUnicodeStream(String s) throws SQLException {
		return rs.getUnicodeStream(s);
	}

	@Override
	public InputStream getUnicodeStream(int index) throws SQLException {
		return rs.getUnicodeStream(index);
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return rs.getWarnings();
	}

	@Override
	public void insertRow() throws SQLException {
		rs.insertRow();
	}

	@Override
	public boolean isAfterLast() throws SQLException {
		return rs.isAfterLast();
	}

	@Override
	public boolean isBeforeFirst() throws SQLException {
		return rs.isBeforeFirst();
	}

	@Override
	public boolean isClosed() throws SQLException {
		return rs.isClosed();
	}

	@Override
	public boolean isFirst() throws SQLException {
		return rs.isFirst();
	}

	@Override
	public boolean isLast() throws SQLException {
		return rs.isLast();
	}

	@Override
	public boolean isWrapperFor(Class<?> p0) throws SQLException {
		return rs.isWrapperFor(p0);
	}

	@Override
	public boolean last() throws SQLException {
		return rs.last();
	}

	@Override
	public void moveToCurrentRow() throws SQLException {
		rs.moveToCurrentRow();
	}

	@Override
	public void moveToInsertRow() throws SQLException {
		rs.moveToInsertRow();
	}

	@Override
	public boolean previous() throws SQLException {
		return rs.previous();
	}

	@Override
	public void refreshRow() throws SQLException {
		rs.refreshRow();
	}

	@Override
	public boolean relative(int index) throws SQLException {
		return rs.relative(index);
	}

	@Override
	public boolean rowDeleted() throws SQLException {
		return rs.rowDeleted();
	}

	@Override
	public boolean rowInserted() throws SQLException {
		return rs.rowInserted();
	}

	@Override
	public boolean rowUpdated() throws SQLException {
		return rs.rowUpdated();
	}

	@Override
	public void setFetchDirection(int index) throws SQLException {
		rs.setFetchDirection(index);
	}

	@Override
	public void setFetchSize(int index) throws SQLException {
		rs.setFetchSize(index);
	}

	@Override
	public <T> T unwrap(Class<T> p0) throws SQLException {
		return rs.unwrap(p0);
	}

	@Override
	public void updateArray(String label, Array p1) throws SQLException {
		rs.updateArray(label, p1);
	}

	@Override
	public void updateArray(int index, Array p1) throws SQLException {
		rs.updateArray(index, p1);
	}

	@Override
	public void updateAsciiStream(String label, InputStream p1, int p2) throws SQLException {
		rs.updateAsciiStream(label, p1, p2);
	}

	@Override
	public void updateAsciiStream(String label, InputStream p1, long p2) throws SQLException {
		rs.updateAsciiStream(label, p1, p2);
	}

	@Override
	public void updateAsciiStream(String label, InputStream p1) throws SQLException {
		rs.updateAsciiStream(label, p1);
	}

	@Override
	public void updateAsciiStream(int index, InputStream p1, int p2) throws SQLException {
		rs.updateAsciiStream(index, p1, p2);
	}

	@Override
	public void updateAsciiStream(int index, InputStream p1, long p2) throws SQLException {
		rs.updateAsciiStream(index, p1, p2);
	}

	@Override
	public void updateAsciiStream(int index, InputStream p1) throws SQLException {
		rs.updateAsciiStream(index, p1);
	}

	@Override
	public void updateBigDecimal(String label, BigDecimal p1) throws SQLException {
		rs.updateBigDecimal(label, p1);
	}

	@Override
	public void updateBigDecimal(int index, BigDecimal p1) throws SQLException {
		rs.updateBigDecimal(index, p1);
	}

	@Override
	public void updateBinaryStream(String label, InputStream p1, int p2) throws SQLException {
		rs.updateBinaryStream(label, p1, p2);
	}

	@Override
	public void updateBinaryStream(String label, InputStream p1, long p2) throws SQLException {
		rs.updateBinaryStream(label, p1, p2);
	}

	@Override
	public void updateBinaryStream(String label, InputStream p1) throws SQLException {
		rs.updateBinaryStream(label, p1);
	}

	@Override
	public void updateBinaryStream(int index, InputStream p1, int p2) throws SQLException {
		rs.updateBinaryStream(index, p1, p2);
	}

	@Override
	public void updateBinaryStream(int index, InputStream p1, long p2) throws SQLException {
		rs.updateBinaryStream(index, p1, p2);
	}

	@Override
	public void updateBinaryStream(int index, InputStream p1) throws SQLException {
		rs.updateBinaryStream(index, p1);
	}

	@Override
	public void updateBlob(String label, InputStream p1, long p2) throws SQLException {
		rs.updateBlob(label, p1, p2);
	}

	@Override
	public void updateBlob(String label, InputStream p1) throws SQLException {
		rs.updateBlob(label, p1);
	}

	@Override
	public void updateBlob(String label, Blob p1) throws SQLException {
		rs.updateBlob(label, p1);
	}

	@Override
	public void updateBlob(int index, InputStream p1, long p2) throws SQLException {
		rs.updateBlob(index, p1, p2);
	}

	@Override
	public void updateBlob(int index, InputStream p1) throws SQLException {
		rs.updateBlob(index, p1);
	}

	@Override
	public void updateBlob(int index, Blob p1) throws SQLException {
		rs.updateBlob(index, p1);
	}

	@Override
	public void updateBoolean(String label, boolean p1) throws SQLException {
		rs.updateBoolean(label, p1);
	}

	@Override
	public void updateBoolean(int index, boolean p1) throws SQLException {
		rs.updateBoolean(index, p1);
	}

	@Override
	public void updateByte(String label, byte p1) throws SQLException {
		rs.updateByte(label, p1);
	}

	@Override
	public void updateByte(int index, byte p1) throws SQLException {
		rs.updateByte(index, p1);
	}

	@Override
	public void updateBytes(String label, byte[] p1) throws SQLException {
		rs.updateBytes(label, p1);
	}

	@Override
	public void updateBytes(int index, byte[] p1) throws SQLException {
		rs.updateBytes(index, p1);
	}

	@Override
	public void updateCharacterStream(String label, Reader p1, int p2) throws SQLException {
		rs.updateCharacterStream(label, p1, p2);
	}

	@Override
	public void updateCharacterStream(String label, Reader p1, long p2) throws SQLException {
		rs.updateCharacterStream(label, p1, p2);
	}

	@Override
	public void updateCharacterStream(String label, Reader p1) throws SQLException {
		rs.updateCharacterStream(label, p1);
	}

	@Override
	public void updateCharacterStream(int index, Reader p1, int p2) throws SQLException {
		rs.updateCharacterStream(index, p1, p2);
	}

	@Override
	public void updateCharacterStream(int index, Reader p1, long p2) throws SQLException {
		rs.updateCharacterStream(index, p1, p2);
	}

	@Override
	public void updateCharacterStream(int index, Reader p1) throws SQLException {
		rs.updateCharacterStream(index, p1);
	}

	@Override
	public void updateClob(String label, Reader p1, long p2) throws SQLException {
		rs.updateClob(label, p1, p2);
	}

	@Override
	public void updateClob(String label, Reader p1) throws SQLException {
		rs.updateClob(label, p1);
	}

	@Override
	public void updateClob(String label, Clob p1) throws SQLException {
		rs.updateClob(label, p1);
	}

	@Override
	public void updateClob(int index, Reader p1, long p2) throws SQLException {
		rs.updateClob(index, p1, p2);
	}

	@Override
	public void updateClob(int index, Reader p1) throws SQLException {
		rs.updateClob(index, p1);
	}

	@Override
	public void updateClob(int index, Clob p1) throws SQLException {
		rs.updateClob(index, p1);
	}

	@Override
	public void updateDate(String label, Date p1) throws SQLException {
		rs.updateDate(label, p1);
	}

	@Override
	public void updateDate(int index, Date p1) throws SQLException {
		rs.updateDate(index, p1);
	}

	@Override
	public void updateDouble(String label, double p1) throws SQLException {
		rs.updateDouble(label, p1);
	}

	@Override
	public void updateDouble(int index, double p1) throws SQLException {
		rs.updateDouble(index, p1);
	}

	@Override
	public void updateFloat(String label, float p1) throws SQLException {
		rs.updateFloat(label, p1);
	}

	@Override
	public void updateFloat(int index, float p1) throws SQLException {
		rs.updateFloat(index, p1);
	}

	@Override
	public void updateInt(String label, int p1) throws SQLException {
		rs.updateInt(label, p1);
	}

	@Override
	public void updateInt(int index, int p1) throws SQLException {
		rs.updateInt(index, p1);
	}

	@Override
	public void updateLong(String label, long p1) throws SQLException {
		rs.updateLong(label, p1);
	}

	@Override
	public void updateLong(int index, long p1) throws SQLException {
		rs.updateLong(index, p1);
	}

	@Override
	public void updateNCharacterStream(String label, Reader p1, long p2) throws SQLException {
		rs.updateNCharacterStream(label, p1, p2);
	}

	@Override
	public void updateNCharacterStream(String label, Reader p1) throws SQLException {
		rs.updateNCharacterStream(label, p1);
	}

	@Override
	public void updateNCharacterStream(int index, Reader p1, long p2) throws SQLException {
		rs.updateNCharacterStream(index, p1, p2);
	}

	@Override
	public void updateNCharacterStream(int index, Reader p1) throws SQLException {
		rs.updateNCharacterStream(index, p1);
	}

	@Override
	public void updateNClob(String label, Reader p1, long p2) throws SQLException {
		rs.updateNClob(label, p1, p2);
	}

	@Override
	public void updateNClob(String label, Reader p1) throws SQLException {
		rs.updateNClob(label, p1);
	}

	@Override
	public void updateNClob(String label, NClob p1) throws SQLException {
		rs.updateNClob(label, p1);
	}

	@Override
	public void updateNClob(int index, Reader p1, long p2) throws SQLException {
		rs.updateNClob(index, p1, p2);
	}

	@Override
	public void updateNClob(int index, Reader p1) throws SQLException {
		rs.updateNClob(index, p1);
	}

	@Override
	public void updateNClob(int index, NClob p1) throws SQLException {
		rs.updateNClob(index, p1);
	}

	@Override
	public void updateNString(String label, String p1) throws SQLException {
		rs.updateNString(label, p1);
	}

	@Override
	public void updateNString(int index, String p1) throws SQLException {
		rs.updateNString(index, p1);
	}

	@Override
	public void updateNull(String s) throws SQLException {
		rs.updateNull(s);
	}

	@Override
	public void updateNull(int index) throws SQLException {
		rs.updateNull(index);
	}

	@Override
	public void updateObject(String label, Object p1, int p2) throws SQLException {
		rs.updateObject(label, p1, p2);
	}

	@Override
	public void updateObject(String label, Object p1) throws SQLException {
		rs.updateObject(label, p1);
	}

	@Override
	public void updateObject(int index, Object p1, int p2) throws SQLException {
		rs.updateObject(index, p1, p2);
	}

	@Override
	public void updateObject(int index, Object p1) throws SQLException {
		rs.updateObject(index, p1);
	}

	@Override
	public void updateRef(String label, Ref p1) throws SQLException {
		rs.updateRef(label, p1);
	}

	@Override
	public void updateRef(int index, Ref p1) throws SQLException {
		rs.updateRef(index, p1);
	}

	@Override
	public void updateRow() throws SQLException {
		rs.updateRow();
	}

	@Override
	public void updateRowId(String label, RowId p1) throws SQLException {
		rs.updateRowId(label, p1);
	}

	@Override
	public void updateRowId(int index, RowId p1) throws SQLException {
		rs.updateRowId(index, p1);
	}

	@Override
	public void updateSQLXML(String label, SQLXML p1) throws SQLException {
		rs.updateSQLXML(label, p1);
	}

	@Override
	public void updateSQLXML(int index, SQLXML p1) throws SQLException {
		rs.updateSQLXML(index, p1);
	}

	@Override
	public void updateShort(String label, short p1) throws SQLException {
		rs.updateShort(label, p1);
	}

	@Override
	public void updateShort(int index, short p1) throws SQLException {
		rs.updateShort(index, p1);
	}

	@Override
	public void updateString(String label, String p1) throws SQLException {
		rs.updateString(label, p1);
	}

	@Override
	public void updateString(int index, String p1) throws SQLException {
		rs.updateString(index, p1);
	}

	@Override
	public void updateTime(String label, Time p1) throws SQLException {
		rs.updateTime(label, p1);
	}

	@Override
	public void updateTime(int index, Time p1) throws SQLException {
		rs.updateTime(index, p1);
	}

	@Override
	public void updateTimestamp(String label, Timestamp p1) throws SQLException {
		rs.updateTimestamp(label, p1);
	}

	@Override
	public void updateTimestamp(int index, Timestamp p1) throws SQLException {
		rs.updateTimestamp(index, p1);
	}

	@Override
	public boolean wasNull() throws SQLException {
		return rs.wasNull();
	}
}
