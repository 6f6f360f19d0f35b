/*
 * Gives one shared IProfileFile whose openFile and closeFile accept any objects, null included,
 * and do nothing with them.
 */
package aries.base.profile.dummy;

import aries.base.profile.IProfileFile;

public class ProfileFileDummy implements IProfileFile {
	// Field
	private  static ProfileFileDummy instance = new ProfileFileDummy();
	
	public static ProfileFileDummy getInstance() { return instance; }
	
	@Override public void openFile(Object o, Object file) { }
	@Override public void closeFile(Object file) { }
}
