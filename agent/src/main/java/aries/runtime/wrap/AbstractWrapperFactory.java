/*
 * Builds tracing wrappers around JDBC connections for the profiler and records when each
 * connection is opened. A connection open starts with open(), which returns a Stat holding the
 * name, URL and time and enters the connect-hooking state. The caller later passes that Stat as
 * the parent to wrap(), or getConnection() does both steps itself. The private getConnection()
 * then returns the raw connection, a generic tracer Connection, or a vendor wrapper from the
 * subclass's createWrapperOrNull(), and leaves connect hooking in its finally block. Helpers walk
 * from statements and result sets to their parents, unwrap connections, and log vendor class
 * hierarchies for debugging.
 */
package aries.runtime.wrap;

import aries.base.IWrapperFactory;
import aries.base.WrapperFactory;
import aries.base.config.ConfigCache;
import aries.base.jdk.ProfileSQLGateway;
import aries.base.log.Logger;
import aries.base.sql.IConnectionJWP;
import aries.lang.profile.PiDBMessage;
import aries.runtime.StrictAssociateConfigValue;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.JDBCConnectionTrace;
import aries.util.IntSet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Connection을 Wrapping해주는 클래스를 생성해준다.
 */
public abstract class AbstractWrapperFactory implements IWrapperFactory {
	/**
	 * Shared meter giving the current active object; open() and the wrap paths read it, and a null
	 * result means no trace is running.
	 */
	static final ActiveObjectMeter ACTIVE_OBJECT_METER = ActiveObjectMeter.getInstance();

	private static final String WRAPPER_TEST_SQL_FOR_ORACLE = 
		"SELECT * FROM tab";

	/**
	 * Cache of generated wrapper classes keyed by the wrapped object's runtime class name;
	 * subclasses fill it so each vendor class is built once.
	 */
	final Map<String,Class<?>> wrapperClass = new HashMap<String,Class<?>>(1007);

	/**
	 * Hash codes already reported by printVendorWrap, for class names and for the missing test SQL
	 * setting, so each is logged only once.
	 */
	private static final IntSet debugVendorWrap = new IntSet(31, 1.0f);

	/**
	 * Open-time record passed from open() to wrap(): time is the absolute open time in
	 * milliseconds and stime its offset from the active object's start, e.g. opened at 1500 with a
	 * start at 1200 gives 300. A null name is stored as an empty string.
	 */
	static class Stat {
		String name, url;
		public int stime;
		public long time;
		public Stat(String name, String url, long time) {
			if (name == null) {
				name = "";
			}
			this.name = name;
			this.url = url;
			this.time = time;
		}
	}

	/**
	 * Subclass hook that builds a vendor-specific connection wrapper; returning null makes
	 * getWrapperConnection hand back the raw connection.
	 */
	abstract IConnectionJWP createWrapperOrNull(Connection con, Stat stat, boolean check, PiDBMessage pi);

	/**
	 * Must be followed by wrap() or getConnection(), whose private overload's finally block leaves
	 * the connect-hooking state entered here.
	 */
	public Object open(String name, String url) {
		Stat stat = new Stat(name, url, System.currentTimeMillis());

		if (!ProfileSQLGateway.isConnectHooking()) {
			ProfileSQLGateway.enterConnectHooking();
		}

		// Without an active object no offset can be computed, so the Stat is returned with stime
		// left at 0.
		ActiveObject o = ACTIVE_OBJECT_METER.getOrNull();
		if (o == null) {
			return stat;
		}
		stat.stime = (int) (stat.time - o.startTime);

		// At most one open message is created per active object; createOpenDBMessage later reuses
		// it and fills in its text.
		if (o.profileDBMessage == null && ConfigCache.getBoolean("collect_db_open_close_message")) {
			o.profileDBMessage = new PiDBMessage((byte) 1, stat.stime, -1);
			o.pushProfile(o.profileDBMessage);
		}

		return stat;
	}
	/**
	 * Returns the connection behind a Statement parent when parent tracing is off or no connection
	 * was given; any failure falls back to gotCon.
	 */
	public Connection getParentConnection(Object parent, Connection gotCon) {
		try {
			if (!instanceOfStatement(parent, gotCon)) {
				return gotCon;
			}
			Statement st = (Statement) parent;
			Connection sqlcon = st.getConnection();
			return sqlcon;
		} catch (Throwable th) {
			Logger.info("B011", th);
			return gotCon;
		}
	}
	/**
	 * JDBC 부모 추적 설정이 false이거나 Connection이 없고, parent가 Statement를 구현했을 경우.
	 */
	private boolean instanceOfStatement(Object parent, Connection gotCon) {
		return ((!StrictAssociateConfigValue.isJdbcTraceParent() || gotCon == null) && (parent instanceof Statement));
	}

