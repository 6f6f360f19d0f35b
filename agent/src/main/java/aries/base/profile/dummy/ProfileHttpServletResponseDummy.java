/*
 * Exposes a single shared IProfileHttpServletResponse; sendError ignores the error code, so any
 * value, including zero or a negative one, has no effect.
 */
package aries.base.profile.dummy;

import aries.base.profile.IProfileHttpServletResponse;

public class ProfileHttpServletResponseDummy implements IProfileHttpServletResponse {
	// Field
	private static ProfileHttpServletResponseDummy instance = new ProfileHttpServletResponseDummy();
	
	public static ProfileHttpServletResponseDummy getInstance() { return instance; }
	
	// Interface
	public void sendError(int errorCode) { }
}
