/*
 * Wraps a driver's java.sql.CallableStatement so that its executions are timed and reported
 * through ProfileSQL, while most other calls pass straight through to the driver object held in
 * cstmt. Each execute method opens a profile record with ProfileSQL.start and runs the driver
 * call. It then notifies the commit checker on success, except executeQuery, and closes the record
 * in a finally block with the session id and any SQLException. Many setters that take a parameter
 * name record their value into the inherited _j5_jf_param_ before forwarding, while stream, LOB,
 * byte-array and calendar variants only forward. Result sets returned by executeQuery or getObject
 * are wrapped through WrapperFactory, and finalize reports wrappers that were never closed.
 */
package aries.runtime.tracer.sql;

import aries.base.WrapperFactory;
import aries.base.profile.ProfileSQL;
import aries.base.sql.CommitChecker;
import aries.base.sql.ConnectionObject;

import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Extends the PreparedStatement wrapper, which supplies sql, commitChecker, connectionObject,
 * closed, _j5_jf_param_ and _j5_jf_leak_; the overrides here reach the driver through the typed
 * cstmt field rather than through the parent.
 */
public class CallableStatement extends PreparedStatement implements
		java.sql.CallableStatement {
	/**
	 * Untyped public handle to the same driver statement as cstmt, so other code can read the
	 * wrapped object without knowing the CallableStatement type.
	 */
	public Object inner;

	/**
	 * Typed reference that every delegating method below uses; it is the same object given to the
	 * superclass constructor.
	 */
	private java.sql.CallableStatement cstmt;

	public CallableStatement(java.sql.CallableStatement cstmt, String sql,
			java.sql.Connection connection, CommitChecker commitChecker,
			ConnectionObject connectionObject) {
		// The driver statement and context go to the PreparedStatement layer first, so both layers
		// wrap one and the same driver object.
		super(cstmt, sql, connection, commitChecker, connectionObject);
		this.inner = cstmt;
		this.cstmt = cstmt;
		// finalize reads this flag; while it stays false, a collected wrapper is auto-closed and
		// reported as unclosed.
		this.closed = false;
	}

	@Override
	public boolean execute() throws SQLException {
		// Started before the driver call so the timing covers the whole execution; the byte is a
		// kind code passed through as is and differs across execute, executeQuery, executeUpdate
		// and executeBatch, and _j5_jf_param_ carries the parameter values recorded by the
		// setters.
		Object stat = ProfileSQL.start(this, (byte) 7, _j5_jf_param_);
		// Stays null on success, so ProfileSQL.end receives null for a normal return and the
		// exception for a failed one.
		SQLException exc = null;
		try {
			boolean result = cstmt.execute();
			// Reached only when the driver call returns without throwing; this is the one execute
			// path that hands the SQL text to the commit checker.
			commitChecker.begin(this.sql);
			return result;
		} catch (SQLException e) {
			exc = e;
			// Captured for the profile record, then rethrown unchanged so callers still see the
			// driver's own exception.
			throw e;
		} finally {
			// Because this is in finally, each started record is ended whether the call returned
			// or threw; a RuntimeException from the driver ends the record with exc still null,
			// since only SQLException is caught.
			ProfileSQL.end(stat, connectionObject.dbSessionId, exc);
		}
	}

	@Override
	public java.sql.ResultSet executeQuery() throws SQLException {
		Object stat = ProfileSQL.start(this, (byte) 5, _j5_jf_param_);
		SQLException exc = null;
		try {
			java.sql.ResultSet rs = cstmt.executeQuery();
			// The driver's result set is wrapped with the statement and connection data so that
			// its use is traced as well; unlike the update paths, no commit checker call is made
			// here.
			return WrapperFactory.wrap(rs, cstmt, connectionObject);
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
			int result = cstmt.executeUpdate();
			// Uses the no-argument begin, unlike execute, which passes the SQL text.
			commitChecker.begin();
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
			int[] result = cstmt.executeBatch();
			// Called once for the whole batch after the driver returns the per-statement counts.
			commitChecker.begin();
			return result;
		} catch (SQLException e) {
			exc = e;
			throw e;
		} finally {
			ProfileSQL.end(stat, connectionObject.dbSessionId, exc);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			// A wrapper that was already closed needs no leak handling; the early return still
			// runs the finally block below.
			if (this.closed) {
				return;
			}

			// The driver statement is closed through ProfileSQL first, and only after that is the
			// leak reported with _j5_jf_leak_.
			ProfileSQL.autoCallableStatementClose(this);
			ProfileSQL.checkCallableStatementUnclosed(this._j5_jf_leak_);
		} finally {
			// In finally so the parent's finalize runs whether the wrapper was closed, reported,
			// or the reporting threw.
			super.finalize();
		}
	}

	@Override
	public Object getObject(int parameterIndex) throws SQLException {
		Object o = cstmt.getObject(parameterIndex);
		// A ResultSet returned as an out value is wrapped like an executeQuery result; anything
		// else, including null because instanceof is false for null, is returned as is.
		if (o instanceof java.sql.ResultSet) {
			return WrapperFactory.wrap((java.sql.ResultSet) o, cstmt, connectionObject);
		} else {
			return o;
		}
	}

	@Override
	public Object getObject(String parameterName) throws SQLException {
		Object o = cstmt.getObject(parameterName);
		// Same wrapping rule as the index form, applied to a named parameter.
		if (o instanceof java.sql.ResultSet) {
			return WrapperFactory.wrap((java.sql.ResultSet) o, cstmt, connectionObject);
		} else {
			return o;
		}
	}

	@Override
	public Object getObject(int i, Map<String, Class<?>> map)
			throws SQLException {
		// The type map goes to the driver unchanged; only a ResultSet result is wrapped.
		Object o = cstmt.getObject(i, map);
		if (o instanceof java.sql.ResultSet) {
			return WrapperFactory.wrap((java.sql.ResultSet) o, cstmt, connectionObject);
		} else {
			return o;
		}
	}

	@Override
	public Object getObject(String parameterName, Map<String, Class<?>> map)
			throws SQLException {

		// Named form of the type-map lookup with the same ResultSet wrapping rule.
		Object o = cstmt.getObject(parameterName, map);
		if (o instanceof java.sql.ResultSet) {
			return WrapperFactory.wrap((java.sql.ResultSet) o, cstmt, connectionObject);
		} else {
			return o;
		}
	}

	@Override
	public void registerOutParameter(int parameterIndex, int sqlType)
			throws SQLException {
		// Out-parameter registration is forwarded and not recorded in the profile parameters.
		cstmt.registerOutParameter(parameterIndex, sqlType);
	}

	@Override
	public void registerOutParameter(int parameterIndex, int sqlType, int scale)
			throws SQLException {
		cstmt.registerOutParameter(parameterIndex, sqlType, scale);
	}

	@Override
	public boolean wasNull() throws SQLException {
		// Delegates directly, and every getter here also delegates directly, so this answers for
		// the last get call the caller made through this wrapper.
		return cstmt.wasNull();
	}

	@Override
	public String getString(int parameterIndex) throws SQLException {
		// The indexed getters from here on forward to the driver with no profiling and no wrapping
		// of the returned value.
		return cstmt.getString(parameterIndex);
	}

	@Override
	public boolean getBoolean(int parameterIndex) throws SQLException {
		return cstmt.getBoolean(parameterIndex);
	}

	@Override
	public byte getByte(int parameterIndex) throws SQLException {
		return cstmt.getByte(parameterIndex);
	}

	@Override
	public short getShort(int parameterIndex) throws SQLException {
		return cstmt.getShort(parameterIndex);
	}

	@Override
	public int getInt(int parameterIndex) throws SQLException {
		return cstmt.getInt(parameterIndex);
	}

	@Override
	public long getLong(int parameterIndex) throws SQLException {
		return cstmt.getLong(parameterIndex);
	}

	@Override
	public float getFloat(int parameterIndex) throws SQLException {
		return cstmt.getFloat(parameterIndex);
	}

	@Override
	public double getDouble(int parameterIndex) throws SQLException {
		return cstmt.getDouble(parameterIndex);
	}

	@Override
	@Deprecated
	public BigDecimal getBigDecimal(int parameterIndex, int scale)
			throws SQLException {
		// Deprecated scale form, passed through with the scale unchanged.
		return cstmt.getBigDecimal(parameterIndex, scale);
	}

	@Override
	public byte[] getBytes(int parameterIndex) throws SQLException {
		return cstmt.getBytes(parameterIndex);
	}

	@Override
	public Date getDate(int parameterIndex) throws SQLException {
		return cstmt.getDate(parameterIndex);
	}

	@Override
	public Time getTime(int parameterIndex) throws SQLException {
		return cstmt.getTime(parameterIndex);
	}

	@Override
	public Timestamp getTimestamp(int parameterIndex) throws SQLException {
		return cstmt.getTimestamp(parameterIndex);
	}

	@Override
	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		return cstmt.getBigDecimal(parameterIndex);
	}

	@Override
	public Ref getRef(int i) throws SQLException {
		// The Ref, Blob, Clob and Array getters return the driver's objects unwrapped.
		return cstmt.getRef(i);
	}

	@Override
	public Blob getBlob(int i) throws SQLException {
		return cstmt.getBlob(i);
	}

	@Override
	public Clob getClob(int i) throws SQLException {
		return cstmt.getClob(i);
	}

	@Override
	public Array getArray(int i) throws SQLException {
		return cstmt.getArray(i);
	}

	@Override
	public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
		return cstmt.getDate(parameterIndex, cal);
	}

	@Override
	public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
		return cstmt.getTime(parameterIndex, cal);
	}

	@Override
	public Timestamp getTimestamp(int parameterIndex, Calendar cal)
			throws SQLException {
		return cstmt.getTimestamp(parameterIndex, cal);
	}

	@Override
	public void registerOutParameter(int paramIndex, int sqlType,
			String typeName) throws SQLException {
		// Named and typed registrations below forward in the same way without recording anything.
		cstmt.registerOutParameter(paramIndex, sqlType, typeName);
	}

	@Override
	public void registerOutParameter(String parameterName, int sqlType)
			throws SQLException {
		cstmt.registerOutParameter(parameterName, sqlType);
	}

	@Override
	public void registerOutParameter(String parameterName, int sqlType,
			int scale) throws SQLException {
		cstmt.registerOutParameter(parameterName, sqlType, scale);
	}

	@Override
	public void registerOutParameter(String parameterName, int sqlType,
			String typeName) throws SQLException {
		cstmt.registerOutParameter(parameterName, sqlType, typeName);
	}

	@Override
	public URL getURL(int parameterIndex) throws SQLException {
		// Forwarded unchanged; the URL setter below is the one that records a value.
		return cstmt.getURL(parameterIndex);
	}

	@Override
	public void setURL(String parameterName, URL val) throws SQLException {
		// Recorded before forwarding, so the profile holds the value even when the driver setter
		// then throws.
		ProfileSQL.set(cstmt, this._j5_jf_param_, parameterName, val);
		cstmt.setURL(parameterName, val);
	}

	@Override
	public void setNull(String parameterName, int sqlType) throws SQLException {
		// Records null as the parameter value while the SQL type goes only to the driver.
		ProfileSQL.set(cstmt, this._j5_jf_param_, parameterName, null);
		cstmt.setNull(parameterName, sqlType);
	}

	@Override
	public void setBoolean(String parameterName, boolean x) throws SQLException {
		// Primitive values are autoboxed when passed to ProfileSQL.set; for example setInt("id",
		// 5) records the Integer 5 under "id".
		ProfileSQL.set(cstmt, this._j5_jf_param_, parameterName, x);
		cstmt.setBoolean(parameterName, x);
	}

	@Override
	public void setByte(String parameterName, byte x) throws SQLException {
		ProfileSQL.set(cstmt, this._j5_jf_param_, parameterName, x);
		cstmt.setByte(parameterName, x);
	}

	@Override
	public void setShort(String parameterName, short x) throws SQLException {
		ProfileSQL.set(cstmt, this._j5_jf_param_, parameterName, x);
		cstmt.setShort(parameterName, x);
	}

	@Override
	public void setInt(String parameterName, int x) throws SQLException {
		ProfileSQL.set(cstmt, this._j5_jf_param_, parameterName, x);
		cstmt.setInt(parameterName, x);
	}

	@Override
	public void setLong(String parameterName, long x) throws SQLException {
		ProfileSQL.set(cstmt, this._j5_jf_param_, parameterName, x);
		cstmt.setLong(parameterName, x);
	}

	@Override
	public void setFloat(String parameterName, float x) throws SQLException {
		ProfileSQL.set(cstmt, this._j5_jf_param_, parameterName, x);
		cstmt.setFloat(parameterName, x);
	}

	@Override
	public void setDouble(String parameterName, double x) throws SQLException {
		ProfileSQL.set(cstmt, this._j5_jf_param_, parameterName, x);
		cstmt.setDouble(parameterName, x);
	}

	@Override
	public void setBigDecimal(String parameterName, BigDecimal x)
			throws SQLException {
		ProfileSQL.set(cstmt, this._j5_jf_param_, parameterName, x);
		cstmt.setBigDecimal(parameterName, x);
	}

	@Override
	public void setString(String parameterName, String x) throws SQLException {
		ProfileSQL.set(cstmt, this._j5_jf_param_, parameterName, x);
		cstmt.setString(parameterName, x);
	}

	@Override
	public void setBytes(String parameterName, byte[] x) throws SQLException {
		// Forwards only; byte arrays are not added to the recorded parameters.
		cstmt.setBytes(parameterName, x);
	}

	@Override
	public void setDate(String parameterName, Date x) throws SQLException {
		ProfileSQL.set(cstmt, this._j5_jf_param_, parameterName, x);
		cstmt.setDate(parameterName, x);
	}

	@Override
	public void setTime(String parameterName, Time x) throws SQLException {
		ProfileSQL.set(cstmt, this._j5_jf_param_, parameterName, x);
		cstmt.setTime(parameterName, x);
	}

	@Override
	public void setTimestamp(String parameterName, Timestamp x)
			throws SQLException {
		ProfileSQL.set(cstmt, this._j5_jf_param_, parameterName, x);
		cstmt.setTimestamp(parameterName, x);
	}

	@Override
	public void setAsciiStream(String parameterName, InputStream x, int length)
			throws SQLException {
		// Length-bounded stream setters forward only, so stream contents never enter the profile.
		cstmt.setAsciiStream(parameterName, x, length);
	}

	@Override
	public void setBinaryStream(String parameterName, InputStream x, int length)
			throws SQLException {
		cstmt.setBinaryStream(parameterName, x, length);
	}

	@Override
	public void setObject(String parameterName, Object x) throws SQLException {
		// The three setObject forms record the same value x; the target SQL type and scale reach
		// only the driver.
		ProfileSQL.set(cstmt, this._j5_jf_param_, parameterName, x);
		cstmt.setObject(parameterName, x);
	}

	@Override
	public void setObject(String parameterName, Object x, int targetSqlType)
			throws SQLException {
		ProfileSQL.set(cstmt, this._j5_jf_param_, parameterName, x);
		cstmt.setObject(parameterName, x, targetSqlType);
	}

	@Override
	public void setObject(String parameterName, Object x, int targetSqlType,
			int scale) throws SQLException {
		ProfileSQL.set(cstmt, this._j5_jf_param_, parameterName, x);
		cstmt.setObject(parameterName, x, targetSqlType, scale);
	}

	@Override
	public void setCharacterStream(String parameterName, Reader reader,
			int length) throws SQLException {
		cstmt.setCharacterStream(parameterName, reader, length);
	}

	@Override
	public void setDate(String parameterName, Date x, Calendar cal)
			throws SQLException {
		// Calendar-based date and time setters forward only, unlike the plain forms above, which
		// record the value.
		cstmt.setDate(parameterName, x, cal);
	}

	@Override
	public void setTime(String parameterName, Time x, Calendar cal)
			throws SQLException {
		cstmt.setTime(parameterName, x, cal);
	}

	@Override
	public void setTimestamp(String parameterName, Timestamp x, Calendar cal)
			throws SQLException {
		cstmt.setTimestamp(parameterName, x, cal);
	}

	@Override
	public void setNull(String parameterName, int sqlType, String typeName)
			throws SQLException {
		// Forwards only, unlike the two-argument setNull, which records null.
		cstmt.setNull(parameterName, sqlType, typeName);
	}

	@Override
	public String getString(String parameterName) throws SQLException {
		// The named getters from here on forward directly, mirroring the indexed ones.
		return cstmt.getString(parameterName);
	}

	@Override
	public boolean getBoolean(String parameterName) throws SQLException {
		return cstmt.getBoolean(parameterName);
	}

	@Override
	public byte getByte(String parameterName) throws SQLException {
		return cstmt.getByte(parameterName);
	}

	@Override
	public short getShort(String parameterName) throws SQLException {
		return cstmt.getShort(parameterName);
	}

	@Override
	public int getInt(String parameterName) throws SQLException {
		return cstmt.getInt(parameterName);
	}

	@Override
	public long getLong(String parameterName) throws SQLException {
		return cstmt.getLong(parameterName);
	}

	@Override
	public float getFloat(String parameterName) throws SQLException {
		return cstmt.getFloat(parameterName);
	}

	@Override
	public double getDouble(String parameterName) throws SQLException {
		return cstmt.getDouble(parameterName);
	}

	@Override
	public byte[] getBytes(String parameterName) throws SQLException {
		return cstmt.getBytes(parameterName);
	}

	@Override
	public Date getDate(String parameterName) throws SQLException {
		return cstmt.getDate(parameterName);
	}

	@Override
	public Time getTime(String parameterName) throws SQLException {
		return cstmt.getTime(parameterName);
	}

	@Override
	public Timestamp getTimestamp(String parameterName) throws SQLException {
		return cstmt.getTimestamp(parameterName);
	}

	@Override
	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		return cstmt.getBigDecimal(parameterName);
	}

	@Override
	public Ref getRef(String parameterName) throws SQLException {
		return cstmt.getRef(parameterName);
	}

	@Override
	public Blob getBlob(String parameterName) throws SQLException {
		return cstmt.getBlob(parameterName);
	}

	@Override
	public Clob getClob(String parameterName) throws SQLException {
		return cstmt.getClob(parameterName);
	}

	@Override
	public Array getArray(String parameterName) throws SQLException {
		return cstmt.getArray(parameterName);
	}

	@Override
	public Date getDate(String parameterName, Calendar cal) throws SQLException {
		return cstmt.getDate(parameterName, cal);
	}

	@Override
	public Time getTime(String parameterName, Calendar cal) throws SQLException {
		return cstmt.getTime(parameterName, cal);
	}

	@Override
	public Timestamp getTimestamp(String parameterName, Calendar cal)
			throws SQLException {
		return cstmt.getTimestamp(parameterName, cal);
	}

	@Override
	public URL getURL(String parameterName) throws SQLException {
		return cstmt.getURL(parameterName);
	}

	@Override
	public Reader getCharacterStream(int parameterIndex) throws SQLException {
		// Character stream getters hand back the driver's Reader unwrapped.
		return cstmt.getCharacterStream(parameterIndex);
	}

	@Override
	public Reader getCharacterStream(String parameterName) throws SQLException {
		return cstmt.getCharacterStream(parameterName);
	}

	@Override
	public Reader getNCharacterStream(int parameterIndex) throws SQLException {
		return cstmt.getNCharacterStream(parameterIndex);
	}

	@Override
	public Reader getNCharacterStream(String parameterName) throws SQLException {
		return cstmt.getNCharacterStream(parameterName);
	}

	@Override
	public String getNString(int parameterIndex) throws SQLException {
		return cstmt.getNString(parameterIndex);
	}

	@Override
	public String getNString(String parameterName) throws SQLException {
		return cstmt.getNString(parameterName);
	}

	@Override
	public void setAsciiStream(String parameterName, InputStream inputStream)
			throws SQLException {
		// Stream, LOB and NClob setters from here on forward only and record nothing.
		cstmt.setAsciiStream(parameterName, inputStream);
	}

	@Override
	public void setAsciiStream(String parameterName, InputStream inputStream,
			long length) throws SQLException {
		cstmt.setAsciiStream(parameterName, inputStream, length);
	}

	@Override
	public void setBinaryStream(String parameterName, InputStream inputStream)
			throws SQLException {
		cstmt.setBinaryStream(parameterName, inputStream);
	}

	@Override
	public void setBinaryStream(String parameterName, InputStream inputStream,
			long length) throws SQLException {
		cstmt.setBinaryStream(parameterName, inputStream, length);
	}

	@Override
	public void setBlob(String parameterName, Blob blob) throws SQLException {
		cstmt.setBlob(parameterName, blob);
	}

	@Override
	public void setBlob(String parameterName, InputStream inputStream)
			throws SQLException {
		cstmt.setBlob(parameterName, inputStream);
	}

	@Override
	public void setBlob(String parameterName, InputStream inputStream,
			long length) throws SQLException {
		cstmt.setBlob(parameterName, inputStream, length);
	}

	@Override
	public void setCharacterStream(String parameterName, Reader reader)
			throws SQLException {
		cstmt.setCharacterStream(parameterName, reader);
	}

	@Override
	public void setCharacterStream(String parameterName, Reader reader,
			long length) throws SQLException {
		cstmt.setCharacterStream(parameterName, reader, length);
	}

	@Override
	public void setClob(String parameterName, Clob x) throws SQLException {
		cstmt.setClob(parameterName, x);
	}

	@Override
	public void setClob(String parameterName, Reader reader)
			throws SQLException {
		cstmt.setClob(parameterName, reader);
	}

	@Override
	public void setClob(String parameterName, Reader reader, long length)
			throws SQLException {
		cstmt.setClob(parameterName, reader, length);
	}

	@Override
	public void setNCharacterStream(String parameterName, Reader reader)
			throws SQLException {
		cstmt.setNCharacterStream(parameterName, reader);
	}

	@Override
	public void setNCharacterStream(String parameterName, Reader reader,
			long length) throws SQLException {
		cstmt.setNCharacterStream(parameterName, reader, length);
	}

	@Override
	public void setNClob(String parameterName, NClob value) throws SQLException {
		cstmt.setNClob(parameterName, value);
	}

	@Override
	public void setNClob(String parameterName, Reader reader)
			throws SQLException {
		cstmt.setNClob(parameterName, reader);
	}

	@Override
	public void setNClob(String parameterName, Reader reader, long length)
			throws SQLException {
		cstmt.setNClob(parameterName, reader, length);
	}

	@Override
	public RowId getRowId(int parameterIndex) throws SQLException {
		// RowId values pass through in both directions without recording.
		return cstmt.getRowId(parameterIndex);
	}

	@Override
	public RowId getRowId(String parameterName) throws SQLException {
		return cstmt.getRowId(parameterName);
	}

	@Override
	public void setRowId(String parameterName, RowId x) throws SQLException {
		cstmt.setRowId(parameterName, x);
	}

	@Override
	public void setNString(String parameterName, String value)
			throws SQLException {
		// The one N-string setter that records its value, before forwarding like the other
		// recording setters.
		ProfileSQL.set(cstmt, this._j5_jf_param_, parameterName, value);
		cstmt.setNString(parameterName, value);
	}

	@Override
	public void setSQLXML(int parameterIndex, SQLXML xmlObject)
			throws SQLException {
		// Indexed SQLXML setter overridden here so it reaches the driver through cstmt; the value
		// is not recorded.
		cstmt.setSQLXML(parameterIndex, xmlObject);
	}

	@Override
	public void setSQLXML(String parameterName, SQLXML xmlObject)
			throws SQLException {
		cstmt.setSQLXML(parameterName, xmlObject);
	}

	@Override
	public SQLXML getSQLXML(int parameterIndex) throws SQLException {
		// SQLXML and NClob getters return the driver's objects unwrapped.
		return cstmt.getSQLXML(parameterIndex);
	}

	@Override
	public SQLXML getSQLXML(String parameterName) throws SQLException {
		return cstmt.getSQLXML(parameterName);
	}

	@Override
	public NClob getNClob(int columnIndex) throws SQLException {
		return cstmt.getNClob(columnIndex);
	}

	@Override
	public NClob getNClob(String columnLabel) throws SQLException {
		return cstmt.getNClob(columnLabel);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getObject(int parameterIndex, Class<T> type)
			throws SQLException {
		// Goes through reflection; the int index is boxed for Method.invoke, and Integer.TYPE
		// selects the primitive-int overload rather than one taking Integer. The "JDK7-SQL " label
		// travels to the error helper.
		return (T) invoke("JDK7-SQL ", "getObject", new Class<?>[] {
				Integer.TYPE, Class.class }, new Object[] {
				Integer.valueOf(parameterIndex), type });
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getObject(String parameterName, Class<T> type)
			throws SQLException {
		// Name-based variant of the reflective call; String.class and Class.class must match the
		// driver's signature exactly for the lookup to succeed.
		return (T) invoke("JDK7-SQL ", "getObject",
				new Class<?>[] { String.class, Class.class }, new Object[] {
						parameterName, type });
	}

	// Calls the driver's method reflectively so this compiles against older JDBC APIs
	private <T> T invoke(String jdk, String methodName,
			Class<?>[] parameterTypes, Object[] values) throws SQLException {
		try {
			// getMethod searches the driver's runtime class for public methods, inherited ones
			// included, with exactly these parameter types; a driver without such a method raises
			// NoSuchMethodException, which the catch below receives.
			Method method = cstmt.getClass().getMethod(methodName,
					parameterTypes);
			// Method.invoke wraps anything the driver throws in InvocationTargetException, so a
			// driver SQLException also reaches the catch wrapped rather than directly.
			return (T) method.invoke(cstmt, values);
		} catch (Throwable thr) {
			// Every failure, Errors included, goes to the inherited throwable helper with the
			// label and method name, and whatever it returns is thrown.
			throw throwable(jdk, methodName, thr);
		}
	}
}
