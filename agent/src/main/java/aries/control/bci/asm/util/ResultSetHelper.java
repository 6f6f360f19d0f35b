/*
 * Instruments a ResultSet implementation class. It always adds an Object field _j5_jf_rs_, then
 * gives constructors, no-arg void close and no-arg boolean next their own patches. The patches are
 * built once when the class loads and shared across all calls. Other methods are left alone.
 */
package aries.control.bci.asm.util;

import aries.control.bci.ASMAddField;
import aries.control.bci.BCIFactory;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.pointcut.MethodFilter;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

import java.util.List;

public class ResultSetHelper {
	private static final Patch openPatch = BCIFactory
			.create(BCI_TYPE.SQL_RS_OPEN);
	private static final Patch closePatch = BCIFactory
			.create(BCI_TYPE.SQL_RS_CLOSE);
	private static final Patch nextPatch = BCIFactory
			.create(BCI_TYPE.SQL_RS_NEXT);

	public static boolean hook(ClassWrapper wrapper) {
		ASMAddField addField = new ASMAddField();
		addField.addField(wrapper, "_j5_jf_rs_", Type.getType(Object.class));

		for (MethodWrapper ms : (List<MethodWrapper>) wrapper.methodWrappers) {
			if (!MethodFilter.isNotOverridden(wrapper, ms)) {
				continue;
			}
			String name = ASMUtil.getName(ms);
			String signature = ASMUtil.getSignature(ms);

			if ("close".equals(name) && "()V".equals(signature)) {
				applyPatch(closePatch, wrapper, ms);
			} else if ("<init>".equals(name)) {
				applyPatch(openPatch, wrapper, ms);
			} else if ("next".equals(name) && "()Z".equals(signature)) {
				applyPatch(nextPatch, wrapper, ms);
			}
		}
		// Returns true even when no method matched.
		return true;
	}

	private static void applyPatch(Patch patch, ClassWrapper wrapper,
			MethodWrapper ms) {
		// A null patch is skipped rather than called, and a patch that declines is not logged.
		if (patch != null && patch.patch(wrapper, ms)) {
			JDBCHelper.logHook("[BCI SqlPointCut] JDBC ResultSet = ",
					wrapper, ms);
		}
	}
}
