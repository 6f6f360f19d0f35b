/*
 * Instruments a plain Statement implementation class. It adds an Object field _j5_jf_leak_, then
 * patches constructors, no-arg void close, and exec-set methods whose first parameter is a String.
 * Unlike the other JDBC helpers, it returns true only if at least one patch succeeded.
 */
package aries.control.bci.asm.util;

import aries.base.profile.ProfileSQL;
import aries.control.bci.ASMAddField;
import aries.control.bci.ASMSqlStatementExec;
import aries.control.bci.BCIFactory;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.pointcut.AbstractProfileSqlPointCut;
import aries.control.pointcut.MethodFilter;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

import java.util.List;

public class StatementHelper {
	private static Patch openPatch = BCIFactory
			.create(BCI_TYPE.SQL_STMT_OPEN);
	private static Patch closePatch = BCIFactory
			.create(BCI_TYPE.SQL_STMT_CLOSE);
	private static Patch execPatch = new ASMSqlStatementExec("stmt",
			ProfileSQL.class.getName(), "start", "end");

	public static boolean hook(final ClassWrapper wrapper) {
		ASMAddField addField = new ASMAddField();
		addField.addField(wrapper, "_j5_jf_leak_", Type.getType(Object.class));

		boolean result = false;

		for (MethodWrapper ms : (List<MethodWrapper>) wrapper.methodWrappers) {

			if (!MethodFilter.isNotOverridden(wrapper, ms)) {
				continue;
			}

			if ("<init>".equals(ASMUtil.getName(ms))) {
				if (openPatch.patch(wrapper, ms)) {
					result = true;
					JDBCHelper.logHook("[BCI SqlPointCut] JDBC Statement open = ", 
							wrapper, ms);
					continue;
				}
			}

			if ("close".equals(ASMUtil.getName(ms))
					&& "()V".equals(ASMUtil.getSignature(ms))) {
				if (closePatch.patch(wrapper, ms)) {
					result = true;
					JDBCHelper.logHook("[BCI SqlPointCut] JDBC Statement close = ", 
							wrapper, ms);
					continue;
				}
			}
			
			// The match is on the start of the descriptor: (Ljava/lang/String;I)Z qualifies, while
			// ()Z and (I)Z do not. The exec patch takes only the method, and the loop moves on
			// whether or not it applied.
			if (AbstractProfileSqlPointCut.exec.contains(ASMUtil.getName(ms)) && 
				ASMUtil.getSignature(ms).startsWith("(Ljava/lang/String;")){
				if (execPatch.patch(ms)) {
					result = true;
					JDBCHelper.logHook("[BCI SqlPointCut] JDBC Statement Execute = ", 
							wrapper, ms);
				}
				continue;
			}
		}

		// False here means no method of the class was patched.
		return result;
	}
}
