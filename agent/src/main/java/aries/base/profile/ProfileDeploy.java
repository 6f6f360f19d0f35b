/*
 * Static forwarding point for deployment profiling: each static method passes its arguments
 * unchanged to the current IProfileDeploy, which is ProfileDeployDummy's instance until set
 * installs another.
 */
package aries.base.profile;

import aries.base.Parameter;
import aries.base.profile.dummy.ProfileDeployDummy;

/**
 * Profile for deploy event.
 */
public class ProfileDeploy {
    public static final String DEPLOY_WAR_START = "deployWarStart";
    /**
     * Each name and descriptor pair matches the static method it names; deployWarStart(Parameter)
     * returning Object is (Laries/base/Parameter;)Ljava/lang/Object;, so a signature change must
     * update its constant too.
     */
    public static final String DEPLOY_WAR_START_SIGNATURE = "(Laries/base/Parameter;)Ljava/lang/Object;";

    public static final String DEPLOY_WAR_END = "deployWarEnd";
    public static final String DEPLOY_WAR_END_SIGNATURE = "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Throwable;)V";

    public static final String DEPLOY_DIRECTORY = "deployDirectory";
    public static final String DEPLOY_DIRECTORY_SIGNATURE = "(Ljava/lang/Object;Ljava/lang/Object;)V";

    private static IProfileDeploy profile = ProfileDeployDummy.getInstance();

    private ProfileDeploy() {
    }

    /**
     * A null argument restores the dummy instead of being stored.
     */
    public static void set(IProfileDeploy impl) {
        if (impl == null) {
            profile = ProfileDeployDummy.getInstance();
        } else {
            profile = impl;
        }
    }

    public static Object deployWarStart(Parameter originParameter) {
        return profile.deployWarStart(originParameter);
    }

    public static void deployWarEnd(Object originReturnValue, Object parsedResult, Throwable throwable) {
        profile.deployWarEnd(originReturnValue, parsedResult, throwable);
    }

    public static void deployDirectory(Object applicationDeployInfo, Object holder) {
        profile.deployDirectory(applicationDeployInfo, holder);
    }
}
