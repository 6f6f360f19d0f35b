/*
 * Weaves the JDBC classes of one driver package, whose prefix is set in packagePrefix. refresh
 * rebuilds the four target sets from configuration and, when enable_tibero_sql_pointcut is on,
 * adds the driver's built-in class names. perform then filters the class, checks it is a target
 * and weaves all four sets in one WeaverUtils.weaveAll call.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.bci.WeaverUtils;
import aries.org.objectweb.asm.extend.ClassWrapper;

class TiberoSQLPointCut extends AbstractProfileSqlPointCut {
	
	private static final String TIBERO_JDBC_PREFIX = "com.tmax.tibero.jdbc.";

	TiberoSQLPointCut() {
		super();
		
		packagePrefix = TIBERO_JDBC_PREFIX;
		
		refresh();
	}

	public boolean isType(Object o) {
		return o instanceof TiberoSQLPointCut;
	}
	
	@Override
	public void refresh() {
		// Clearing first keeps names from an earlier refresh out of the rebuilt sets, and
		// finishRefresh is called only after every name has been added.
		clearTargets();
		addConfiguredTargets();
		
		if(ConfigCache.getBoolean("enable_tibero_sql_pointcut")) {
			addTiberoClassNames();
		}
		
		finishRefresh();
	}
	
	@Override
	public boolean perform(ClassLoader loader, Class classBeingRedefined,
			byte[] classfileBuffer, ClassWrapper classWrapper) {
		return filter().allow(classWrapper) 
				&& isTarget(classWrapper)
				&& weaveTibero(classWrapper);
	}

	private boolean weaveTibero(final ClassWrapper classWrapper) {
		return WeaverUtils.weaveAll(statementClasses, preparedStatementClasses, callableStatementClasses, resultSetClasses, classWrapper, shouldWeaveTibero(classWrapper), parameterFieldChecker.matches(classWrapper));
	}

	private boolean shouldWeaveTibero(final ClassWrapper classWrapper) {
		// With use_parameter_field off, this returns false for the prepared and callable statement
		// classes in the driver subpackage and true for every other class. For example, the
		// prepared statement class directly under the prefix still yields true. With
		// use_parameter_field on, every class yields true.
		if(!ConfigCache.getBoolean("use_parameter_field"))
			return !classWrapper.getClassName().equals("com.tmax.tibero.jdbc.driver.TbPreparedStatement") && !classWrapper.getClassName().equals("com.tmax.tibero.jdbc.driver.TbCallableStatement");
		
		return true;
	}

	private void addTiberoClassNames() {
		statementClasses.put(TIBERO_JDBC_PREFIX + "TbStatement");
		preparedStatementClasses.put(TIBERO_JDBC_PREFIX + "TbPreparedStatement");
		callableStatementClasses.put(TIBERO_JDBC_PREFIX + "TbCallableStatement");
		resultSetClasses.put(TIBERO_JDBC_PREFIX + "TbResultSetBase");
		
		// The same four kinds are registered again under the driver subpackage, plus the Impl
		// variants of the prepared and callable statements.
		statementClasses.put(TIBERO_JDBC_PREFIX + "driver.TbStatement");
		preparedStatementClasses.put(TIBERO_JDBC_PREFIX + "driver.TbPreparedStatement");
		callableStatementClasses.put(TIBERO_JDBC_PREFIX + "driver.TbCallableStatement");
		resultSetClasses.put(TIBERO_JDBC_PREFIX + "driver.TbResultSetBase");
		preparedStatementClasses.put(TIBERO_JDBC_PREFIX + "driver.TbPreparedStatementImpl");
		callableStatementClasses.put(TIBERO_JDBC_PREFIX + "driver.TbCallableStatementImpl");
	}

}
