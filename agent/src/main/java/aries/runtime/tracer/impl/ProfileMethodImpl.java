/*
 * Builds the method profile of the current active object. start pushes a timed PiMethod and
 * returns it as an opaque context, and end takes that context back, fills in elapsed and CPU time,
 * passes any throwable to the error raiser and pops it, so each non-null start result is meant to
 * reach end. The capture methods add parameter and return snapshots as flat entries, trying a
 * pluggable adapter first, falling back to toString and truncating to configured lengths.
 * stackTrace fills cached stacks still marked new for a target.
 */
package aries.runtime.tracer.impl;

import aries.base.Parameter;
import aries.base.ParameterWrapper;
import aries.base.ThreadStack;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.IProfileMethod;
import aries.base.util.MethodStackCache;
import aries.base.vm.TraceInfoMethodStack;
import aries.lang.profile.PiMethod;
import aries.lang.profile.PiMethodParameter;
import aries.lang.profile.PiMethodReturn;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.ProfileUtil;
import aries.runtime.tracer.adapter.ProfileAdapter;

import java.util.List;

public class ProfileMethodImpl implements IProfileMethod {
    private final ActiveObjectMeter activeObjectMeter = ActiveObjectMeter.getInstance();

    public Object start(int sign, String methodName) {
        try {
            ActiveObject activeObject = activeObjectMeter.getOrNull();
            // The else branch runs both when the profile limit is reached and when there is no
            // active object; either way start returns null.
            if (activeObject != null && !activeObject.checkProfileMaxSize()) {
                PiMethod method = new PiMethod(sign,
                        ProfileUtil.calculateStartTime(activeObject.startTime),
                        ProfileUtil.calculateProfileMethodCpuTime(activeObject.startCpu));
                activeObject.pushProfile(method);
                AgentText.addMethod(sign, methodName);
                return method;
            } else {
                Logger.info("I001", "There are profiles that exceed the profile max size."
                        + "(profile_max_size=" + ConfigCache.getInt("profile_max_size") + ")",
                        ConfigCache.getInt("logging_output_period"));
            }
        } catch (Exception cause) {
            // An Exception here is handed to the error raiser and start returns null, so it does
            // not reach the traced method.
            ActiveObjectErrorRaiser.whenOccurThrowable(cause);
        }
        return null;
    }

    public void end(Object contextMethod) {
        end(contextMethod, null);
    }

    public void end(Object contextMethod, Throwable throwable) {
        // A null context from a skipped start, or a dead meter, ends with no work; isDead is
        // checked before the active object is fetched.
        if (contextMethod == null || activeObjectMeter.isDead()) {
            return;
        }
        try {
            PiMethod method = (PiMethod) contextMethod;
            ActiveObject activeObject = activeObjectMeter.getOrNull();
            // Elapsed wall and CPU time are derived from the offsets stored at start, both taken
            // against the active object's start values.
            method.time = ProfileUtil.calculateElapsedTime(activeObject.startTime, method.stime);
            method.cpu = ProfileUtil.calculateElapsedMethodCpuTime(activeObject.startCpu, method.scpu);
            // On a normal return the throwable is null; the adapter's label for it and the
            // method-exception-event flag go to the raiser.
            ActiveObjectErrorRaiser.raiseEventOrProfileWhenOccurThrowable(
                    activeObject,
                    throwable,
                    catchExceptionOrNull(throwable),
                    ConfigCache.getBoolean("enable_method_exception_event"));
            activeObject.popProfile(method);
        } catch (Exception cause) {
            ActiveObjectErrorRaiser.whenOccurThrowable(cause);
        }
    }

    public void capture(int sign, String methodName, Parameter parameter) {
        // A null parameter records nothing, while return capture below still records a null return
        // as the text "null".
        if (parameter == null) {
            return;
        }
        ActiveObject activeObject = activeObjectMeter.getOrNull();
        if (activeObject == null) {
            return;
        }
        PiMethodParameter profile = new PiMethodParameter(
                sign,
                ProfileUtil.calculateStartTime(activeObject.startTime),
                ProfileUtil.calculateProfileMethodCpuTime(activeObject.startCpu),
                captureParameter(methodName, parameter)
        );
        // Parameter and return entries go in through addProfile, not pushProfile, so they need no
        // matching end.
        activeObject.addProfile(profile);
    }

    public void capture(int sign, String methodName, Object methodReturn) {
        ActiveObject activeObject = activeObjectMeter.getOrNull();
        if (activeObject == null) {
            return;
        }
        PiMethodReturn profile = new PiMethodReturn(
                sign,
                ProfileUtil.calculateStartTime(activeObject.startTime),
                ProfileUtil.calculateProfileMethodCpuTime(activeObject.startCpu),
                captureReturn(methodName, methodReturn)
        );
        activeObject.addProfile(profile);
    }

    private String catchExceptionOrNull(Throwable throwable) {
        try {
            // Any Throwable from the adapter, Errors included, is logged under B009 and becomes
            // null so profiling goes on.
            return ProfileAdapter.getMethod().catchException(throwable);
        } catch (Throwable th) {
            Logger.info("B009", th, 10);
        }
        return null;
    }

    private String captureParameter(String methodName, Parameter parameter) {
        String value = captureParameterOrNullFromAdapter(methodName, parameter);
        if (value == null) {
            // Without an adapter result, the parameter's own toString is used.
            value = parameter.toString();
        }
        return ellipsis(value, ConfigCache.getInt("profile_method_parameter_value_length"));
    }

    private String captureParameterOrNullFromAdapter(String methodName, Parameter parameter) {
        try {
            return ProfileAdapter.getMethod().captureParameter(methodName,
                    new ParameterWrapper(parameter));
        } catch (Throwable th) {
            Logger.info("B009", th, 10);
            return null;
        }
    }

    private String captureReturn(String methodName, Object methodReturn) {
        String value = captureReturnValueOrNullFromAdapter(methodName, methodReturn);
        if (value == null) {
            value = methodReturn == null ? "null" : methodReturn.toString();
        }
        // Return values use their own length setting, separate from the parameter length.
        return ellipsis(value, ConfigCache.getInt("profile_method_return_value_length"));
    }

    private String ellipsis(String value, int profileMethodParameterValueLength) {
        // With a limit of 5, "abcdefgh" becomes "abcde...", so a truncated result is three
        // characters longer than the limit; null passes through unchanged.
        if (value != null && value.length() > profileMethodParameterValueLength) {
            return value.substring(0, profileMethodParameterValueLength) + "...";
        }
        return value;
    }

    private String captureReturnValueOrNullFromAdapter(String methodName, Object methodReturn) {
        try {
            return ProfileAdapter.getMethod().captureReturn(methodName, methodReturn);
        } catch (Throwable th) {
            Logger.info("B009", th, 10);
            return null;
        }
    }

    public void stackTrace(String target) {
        ActiveObject activeObjectOrNull = activeObjectMeter.getOrNull();
        if (activeObjectOrNull == null) {
            return;
        }
        // Only entries still marked newStack receive a stack, and null entries are skipped.
        List<TraceInfoMethodStack> list = MethodStackCache.getInstance().findListForCache(target);
        for (TraceInfoMethodStack cache : list) {
            if (cache == null || !cache.newStack) {
                continue;
            }
            cache.stack = ThreadStack.getStack(2);
            // Clearing the flag stops later calls for the same target from capturing the stack
            // again.
            cache.newStack = false;
        }
    }
}
