/*
 * Replaces start with a variant that records only when auto profiling is enabled, building the
 * PiMethod field by field and marking it auto. end and the capture methods are inherited
 * unchanged, so the returned context goes through the same timing and pop path as in the parent.
 */
package aries.runtime.tracer.impl;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.IProfileMethod;
import aries.lang.profile.PiMethod;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.ProfileUtil;

/**
 * The method profile that is recorded only when auto profiling is enabled.
 */
public class ProfileMethodSamplingImpl extends ProfileMethodImpl implements IProfileMethod {
    /**
     * A separate meter field is kept because the parent's is private; both come from getInstance.
     */
    private final ActiveObjectMeter activeObjectMeter = ActiveObjectMeter.getInstance();

    @Override
    public Object start(int sign, String methodName) {
        if (!ConfigCache.getBoolean("enable_auto_profile")) {
            // A disabled setting returns null, which the inherited end ignores.
            return null;
        }
        try {
            ActiveObject activeObject = activeObjectMeter.getOrNull();
            if (activeObject != null && !activeObject.checkProfileMaxSize()) {
                PiMethod method = new PiMethod();
                method.key = sign;
                method.stime = ProfileUtil.calculateStartTime(activeObject.startTime);
                method.scpu = ProfileUtil.calculateProfileMethodCpuTime(activeObject.startCpu);
                // The auto flag is set only here; the parent's start builds its PiMethod through
                // the three-argument constructor instead.
                method.auto = true;
                activeObject.pushProfile(method);
                AgentText.addMethod(sign, methodName);
                return method;
            } else {
                // Like the parent, this message is also logged when there is no active object.
                Logger.info("I001", "There are profiles that exceed the profile max size."
                        + "(profile_max_size=" + ConfigCache.getInt("profile_max_size") + ")",
                        ConfigCache.getInt("logging_output_period"));
            }
        } catch (Exception cause) {
            ActiveObjectErrorRaiser.whenOccurThrowable(cause);
        }
        return null;

    }
}
