package com.aries.view.util;

/** Class names as the JVM reports them (descriptors, '/' separators) in Java source form. */
public class ClassNameUtil {

	/** "[Ljava/lang/String;" to "java.lang.String[]", "I" to "int", "java/util/Map" to "java.util.Map" */
	public static String adjustClassName(String name) {
		if (name == null || name.isEmpty()) return name;
		int dims = 0;
		while (dims < name.length() && name.charAt(dims) == '[') dims++;
		String base = name.substring(dims);
		if (dims > 0 || base.length() == 1) {
			switch (base) {
				case "Z": base = "boolean"; break;
				case "B": base = "byte"; break;
				case "C": base = "char"; break;
				case "S": base = "short"; break;
				case "I": base = "int"; break;
				case "J": base = "long"; break;
				case "F": base = "float"; break;
				case "D": base = "double"; break;
				case "V": base = "void"; break;
				default:
					if (base.startsWith("L") && base.endsWith(";")) base = base.substring(1, base.length() - 1);
			}
		}
		StringBuilder sb = new StringBuilder(base.replace('/', '.'));
		for (int i = 0; i < dims; i++) sb.append("[]");
		return sb.toString();
	}
}
