/*
 * Static helpers that match a MethodNode against configured pointcuts, either by access modifiers
 * through CommonPointCutUtil or by name and descriptor through a MethodPointCut2.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.control.pointcut.MethodPointCut2;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.MethodNode;

/**
 * ASM 所用到的切点方法工具类
 */
public class ASMPointCutUtil {
	// 工具类不允许实例化
	private ASMPointCutUtil() {
	}

	/**
	 * 判断方法的访问修饰符是否在配置的切点中
	 *
	 * @param allow
	 *            对应的二进制切点 编码
	 * @param mn
	 *            {@link aries.org.objectweb.asm.tree.MethodNode} 包装字段
	 */
	public static boolean isOkAccess(byte allow, MethodNode mn) {
		// Passes the public, private and protected flags separately; a package-private method
		// reaches CommonPointCutUtil with all three false.
		return CommonPointCutUtil.isOkAccess(allow, ASMUtil.containsAccess(mn, Opcodes.ACC_PUBLIC),
				ASMUtil.containsAccess(mn, Opcodes.ACC_PRIVATE), ASMUtil.containsAccess(mn, Opcodes.ACC_PROTECTED));
	}

	private static boolean matchesNameAndDesc(MethodPointCut2 mpc, MethodNode mn) {
		return mpc.include(mn.name, mn.desc);
	}

	public static boolean isMethodOk(MethodWrapper mw, MethodPointCut2 mpc) {
		// A null pointcut matches nothing rather than everything.
		return mpc != null && matchesNameAndDesc(mpc, mw.method);
	}
}
