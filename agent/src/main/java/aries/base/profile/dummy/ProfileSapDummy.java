/*
 * Supplies one shared IProfileSap; start and end do nothing, and programName always returns the
 * same empty literal.
 */
package aries.base.profile.dummy;

import aries.base.profile.IProfileSap;

public class ProfileSapDummy implements IProfileSap {
	
	private static ProfileSapDummy instance = new ProfileSapDummy();
	public static ProfileSapDummy getInstance() {return instance;}
	
	public void start(String name) {}
	public void end() {}
	public String programName() {return "";}
}
