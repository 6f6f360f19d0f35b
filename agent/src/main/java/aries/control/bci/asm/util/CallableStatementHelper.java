/*
 * Instruments a CallableStatement implementation class method by method, skipping any that fail
 * MethodFilter.isNotOverridden. When closeCheck is set, a no-arg void close gets the shared close
 * patch. Every other method, and any close the patch declines, is offered to JDBCHelper.hookMethod
 * as a possible parameter setter.
 */
package aries.control.bci.asm.util;

import aries.base.profile.ProfileSQL;
import aries.control.bci.ASMSqlPreparedStatementSet;
import aries.control.bci.BCIFactory;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.pointcut.MethodFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

import java.util.List;

public class CallableStatementHelper {
	private static final Patch closePatch = BCIFactory
			.create(BCI_TYPE.SQL_STMT_CLOSE);

	/**
	 * This overload never considers Oracle-specific setter names.
	 */
	public static boolean hook(ClassWrapper cw, boolean enabled,
			boolean closeCheck) {
		return hook(cw, enabled, closeCheck, false);
	}

	public static boolean hook(final ClassWrapper wrapper,
			final boolean enabled, boolean closeCheck,
			final boolean supportsOracle) {
		ASMSqlPreparedStatementSet spss = new ASMSqlPreparedStatementSet(
				ProfileSQL.class.getName(), enabled, "_j5_jf_param_");

		for (MethodWrapper ms : (List<MethodWrapper>) wrapper.methodWrappers) {
			if (!MethodFilter.isNotOverridden(wrapper, ms)) {
				continue;
			}
			if (closeCheck && "close".equals(ASMUtil.getName(ms))
					&& "()V".equals(ASMUtil.getSignature(ms))) {
				if (closePatch.patch(wrapper, ms)) {
					JDBCHelper.logHook(
							"[BCI SqlPointCut] JDBC CallableStatement close = ",
							wrapper, ms);
					continue;
				}
			}
			JDBCHelper.hookMethod(spss, wrapper, ms, supportsOracle,
					"[BCI SqlPointCut] JDBC CallableStatement Set = ");

		}

		// The result is true whatever was patched, so callers cannot tell from it whether any
		// method changed.
		return true;
	}
}
