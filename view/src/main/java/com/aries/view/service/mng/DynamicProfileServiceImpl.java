/*
 * Spring service that turns view requests about profiling collection, JMX connection settings and
 * automatic stack-trace collection into commands sent to the data server named by sid. Each method
 * builds a payload and wraps it in a CommandRequest with group 630, or 729 for stack-trace
 * lookups, plus a per-operation byte code. It then calls DataServerCommandCaller.call with a
 * timeout value of 30000 and decodes the reply. Collection and JMX calls encode their parameters
 * as a TMAP, while auto stack-trace calls go through ViewDataSerializer. The only state is the
 * injected AgentService, used by one method to join agent rows with settings, so calls can be made
 * in any order.
 */
package com.aries.view.service.mng;

import aries.lang.BOOL;
import aries.lang.BYTE;
import aries.lang.INT;
import aries.lang.INTS;
import aries.lang.LONG_STRING;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.net.CommandRequest;
import aries.net.CommandResponse;

import com.aries.data.mng.AutoStackTraceSettingPolicy;
import com.aries.data.viewdata.AutoStackTraceSetting;
import com.aries.data.viewdata.StackTraceChunk;
import com.aries.data.viewdata.StackTraceSearchViewData;
import com.aries.data.viewdata.StackTraceSummaryResponse;
import com.aries.data.viewdata.StackTraceViewData;
import com.aries.data.viewdata.ViewDataSerializer;
import com.aries.view.core.nio.CommandResponseUtil;
import com.aries.view.core.nio.DataServerCommandCaller;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.perf.CommandCallTimeout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DynamicProfileServiceImpl implements DynamicProfileService {
    /**
     * Supplies the ordered agent rows that getAutoStacktraceList fills with per-instance settings;
     * no other method uses it.
     */
    private final AgentService agentService;

    @Autowired
    public DynamicProfileServiceImpl (AgentService agentService) {
        this.agentService = agentService;
    }

    /**
     * Turns profiling collection on or off for one instance. The reply is read as a BYTE flag and
     * its truth value is returned, so a negative flag from the server yields false rather than an
     * exception.
     */
    @Override
    public boolean saveCollection(short sid, int oid, boolean isProfile) throws DataServerException {
        TMAP param = new TMAP();
        param.put("oid", new INT(oid));
        param.put("on", new BOOL(isProfile));

        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 77, param.toBytes());
        BYTE isOK = (BYTE) CommandResponseUtil.getDataAsTYPE(DataServerCommandCaller.call(sid, commandRequest, 30000));
        return isOK.isTrue();
    }

    /**
     * Sends the instance oids under the key "oids" and returns the reply as the TLIST decoded by
     * CommandResponseUtil.
     */
    @Override
    public TLIST collectionList(short sid, int[] oids) throws DataServerException {
        TMAP param = new TMAP();
        param.put("oids", new INTS(oids));
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 76, param.toBytes());
        return CommandResponseUtil.getDataAsTLIST(DataServerCommandCaller.call(sid, commandRequest, 30000));
    }

    /**
     * Same shape as collectionList with code 79, but the oids go under the key "oidList" rather
     * than "oids".
     */
    @Override
    public TLIST jmxList(short sid, int[] oids) throws DataServerException {
        TMAP param = new TMAP();
        param.put("oidList", new INTS(oids));
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 79, param.toBytes());
        return CommandResponseUtil.getDataAsTLIST(DataServerCommandCaller.call(sid, commandRequest, 30000));
    }

    /**
     * Stores JMX connection settings for one instance. True means only that a non-null response
     * came back; the payload of that response is never inspected.
     */
    @Override
    public boolean saveJmx(short sid, int oid, byte type, int port, String host, String id, String password, String serverName) throws DataServerException {
        TMAP param = new TMAP();
        param.put("oid", new INT(oid));
        param.put("jmxTypeOrZero", new BYTE(type));
        param.put("portOrN1", new INT(port));
        param.put("hostOrEmpty", new LONG_STRING(host));
        // The URL field is always sent as an empty string, so callers cannot set it through this
        // method.
        param.put("urlOrEmpty", new LONG_STRING(""));
        param.put("idOrEmpty", new LONG_STRING(id));
        param.put("passwordOrEmpty", new LONG_STRING(password));
        param.put("jmxServerNameOrEmpty", new LONG_STRING(serverName));

        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 80, param.toBytes());
        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);
        return res != null;
    }

    /**
     * For each agent row, every setting whose instanceOidOrN1 equals the row's oid copies its
     * threshold, interval and max count into the row, and the row is appended. Rows without a
     * match are left out. Rows are changed in place, so the maps from AgentService are modified. A
     * row matching two settings is added twice, and both entries show the later setting's values.
     */
    @Override
    public List<Map<String, Object>> getAutoStacktraceList(short sid, short code) throws DataServerException {
        List<Map<String, Object>> result = new ArrayList<>();
        List<Map<String, Object>> agentList = agentService.getOrderedAgentList(sid, code, new CommandCallTimeout());
        // The request carries a marshalled null rather than any filter.
        CommandRequest request = new CommandRequest((short) 630, (byte) 116, ViewDataSerializer.marshall(null));
        List<AutoStackTraceSetting> list = (List<AutoStackTraceSetting>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(DataServerCommandCaller.call(sid, request, 30000)));

        for(Map<String, Object> row : agentList) {
            for(AutoStackTraceSetting map : list) {
                // The cast unboxes an Integer, so a row with no "oid" throws NullPointerException
                // and a non-Integer oid throws ClassCastException.
                int oid = (int)row.get("oid");
                // Example: a row with oid 12 matches a setting whose instanceOidOrN1 is 12, while
                // a setting holding -1 matches only a row whose oid is -1.
                int targetOid = map.instanceOidOrN1;

                if(oid == targetOid) {
                    row.put("autoStacktraceLimit", map.collectThreshold);
                    row.put("autoStacktraceInterval", map.collectInterval);
                    row.put("autoStacktraceCount", map.maxCollectCount);
                    result.add(row);
                }
            }
        }

        return result;
    }

    /**
     * Saves settings for one instance under the INSTANCE policy. The response is ignored, so
     * failure shows up only as a thrown DataServerException.
     */
    @Override
    public void saveAutoStacktrace(short sid, int oid, long limit, long interval, int maxCount) throws DataServerException {
        AutoStackTraceSetting param = new AutoStackTraceSetting(oid, limit, interval, maxCount, AutoStackTraceSettingPolicy.INSTANCE);
        CommandRequest request = new CommandRequest((short) 630, (byte) 114, ViewDataSerializer.marshall(param));
        DataServerCommandCaller.call(sid, request, 30000);
    }

    @Override
    public void removeAutoStacktrace(short sid, int oid) throws DataServerException {
        // Only the oid is marshalled, boxed as an Integer.
        CommandRequest request = new CommandRequest((short) 630, (byte) 115, ViewDataSerializer.marshall(oid));
        DataServerCommandCaller.call(sid, request, 30000);
    }

    /**
     * Reads one AutoStackTraceSetting with code 118 and copies its values under the same three
     * keys that getAutoStacktraceList uses. If the decoded value is null, the field reads throw
     * NullPointerException.
     */
    @Override
    public Map<String, Object> getAutoStacktraceLimit(short sid) throws DataServerException {
        CommandRequest request = new CommandRequest((short) 630, (byte) 118, ViewDataSerializer.marshall(null));
        AutoStackTraceSetting data = (AutoStackTraceSetting) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(DataServerCommandCaller.call(sid, request, 30000)));

        Map<String, Object> result = new HashMap<>();
        result.put("autoStacktraceLimit", data.collectThreshold);
        result.put("autoStacktraceInterval", data.collectInterval);
        result.put("autoStacktraceCount", data.maxCollectCount);

        return result;
    }

    /**
     * Saves limits under the DOMAIN policy with -1 in the instance oid slot; true means only that
     * a non-null response came back.
     */
    @Override
    public boolean saveAutoStacktraceLimitDomain(short sid, long limit, long interval, int maxCount) throws DataServerException {
        AutoStackTraceSetting param = new AutoStackTraceSetting(-1, limit, interval, maxCount, AutoStackTraceSettingPolicy.DOMAIN);
        CommandRequest request = new CommandRequest((short) 630, (byte) 117, ViewDataSerializer.marshall(param));
        CommandResponse response = DataServerCommandCaller.call(sid, request, 30000);

        return response != null;
    }

    /**
     * Sends a marshalled null with code 119; the result only reports whether the response was
     * non-null.
     */
    @Override
    public boolean removeAutoStacktraceLimit(short sid) throws DataServerException {
        CommandRequest request = new CommandRequest((short) 630, (byte) 119, ViewDataSerializer.marshall(null));
        CommandResponse response = DataServerCommandCaller.call(sid, request, 30000);
        return response != null;
    }

    /**
     * StackTraceSearchViewData takes a list of oids, so the single oid is wrapped in a one-element
     * list. The request asks group 729 with code 1 for stack traces matching txid and collectTime.
     */
    @Override
    public List<StackTraceViewData> getAutoStacktraceContents(short sid, int oid, long txid, long collectTime) throws DataServerException {
        List<Integer> oids = new ArrayList<>();
        oids.add(oid);

        StackTraceSearchViewData param = new StackTraceSearchViewData(txid, collectTime, oids);
        CommandRequest req = new CommandRequest((short) 729, (byte) 1, ViewDataSerializer.marshall(param));
        return (List<StackTraceViewData>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(DataServerCommandCaller.call(sid, req, 30000)));
    }

    /**
     * Sends the same search payload as getAutoStacktraceContents, but with code 7, and decodes the
     * reply as StackTraceChunk items.
     */
    @Override
    public List<StackTraceChunk> getAutoStacktraceGroupedContents(short sid, int oid, long txid, long collectTime) throws DataServerException {
        List<Integer> oids = new ArrayList<>();
        oids.add(oid);

        StackTraceSearchViewData param = new StackTraceSearchViewData(txid, collectTime, oids);
        CommandRequest req = new CommandRequest((short) 729, (byte) 7, ViewDataSerializer.marshall(param));
        return (List<StackTraceChunk>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(DataServerCommandCaller.call(sid, req, 30000)));
    }

    /**
     * Sends the same search payload with code 2 and decodes the reply as one
     * StackTraceSummaryResponse; a reply of any other type fails at the cast.
     */
    @Override
    public StackTraceSummaryResponse getStackTraceSummary(short sid, int oid, long txid, long collectTime) throws DataServerException {
        List<Integer> oids = new ArrayList<>();
        oids.add(oid);

        StackTraceSearchViewData param = new StackTraceSearchViewData(txid, collectTime, oids);
        CommandRequest req = new CommandRequest((short) 729, (byte) 2, ViewDataSerializer.marshall(param));
        return (StackTraceSummaryResponse) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(DataServerCommandCaller.call(sid, req, 30000)));
    }
}
