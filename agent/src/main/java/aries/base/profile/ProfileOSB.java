/*
 * Forwards start and end events, each carrying a pipeline context and a message context, to the
 * installed IProfileOSB; set(null) restores the ProfileOSBDummy instance, which is also the
 * initial value.
 */
package aries.base.profile;

import aries.base.profile.dummy.ProfileOSBDummy;

public class ProfileOSB
{
    public static final String METHOD_NAME_START = "start";
    /**
     * Both descriptors take two Objects and return void, matching start and end.
     */
    public static final String METHOD_NAME_START_SIGNATURE =
            "(Ljava/lang/Object;Ljava/lang/Object;)V";
    public static final String METHOD_NAME_END = "end";
    public static final String METHOD_NAME_END_SIGNATURE =
            "(Ljava/lang/Object;Ljava/lang/Object;)V";

    private static IProfileOSB profile = ProfileOSBDummy.getInstance();

    private ProfileOSB()
    {
    }

    public static void set(IProfileOSB impl)
    {
        profile = ((impl == null) ? ProfileOSBDummy.getInstance() : impl);
    }

    public static void start(Object pipelineContext, Object messageContext)
    {
        profile.start(pipelineContext, messageContext);
    }

    public static void end(Object pipelineContext, Object messageContext)
    {
        profile.end(pipelineContext, messageContext);
    }
}
