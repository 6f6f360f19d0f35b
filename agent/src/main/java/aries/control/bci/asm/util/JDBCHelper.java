/*
 * Shared by the JDBC helpers to log an applied hook, and to patch a method when its name plus
 * descriptor appears in a list of parameter-setter APIs.
 */
package aries.control.bci.asm.util;

import aries.base.log.Logger;
import aries.control.bci.Patch;
import aries.control.bci.pointcut.AbstractProfileSqlPointCut;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public class JDBCHelper {

	static void logHook(String prefix, ClassWrapper cw, MethodWrapper ms) {
		Logger.info("I001", prefix + cw.getClassName() + "."
				+ ms.getNameWithDescription(), (byte) 1);
	}

	static boolean hookMethod(Patch patch, ClassWrapper wrapper,
			MethodWrapper ms, boolean supportsOracle, String logPrefix) {
		String methodName = ms.getNameWithDescription();
		boolean hook = AbstractProfileSqlPointCut.setParameterApi
				.contains(methodName);

		// The Oracle list is checked only when the standard list misses and supportsOracle is set.
		// A match there returns whether the patch itself succeeded.
		if(!hook && supportsOracle){
			hook = AbstractProfileSqlPointCut.setParameterApiForOracle
				.contains(methodName);
			if(hook){
				if (patch.patch(wrapper, ms)) {
					logHook(logPrefix, wrapper, ms);
					return true;
				}
				return false;
			}
		}
		if (!hook) {
			return false;
		}
		if (patch.patch(wrapper, ms)) {
			logHook(logPrefix, wrapper, ms);
			return true;
		}
		return true;
	}

}
