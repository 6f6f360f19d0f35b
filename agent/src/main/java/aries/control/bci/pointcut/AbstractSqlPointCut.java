package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.util.ClassNameSet;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.util.StringSet;

/**
 * Base of the JDBC driver point cuts: the statement, prepared statement, callable statement and result
 * set classes to weave (the driver's reserved ones plus the "profile_sql_*" settings), and the driver's
 * package prefix.
 */
public abstract class AbstractSqlPointCut extends AbstractPointCut {
	/** Names of the prepared statement methods that execute the statement. */
	public static final StringSet exec = new StringSet();

	static {
		exec.put("execute");
		exec.put("executeQuery");
		exec.put("executeUpdate");
		exec.put("executeBatch");
	}

	protected final SqlClassSet statementClasses = new SqlClassSet();
	protected final SqlClassSet preparedStatementClasses = new SqlClassSet();
	protected final SqlClassSet callableStatementClasses = new SqlClassSet();
	protected final SqlClassSet resultSetClasses = new SqlClassSet();
	protected final SqlClassSet preparedClasses = preparedStatementClasses;
	protected final SqlClassSet callableClasses = callableStatementClasses;

	protected String packagePrefix;

	/** Whether the close() of a woven statement class is checked for unclosed statements. */
	protected final CloseCheck sqlFilter = new CloseCheck();
	protected final CloseCheck sqlClassMatcher = sqlFilter;
	protected final CloseCheck hookOptions = sqlFilter;
	protected final CloseCheck parameterFieldChecker = sqlFilter;

	public void refresh() {
		clearSqlClasses();
		loadSqlClasses();
		applySqlClasses();
	}

	protected void clearSqlClasses() {
		statementClasses.clear();
		preparedStatementClasses.clear();
		callableStatementClasses.clear();
		resultSetClasses.clear();
	}

	protected void loadSqlClasses() {
		put(statementClasses, "profile_sql_statement");
		put(preparedStatementClasses, "profile_sql_preparedstatement");
		put(callableStatementClasses, "profile_sql_callablestatement");
		put(resultSetClasses, "profile_sql_resultset");
	}

	protected void applySqlClasses() {
		filter().refresh();
	}

	private static void put(StringSet classes, String key) {
		for (String className : ConfigCache.getValues(key)) {
			classes.put(className.trim());
		}
	}

	protected void beginRefresh() {
		clearSqlClasses();
	}

	protected void loadConfiguredClasses() {
		loadSqlClasses();
	}

	protected void endRefresh() {
		applySqlClasses();
	}

	protected void clearTargets() {
		clearSqlClasses();
	}

	protected void addConfiguredTargets() {
		loadSqlClasses();
	}

	protected void finishRefresh() {
		applySqlClasses();
	}

	protected void clearClassSets() {
		clearSqlClasses();
	}

	/** The driver prefix is fixed per point cut and kept; what is reloaded here is the filter, as in applySqlClasses. */
	protected void clearPrefixes() {
		filter().refresh();
	}

	protected void addFromConfig() {
		loadSqlClasses();
	}

	public String getPackageOrNull() {
		return packagePrefix;
	}

	/** The class is one of the statement or result set classes to weave. */
	public boolean isTarget(String className) {
		return statementClasses.contains(className) || preparedStatementClasses.contains(className)
				|| callableStatementClasses.contains(className) || resultSetClasses.contains(className);
	}

	protected boolean isTarget(ClassWrapper classWrapper) {
		return isTarget(classWrapper.getClassName());
	}

	protected static class SqlClassSet extends ClassNameSet {
		public boolean matches(ClassWrapper classWrapper) {
			return containsClassName(classWrapper);
		}

		/** Records a class found by its interfaces, so that later lookups by name find it. */
		public void markHooked(ClassWrapper classWrapper) {
			addClassName(classWrapper);
		}
	}

	protected class CloseCheck {
		boolean closeCheck(ClassWrapper classWrapper) {
			if (preparedStatementClasses.containsClassName(classWrapper)) {
				return ConfigCache.getBoolean("check_preparedstatement_unclosed");
			}
			if (callableStatementClasses.containsClassName(classWrapper)) {
				return ConfigCache.getBoolean("check_callablestatement_unclosed");
			}
			return statementClasses.containsClassName(classWrapper) && ConfigCache.getBoolean("check_statement_unclosed");
		}

		public boolean isProfiled(ClassWrapper classWrapper) {
			return closeCheck(classWrapper);
		}

		public boolean findMatch(ClassWrapper classWrapper) {
			return closeCheck(classWrapper);
		}

		public boolean forClass(ClassWrapper classWrapper) {
			return closeCheck(classWrapper);
		}

		public boolean matches(ClassWrapper classWrapper) {
			return closeCheck(classWrapper);
		}
	}
}
