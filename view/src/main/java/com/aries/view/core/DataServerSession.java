/*
 * Holds the parts of an accepted data-server session. DataServerConnectingThread builds it once
 * the server answers SUCCESS, and DataServerConnectionManager reads requestTarget and handle from
 * it.
 */
package com.aries.view.core;

import aries.nio.CommandRequestSendTarget;
import aries.nio.ConnectionHandle;
import aries.nio.FairPriority;

public class DataServerSession {
    public final ConnectionHandle handle;
    public final CommandRequestSendTarget<FairPriority> requestTarget;
    /**
     * Milliseconds taken from the server's session reply; the connecting thread's keep-alive
     * supplier returns it while this session is set.
     */
    public final long keepAliveTimeout;

    public DataServerSession(ConnectionHandle handle, CommandRequestSendTarget<FairPriority> requestTarget, long keepAliveTimeout) {
        this.handle = handle;
        this.requestTarget = requestTarget;
        this.keepAliveTimeout = keepAliveTimeout;
    }
}