	/**
	 * Same rule one level lower: a ResultSet parent yields its Statement, otherwise or on failure
	 * gotStatement is returned.
	 */
	public Statement getParentStatement(Object parent, Statement gotStatement) {
		try {
			if (!instanceOfResultSet(parent, gotStatement)) {
				return gotStatement;
			}
			ResultSet result = (ResultSet) parent;
			Statement sqstmt = result.getStatement();
			return sqstmt;
		} catch (Throwable th) {
			Logger.info("B012", th);
			return gotStatement;
		}

	}

	/**
	 * JDBC 부모 추적 설정이 false이거나 Statement가 없고, parent가 ResultSet을 구현했을 경우.
	 */
	private boolean instanceOfResultSet(Object parent, Statement gotStatement) {
		return ((!StrictAssociateConfigValue.isJdbcTraceParent() || gotStatement == null) && (parent instanceof ResultSet));
	}

	/**
	 * Single-call path that opens a Stat itself, with the URL from the connection metadata, then
	 * wraps; any failure returns the raw connection.
	 */
	public Connection getConnection(Connection con, boolean transaction, String className) {
		if (!StrictAssociateConfigValue.isTraceForConnection()) {
			return con;
		}

		try {
			Stat stat = (Stat) WrapperFactory.open(className, getConnectionUrl(con));
			return getConnection(con, transaction, stat, null);
		} catch (Throwable th) {
			Logger.info("B017", th);
			return con;
		}
	}

	private Connection getConnection(Connection con, boolean transaction, Stat stat, Throwable th) {
		try {
			ActiveObject o = ACTIVE_OBJECT_METER.getOrNull();
			// When JDBCConnectionTrace.checkConnection returns true, the connection is returned
			// without a wrapper.
			if (JDBCConnectionTrace.checkConnection(o, con, stat != null ? stat.name : "")) {
				return con;
			}
			return getWrapperConnection(o, con, transaction, stat);
		} catch (Throwable t) {
			Logger.info("B017", t);
			return con;
		}finally{
			// Runs on every outcome, so the hooking state entered in open() is cleared even when
			// wrapping fails.
			ProfileSQLGateway.exitConnectHooking();
		}
	}

	/**
	 * Debug mode returns the raw connection after logging its vendor class tree; a null from the
	 * subclass also yields the raw connection.
	 */
	private Connection getWrapperConnection(ActiveObject o, Connection con, boolean transaction, Stat stat) {
		PiDBMessage pi = createOpenDBMessage(o, stat, con);
		if (!StrictAssociateConfigValue.isJdbcVendorWrapper()) {
			return new aries.runtime.tracer.sql.Connection(con, transaction, stat != null ? stat.name : "", pi);
		}
		if (ConfigCache.getBoolean("debug_vendor_wrapper")) {
			printVendorWrap(con.getClass().getName(), con);
			return con;
		}
		IConnectionJWP rc = createWrapperOrNull(con, stat, transaction, pi);
		if (rc == null) {
			return con;
		}
		return rc;
	}

	private PiDBMessage createOpenDBMessage(ActiveObject o, Stat stat, Connection con) {
		// Reusing the message pushed by open() lets the profile entry already in place receive the
		// text; otherwise a new, unpushed message is made. With a null stat the text and stime
		// stay unset.
		PiDBMessage pi = (o != null && o.profileDBMessage != null) ? o.profileDBMessage : new PiDBMessage();
		pi.xtype = 1;
		if (stat != null) {
			// The connection's hash code tells opens of distinct connections apart, e.g. "pool,
			// jdbc:x = 12345".
			pi.message = makeOpenMessage(stat, con) + " = " + con.hashCode();
			pi.stime = stat.stime;
		}
		return pi;
	}

