package aries.base;

/**
 * The class file major version of a Java release.
 */
public final class ClassFileVersion {
	public static final ClassFileVersion JAVA_V6 = new ClassFileVersion(50);
	public static final ClassFileVersion JAVA_V7 = new ClassFileVersion(51);
	public static final ClassFileVersion JAVA_V8 = new ClassFileVersion(52);
	public static final ClassFileVersion JAVA_V9 = new ClassFileVersion(53);

	private final int major;

	private ClassFileVersion(int major) {
		this.major = major;
	}

	/**
	 * @param javaVersion a java.version value such as "1.8.0_292", "9", "11.0.2" or "17-ea"
	 */
	public static ClassFileVersion ofJavaVersion(String javaVersion) {
		String v = javaVersion == null ? "" : javaVersion.trim();
		if (v.startsWith("1.")) {
			v = v.substring(2);
		}
		int end = 0;
		while (end < v.length() && Character.isDigit(v.charAt(end))) {
			end++;
		}
		int release = end == 0 ? 8 : Integer.parseInt(v.substring(0, end));
		return new ClassFileVersion(44 + release);
	}

	public boolean is(ClassFileVersion other) {
		return major == other.major;
	}

	public boolean isGreaterThan(ClassFileVersion other) {
		return major > other.major;
	}

	public boolean isLessThan(ClassFileVersion other) {
		return major < other.major;
	}
}
