/*
 * Parses class bytes, runs a CodePatch on every method whose name equals targetMethod unless
 * HookingUtil.isOverMethodBytes flags it, and re-serializes the class. Any Exception is logged and
 * the unchanged source is returned.
 */
package aries.control.bci;

import aries.base.log.Logger;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.HookingUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

import java.util.List;

public class CodePatchExecutor {

	public static byte[] patch(byte[] source, CodePatch codePatch, String targetClass, String targetMethod) {
		try {
			ClassWrapper cwrapper = ASMUtil.parse(source);
			for (MethodWrapper mwrapper : (List<MethodWrapper>) cwrapper.methodWrappers) {
				if (shouldSkip(mwrapper, targetClass, targetMethod)) {
					continue;
				}
				codePatch.execute(mwrapper);
			}
			// The class is re-serialized even when no method matched.
			return ASMUtil.toBytes(cwrapper);
		} catch (Exception e) {
			Logger.info("I002", e);
			return source;
		}
	}
	
	private static boolean shouldSkip(MethodWrapper mwrapper, String targetClass, String targetMethod) {
		// Only the name is compared, not the descriptor, so every overload of targetMethod is
		// patched.
		return !mwrapper.method.name.equals(targetMethod) || HookingUtil.isOverMethodBytes(targetClass, mwrapper);
	}

}
