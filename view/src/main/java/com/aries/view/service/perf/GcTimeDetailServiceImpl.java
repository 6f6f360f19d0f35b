/*
 * Fetches recent per-memory-area GC time differences for one instance from a data server. The
 * instance id and previous snapshot id are wrapped in a request object, marshalled into a command
 * request, sent to the server chosen by sid, and the reply bytes are unmarshalled into the
 * response type.
 */
package com.aries.view.service.perf;

import aries.net.CommandRequest;
import aries.net.CommandResponse;

import com.aries.data.viewdata.GetRecentGcTimeDiffByMemoryAreaRequest;
import com.aries.data.viewdata.GetRecentGcTimeDiffByMemoryAreaResponse;
import com.aries.data.viewdata.ViewDataSerializer;
import com.aries.view.core.nio.CommandResponseUtil;
import com.aries.view.core.nio.DataServerCommandCaller;
import com.aries.view.core.nio.DataServerException;

import org.springframework.stereotype.Service;

@Service
public class GcTimeDetailServiceImpl implements GcTimeDetailService {
    @Override
    public GetRecentGcTimeDiffByMemoryAreaResponse getGcTimeDetailByMemoryArea(short sid, int instanceOid, String previousSnapshotIdOrEmpty, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
        GetRecentGcTimeDiffByMemoryAreaRequest req = new GetRecentGcTimeDiffByMemoryAreaRequest(instanceOid, previousSnapshotIdOrEmpty);

        // view-data command 723, sub-command 4: recent GC time diff by memory area
        CommandRequest request = new CommandRequest((short) 723, (byte) 4, ViewDataSerializer.marshall(req));

        // The timeout wrapper is reduced to an int of milliseconds for the call, and errors from
        // the call leave as DataServerException, the only checked exception the method declares.
        CommandResponse res = DataServerCommandCaller.call(sid, request, timeoutMillis.intValue());

        // The cast assumes the server answers sub-command 4 with this exact type; a reply of any
        // other type fails here with ClassCastException.
        GetRecentGcTimeDiffByMemoryAreaResponse r = (GetRecentGcTimeDiffByMemoryAreaResponse)ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));

        return r;
    }
}
