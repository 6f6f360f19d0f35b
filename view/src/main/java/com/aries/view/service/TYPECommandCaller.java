/*
 * Sends a command to the data server and returns a ViewDataResponseFuture whose single method
 * waits on the reply and decodes it. Both methods build a CommandRequest from the two command
 * levels and the parameter bytes, then send it under cmdType with the given timeout. They differ
 * only in decoding: one uses CommandResponseUtil.getDataAsTYPE and the other uses
 * ViewDataSerializer on the raw reply body.
 */
package com.aries.view.service;

import aries.net.CommandRequest;

import com.aries.data.viewdata.ViewDataSerializer;
import com.aries.view.core.nio.CommandResponseUtil;
import com.aries.view.core.nio.DataServerCommandCaller;
import com.aries.view.core.nio.DataServerCommandResponseFuture;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.perf.DataServerCallTimeoutMillis;

public class TYPECommandCaller {
    public static <T> ViewDataResponseFuture<T> sendNGetType(short cmdType, //short
                                                                      short cmdLevel1,
                                                                      byte cmdLevel2, //byte
                                                                      byte[] paramToByte,
                                                                      DataServerCallTimeoutMillis timeoutMillis)
            throws DataServerException {
        CommandRequest req = new CommandRequest(cmdLevel1, cmdLevel2, paramToByte);
        DataServerCommandResponseFuture resFuture = DataServerCommandCaller
                .send(cmdType, req, timeoutMillis.intValue());
        // The cast to T is unchecked, so a wrong type argument shows up as a ClassCastException
        // where the caller uses the value, not here.
        return () -> (T) CommandResponseUtil.getDataAsTYPE(resFuture.get());
    }

    public static <T> ViewDataResponseFuture<T> sendNGetViewData(short cmdType, //short
                                                                         short cmdLevel1,
                                                                         byte cmdLevel2,
                                                                         byte[] paramToByte,
                                                                         DataServerCallTimeoutMillis timeoutMillis)
            throws DataServerException {
        CommandRequest req = new CommandRequest(cmdLevel1, cmdLevel2, paramToByte);
        DataServerCommandResponseFuture resFuture = DataServerCommandCaller
                .send(cmdType, req, timeoutMillis.intValue());
        // Decodes nullableBody, the raw reply body. resFuture.get() is called and the body decoded
        // again each time the returned future is read.
        return () -> (T) ViewDataSerializer.unmarshall(resFuture.get().nullableBody);
    }

}
