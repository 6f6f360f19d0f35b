/*
 * Relays RMI GUID events to the installed IProfileRmi. sendGuid passes the remote object with
 * origin and target hashes and descriptors, and sendGuidEnd passes a remote object when sending
 * ends. receiveGuid hands a GUID with an outgoing key, domain id and agent id to the
 * implementation and returns its String result. set(null) restores the ProfileRmiDummy instance.
 */
package aries.base.profile;

import aries.base.profile.dummy.ProfileRmiDummy;

public class ProfileRmi
{
    public static final String SEND_GUID = "sendGuid";
    /**
     * Descriptor of sendGuid: Object, int, String, int, String in, void out.
     */
    public static final String SEND_GUID_SIGNATURE =
            "(Ljava/lang/Object;ILjava/lang/String;ILjava/lang/String;)V";

    public static final String SEND_GUID_END = "sendGuidEnd";
    public static final String SEND_GUID_END_SIGNATURE =
            "(Ljava/lang/Object;)V";

    public static final String RECEIVE_GUID = "receiveGuid";
    /**
     * Descriptor of receiveGuid: String, long, short and int in, String out.
     */
    public static final String RECEIVE_GUID_SIGNATURE =
            "(Ljava/lang/String;JSI)Ljava/lang/String;";

    private static IProfileRmi profile = ProfileRmiDummy.getInstance();

    private ProfileRmi()
    {
    }

    public static void set(IProfileRmi impl)
    {
        if (impl == null) {
            profile = ProfileRmiDummy.getInstance();
        } else {
            profile = impl;
        }
    }

    public static void sendGuid(Object rmiRemoteObject, int originHash,
                                String originFullDescriptor, int hash, String name)
    {
        profile.sendGuid(rmiRemoteObject, originHash, originFullDescriptor, hash, name);
    }

    public static void sendGuidEnd(Object rmiRemoteObject)
    {
        profile.sendGuidEnd(rmiRemoteObject);
    }

    public static String receiveGuid(String guid, long outGoingKey, short domainId,
                                     int agentId)
    {
        return profile.receiveGuid(guid, outGoingKey, domainId, agentId);
    }

    /**
     * Unlike the other three forwarding methods, this one has no name or descriptor constant.
     */
    public static void invokeSetGuidRemoteMethod(Object self)
    {
        profile.invokeSetGuidRemoteMethod(self);
    }
}
