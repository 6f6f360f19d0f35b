package aries.util;

/**
 * Java method descriptions: [package.]Class.method(parameter descriptors)return descriptor, as the agent
 * writes them (the class part may be missing, the name may use '/' for '.', the return part may be missing).
 */
public class JavaParser implements FullMethodDescriptionParser {

    public static final JavaParser INSTANCE = new JavaParser();

    private JavaParser() {
    }

    private static String namePart(String d) {
        int paren = d.indexOf('(');
        return (paren < 0 ? d : d.substring(0, paren)).replace('/', '.');
    }

    /** The class part of the name, null when there is none. */
    private static String className(String d) {
        String name = namePart(d);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : name.substring(0, dot);
    }

    @Override
    public String getPackageName(String d, String defaultValue) {
        String cls = className(d);
        int dot = cls == null ? -1 : cls.lastIndexOf('.');
        return dot < 0 ? defaultValue : cls.substring(0, dot);
    }

    @Override
    public String getSimpleClassName(String d, String defaultValue) {
        String cls = className(d);
        return cls == null ? defaultValue : cls.substring(cls.lastIndexOf('.') + 1);
    }

    @Override
    public String getMethodName(String d) {
        String name = namePart(d);
        return name.substring(name.lastIndexOf('.') + 1);
    }

    @Override
    public String getAllParameterDescription(String d, boolean simpleNames) {
        int open = d.indexOf('(');
        int close = d.indexOf(')', open + 1);
        if (open < 0 || close < 0) {
            return "()";
        }
        String params = d.substring(open + 1, close);
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < params.length(); ) {
            int next = JavaClassUtils.typeEnd(params, i);
            if (next < 0) {
                return "(" + params + ")";
            }
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(JavaClassUtils.typeName(params.substring(i, next), simpleNames));
            i = next;
        }
        return sb.append(')').toString();
    }

    @Override
    public String getReturnTypeDescription(String d, String defaultValue) {
        String ret = returnDescriptor(d);
        return ret == null ? defaultValue : JavaClassUtils.typeName(ret, true);
    }

    @Override
    public boolean isReturnCapturable(String d) {
        String ret = returnDescriptor(d);
        return ret != null && !"V".equals(ret);
    }

    /** The return type descriptor, null when missing or not well-formed. */
    private static String returnDescriptor(String d) {
        int close = d.indexOf(')');
        if (close < 0 || close + 1 >= d.length()) {
            return null;
        }
        String ret = d.substring(close + 1);
        return JavaClassUtils.typeEnd(ret, 0) == ret.length() ? ret : null;
    }
}
