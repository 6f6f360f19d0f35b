/*
 * Profiles SQL execution by patching the execute, executeQuery, executeUpdate and executeBatch
 * methods of JDBC statement classes. refresh rebuilds classPointCuts. Only when
 * enable_reserved_sql_pointcut is set does it fill the map from a fixed list of driver class
 * names, and each listed name also gets a DB call type byte in ASMCommon. perform acts only when
 * both enable_sql_pointcut and topology_mode are on and the filter allows the class. Classes under
 * the com.ibm.db2.jcc prefix are then matched by their interfaces, and all other classes by the
 * inherited selector lookup. Both paths patch through the shared patchExecutor, whose callback
 * decides which methods qualify.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.bci.ASMCommon;
import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.BCIFactory;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.pointcut.ClassPointCutMap;
import aries.control.pointcut.MethodFilter;
import aries.control.pointcut.MethodPointCut2;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.util.StringSet;

/**
 * Pointcut to profile SQL.
 */
public class DBKindPointCut extends AbstractPointCut {
	/**
	 * The four JDBC method names used for every registered statement class. registerStatementClass
	 * and isExecuteMethod each list them explicitly, so a new name has to be added in both places.
	 */
	private static final String executeName = "execute";
	private static final String executeQueryName = "executeQuery";
	private static final String executeUpdateName = "executeUpdate";
	private static final String executeBatchName = "executeBatch";

	/**
	 * Routes a class to performDb2 instead of the selector lookup. The check is startsWith, so
	 * every class in this package and its subpackages takes that path, including the DB2 names
	 * registered below.
	 */
	private static final String db2PackageName = "com.ibm.db2.jcc";

	/**
	 * Builds the executor for the DB_KIND patch, then runs refresh once so the pointcut map is
	 * populated at construction.
	 */
	public DBKindPointCut() {
		this.patchExecutor = new PatchExecutor(getClass().getSimpleName(), BCIFactory.create(BCI_TYPE.DB_KIND));

		refresh();
	}

	@Override
	public void refresh() {
		// A new map replaces the old one, so a refresh with enable_reserved_sql_pointcut off
		// leaves no statement classes registered. Nothing in this method removes call types
		// already put into ASMCommon.
		this.classPointCuts = new ClassPointCutMap();

		if (ConfigCache.getBoolean("enable_reserved_sql_pointcut")) {
			addReservedSqlPointCuts();
		}

		filter().refresh();
	}

