package aries.util;

/** Reads the parts of a full method description of one language, e.g. for Java "pkg.Class.method(desc)ret". */
public interface FullMethodDescriptionParser {

    String getPackageName(String description, String defaultValue);

    String getSimpleClassName(String description, String defaultValue);

    String getMethodName(String description);

    /** The parameter types in parentheses, with simple or full type names. */
    String getAllParameterDescription(String description, boolean simpleNames);

    String getReturnTypeDescription(String description, String defaultValue);

    /** Whether the method returns a value that can be captured. */
    boolean isReturnCapturable(String description);
}
