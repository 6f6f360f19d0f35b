/*
 * Keeps one shared IProfileOSB whose start and end receive the pipeline and message contexts and
 * leave both untouched.
 */
package aries.base.profile.dummy;

import aries.base.profile.IProfileOSB;

public class ProfileOSBDummy implements IProfileOSB{
	// Field
	private static ProfileOSBDummy instance = new ProfileOSBDummy();
	
	public static ProfileOSBDummy getInstance() { return instance;}

	@Override
	public void start(Object pipelineContext, Object messageContext) { }
	
	@Override
	public void end(Object pipelineContext, Object messageContext) { }
}
