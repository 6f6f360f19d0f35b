package aries.base.profile;

import aries.base.profile.dummy.ProfileSapDummy;

/**
 * Static entry point for the IProfileSap implementation. It starts as the dummy, and set(null)
 * puts the dummy back, so profile is never null.
 */
public class ProfileSap {

    public static final String START_METHOD = "start";
    /**
     * These descriptors must match start(String), end() and programName() below exactly.
     */
    public static final String START_METHOD_SIGNATURE = "(Ljava/lang/String;)V";
    public static final String END_METHOD = "end";
    public static final String END_METHOD_SIGNATURE = "()V";
    public static final String PROGRAM_NAME_METHOD = "programName";
    public static final String PROGRAM_NAME_METHOD_SIGNATURE = "()Ljava/lang/String;";

    private static IProfileSap profile = ProfileSapDummy.getInstance();

    private ProfileSap() {

    }

    public static void set(IProfileSap impl) {
        if (impl == null) {
            profile = ProfileSapDummy.getInstance();
        } else {
            profile = impl;
        }
    }

    public static void start(String name) {
        profile.start(name);
    }

    public static void end() {
        profile.end();
    }

    public static String programName() {
        return profile.programName();
    }
}
