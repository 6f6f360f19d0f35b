/*
 * Data-server call failure that keeps the failed request so its text can go into error reports.
 */
package com.aries.view.core.nio;

import aries.net.CommandRequest;

/**
 * D-Server 콜 실패
 */
public class DataServerCallFailException extends DataServerException {
    private CommandRequest commandRequest;

    public DataServerCallFailException(short domainId, CommandRequest commandRequest, String msg) {
        super(domainId, msg);
        this.commandRequest = commandRequest;
    }

    public String getCommandRequestDescription() {
        // Calls toString on the stored request, so it needs a non-null request from the
        // constructor.
        return commandRequest.toString();
    }
}
