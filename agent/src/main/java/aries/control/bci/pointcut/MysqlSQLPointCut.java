/*
 * Hooks MySQL JDBC driver classes under com.mysql. for SQL profiling. refresh rebuilds the class
 * sets in a fixed order: clear them, load the configured classes, add the built-in driver classes
 * when enable_reserved_sql_pointcut is set, and only then apply. Because apply comes last, the
 * built-in names take effect in the same refresh. perform requires both the filter and the target
 * check to pass before any weaving.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.bci.PieceInCode;
import aries.control.bci.WeaverUtils;
import aries.control.bci.asm.util.PrepareStatementHelper;
import aries.org.objectweb.asm.extend.ClassWrapper;

class MysqlSQLPointCut extends AbstractProfileSqlPointCut {

	private static final String MYSQL_PACKAGE_PREFIX = "com.mysql.";

	MysqlSQLPointCut() {
		this.packagePrefix = MYSQL_PACKAGE_PREFIX;

		this.refresh();
	}

	@Override
	public boolean isType(Object type) {
		return type instanceof MysqlSQLPointCut;
	}

	@Override
	public void refresh() {
		clearSqlClasses();
		loadSqlClasses();
		// Without this setting, only the configured classes are woven.
		if (ConfigCache.getBoolean("enable_reserved_sql_pointcut"))
			registerReservedMysqlClasses();
		applySqlClasses();
	}

	@Override
	public boolean perform(ClassLoader loader, Class classType, byte[] classBytes,
			ClassWrapper classWrapper) {
		return filter().allow(classWrapper) && isTarget(classWrapper)
				&& weaveMysqlStatements(classWrapper);
	}

	// Stops at the first statement kind that weaves the class.
	private boolean weaveMysqlStatements(final ClassWrapper classWrapper) {
		if (WeaverUtils.weaveStatement(statementClasses, classWrapper)
				|| WeaverUtils.weave(preparedStatementClasses, classWrapper,
						new PieceInCode() {
							@Override
							public boolean code() {
								// The second argument is false only for
								// com.mysql.jdbc.ServerPreparedStatement. The third tells the
								// helper whether sqlFilter profiles this class. Prepared and
								// callable statement classes get exactly the same hook.
								return PrepareStatementHelper
										.hook(classWrapper,
												isNotServerPreparedStatement(classWrapper),
												sqlFilter.isProfiled(classWrapper));
							}
						})
				|| WeaverUtils.weave(callableStatementClasses, classWrapper, new PieceInCode() {
					@Override
					public boolean code() {
						return PrepareStatementHelper.hook(classWrapper, 
								isNotServerPreparedStatement(classWrapper),
								sqlFilter.isProfiled(classWrapper));
					}})
	
				|| WeaverUtils.weaveResultSet(resultSetClasses, classWrapper))
			return true;
		else
			return false;
	}

	// false only for the server-side prepared statement class
	private boolean isNotServerPreparedStatement(ClassWrapper classWrapper) {
		return !classWrapper.getClassName().equals(
				"com.mysql.jdbc.ServerPreparedStatement");
	}

	/**
	 * Covers both the com.mysql.jdbc and the com.mysql.cj.jdbc class names, so classes in either
	 * package are hooked when the reserved set is enabled.
	 */
	private void registerReservedMysqlClasses() {
		statementClasses.put("com.mysql.jdbc.Statement");
		resultSetClasses.put("com.mysql.jdbc.ResultSet");

		statementClasses.put("com.mysql.jdbc.StatementImpl");
		preparedStatementClasses.put("com.mysql.jdbc.PreparedStatement");
		resultSetClasses.put("com.mysql.jdbc.ResultSetImpl");

		preparedStatementClasses.put("com.mysql.cj.jdbc.PreparedStatement");

		statementClasses.put("com.mysql.cj.jdbc.StatementImpl");
		preparedStatementClasses.put("com.mysql.cj.jdbc.ClientPreparedStatement");
		callableStatementClasses.put("com.mysql.cj.jdbc.CallableStatement");
		resultSetClasses.put("com.mysql.cj.jdbc.result.ResultSetImpl");
	}
}
