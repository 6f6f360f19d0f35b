package com.aries.view.util;

/**
 * 비교 규칙<br>
 * 1. 0 ~ 9(정수값) 만 존재한다.<br>
 * 2. 버젼과 버젼은 . 로만 구분된다.<br>
 * 3. 1번과 2번의 위배시 숫자버젼으로 인식하지 않는다.<br>
 *
 */
public class VersionCompare {

	/**
	 * 
	 * ex) if v1 > v2 then return > 0 
	 * ex) if v1 = v2 then return 0 
	 * ex) if v1 < v2 then return < 0 
	 *
	 * @param versionOrNull1 : all case ok
	 * @param versionOrNull2 : all case ok
	 * @return 비교 결과
	 */
	public static int compare(String versionOrNull1, String versionOrNull2) {
		// Only strings made wholly of digits and dots compare numerically; anything else falls
		// back to null ordering, then case-insensitive text order.
		if (isSatisfyVersionRule(versionOrNull1) && isSatisfyVersionRule(versionOrNull2))
			return compareRuleVersions(versionOrNull1, versionOrNull2);

		System.out.println("ERROR: Some jar file versions are unknown, Loading can be failed. Contact acmecorp. v1=" + versionOrNull1 + ", v2=" + versionOrNull2);
		// null 은 다른 값보다 이전버젼으로 취급한다.
		if (versionOrNull1 == null || versionOrNull2 == null)
			return (versionOrNull1 == null ? 0 : 1) - (versionOrNull2 == null ? 0 : 1);
		return versionOrNull1.compareToIgnoreCase(versionOrNull2);
	}
	
	private static boolean isSatisfyVersionRule(String versionOrNull) {
		if (versionOrNull == null)
			return false;
		for (int i = 0; i < versionOrNull.length(); i++) {
			char c = versionOrNull.charAt(i);
			if (!Character.isDigit(c) && c != '.')
				return false;
		}
		return true;
	}

	// [규칙] 숫자와 . 으로 구성된 버젼명만 사용해야 한다.
	// 양수값을 반환하면 v1이 v2 보다 이후버젼, 음수값을 반환하면 v1 이 v2 보다 이전버젼
	private static int compareRuleVersions(String v1, String v2) {
		String a1[] = toTokens(v1);
		String a2[] = toTokens(v2);
		int minLength = Math.min(a1.length, a2.length);
		int x;
		for (int i = 0; i < minLength; i++) {
			// Tokens compare as numbers, not text: 5.0.10 against 5.0.9 gives 10-9=1, so 5.0.10 is
			// later.
			x = Integer.parseInt(a1[i]) - Integer.parseInt(a2[i]);
			if (x != 0)
				return x;
		}
		// When the shared prefix is equal, more tokens means later, so 1.2 against 1.2.0 gives
		// 2-3=-1.
		return a1.length - a2.length;
	}

	private static String[] toTokens(String fullName) {
		return fullName.split("\\.");
	}

	public static void main(String args[]) {
		System.out.println(compareRuleVersions("5.0.10", "5.0.9"));
	}
}
