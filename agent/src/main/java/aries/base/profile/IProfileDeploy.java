/*
 * Deployment hooks: a start and end pair around a WAR deployment, and one call for a deployed
 * directory.
 */
package aries.base.profile;

import aries.base.Parameter;

public interface IProfileDeploy {
    Object deployWarStart(Parameter originParameter);
    void deployWarEnd(Object originReturnValue, Object parsedResult, Throwable throwable);
    void deployDirectory(Object applicationDeployInfo, Object holder);
}