	/**
	 * Any exception from a driver's toString() is logged and replaced by the plain name and URL
	 * text.
	 */
	private String makeOpenMessage(Stat stat, Connection con) {
		try {
			return tryToMakeOpenMessage(stat, con);
		} catch (Exception e) {
			Logger.debug("I001", e);
			return openMessage(stat);
		}
	}

	private String tryToMakeOpenMessage(Stat stat, Connection con) {
		// Only an unnamed Stat uses the connection's toString(); since Stat stores null names as
		// empty, the length test covers both cases.
		if ((stat.name == null || stat.name.length() == 0) && con != null) {
			String toString = con.toString();
			if (toString == null) {
				return openMessage(stat);
			}
			// Strips the identity hash suffix, e.g. "com.vendor.Conn@1f2e" becomes
			// "com.vendor.Conn"; an '@' at position 0, or none, keeps the whole text, and an
			// Oracle thin URL keeps its '@' part.
			int index = toString.lastIndexOf("@");
			if (index > 0) {
				if (toString.startsWith("jdbc:oracle:thin:@")) {
					return toString;
				}
				return toString.substring(0, index);
			} else {
				return toString;
			}
		} else {
			return openMessage(stat);
		}
	}

    private String openMessage(Stat stat) {
        if (stat == null) {
            return "";
        }
        return stat.name + (stat.url != null ? ", " + stat.url : "");
    }

	/**
	 * Only wrappers built by this agent are unwrapped; unwrapJWP runs before the original
	 * connection is fetched, and any failure returns the wrapper itself.
	 */
	public Connection unwrap(Connection con) {
		if (!(con instanceof IConnectionJWP)) {
			return con;
		}
		try {
			java.sql.Connection sqlcon = null;
			IConnectionJWP wcon = (IConnectionJWP) con;
			wcon.unwrapJWP();
			sqlcon = wcon.getOriginalConnection();
			return sqlcon;
		} catch (Throwable th) {
			Logger.debug("B017", th);
			return con;
		}
	}

	/**
	 * parent must be the Stat returned by open(); any other non-null type makes the cast throw
	 * ClassCastException.
	 */
	public Connection wrap(Connection con, boolean transaction, Object parent, Throwable th) {
		if (!StrictAssociateConfigValue.isTraceForConnection()) {
			return con;
		}

		return getConnection(con, transaction, (Stat) parent, th);
	}
	
	/**
	 * Adds every superclass except Object, keyed by class hash code, so a class shared by several
	 * JDBC objects appears once; an exception is recorded as an entry instead of stopping the
	 * other walks.
	 */
	private void checkSuperClass(Class<?> clazz, Hashtable<Integer, String> hash) {
		try {
			Class<?> superClass = clazz.getSuperclass();
			if (superClass.getName().equals("java.lang.Object") == false) {
				checkSuperClass(superClass, hash);
				hash.put(Integer.valueOf(superClass.hashCode()), superClass.getName());
			}
		} catch (Exception e) {
			hash.put(Integer.valueOf(e.hashCode()), "Please ask to Vendor Engineer : " + e);
		}
	}

