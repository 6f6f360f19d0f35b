/*
 * Holds one shared IProfileException whose two profile overloads ignore the throwable and any
 * accompanying object.
 */
package aries.base.profile.dummy;

import aries.base.profile.IProfileException;

public class ProfileExceptionDummy implements IProfileException {
	// Field
	private  static ProfileExceptionDummy instance = new ProfileExceptionDummy();
	
	public static ProfileExceptionDummy getInstance() { return instance; }

	public void profile(Throwable thr) { }
	public void profile(Object obj, Throwable thr) { }
}
