/*
 * Sends event commands to the data server: two recovery calls under command kind 730, and one read
 * of alive iconized event summaries under kind 510. Each is built as a CommandRequest and sent
 * with DataServerCommandCaller.call.
 */
package com.aries.view.service.perf;

import aries.lang.TABLE;
import aries.lang.TMAP;
import aries.net.CommandRequest;

import com.aries.data.viewdata.OTypeOidPairViewData;
import com.aries.data.viewdata.RecoveryEventsRequest;
import com.aries.data.viewdata.ViewDataSerializer;
import com.aries.view.core.nio.CommandResponseUtil;
import com.aries.view.core.nio.DataServerCommandCaller;
import com.aries.view.core.nio.DataServerException;

import java.util.ArrayList;
import java.util.List;

import lombok.val;

import org.springframework.stereotype.Service;

@Service
public class EventServiceImpl implements EventService {
    @Override
    public void recoveryEventsByInstance(short sid, List<OTypeOidPairViewData> request, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
        CommandRequest commandRequest = new CommandRequest(
                (short) 730,
                (byte) 7,
                ViewDataSerializer.marshall(request)
        );
        // The reply is discarded, so a failure shows only as a DataServerException.
        DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue());
    }



    @Override
    public void recoveryEventsByKeys(short sid, byte otype, int oid, long key, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
        // The single key and the single (otype, oid) pair are wrapped in one-element lists. The id
        // 10 payload is therefore a list holding one RecoveryEventsRequest with a one-element key
        // list.
        val keys = new ArrayList<Long>();
        keys.add(key);

        val params = new ArrayList<RecoveryEventsRequest>();
        params.add(new RecoveryEventsRequest(otype, oid, keys));

        CommandRequest commandRequest = new CommandRequest(
                (short) 730,
                (byte) 10,
                ViewDataSerializer.marshall(params)
        );
        DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue());
    }

    @Override
    public TABLE getAliveIconizeEvents(short sid) throws DataServerException {
        // An empty TMAP is sent as the body. The call waits up to the DashboardCommandCallTimeout
        // value, and the reply bytes are read as a TABLE.
        val param = new TMAP();
        CommandRequest request = new CommandRequest(
                (short) 510,
                (byte) 41,
                param.toBytes()
        );
        val res = DataServerCommandCaller.call(sid, request, new DashboardCommandCallTimeout().intValue());
        return CommandResponseUtil.getDataAsTABLE(res);
    }

}
