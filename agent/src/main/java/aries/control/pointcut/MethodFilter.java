/*
 * Static first-pass checks that decide whether a parsed method may be hooked, or whether it
 * matches requested names. Every check rejects a method for which HookingUtil.isOverMethodBytes is
 * true. The isHookable variants also consult the ClassFilter and drop names starting with "<",
 * which in class files are the constructors <init> and the static initializer <clinit>.
 */
package aries.control.pointcut;

import aries.control.ClassFilter;
import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.asm.util.HookingUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

/**
 * HookためMethodの1次判断。
 */
public class MethodFilter {
    private MethodFilter() {}

    /**
     * Rejects in this order: ignored by the ClassFilter, isOverMethodBytes true, a special "<"
     * name, then an access level that ASMPointCutUtil.isOkAccess refuses for accessType.
     */
    public static boolean isHookable(ClassFilter filter, String classname, MethodWrapper methodWrapper, byte accessType) {
        if (filter.ignore(methodWrapper)) {
            return false;
        }
        else if (HookingUtil.isOverMethodBytes(classname, methodWrapper)) {
            return false;
        }
        else if (methodWrapper.method.name.startsWith("<")) {
            return false;
        }
        else if (!ASMPointCutUtil.isOkAccess(accessType, methodWrapper.method)) {
            return false;
        }
        return true;
    }

    /**
     * Same checks as the four-argument form, without the access check.
     */
    public static boolean isHookable(ClassFilter filter, String classname, MethodWrapper methodWrapper) {
        if (filter.ignore(methodWrapper)) {
            return false;
        }
        else if (HookingUtil.isOverMethodBytes(classname, methodWrapper)) {
            return false;
        }
        else if (methodWrapper.method.name.startsWith("<")) {
            return false;
        }
        return true;
    }

    public static boolean isHookableMethod(String classname, MethodWrapper methodWrapper) {
        return !(HookingUtil.isOverMethodBytes(classname, methodWrapper) || methodWrapper.method.name.startsWith("<"));
    }

    public static boolean matchesMethodName(ClassWrapper classWrapper, MethodWrapper methodWrapper, String methodName) {
        if (HookingUtil.isOverMethodBytes(classWrapper.getClassName(), methodWrapper)) {
            return false;
        }
        // A null name matches every method name.
        return methodName == null || methodWrapper.method.name.equals(methodName);
    }

    public static boolean matchesMethodNames(ClassWrapper classWrapper, MethodWrapper methodWrapper, String[] methodNames) {
        if (HookingUtil.isOverMethodBytes(classWrapper.getClassName(), methodWrapper)) {
            return false;
        }
        // A null array matches every name, while an empty array matches none.
        if (methodNames == null) {
            return true;
        }

        for (String methodName2 : methodNames) {
            if (methodWrapper.method.name.equals(methodName2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True exactly when isOverMethodBytes is false for the method within its class.
     */
    public static boolean isNotOverridden(ClassWrapper classWrapper, MethodWrapper methodWrapper) {
        return !HookingUtil.isOverMethodBytes(classWrapper.getClassName(), methodWrapper);
    }
}
