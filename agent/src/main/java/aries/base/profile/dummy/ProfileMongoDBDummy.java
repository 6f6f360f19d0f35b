/*
 * Provides one shared IProfileMongoDB that records nothing; start returns null and the cursor
 * hooks are no-ops.
 */
package aries.base.profile.dummy;

import aries.base.profile.IProfileMongoDB;

public class ProfileMongoDBDummy implements IProfileMongoDB {
	// Field
	private static ProfileMongoDBDummy instance = new ProfileMongoDBDummy();
	
	public static ProfileMongoDBDummy getInstance() { return instance; }
	
	// Interface
	@Override
	public Object start(Object self, String methodName, int methodFullNameHash, String methodFullName, Object parameter) { return null; }
	@Override
	public void end(Object stat, Throwable thr) { }
	@Override
	public void cursorOpen(Object cursor, Object resultSet) { }
	@Override
	public void cursorClose(Object cursor, Object resultSet) { }
	/**
	 * Hands back hasNext unchanged, so a caller using the result sees the cursor's own answer.
	 */
	@Override
	public boolean cursorHasNext(boolean hasNext, Object cursor, Object resultSet) { return hasNext; }
	@Override
	public void cursorNext(Object cursor, Object resultSet) { }
}
