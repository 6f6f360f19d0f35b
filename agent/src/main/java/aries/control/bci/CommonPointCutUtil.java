package aries.control.bci;

/**
 * Method access filters of the "profile_*_access" settings: any of "public", "protected", "private"
 * and "default" (package access). No value allows every method.
 */
public class CommonPointCutUtil {
	static final byte PUBLIC = 1;
	static final byte PROTECTED = 2;
	static final byte PRIVATE = 4;
	static final byte DEFAULT = 8;

	private CommonPointCutUtil() {
	}

	public static byte makeAccess(String[] values) {
		byte access = 0;
		if (values == null) {
			return access;
		}
		for (String value : values) {
			String v = value.trim().toLowerCase();
			if (v.equals("public")) {
				access |= PUBLIC;
			} else if (v.equals("protected")) {
				access |= PROTECTED;
			} else if (v.equals("private")) {
				access |= PRIVATE;
			} else if (v.equals("default") || v.equals("package")) {
				access |= DEFAULT;
			}
		}
		return access;
	}

	public static boolean isOkAccess(byte allow, boolean isPublic, boolean isPrivate, boolean isProtected) {
		if (allow == 0) {
			return true;
		}
		byte kind = isPublic ? PUBLIC : isProtected ? PROTECTED : isPrivate ? PRIVATE : DEFAULT;
		return (allow & kind) != 0;
	}
}
