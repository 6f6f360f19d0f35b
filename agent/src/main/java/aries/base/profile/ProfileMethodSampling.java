/*
 * Keeps a separate IProfileMethod for start alone, hiding ProfileMethod's static set and start;
 * end, capture and stackTrace called through this class are inherited and use ProfileMethod's
 * implementation.
 */
package aries.base.profile;

import aries.base.profile.dummy.ProfileMethodDummy;

public class ProfileMethodSampling extends ProfileMethod
{
    private static IProfileMethod profile = ProfileMethodDummy.getInstance();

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
}
