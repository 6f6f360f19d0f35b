/*
 * Implements both heap lookups in the same way: the same request type is built from instance id
 * and previous snapshot id, marshalled into a command 723 request, sent to the data server picked
 * by sid, and the reply bytes are unmarshalled. The two methods differ only in the sub-command, 3
 * or 5, and in the type the reply is cast to.
 */
package com.aries.view.service.perf;

import aries.net.CommandRequest;
import aries.net.CommandResponse;

import com.aries.data.viewdata.GetRecentDetailHeapUsageRequest;
import com.aries.data.viewdata.GetRecentDetailHeapUsageResponse;
import com.aries.data.viewdata.RecentDetailHeapUsageResponseV2;
import com.aries.data.viewdata.ViewDataSerializer;
import com.aries.view.core.nio.CommandResponseUtil;
import com.aries.view.core.nio.DataServerCommandCaller;
import com.aries.view.core.nio.DataServerException;

import org.springframework.stereotype.Service;

@Service
public class HeapDetailServiceImpl implements HeapDetailService {


    @Override
    public GetRecentDetailHeapUsageResponse getRecentDetailSunHeapUsage(short sid, int instanceOid, String previousSnapshotIdOrEmpty, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
        GetRecentDetailHeapUsageRequest req = new GetRecentDetailHeapUsageRequest(instanceOid, previousSnapshotIdOrEmpty);

        // view-data command 723, sub-command 3: recent detail heap usage
        CommandRequest request = new CommandRequest((short) 723, (byte) 3, ViewDataSerializer.marshall(req));

        // The timeout is passed as int milliseconds, and any DataServerException from the call
        // leaves the method unchanged.
        CommandResponse res = DataServerCommandCaller.call(sid, request, timeoutMillis.intValue());

        // A reply of any other type fails this cast with ClassCastException rather than yielding
        // null.
        GetRecentDetailHeapUsageResponse r = (GetRecentDetailHeapUsageResponse)ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));

        return r;
    }

    @Override
    public RecentDetailHeapUsageResponseV2 getRecentDetailHeapUsageV2(short sid, int instanceOid, String previousSnapshotIdOrEmpty, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
        // The V2 call reuses the request type of the first method, so only the sub-command in the
        // next statement selects which reply form comes back.
        GetRecentDetailHeapUsageRequest req = new GetRecentDetailHeapUsageRequest(instanceOid, previousSnapshotIdOrEmpty);

        // view-data command 723, sub-command 5: recent detail heap usage (v2)
        CommandRequest request = new CommandRequest((short) 723, (byte) 5, ViewDataSerializer.marshall(req));

        CommandResponse res = DataServerCommandCaller.call(sid, request, timeoutMillis.intValue());

        // Sub-command 5 must stay paired with the V2 type; swapping it with 3 would break this
        // cast.
        RecentDetailHeapUsageResponseV2 r = (RecentDetailHeapUsageResponseV2)ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));

        return r;
    }
}