	/**
	 * Each group of classes under one driver comment shares a single call type byte, which
	 * registerStatementClass stores per class name in ASMCommon.
	 */
	private void addReservedSqlPointCuts() {
		// Oracle
		registerStatementClass("oracle.jdbc.driver.OracleStatement", (byte) 22);
		registerStatementClass("oracle.jdbc.driver.OraclePreparedStatement", (byte) 22);
		registerStatementClass("oracle.jdbc.driver.OracleCallableStatement", (byte) 22);

		// MySql
		registerStatementClass("com.mysql.jdbc.Statement", (byte) 24);
		registerStatementClass("com.mysql.jdbc.StatementImpl", (byte) 24);
		registerStatementClass("com.mysql.jdbc.PreparedStatement", (byte) 24);
		registerStatementClass("com.mysql.cj.jdbc.PreparedStatement", (byte) 24);
		registerStatementClass("com.mysql.cj.jdbc.StatementImpl", (byte) 24);

		registerStatementClass("com.mysql.cj.jdbc.ClientPreparedStatement", (byte) 24);
		registerStatementClass("com.mysql.cj.jdbc.CallableStatement", (byte) 24);

		// MariaDB
		registerStatementClass("org.mariadb.jdbc.MySQLStatement", (byte) 30);
		registerStatementClass("org.mariadb.jdbc.MariaDbStatement", (byte) 30);
		registerStatementClass("org.mariadb.jdbc.MySQLPreparedStatement", (byte) 30);

		registerStatementClass("org.mariadb.jdbc.AbstractMariaDbPrepareStatement", (byte) 30);
		registerStatementClass("org.mariadb.jdbc.AbstractPrepareStatement", (byte) 30);
		registerStatementClass("org.mariadb.jdbc.MariaDbClientPreparedStatement", (byte) 30);
		registerStatementClass("org.mariadb.jdbc.MariaDbServerPreparedStatement", (byte) 30);
		registerStatementClass("org.mariadb.jdbc.BasePrepareStatement", (byte) 30);
		registerStatementClass("org.mariadb.jdbc.MariaDbPreparedStatementClient", (byte) 30);
		registerStatementClass("org.mariadb.jdbc.MariaDbPreparedStatementServer", (byte) 30);
		registerStatementClass("org.mariadb.jdbc.MariaDbCallableStatement", (byte) 30);
		registerStatementClass("org.mariadb.jdbc.ClientSidePreparedStatement", (byte) 30);

		// Apache Derby
		registerStatementClass("org.apache.derby.impl.jdbc.EmbedStatement", (byte) 28);
		registerStatementClass("org.apache.derby.impl.jdbc.EmbedPreparedStatement",
				(byte) 28);
		registerStatementClass("org.apache.derby.client.am.Statement", (byte) 28);
		registerStatementClass("org.apache.derby.client.am.PreparedStatement", (byte) 28);

		// Ghost driver
		registerStatementClass("jdbc.GhostStatement", (byte) 29);
		registerStatementClass("jdbc.GhostPreparedStatement", (byte) 29);
		registerStatementClass("jdbc.GhostCallableStatement", (byte) 29);

		// Test Mock
		registerStatementClass("PreparedStatementMock", (byte) 29);
		registerStatementClass("test.CallableStatementMock", (byte) 29);

		// postgre
		registerStatementClass("org.postgresql.jdbc2.AbstractJdbc2Statement", (byte) 25);

		registerStatementClass("net.sourceforge.jtds.jdbc.JtdsStatement", (byte) 27);
		registerStatementClass("net.sourceforge.jtds.jdbc.JtdsPreparedStatement", (byte) 27);

		// SQL Server
		registerStatementClass("com.microsoft.sqlserver.jdbc.SQLServerStatement", (byte) 27);
		registerStatementClass("com.microsoft.sqlserver.jdbc.SQLServerPreparedStatement",
				(byte) 27);

		// ColdFusion SQL Server driver, optional setting
		if (ConfigCache.getBoolean("enable_coldfusion_sql_pointcut")) {
			registerStatementClass("macromedia.jdbc.sqlserverbase.dde7", (byte) 27);
			registerStatementClass("macromedia.jdbc.sqlserverbase.ddd2", (byte) 27);
			registerStatementClass("macromedia.jdbc.sqlserverbase.ddea", (byte) 27);
		}

		// CUBRID
		registerStatementClass("cubrid.jdbc.driver.CUBRIDStatement", (byte) 26);
		registerStatementClass("cubrid.jdbc.driver.CUBRIDPreparedStatement", (byte) 26);

		// DB2
		registerStatementClass("com.ibm.db2.jcc.a.lg", (byte) 23);
		registerStatementClass("com.ibm.db2.jcc.a.mg", (byte) 23);
		registerStatementClass("com.ibm.db2.jcc.b.qh", (byte) 23);
		registerStatementClass("com.ibm.db2.jcc.b.gd", (byte) 23);
		registerStatementClass("com.ibm.db2.jcc.b.rh", (byte) 23);

		registerStatementClass("com.ibm.db2.jcc.c.sh", (byte) 23);
		registerStatementClass("com.ibm.db2.jcc.c.gd", (byte) 23);
		registerStatementClass("com.ibm.db2.jcc.c.th", (byte) 23);

		registerStatementClass("com.ibm.db2.jcc.b.tk", (byte) 23);
		registerStatementClass("com.ibm.db2.jcc.b.uk", (byte) 23);

		registerStatementClass("com.ibm.db2.jcc.am.bf", (byte) 23);
		registerStatementClass("com.ibm.db2.jcc.am.ef", (byte) 23);
		registerStatementClass("com.ibm.db2.jcc.am.lf", (byte) 23);
		registerStatementClass("com.ibm.db2.jcc.am.lm", (byte) 23);
		registerStatementClass("com.ibm.db2.jcc.am.mm", (byte) 23);
		registerStatementClass("com.ibm.db2.jcc.am.mf", (byte) 23);
		registerStatementClass("com.ibm.db2.jcc.am.jf", (byte) 23);
		registerStatementClass("com.ibm.db2.jcc.am.jo", (byte) 23);
		registerStatementClass("com.ibm.db2.jcc.am.ff", (byte) 23);
		registerStatementClass("com.ibm.db2.jcc.am.um", (byte) 23);
		registerStatementClass("com.ibm.db2.jcc.am.gn", (byte) 23);

		registerStatementClass("com.ibm.db2.jcc.am.ho", (byte) 23);
		registerStatementClass("com.ibm.db2.jcc.am.hn", (byte) 23);
		registerStatementClass("com.ibm.db2.jcc.am.io", (byte) 23);
		registerStatementClass("com.ibm.db2.jcc.am.oo", (byte) 23);
		registerStatementClass("com.ibm.db2.jcc.am.po", (byte) 23);

		registerStatementClass("com.ibm.db2.jcc.am.tm", (byte) 23);
		registerStatementClass("com.ibm.db2.jcc.am.CallableStatement", (byte) 23);

		registerStatementClass("com.ibm.db2.jcc.sqlj.g", (byte) 23);
		registerStatementClass("com.ibm.db2.jcc.sqlj.m", (byte) 23);

		registerStatementClass("com.ibm.db2.jcc.DB2Statement", (byte) 23);
		registerStatementClass("com.ibm.db2.jcc.DB2PreparedStatement", (byte) 23);
		registerStatementClass("com.ibm.db2.jcc.DB2CallableStatement", (byte) 23);

		// DB2 ResultSet
		registerStatementClass("com.ibm.db2.jcc.DB2ResultSet", (byte) 23);

		// This name is outside the DB2 prefix, so perform handles it on the selector path like the
		// non-DB2 drivers.
		registerStatementClass("sqlj.runtime.profile.RTStatement", (byte) 23);
		registerStatementClass("com.ibm.db2.jcc", (byte) 23);
	}

