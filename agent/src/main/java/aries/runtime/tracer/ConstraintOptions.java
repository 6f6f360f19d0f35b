/*
 * Trims a GUID to the configured guid_max_length.
 */
package aries.runtime.tracer;

import aries.base.config.ConfigCache;

public class ConstraintOptions {

	public static String guidMaxLength(String guid) {
		int maxlimit = ConfigCache.getInt("guid_max_length");
		// A null guid, a limit of 0 or less, or a short enough guid is returned unchanged.
		if ((guid != null && guid.length() > maxlimit && maxlimit > 0)) {
			return guid.substring(0, maxlimit);
		}
		return guid;
	}
}
