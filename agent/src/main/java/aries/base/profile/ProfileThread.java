package aries.base.profile;

import aries.base.profile.dummy.ProfileThreadDummy;

/**
 * Static entry point for thread profiling. The delegate is never null, since it starts as the
 * dummy and set(null) restores it.
 */
public class ProfileThread {

    public static final String PROFILE_METHOD = "profile";
    public static final String PROFILE_METHOD_SIGNATURE = "(Ljava/lang/Thread;Ljava/lang/String;)V";
    /**
     * This uses the same method name as PROFILE_METHOD. Only the descriptor tells the two profile
     * overloads apart: (Thread, String) versus (Thread, Thread).
     */
    public static final String PROFILE_METHOD_FOR_IBM = "profile";
    public static final String PROFILE_METHOD_SIGNATURE_FOR_IBM = "(Ljava/lang/Thread;Ljava/lang/Thread;)V";
    public static final String END_METHOD = "end";
    public static final String END_METHOD_SIGNATURE = "(Ljava/lang/Thread;Ljava/lang/Throwable;)V";

    public static final String CONSTRUCTOR_METHOD = "constructor";
    public static final String CONSTRUCTOR_METHOD_SIGNATURE = "(Ljava/lang/Object;)V";
    public static final String INVOKE_START_METHOD = "invokeStart";
    public static final String INVOKE_START_METHOD_SIGNATURE = "(Ljava/lang/Object;)Ljava/lang/Object;";
    public static final String INVOKE_END_METHOD = "invokeEnd";
    /**
     * Names the two-argument invokeEnd. The one-argument overload below has the descriptor
     * (Ljava/lang/Object;)V and is not covered by this constant.
     */
    public static final String INVOKE_END_METHOD_SIGNATURE = "(Ljava/lang/Object;Ljava/lang/Throwable;)V";

    private static IProfileThread profile = ProfileThreadDummy.getInstance();

    private ProfileThread() {

    }

    public static void set(IProfileThread impl) {
        if (impl == null) {
            profile = ProfileThreadDummy.getInstance();
        } else {
            profile = impl;
        }
    }

    public static void profile(Thread master, String threadName) {
        profile.profile(master, threadName);
    }

    public static void profile(Thread master, Thread parentThread) {
        profile.profile(master, parentThread);
    }

    public static void end(Thread thread, Throwable throwable) {
        profile.end(thread, throwable);
    }

    public static void constructor(Object object) {
        profile.constructor(object);
    }

    public static Object invokeStart(Object object) {
        return profile.invokeStart(object);
    }

    /**
     * Forwards a null throwable, so the delegate only ever sees the two-argument form.
     */
    public static void invokeEnd(Object object) {
        profile.invokeEnd(object, null);
    }

    public static void invokeEnd(Object object, Throwable throwable) {
        profile.invokeEnd(object, throwable);
    }
}
