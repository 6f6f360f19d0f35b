/*
 * Converts between the slash-separated internal class names used by ASM and dotted names, e.g.
 * java/lang/String and java.lang.String. The string converters return null for null input.
 * getInterfaceNames copies the node's interface list into a new array and converts that array.
 */
package com.aries.asm.builder;

import aries.org.objectweb.asm.tree.InnerClassNode;

public class ASMUtil {

    /**
     * 获取类名
     */
    public static String getClassName(String className) {
        return convertForAgent(className);
    }

    /**
     * 获取InnerClassNode类名
     */
    public static String getInnerClassName(InnerClassNode clazz) {
        return convertForAgent(clazz.name);
    }

    /**
     * 获取超类名
     */
    public static String getSuperClassName(String className) {
        return convertForAgent(className);
    }

    /**
     * 获取ClassWrapper接口类名
     */
    public static String[] getInterfaceNames(ClassWrapper clazz) {
        // The node's list keeps its internal form; only the returned array holds dotted names.
        String[] interfaces = clazz.interfaces.toArray(new String[clazz.interfaces.size()]);
        for (int i = 0; i < interfaces.length; i++) {
            interfaces[i] = convertForAgent(interfaces[i]);
        }
        return interfaces;
    }

    /**
     * 转换为ASM规定格式
     */
    public static String getInternalName(String name) {
        return name != null ? name.replace(".", "/") : null;
    }

    /**
     * 转换为agent可识别的格式
     */
    public static String convertForAgent(String fromAsm) {
        return fromAsm != null ? fromAsm.replace("/", ".") : null;
    }

}
