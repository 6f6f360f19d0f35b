/*
 * Provides a shared no-op IProfileDeploy; getInstance returns the interface type rather than the
 * concrete class.
 */
package aries.base.profile.dummy;

import aries.base.Parameter;
import aries.base.profile.IProfileDeploy;

public class ProfileDeployDummy implements IProfileDeploy {
	private static IProfileDeploy instance = new ProfileDeployDummy();
	public static IProfileDeploy getInstance() {return instance;}
	
	/**
	 * Always returns null; the two other methods discard their arguments.
	 */
	public Object deployWarStart(Parameter parameter) {return null;}
	public void deployWarEnd(Object returnValue, Object deployEventWithParameterAndReturn, Throwable throwable) {}
	public void deployDirectory(Object deploymentInfo, Object file) {}
}
