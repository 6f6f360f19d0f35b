/*
 * Forwards the start and end of an external call to the installed IProfileExternalCall, with the
 * start step gated by a configuration switch. start returns a stat object that the caller hands
 * back to end, together with the return value and any throwable. set(null) restores the
 * ProfileExternalCallDummy instance.
 */
package aries.base.profile;

import aries.base.Parameter;
import aries.base.StrictAssociateBaseConfigValue;
import aries.base.profile.dummy.ProfileExternalCallDummy;

public class ProfileExternalCall
{
    public static final String START_METHOD = "start";
    public static final String END_METHOD = "end";

    /**
     * JVM method descriptor matching start: byte, int, String, int, String and Parameter in,
     * Object out.
     */
    public static final String START_METHOD_SIGNATURE = "(BILjava/lang/String;ILjava/lang/String;Laries/base/Parameter;)Ljava/lang/Object;";
    public static final String END_METHOD_SIGNATURE = "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Throwable;)V";

    private static IProfileExternalCall profile =
            ProfileExternalCallDummy.getInstance();

    private ProfileExternalCall()
    {
    }

    public static void set(IProfileExternalCall impl)
    {
        if (impl == null) {
            profile = ProfileExternalCallDummy.getInstance();
        } else {
            profile = impl;
        }
    }

    public static Object start(byte type, int originHash, String originFullDescriptor,
                               int hash, String name, Parameter parameter)
    {
        // When StrictAssociateBaseConfigValue.enable() is false, the implementation is skipped and
        // null is returned; end still forwards, so the implementation then receives a null stat.
        if (StrictAssociateBaseConfigValue.enable()) {
            return profile.start(type, originHash, originFullDescriptor, hash, name, parameter);
        }
        return null;
    }

    public static void end(Object returnValue, Object stat, Throwable throwable)
    {
        profile.end(returnValue, stat, throwable);
    }
}
