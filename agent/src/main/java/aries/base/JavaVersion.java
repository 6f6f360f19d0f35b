/*
 * Reads the running Java version once, when the class initializes, and compares it with
 * ClassFileVersion values. It also checks the java.specification.version property against a fixed
 * set of supported versions and builds a message for the unsupported case.
 */
package aries.base;

import aries.util.SystemProperty;

import java.util.regex.Pattern;

public class JavaVersion {
    /**
     * Anchored alternatives accept exactly 1.6, 1.7, 1.8 and 9 through 14. For example "1.8" and
     * "11" match, while "15" and "1.7.0" do not.
     */
    private static final Pattern SUPPORTED_JAVA_VERSION = Pattern.compile("(^1\\.[678]$)|(^9$)|(^10$)|(^11$)|(^12$)|(^13$)|(^14$)");
    private static final Pattern EXCLUSIVE_MIN_JAVA_VERSION = Pattern.compile("^1\\.5$");
    private static final Pattern EXCLUSIVE_MAX_JAVA_VERSION = Pattern.compile("^15$");

    public final static String version;
    public final static ClassFileVersion classVersion;

    static {
        // Both values are resolved once; classVersion backs is, isGreaterThan and isLessThan.
        version = SystemProperty.java_version;
        classVersion = ClassFileVersion.ofJavaVersion(version);
    }

    public static boolean is(ClassFileVersion other) {
        return classVersion.is(other);
    }

    /**
     * Inclusive: returns true when the version is equal to other or greater than it.
     */
    public static boolean isGreaterThan(ClassFileVersion other) {
        return classVersion.is(other) || classVersion.isGreaterThan(other);
    }

    /**
     * Inclusive as well: returns true when the version is equal to other or lower than it.
     */
    public static boolean isLessThan(ClassFileVersion other) {
        return classVersion.is(other) || classVersion.isLessThan(other);
    }
    
    static boolean isAgentSupportedJavaSpecVersion() {
    	return isAgentSupportedJavaSpecVersion(getJavaSpecificationVersion());
    }

	private static boolean isAgentSupportedJavaSpecVersion(String javaSpecificationVersion) {
		// The null check guards the matcher. The caller in this class always passes a non-null
		// value because the property lookup has a default.
		return javaSpecificationVersion != null && SUPPORTED_JAVA_VERSION.matcher(javaSpecificationVersion).matches();
	}
	
	private static String getJavaSpecificationVersion() {
		return System.getProperty("java.specification.version", "");
	}
	
	static String getUnsupportedAgentJavaSpecVersionMessage() {
		return getUnsupportedAgentJavaSpecVersionMessage(getJavaSpecificationVersion());
	}

	/**
	 * Only 1.5 and 15 get an extra explanation. Any other unsupported version, such as 16, yields
	 * only the first sentence.
	 */
	private static String getUnsupportedAgentJavaSpecVersionMessage(String javaSpecificationVersion) {
		StringBuilder message = new StringBuilder();
		message.append("Java version is ").append(javaSpecificationVersion).append(". \r\n");
		if (EXCLUSIVE_MIN_JAVA_VERSION.matcher(javaSpecificationVersion).matches()) {
			message.append("This version of the Agent does not support Java 1.5. ");
			message.append("Please use a 5.3.x agent or a later version of Java.");
		} else if (EXCLUSIVE_MAX_JAVA_VERSION.matcher(javaSpecificationVersion).matches()){
			message.append("This version of the Agent does not support versions of Java greater than 15.(").append(javaSpecificationVersion).append(")");
		}
		return message.toString();
	}
}