	private void printVendorWrap(String className, Connection con) {
		if (debugVendorWrap.contains(className.hashCode())) {
			return;
		} else {
			debugVendorWrap.put(className.hashCode());
		}

		// Without a configured test SQL only Oracle classes get a built-in query; for others the
		// missing setting is logged once and nothing is printed.
		String testSQL = ConfigCache.getValue("vendor_wrapper_test_sql");
		if (testSQL == null || testSQL.length() == 0) {
			if (className.contains("oracle")) {
				testSQL = WRAPPER_TEST_SQL_FOR_ORACLE;
			} else {
				if (!debugVendorWrap.contains("vendor_wrapper_test_sql".hashCode())) {
					debugVendorWrap.put("vendor_wrapper_test_sql".hashCode());
					Logger.info("I001", "VENDOR WRAP vendor_wrapper_test_sql is null", true);
				}
				return;
			}
		}

		java.sql.Statement stmt = null;
		java.sql.ResultSet rs = null;
		java.sql.PreparedStatement ps = null;
		java.sql.CallableStatement cs = null;
		try {
			// The query and both prepare calls are needed to obtain the driver's concrete
			// Statement, ResultSet, PreparedStatement and CallableStatement classes for the log.
			stmt = con.createStatement();
			rs = stmt.executeQuery(testSQL);
			ps = con.prepareStatement(testSQL);
			cs = con.prepareCall(testSQL);

			StringBuilder sb = new StringBuilder();
			sb.append("================ super of wrapper classes ==============\n");
			sb.append(con.getClass().getName()).append("\n");
			sb.append(stmt.getClass().getName()).append("\n");
			sb.append(ps.getClass().getName()).append("\n");
			sb.append(cs.getClass().getName()).append("\n");
			sb.append(rs.getClass().getName()).append("\n");

			Hashtable<Integer,String> hash = new Hashtable<Integer, String>();
			checkSuperClass(con.getClass(), hash);
			checkSuperClass(stmt.getClass(), hash);
			checkSuperClass(ps.getClass(), hash);
			checkSuperClass(cs.getClass(), hash);
			checkSuperClass(rs.getClass(), hash);

			// Hashtable enumeration order is not defined, so superclass lines may appear in any
			// order.
			for (Enumeration<String> e = hash.elements(); e.hasMoreElements();) {
				sb.append((String) e.nextElement()).append("\n");
			}
			sb.append("===================================================\n");
			Logger.info("I001", "Vendor Wrap", true);
			Logger.info(sb.toString(), true);
		} catch (Throwable t) {
			Logger.info("I001", "Vendor Wrap: ");
			Logger.info("I001", t);
			return;
		} finally {
			// Each close helper skips null, so objects never created because of an early failure
			// are passed over.
			closeResultSet(rs);
			closeStatement(stmt);
			closePreparedStatement(ps);
			closeCallableStatement(cs);
		}
	}

	private static void closeResultSet(java.sql.ResultSet rs) {
		if (rs == null) {
			return;
		}
		try {
			rs.close();
		} catch (Exception e) {
			Logger.debug("B010", e);
		}
	}

	private static void closeStatement(java.sql.Statement stmt) {
		if (stmt == null) {
			return;
		}
		try {
			stmt.close();
		} catch (Exception e) {
			Logger.debug("B010", e);
		}
	}

	private static void closePreparedStatement(java.sql.PreparedStatement ps) {
		if (ps == null) {
			return;
		}
		try {
			ps.close();
		} catch (Exception e) {
			Logger.debug("B010", e);
		}
	}

	private static void closeCallableStatement(java.sql.CallableStatement cs) {
		if (cs == null) {
			return;
		}
		try {
			cs.close();
		} catch (Exception e) {
			Logger.debug("B010", e);
		}
	}

	/**
	 * Returns null when URL tracing is off, the connection or its metadata is missing, or the
	 * lookup fails; the Stat then has no URL.
	 */
	private static String getConnectionUrl(java.sql.Connection con) {
		if (!StrictAssociateConfigValue.isTraceForConnectionUrl()) {
			return null;
		}

		if (con == null) {
			return null;
		}
		try {
			java.sql.DatabaseMetaData meta = con.getMetaData();
			if (meta == null) {
				return null;
			}
			String url = meta.getURL();
			return url;
		} catch (Exception e) {
			Logger.debug("B010", e);
			return null;
		}
	}
	
	/**
	 * Reads a class file through main's class, e.g. "a.b.C" from "/a/b/C.class", in 1024-byte
	 * chunks until read returns -1; a missing resource throws IOException.
	 */
	static byte[] getClassByteCode(Class<?> main, String className) throws IOException {
		String classFilePath = '/' + className.replace('.', '/') + ".class";

		InputStream in = main.getResourceAsStream(classFilePath);
		if (in == null) {
			throw new IOException("Can't load: " + classFilePath);
		}

		ByteArrayOutputStream bi = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		for (int n = in.read(buff); n >= 0; n = in.read(buff)) {
			bi.write(buff, 0, n);
		}
		return bi.toByteArray();
	}
}
