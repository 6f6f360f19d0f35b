package aries.version;

import java.util.regex.Pattern;

/** A version is numbers separated by dots ("5", "5.4.1.2"), optionally followed by a "-suffix". */
public class VersionValidator {
	private static final Pattern VERSION = Pattern.compile("^\\d+(\\.\\d+)*(-[0-9A-Za-z.]+)?$");

	private VersionValidator() {
	}

	public static boolean isValid(String version) {
		return version != null && VERSION.matcher(version.trim()).matches();
	}
}
