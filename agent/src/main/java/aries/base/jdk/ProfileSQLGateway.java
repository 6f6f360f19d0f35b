package aries.base.jdk;

/**
 * State shared by the JDBC hooks: whether DataSource connections are traced, and whether the current thread
 * is already inside a traced getConnection (a DataSource calling its driver is traced once).
 */
public class ProfileSQLGateway {
	private static final ThreadLocal<Boolean> CONNECT_HOOKING = new ThreadLocal<Boolean>();
	private static volatile boolean dataSourceHook = false;

	private ProfileSQLGateway() {
	}

	public static void setDataSourceHook(boolean enabled) {
		dataSourceHook = enabled;
	}

	public static boolean isDataSourceHook() {
		return dataSourceHook;
	}

	public static boolean isConnectHooking() {
		return CONNECT_HOOKING.get() != null;
	}

	public static void enterConnectHooking() {
		CONNECT_HOOKING.set(Boolean.TRUE);
	}

	public static void exitConnectHooking() {
		CONNECT_HOOKING.remove();
	}
}
