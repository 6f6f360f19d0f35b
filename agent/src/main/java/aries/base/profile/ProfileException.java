/*
 * Forwards captured throwables, alone or with an associated object, to the IProfileException most
 * recently installed through set; set(null) restores the ProfileExceptionDummy instance, which is
 * also the starting value.
 */
package aries.base.profile;

import aries.base.profile.dummy.ProfileExceptionDummy;

public class ProfileException
{
    /**
     * Both profile overloads share this one name.
     */
    public static final String METHOD_NAME_PROFILE = "profile";

    private static IProfileException profile = ProfileExceptionDummy.getInstance();

    private ProfileException()
    {
    }

    public static void set(IProfileException impl)
    {
        if (impl == null) {
            profile = ProfileExceptionDummy.getInstance();
        } else {
            profile = impl;
        }
    }

    public static void profile(Throwable thr)
    {
        profile.profile(thr);
    }

    public static void profile(Object obj, Throwable thr)
    {
        profile.profile(obj, thr);
    }
}
