/*
 * Forwards the status code given to sendError to the installed IProfileHttpServletResponse;
 * set(null) puts back the ProfileHttpServletResponseDummy instance, which is also the starting
 * value.
 */
package aries.base.profile;

import aries.base.profile.dummy.ProfileHttpServletResponseDummy;

public class ProfileHttpServletResponse
{
    public static final String SEND_ERROR = "sendError";
    /**
     * JVM descriptor of sendError: one int parameter, void return.
     */
    public static final String SEND_ERROR_SIGNATURE = "(I)V";

    private static IProfileHttpServletResponse profile =
            ProfileHttpServletResponseDummy.getInstance();

    private ProfileHttpServletResponse()
    {
    }

    public static void set(IProfileHttpServletResponse impl)
    {
        if (impl == null) {
            profile = ProfileHttpServletResponseDummy.getInstance();
        } else {
            profile = impl;
        }
    }

    public static void sendError(int errorCode)
    {
        profile.sendError(errorCode);
    }
}
