/*
 * Forwards MongoDB operation and cursor events to the installed IProfileMongoDB. start takes the
 * called object, method name, name hash, full name and a parameter, and returns a stat object that
 * end receives back, optionally with a throwable. Cursor calls pass the cursor and a result
 * object. set(null) restores the ProfileMongoDBDummy instance.
 */
package aries.base.profile;

import aries.base.profile.dummy.ProfileMongoDBDummy;

public class ProfileMongoDB
{
    public static final String START_METHOD = "start";
    public static final String END_METHOD = "end";
    public static final String CURSOR_OPEN_METHOD = "cursorOpen";
    public static final String CURSOR_CLOSE_METHOD = "cursorClose";
    public static final String CURSOR_NEXT_METHOD = "cursorNext";
    public static final String CURSOR_HAS_NEXT_METHOD = "cursorHasNext";

    /**
     * Descriptor shared by cursorOpen, cursorClose and cursorNext: two Object parameters, void
     * return.
     */
    public static final String CURSOR_SIGNATURE =
            "(Ljava/lang/Object;Ljava/lang/Object;)V";
    /**
     * Descriptor of cursorHasNext: a boolean and two Objects in, a boolean out.
     */
    public static final String CURSOR_SIGNATURE_FOR_HAS_NEXT =
            "(ZLjava/lang/Object;Ljava/lang/Object;)Z";

    private static IProfileMongoDB profile = ProfileMongoDBDummy.getInstance();

    private ProfileMongoDB()
    {
    }

    public static void set(IProfileMongoDB impl)
    {
        if (impl == null) {
            profile = ProfileMongoDBDummy.getInstance();
        } else {
            profile = impl;
        }
    }

    public static Object start(Object self, String methodName, int methodFullNameHash,
                               String methodFullName, Object parameter)
    {
        return profile.start(self, methodName, methodFullNameHash, methodFullName,
                parameter);
    }

    public static void end(Object stat)
    {
        // The single-argument form delegates with a null throwable, so the implementation only
        // ever sees the two-argument end.
        end(stat, null);
    }

    public static void end(Object stat, Throwable thr)
    {
        profile.end(stat, thr);
    }

    public static void cursorOpen(Object cursor, Object rs)
    {
        profile.cursorOpen(cursor, rs);
    }

    public static void cursorClose(Object cursor, Object rs)
    {
        profile.cursorClose(cursor, rs);
    }

    public static void cursorNext(Object cursor, Object rs)
    {
        profile.cursorNext(cursor, rs);
    }

    public static boolean cursorHasNext(boolean hasNext, Object cursor, Object rs)
    {
        // Returns the implementation's result rather than hasNext itself; an implementation that
        // wants the caller to see the original outcome must return the flag it was given.
        return profile.cursorHasNext(hasNext, cursor, rs);
    }
}
