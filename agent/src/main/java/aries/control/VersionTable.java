/*
 * Maps ControlConstants codes to version strings and checks whether a protocol version reaches the
 * string registered for a code.
 */
package aries.control;

import aries.util.Assertion;
import aries.version.VersionComparator;

import java.util.HashMap;
import java.util.Map;

public class VersionTable {
	protected static final Map versions;
	
	static {
		versions = new HashMap();
		register(ControlConstants.VALUE_ONE, "5.0.0");
		register(ControlConstants.VALUE_TWO, "5.5.2.1");
		register(ControlConstants.VALUE_THREE, "5.5.2.3");
		register(ControlConstants.VALUE_FOUR, "5.5.2.3");
	}

	private static void register(short version, String string) {
		// Registering a code twice fails the assertion.
		Assertion.check(!versions.containsKey(version));
		versions.put(version, string);
	}
	
	public static boolean isVersionAtLeast(final String protocolVersion, short featureVersion){
		return compareVersions(protocolVersion, getVersion(featureVersion));
	}
	
	public static String getVersion(short version) {
		return (String) versions.get(version);
	}

	public static boolean compareVersions(String protocol, String feature) {
		return VersionComparator.compare(protocol, feature) >= 0;
	}
}
