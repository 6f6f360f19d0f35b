package aries.util;

/** Java type descriptors (as in class files) in the form people read. */
public class JavaClassUtils {

    private JavaClassUtils() {
    }

    /**
     * The parameter list of a method descriptor with simple type names, e.g. "(Ljava/lang/String;[I)V" gives
     * "(String,int[])"; null when the descriptor is not well-formed.
     */
    public static String simpleDescription(String methodDescriptor) {
        if (methodDescriptor == null || !methodDescriptor.startsWith("(")) {
            return null;
        }
        int end = methodDescriptor.indexOf(')');
        if (end < 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder("(");
        int i = 1;
        while (i < end) {
            int next = typeEnd(methodDescriptor, i);
            if (next < 0 || next > end) {
                return null;
            }
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(simpleTypeName(methodDescriptor.substring(i, next)));
            i = next;
        }
        return sb.append(')').toString();
    }

    /** The index after the type descriptor that starts at i; -1 when there is none. */
    static int typeEnd(String d, int i) {
        while (i < d.length() && d.charAt(i) == '[') {
            i++;
        }
        if (i >= d.length()) {
            return -1;
        }
        if (d.charAt(i) == 'L') {
            int semi = d.indexOf(';', i);
            return semi < 0 ? -1 : semi + 1;
        }
        return "ZBCSIJFDV".indexOf(d.charAt(i)) < 0 ? -1 : i + 1;
    }

    static String simpleTypeName(String typeDescriptor) {
        return typeName(typeDescriptor, true);
    }

    /**
     * The name of one type descriptor: "Ljava/lang/String;" gives "String" (simple) or "java.lang.String",
     * "[I" gives "int[]".
     */
    static String typeName(String typeDescriptor, boolean simple) {
        int dims = 0;
        while (typeDescriptor.charAt(dims) == '[') {
            dims++;
        }
        String t = typeDescriptor.substring(dims);
        String name;
        switch (t.charAt(0)) {
            case 'Z': name = "boolean"; break;
            case 'B': name = "byte"; break;
            case 'C': name = "char"; break;
            case 'S': name = "short"; break;
            case 'I': name = "int"; break;
            case 'J': name = "long"; break;
            case 'F': name = "float"; break;
            case 'D': name = "double"; break;
            case 'V': name = "void"; break;
            default:
                name = simple ? t.substring(Math.max(t.lastIndexOf('/'), t.lastIndexOf('$')) + 1, t.length() - 1)
                        : t.substring(1, t.length() - 1).replace('/', '.');
        }
        StringBuilder sb = new StringBuilder(name);
        for (int i = 0; i < dims; i++) {
            sb.append("[]");
        }
        return sb.toString();
    }
}
