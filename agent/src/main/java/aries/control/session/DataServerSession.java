/*
 * Holds one established data server session in final fields: the domain id, the server-assigned
 * instance id, the connection and its request sender, and settings taken from the server reply or
 * local config at creation. DataServerSessionManager builds it on a SUCCESS reply, and its health
 * check compares these fields with current config to decide when to close the connection.
 */
package aries.control.session;

import aries.nio.CommandRequestSendTarget;
import aries.nio.ConnectionHandle;

public class DataServerSession {

    public final short domainId;
    public final short instanceId;
    public final ConnectionHandle connection;
    public final CommandRequestSendTarget commandSendTarget;
    /**
     * Zero when the reply had no keepAliveTimeout; the manager's timeout provider then falls back
     * to 10000.
     */
    public final long keepAliveTimeout;
    public final boolean networkEncrypt;
    /**
     * Not null, not empty
     */
    public final String serverVersion;
    public final boolean ignoreAgentConfigFile;

    public DataServerSession(short domainId, short instanceId,
                             ConnectionHandle connection,
                             CommandRequestSendTarget commandSendTarget,
                             long keepAliveTimeout,
                             boolean networkEncrypt,
                             String serverVersion,
                             boolean ignoreAgentConfigFile) {
        this.domainId = domainId;
        this.instanceId = instanceId;
        this.connection = connection;
        this.commandSendTarget = commandSendTarget;
        this.keepAliveTimeout = keepAliveTimeout;
        this.networkEncrypt = networkEncrypt;
        this.serverVersion = serverVersion;
        this.ignoreAgentConfigFile = ignoreAgentConfigFile;
    }


}
