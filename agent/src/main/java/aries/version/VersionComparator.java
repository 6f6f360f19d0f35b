package aries.version;

/**
 * Compares versions such as "5.4.1.2" part by part as numbers ("5.10" is after "5.9"); a missing part counts
 * as 0 and a part's non-digit suffix ("1-SNAPSHOT") is ignored. An unknown (null) version is not ordered
 * against any other: 0.
 */
public class VersionComparator {
	private VersionComparator() {
	}

	public static int compare(String v1, String v2) {
		if (v1 == null || v2 == null) {
			return 0;
		}
		String[] a = v1.trim().split("\\.");
		String[] b = v2.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			long x = i < a.length ? number(a[i]) : 0;
			long y = i < b.length ? number(b[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	private static long number(String part) {
		int end = 0;
		while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
			end++;
		}
		return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
	}
}
