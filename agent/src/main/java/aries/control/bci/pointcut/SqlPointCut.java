/*
 * Weaves JDBC driver classes listed in the inherited statement, prepared-statement,
 * callable-statement and result-set sets. perform requires the filter, the target check and a
 * weave to succeed, in that order, so weaving is skipped once an earlier check fails.
 */
package aries.control.bci.pointcut;

import aries.control.bci.PieceInCode;
import aries.control.bci.WeaverUtils;
import aries.control.bci.asm.util.PrepareStatementHelper;
import aries.control.bci.asm.util.StatementHelper;
import aries.org.objectweb.asm.extend.ClassWrapper;

class SqlPointCut extends AbstractSqlPointCut {
	
	SqlPointCut() {
		refresh();
	}

	public boolean isType(Object o) {
		return o instanceof SqlPointCut;
	}
	
	@Override
	public boolean perform(ClassLoader loader, Class classBeingRedefined,
			byte[] classfileBuffer, ClassWrapper classWrapper) {
		return filter().allow(classWrapper)
				&& isTarget(classWrapper)
				&& weaveStatements(classWrapper);
	}
	
	// stops at the first kind of statement that is woven
	private boolean weaveStatements(final ClassWrapper classWrapper) {
		boolean success = WeaverUtils.weave(statementClasses, classWrapper, new PieceInCode(){

			public boolean code() {
				// Runs before the hook, so the extra exec entry is already in place when
				// StatementHelper.hook is called.
				markSqlServerStatement(classWrapper);
				return StatementHelper.hook(classWrapper);
			}
		
		});
		success = success || WeaverUtils.weave(preparedStatementClasses, classWrapper, new PieceInCode() {

			public boolean code() {
				markSqlServerStatement(classWrapper);
				// The second argument is fixed at true; the third says whether the class matches
				// parameterFieldChecker.
				return PrepareStatementHelper.hook(classWrapper, true, parameterFieldChecker.matches(classWrapper));
			}
			
		});
		success = success || WeaverUtils.weaveCallableStatement(callableStatementClasses, classWrapper, parameterFieldChecker.matches(classWrapper));
		return success
				|| WeaverUtils.weaveResultSet(resultSetClasses, classWrapper); 
	}

	private void markSqlServerStatement(final ClassWrapper classWrapper) {
		// Only the two named driver statement classes get executeQueryInternal put into exec; any
		// other class leaves exec unchanged.
		if("com.microsoft.sqlserver.jdbc.SQLServerStatement".equals(classWrapper.getClassName()) || "com.microsoft.sqlserver.jdbc.SQLServerPreparedStatement".equals(classWrapper.getClassName())) {
			exec.put("executeQueryInternal");
		}
	}
	
}
