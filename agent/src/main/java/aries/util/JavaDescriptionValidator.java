package aries.util;

/** Checks a Java full method description: Class.method(parameter descriptors)return descriptor. */
public class JavaDescriptionValidator {

    private JavaDescriptionValidator() {
    }

    public static boolean validate(String d) {
        if (d == null) {
            return false;
        }
        int open = d.indexOf('(');
        int close = d.indexOf(')');
        if (open <= 0 || close < open) {
            return false;
        }
        String name = d.substring(0, open).replace('/', '.');
        int dot = name.lastIndexOf('.');
        if (dot <= 0 || dot == name.length() - 1 || name.startsWith(".") || name.contains("..")) {
            return false;
        }
        for (int i = open + 1; i < close; ) {
            i = JavaClassUtils.typeEnd(d, i);
            if (i < 0 || i > close) {
                return false;
            }
        }
        String ret = d.substring(close + 1);
        return ret.length() > 0 && JavaClassUtils.typeEnd(ret, 0) == ret.length();
    }
}
