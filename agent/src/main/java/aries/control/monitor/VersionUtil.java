/*
 * Returns the Implementation-Version recorded for the aries.control package, or null when none is
 * recorded.
 */
package aries.control.monitor;

public class VersionUtil {
	public static String getVersion() {
		return Package.getPackage("aries.control").getImplementationVersion();
	}
}
