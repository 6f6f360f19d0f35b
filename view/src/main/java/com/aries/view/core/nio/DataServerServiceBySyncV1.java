/*
 * Sends a command request to one domain's data server and hands the reply back either as a future
 * or by blocking at once. The connection manager supplies a pair for the domain: its first element
 * is the send target and its second is passed on when the reply is read. The request goes out when
 * send is called, and only the returned lambda waits for the answer. A missing target and a
 * session-status failure while reading both end in the same not-connected exception.
 */
package com.aries.view.core.nio;

import aries.net.CommandRequest;
import aries.net.CommandResponse;
import aries.nio.BlockingRequestUtil;
import aries.nio.CommandRequestSendTarget;
import aries.nio.CommandResponseFuture;
import aries.nio.FairPriority;
import aries.nio.InvalidSessionStatusException;

import com.aries.view.core.DataServerConnectionManager;

import kotlin.Pair;

@Deprecated
public class DataServerServiceBySyncV1 {

    /**
     * Blocks at once on the future, so both a failed lookup and a failed wait surface here as
     * exceptions.
     */
    public static CommandResponse call(short domainId, CommandRequest request,int timeOut) throws DataServerException {
        return send(domainId,request,timeOut).get();
    }

    public static DataServerCommandResponseFuture send(short domainId, CommandRequest request, int timeOut) throws DataServerException {
        Pair<CommandRequestSendTarget<FairPriority>,String> pair = DataServerConnectionManager.getRequestTargetOrNull(domainId);
        // A null pair means the manager has no target for this domain, so nothing is sent.
        if(pair==null){
            throw new DataServerDownException(domainId, domainId + " Domain is not connected");
        }

        CommandRequestSendTarget<FairPriority> target = pair.getFirst();
        // The request is handed to BlockingRequestUtil now, not when get is later called on the
        // returned future.
        CommandResponseFuture future = BlockingRequestUtil.send(request,timeOut,target, FairPriority.ONE);

        return  ()->{
            try {
                return DataServerCommandCaller.getResponseFromFuture(domainId,pair.getSecond(),request,timeOut,future);
            } catch (InvalidSessionStatusException e) {
                throw new DataServerDownException(domainId, domainId + " Domain is not connected");
            }
        };
    }
}
