/*
 * Forwards method profiling calls to the installed IProfileMethod. start returns a stat object
 * that is passed back to one of the end overloads, with or without the throwable raised. The two
 * capture overloads record either a Parameter or a return value against a method hash and full
 * descriptor, and stackTrace passes a target key. set(null) restores the ProfileMethodDummy
 * instance.
 */
package aries.base.profile;

import aries.base.Parameter;
import aries.base.profile.dummy.ProfileMethodDummy;

public class ProfileMethod
{
    public static final String START_METHOD = "start";
    /**
     * Both end constants hold the same name; the two overloads are told apart only by their
     * parameter lists.
     */
    public static final String END_METHOD_WITH_THROWABLE = "end";
    public static final String END_METHOD = "end";

    public static final String CAPTURE_BY_PARAMETER = "capture";
    /**
     * Descriptor for capture(int, String, Parameter), the parameter overload.
     */
    public static final String CAPTURE_BY_PARAMETER_SIGNATURE = "(ILjava/lang/String;Laries/base/Parameter;)V";

    public static final String CAPTURE_BY_RETURN = "capture";
    /**
     * Descriptor for capture(String, Object, int), the return-value overload; it shares its name
     * with CAPTURE_BY_PARAMETER.
     */
    public static final String CAPTURE_BY_RETURN_SIGNATURE = "(Ljava/lang/String;Ljava/lang/Object;I)V";

    public static final String STACK_TRACE = "stackTrace";
    public static final String STACK_TRACE_SIGNATURE = "(Ljava/lang/String;)V";

    private static IProfileMethod profile = ProfileMethodDummy.getInstance();

    /**
     * Protected rather than private so that ProfileMethodSampling can extend this class.
     */
    protected ProfileMethod()
    {
    }

    public static void set(IProfileMethod impl)
    {
        if (impl == null) {
            profile = ProfileMethodDummy.getInstance();
        } else {
            profile = impl;
        }
    }

    public static Object start(int hash, String fullDescriptor)
    {
        return profile.start(hash, fullDescriptor);
    }

    public static void end(Object stat, Throwable throwable)
    {
        profile.end(stat, throwable);
    }

    public static void end(Object stat)
    {
        profile.end(stat);
    }

    public static void capture(int hash, String fullDescriptor, Parameter parameter)
    {
        profile.capture(hash, fullDescriptor, parameter);
    }

    public static void capture(String fullDescriptor, Object returnValue, int hash)
    {
        // Arguments are reordered here: this overload takes the descriptor first, as in
        // CAPTURE_BY_RETURN_SIGNATURE, while the implementation takes the hash first.
        profile.capture(hash, fullDescriptor, returnValue);
    }

    public static void stackTrace(String targetKey) {
        profile.stackTrace(targetKey);
    }
}