	/**
	 * Adds the four execute method names for className to classPointCuts and stores callType for
	 * it in ASMCommon. patchStatementMethods also calls it at patch time, so a DB2 class found by
	 * its interfaces gets the same registration with call type 23.
	 */
	private void registerStatementClass(String className, byte callType) {
		classPointCuts.addMethod(className, executeName);
		classPointCuts.addMethod(className, executeBatchName);
		classPointCuts.addMethod(className, executeQueryName);
		classPointCuts.addMethod(className, executeUpdateName);

		ASMCommon.putDBCallType(className, callType);
	}

	/**
	 * Compares the name alone, so every overload of the four names qualifies whatever its
	 * descriptor.
	 */
	private boolean isExecuteMethod(String name) {
		return executeName.equals(name) || executeQueryName.equals(name)
				|| executeUpdateName.equals(name) || executeBatchName.equals(name);
	}

	@Override
	public boolean perform(ClassLoader loader, Class classBeingRedefined, byte[] classfileBuffer,
			ClassWrapper classWrapper) {
		// Both settings must be true. With either one off, no class is patched, even one
		// registered in classPointCuts.
		if (!ConfigCache.getBoolean("enable_sql_pointcut") || !ConfigCache.getBoolean("topology_mode")) {
			return false;
		}

		if (!filter().allow(classWrapper)) {
			return false;
		}

		if (classWrapper.getClassName().startsWith(db2PackageName)) {
			return performDb2(classWrapper);
		} else {
			// A null selector returns false without touching the class.
			MethodPointCut2 mpc = getSelector(classWrapper);

			if (mpc != null) {
				return patchBySelector(classWrapper, mpc);
			}

			return false;
		}
	}

	/**
	 * Decides DB2 patching from the interface names classWrapper reports, not from the class name.
	 * For example, a class in com.ibm.db2.jcc.am that implements
	 * com.ibm.db2.jcc.DB2PreparedStatement takes the first branch. A class under
	 * com.ibm.db2.jcc.sqlj is patched only if it implements sqlj.runtime.profile.RTStatement.
	 */
	private boolean performDb2(ClassWrapper classWrapper) {
		StringSet classNames = StringSet.createStraingSet(classWrapper.getInterfaceNames());

		if (classNames.size() == 0) {
			return false;
		}

		if (classNames.contains("com.ibm.db2.jcc.DB2Statement")
				|| classNames.contains("com.ibm.db2.jcc.DB2PreparedStatement")
				|| classNames.contains("com.ibm.db2.jcc.DB2CallableStatement")
				|| classNames.contains("com.ibm.db2.jcc.DB2ResultSet")) {
			return patchStatementMethods(classWrapper);
		} else if (classWrapper.getClassName().startsWith("com.ibm.db2.jcc.sqlj")
				&& classNames.contains("sqlj.runtime.profile.RTStatement")) {
			return patchStatementMethods(classWrapper);
		}

		return false;
	}

	/**
	 * A method is patched only if MethodFilter finds it hookable for this class and it matches the
	 * selector's method spec.
	 */
	private boolean patchBySelector(ClassWrapper classWrapper, MethodPointCut2 mpc) {
		return patchExecutor.patch(classWrapper, mpc, new PatchCallback() {
			@Override
			public boolean condition(MethodWrapper methodWrapper, ClassWrapper classWrapper,
					MethodPointCut2 methodPointCut) {
				return MethodFilter.isHookableMethod(classWrapper.getClassName(), methodWrapper)
						&& ASMPointCutUtil.isMethodOk(methodWrapper, methodPointCut);
			}

			@Override
			public boolean patch(MethodWrapper methodWrapper, Patch patch, ClassWrapper classWrapper) {
				return patch.patch(classWrapper, methodWrapper);
			}
		});
	}

	/**
	 * Passes no method pointcut; the callback picks methods with isExecuteMethod instead. For each
	 * method it accepts, it registers the class with call type 23, so classPointCuts and ASMCommon
	 * change while patching is under way.
	 */
	private boolean patchStatementMethods(ClassWrapper classWrapper) {
		return patchExecutor.patch(classWrapper, null, new PatchCallback() {
			@Override
			public boolean condition(MethodWrapper methodWrapper, ClassWrapper classWrapper,
					MethodPointCut2 methodPointCut) {
				if (MethodFilter.isHookableMethod(classWrapper.getClassName(), methodWrapper)
						&& isExecuteMethod(methodWrapper.method.name)) {
					registerStatementClass(classWrapper.getClassName(), (byte) 23);
					return true;
				}

				return false;
			}

			@Override
			public boolean patch(MethodWrapper methodWrapper, Patch patch, ClassWrapper classWrapper) {
				return patch.patch(classWrapper, methodWrapper);
			}
		});
	}

}
