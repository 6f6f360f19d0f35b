/*
 * Hooks PostgreSQL JDBC classes, and EDB classes with the same layout, for SQL profiling. refresh
 * rebuilds the class sets and adds the built-in driver classes when enable_reserved_sql_pointcut
 * is set, before applying them. perform requires the filter and the target check, then tries
 * statement, prepared, callable and result-set weaving in that order, stopping at the first
 * success.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.bci.PieceInCode;
import aries.control.bci.WeaverUtils;
import aries.control.bci.asm.util.PrepareStatementHelper;
import aries.control.bci.asm.util.StatementHelper;
import aries.org.objectweb.asm.extend.ClassWrapper;

class PostgreSQLPointCut extends AbstractProfileSqlPointCut {

	private static final String POSTGRES_STATEMENT_CLASS = "org.postgresql.jdbc2.AbstractJdbc2Statement";
	private static final String POSTGRES_PACKAGE_PREFIX = "org.postgresql";

	PostgreSQLPointCut() {
		this.packagePrefix = POSTGRES_PACKAGE_PREFIX;

		this.refresh();
	}
	
	@Override
	public boolean isType(Object type) {
		return type instanceof PostgreSQLPointCut;
	}
	
	@Override
	public void refresh() {
		clearSqlClasses();
		loadSqlClasses();
		if (ConfigCache.getBoolean("enable_reserved_sql_pointcut"))
			registerReservedPostgresClasses();
		applySqlClasses();
	}

	@Override
	public boolean perform(ClassLoader classLoader, Class classType,
			byte[] classBytes, ClassWrapper classWrapper) {
		return filter().allow(classWrapper)
				&& isTarget(classWrapper)
				&& weavePostgresStatements(classWrapper);
	}

	// Stops at the first statement kind that weaves the class.
	private boolean weavePostgresStatements(final ClassWrapper classWrapper) {
		if (WeaverUtils.weave(statementClasses, classWrapper,
				new PieceInCode() {
					@Override
					public boolean code() {
						// For the two AbstractJdbc2Statement classes, the statement hook's status
						// is discarded and the prepared-statement hook's result is returned
						// instead. Every other class returns the statement hook's status.
						boolean status = StatementHelper.hook(classWrapper);
						// the jdbc2 statement class is also the prepared statement
						if (POSTGRES_STATEMENT_CLASS
								.equals(classWrapper.getClassName())
								|| "com.edb.jdbc2.AbstractJdbc2Statement"
										.equals(classWrapper.getClassName()))
							return PrepareStatementHelper.hook(classWrapper,
									null, null,
									sqlFilter.isProfiled(classWrapper));
						return status;
					}
				})
				|| WeaverUtils.weave(preparedStatementClasses, classWrapper,
						new PieceInCode() {
							@Override
							public boolean code() {
								return PrepareStatementHelper.hook(classWrapper,
										null, null,
										sqlFilter.isProfiled(classWrapper));
							}
						})
				|| WeaverUtils.weaveCallableStatement(callableStatementClasses,
						classWrapper, sqlFilter.isProfiled(classWrapper))
				|| WeaverUtils.weaveResultSet(resultSetClasses, classWrapper))
			return true;
		else
			return false;
	}

	private void registerReservedPostgresClasses() {
		statementClasses.put(POSTGRES_STATEMENT_CLASS);
		// This class is in both the statement set and the prepared set. Statement weaving comes
		// first and also applies the prepared hook to this class, so a success there ends the
		// chain before the prepared branch is reached.
		preparedStatementClasses.put(POSTGRES_STATEMENT_CLASS);
		resultSetClasses.put("org.postgresql.jdbc2.AbstractJdbc2ResultSet");

		// Edb
		statementClasses.put("com.edb.jdbc2.AbstractJdbc2Statement");
		preparedStatementClasses.put("com.edb.jdbc2.AbstractJdbc2Statement");
		resultSetClasses.put("com.edb.jdbc2.AbstractJdbc2ResultSet");

		statementClasses.put("org.postgresql.jdbc.PgStatement");
		preparedStatementClasses.put("org.postgresql.jdbc.PgPreparedStatement");
		resultSetClasses.put("org.postgresql.jdbc.PgResultSet");
	}
}
