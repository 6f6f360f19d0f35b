/*
 * Instruments a PreparedStatement implementation class. When enabled, it first adds an Object
 * field _j5_jf_param_, whose name is also handed to the open, execute, clear and set patches. Each
 * method that passes MethodFilter.isNotOverridden is then tried in turn against constructor,
 * close, parameter setter, execute and clearParameters rules. The loop moves to the next method as
 * soon as a patch succeeds.
 */
package aries.control.bci.asm.util;

import aries.base.profile.ProfileSQL;
import aries.control.bci.ASMAddField;
import aries.control.bci.ASMSqlClearParameters;
import aries.control.bci.ASMSqlPreparedStatementExec;
import aries.control.bci.ASMSqlPreparedStatementOpen;
import aries.control.bci.ASMSqlPreparedStatementSet;
import aries.control.bci.BCIFactory;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.pointcut.AbstractProfileSqlPointCut;
import aries.control.pointcut.MethodFilter;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

import java.util.List;

public class PrepareStatementHelper {
	private static Patch closePatch = BCIFactory
			.create(BCI_TYPE.SQL_STMT_CLOSE);

	/**
	 * Short form with tracking on and Oracle setters off. The start and end method names go only
	 * to the constructor patch.
	 */
	public static boolean hook(ClassWrapper wrapper, String startMethod,
			String endMethod, boolean closeCheck) {
		return hook(wrapper, startMethod, endMethod, closeCheck, false, true);
	}

	public static boolean hook(ClassWrapper wrapper, boolean enabled,
			boolean closeCheck) {
		return hook(wrapper, null, null, closeCheck, false, enabled);
	}

	public static boolean hook(final ClassWrapper wrapper,
			String startMethod, String endMethod, boolean closeCheck,
			final boolean supportsOracle, final boolean enabled) {
		if (enabled) {
			ASMAddField addField = new ASMAddField();
			addField.addField(wrapper, "_j5_jf_param_", Type.getType(Object.class));
		}
		
		String name = ProfileSQL.class.getName();
		ASMSqlPreparedStatementOpen spso = new ASMSqlPreparedStatementOpen(name, "prepare",
				enabled, "_j5_jf_param_", startMethod, endMethod);
		ASMSqlPreparedStatementExec spse = new ASMSqlPreparedStatementExec(
				"pstmt", name, "start", "end", enabled, "_j5_jf_param_");
		ASMSqlClearParameters cp = new ASMSqlClearParameters(name, "clear",
				enabled, "_j5_jf_param_");
		ASMSqlPreparedStatementSet spss = new ASMSqlPreparedStatementSet(name, enabled, "_j5_jf_param_");
		
		for (MethodWrapper ms : (List<MethodWrapper>) wrapper.methodWrappers) {
			if (!MethodFilter.isNotOverridden(wrapper, ms)) {
				continue;
			}

			String methodName = ASMUtil.getName(ms);
			String signature = ASMUtil.getSignature(ms);

			// A constructor or close whose patch declines is not skipped; it falls through to the
			// setter, execute and clearParameters checks below.
			if ("<init>".equals(methodName)) {
				if(spso.patch(wrapper,ms)){
					JDBCHelper.logHook("[BCI SqlPointCut] JDBC PreparedStatement Open = ",  wrapper, ms);
					continue;
				}
			} else if (closeCheck && "close".equals(methodName)
					&& "()V".equals(signature)) {
				if (closePatch.patch(wrapper, ms)) {
					JDBCHelper.logHook(
							"[BCI SqlPointCut] JDBC PreparedStatement close = ",
							wrapper, ms);
					continue;
				}
			} 
			
			if(JDBCHelper.hookMethod(spss, wrapper, ms, supportsOracle, "[BCI SqlPointCut] JDBC PreparedStatement Set = ")){
				continue;
			}
			
			// Execute methods qualify only when they take no parameters: a signature of ()Z
			// qualifies, (Ljava/lang/String;)Z does not.
			if (AbstractProfileSqlPointCut.exec.contains(methodName)
					&& signature.startsWith("()")) {
				if (spse.patch(wrapper, ms)) {
					JDBCHelper.logHook(
							"[BCI SqlPointCut] JDBC PreparedStatement Execute = ",
							wrapper, ms);
					continue;
				}
			}

			if ("clearParameters".equals(methodName)
					&& "()V".equals(signature)) {
				if (cp.patch(wrapper, ms)) {
					JDBCHelper
							.logHook(
									"[BCI SqlPointCut] JDBC PreparedStatement clearParameters = ",
									wrapper, ms);
				}
			}

		}

		// Returns true whether or not any patch applied.
		return true;
	}

}
