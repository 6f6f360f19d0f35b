/*
 * Each method builds a TMAP of parameters and serializes it into a CommandRequest. It sends the
 * request to data server sid through DataServerCommandCaller with the caller's timeout, then
 * decodes the reply as a TMAP and copies selected entries into a plain HashMap for the caller. The
 * three pool-metric calls share command code 724 and differ only in the byte selector, while
 * getPoolList uses 723.
 */
package com.aries.view.service;

import aries.lang.BYTE;
import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.LONG_BYTES;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.util.TypeConverter;
import aries.net.CommandRequest;
import aries.net.CommandResponse;

import com.aries.view.core.nio.CommandResponseUtil;
import com.aries.view.core.nio.DataServerCommandCaller;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.perf.DataServerCallTimeoutMillis;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class DBConnectionPoolServiceImpl implements DBConnectionPoolService {

    @Override
    public Map<String, Object> getAlivePoolNames(short sid, int oid, long stime, long etime, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
        TMAP params = new TMAP();
        params.put("oid", new INT(oid));
        params.put("stime", new LONG(stime));
        params.put("etime", new LONG(etime));

        CommandRequest commandRequest = new CommandRequest((short) 724, (byte) 1, params.toBytes());
        // The timeout wrapper is reduced to an int millisecond value for the caller.
        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue());

        Map<String, Object> result = new HashMap<String, Object>();
        TMAP data = CommandResponseUtil.getDataAsTMAP(res);
        // These casts assume the reply always holds the result code and the byJmxs field, and a
        // reply without them fails here. The code is exposed as its raw byte value.
        BYTE code = (BYTE) data.get("timeLimitedCommandResultCode");
        LONG_BYTES byJmxs = (LONG_BYTES) data.get("byJmxs");
        result.put("code", code.value);
        // Pool names are converted to a Java string array, while jmxList stays as the raw
        // LONG_BYTES value.
        result.put("list", TypeConverter.toSTRINGS(data.get("names")).value);
        result.put("jmxList", byJmxs.value);

        return result;
    }

    @Override
    public Map<String, Object> getIndividualMetrics(short sid, TLIST pList, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
        TMAP params = new TMAP();
        params.put("queryList", pList);

        CommandRequest commandRequest = new CommandRequest((short) 724, (byte) 2, params.toBytes());
        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue());

        Map<String, Object> result = new HashMap<String, Object>();
        TMAP data = CommandResponseUtil.getDataAsTMAP(res);
        BYTE code = (BYTE) data.get("timeLimitedCommandResultCode");
        // The result list is passed through as a TLIST without conversion, so callers must read
        // the TLIST entries themselves.
        TLIST list = (TLIST) data.get("queryResultList");
        result.put("code", code.value);
        result.put("list", list);

        return result;
    }

    @Override
    public Map<String, Object> getMergedMetrics(short sid, TLIST pList, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
        TMAP params = new TMAP();
        params.put("queryList", pList);

        // The request is the same as getIndividualMetrics except for selector 3.
        CommandRequest commandRequest = new CommandRequest((short) 724, (byte) 3, params.toBytes());
        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue());

        Map<String, Object> result = new HashMap<String, Object>();
        TMAP data = CommandResponseUtil.getDataAsTMAP(res);
        BYTE code = (BYTE) data.get("timeLimitedCommandResultCode");
        TLIST list = (TLIST) data.get("queryResultList");
        result.put("code", code.value);
        result.put("list", list);

        return result;
    }

    @Override
    public Map<String, Object> getPoolList(short sid, int oid, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
        Map<String, Object> result = new HashMap<String, Object>();
        TMAP params = new TMAP();
        params.put("oid", new INT(oid));

        CommandRequest commandRequest = new CommandRequest((short) 723, (byte) 1, params.toBytes());
        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue());
        TMAP data = CommandResponseUtil.getDataAsTMAP(res);
        // When the server reports the data unavailable, the empty map made above is returned
        // instead of an error.
        if (data.boolValue("available")) {
            // The whole result becomes the converted name-to-count map, replacing the empty
            // HashMap.
            result = ((TMAP) data.get("nameToCounts")).toMap();
        }

        return result;
    }
}
