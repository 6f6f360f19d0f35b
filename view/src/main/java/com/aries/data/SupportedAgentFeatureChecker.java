package com.aries.data;

import aries.version.VersionComparator;

/**
 * Which agents support a feature (a code > 0 the screens ask for): Java agents (language type 1) from their
 * first version in this product line, 5.5.2; agents of other languages are not known to support any.
 */
public class SupportedAgentFeatureChecker {
	private static final byte JAVA = 1;
	private static final String FIRST_JAVA_AGENT_VERSION = "5.5.2";

	public static String getMinimumSupportedVersionOrNull(byte languageType, short featureCode) {
		return languageType == JAVA && featureCode > 0 ? FIRST_JAVA_AGENT_VERSION : null;
	}

	public static boolean isSupporting(byte languageType, String connectedVersion, short featureCode) {
		String minimum = getMinimumSupportedVersionOrNull(languageType, featureCode);
		return minimum != null && connectedVersion != null && connectedVersion.length() > 0
				&& VersionComparator.compare(connectedVersion, minimum) >= 0;
	}
}
