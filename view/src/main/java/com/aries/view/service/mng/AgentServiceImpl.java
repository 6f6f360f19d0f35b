/*
 * Wraps the data server's agent management commands for the view layer. Each method builds a
 * CommandRequest from a command code pair and a payload (NULL, a TMAP, or serialized view data),
 * sends it to the data server of the given domain id, and turns the reply TABLE, TMAP or TLIST
 * into Agent objects or string-keyed maps. Many list lookups share one path: getAllList fetches
 * the full agent table, getList turns it into Agent rows sorted by oid, and callers filter them by
 * OID kind through DeprecatedUtil and by an optional list of accessible ids. Public static helpers
 * keep request encoding and response decoding apart from the network call. Ordering comes from
 * per-instance orders kept by the domain service. Multi-domain variants return arrays aligned with
 * the input ids, leaving null where a domain failed.
 */
package com.aries.view.service.mng;

import aries.lang.BYTE;
import aries.lang.INT;
import aries.lang.INTS;
import aries.lang.LONG;
import aries.lang.LONG_BYTES;
import aries.lang.NULL;
import aries.lang.TABLE;
import aries.lang.TINY_STRING;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.TYPE;
import aries.lang.TYPE_MAP;
import aries.lang.TableHelper;
import aries.lang.util.TypeConverter;
import aries.net.CommandRequest;
import aries.net.CommandResponse;
import aries.util.StringUtils;

import com.aries.data.viewdata.ApplyPendingAdvancedAgentOptionsRequest;
import com.aries.data.viewdata.ViewDataInputViewDataOutputAgentCallProcessorResult;
import com.aries.data.viewdata.ViewDataSerializer;
import com.aries.view.Logger;
import com.aries.view.api.SpringContext;
import com.aries.view.core.nio.CommandResponseUtil;
import com.aries.view.core.nio.DataServerCommandCaller;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.core.nio.DataServerServiceBySyncV1;
import com.aries.view.domain.Agent;
import com.aries.view.domain.DataServer;
import com.aries.view.helper.ViewFormatHelper;
import com.aries.view.service.DomainService;
import com.aries.view.service.TYPECommandCaller;
import com.aries.view.service.ViewDataResponseFuture;
import com.aries.view.service.perf.DataServerCallTimeoutMillis;
import com.aries.view.service.perf.RunBlocking;
import com.aries.view.util.DeprecatedUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AgentServiceImpl implements AgentService {
    /**
     * Used only to look up the data server's short name in getShortName. The static helpers reach
     * the domain service through SpringContext.INSTANCE instead, because they have no instance.
     */
    private final DomainService domainService;

    @Autowired
    public AgentServiceImpl(DomainService domainService) {
        this.domainService = domainService;
    }

    /**
     * The oid is marshalled with ViewDataSerializer, not as a TMAP. Only the first result entry is
     * read, and its payload is unboxed as a Boolean, so a payload of another type fails with
     * ClassCastException. An empty result list means false.
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean isPendingAgentOptions(short sid, int oid, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
        CommandRequest commandRequest = new CommandRequest(
                (short) 170,
                (byte) 30,
                ViewDataSerializer.marshall(oid));

        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue());
        List<ViewDataInputViewDataOutputAgentCallProcessorResult> response
                = (List<ViewDataInputViewDataOutputAgentCallProcessorResult>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));

        if (response.size() == 0) return false;
        ViewDataInputViewDataOutputAgentCallProcessorResult status = response.get(0);

        return (boolean) status.serializableViewData;
    }

    /**
     * Wraps the oid in an ApplyPendingAdvancedAgentOptionsRequest with an empty option list, so
     * the request carries no option values of its own. The reply is decoded the same way as in
     * isPendingAgentOptions: the first entry's payload is the boolean, and an empty list gives
     * false.
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean applyPendingAgentOptions(short sid, int oid, DataServerCallTimeoutMillis timeoutMillis)
            throws DataServerException {

        ApplyPendingAdvancedAgentOptionsRequest req
                = new ApplyPendingAdvancedAgentOptionsRequest(oid, Collections.emptyList());
        CommandRequest commandRequest
                = new CommandRequest(
                (short) 105,
                (byte) 10,
                ViewDataSerializer.marshall(req));

        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue());
        List<ViewDataInputViewDataOutputAgentCallProcessorResult> response
                = (List<ViewDataInputViewDataOutputAgentCallProcessorResult>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));

        if (response.size() == 0) return false;
        ViewDataInputViewDataOutputAgentCallProcessorResult status = response.get(0);

        return (boolean) status.serializableViewData;
    }

    /**
     * Sends an empty NULL payload and returns the reply table as it is. getOrderedSessionList and
     * getAliveOidList use it as the session source.
     */
    @Override
    public TABLE getSessionList(short sid, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
        CommandRequest commandRequest = new CommandRequest(
                (short) 110,
                (byte) 20,
                new NULL().toBytes());
        return CommandResponseUtil.getDataAsTABLE(DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue()));
    }

    /**
     * getAllList and the single-domain getAllInstanceList both go through agentListAllList, so
     * they issue the same request and return the same table.
     */
    @Override
    public TABLE getAllList(short sid, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
        return agentListAllList(sid, timeoutMillis);
    }

    @Override
    public TABLE getAllInstanceList(short sid, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
        return agentListAllList(sid, timeoutMillis);
    }

    /**
     * Goes through DataServerServiceBySyncV1 rather than DataServerCommandCaller, which the other
     * methods here use. Decoding is left to parseAgentListAllList, so a response obtained
     * elsewhere can be decoded the same way.
     */
    public static TABLE agentListAllList(short domainId, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
        CommandRequest commandRequest = new CommandRequest(
                (short) 110,
                (byte) 30,
                new NULL().toBytes());

        CommandResponse res = DataServerServiceBySyncV1.call(domainId, commandRequest, timeoutMillis.intValue());
        return parseAgentListAllList(res);
    }

    public static TABLE parseAgentListAllList(CommandResponse response) {
        return CommandResponseUtil.getDataAsTABLE(response);
    }

    /**
     * Queries each domain in turn. A DataServerException for one domain is logged and leaves its
     * slot null, so the result always has sids.length entries, for example {table, null, table}
     * when only the second domain fails. Passing null for sids returns null.
     */
    @Override
    public TABLE[] getAllInstanceList(short[] sids, DataServerCallTimeoutMillis timeoutMillis) {
        if (sids == null) return null;

        TABLE[] table = new TABLE[sids.length];

        for (int i = 0, max = sids.length; i < max; i++) {
            try {
                table[i] = getAllInstanceList(sids[i], timeoutMillis);
            } catch (DataServerException e) {
                Logger.warn(e);
            }
        }

        return table;
    }

    /**
     * Keeps only rows whose OID DeprecatedUtil.isHostOid accepts, then re-sorts them by short
     * name. getList has already replaced blank short names with the OID text, so every host has a
     * name to sort on.
     */
    @Override
    public List<Agent> findHost(short sid, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
        List<Agent> hostList = new ArrayList<>();
        List<Agent> list = getList(sid, timeoutMillis);
        for (Agent agent : list) {
            if (DeprecatedUtil.isHostOid(agent.getOidObj())) {
                hostList.add(agent);
            }
        }
        hostList.sort(Comparator.comparing(Agent::getShortName));
        return hostList;
    }

    /**
     * Keeps rows whose OID is an instance OID. No re-sort is done, so the result keeps getList's
     * ascending oid order.
     */
    @Override
    public List<Agent> findAgent(short sid, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
        List<Agent> agentList = new ArrayList<>();
        List<Agent> list = getList(sid, timeoutMillis);
        for (Agent agent : list) {
            if (DeprecatedUtil.isInstanceOid(agent.getOidObj())) {
                agentList.add(agent);
            }
        }
        return agentList;
    }

    /**
     * Applies the same instance-OID filter as findAgent to a list the caller already holds,
     * without any data server call.
     */
    @NotNull
    public static List<Agent> filteredForFindAgentResult(List<Agent> list) {
        List<Agent> agentList = new ArrayList<>();
        for (Agent agent : list) {
            if (DeprecatedUtil.isInstanceOid(agent.getOidObj())) {
                agentList.add(agent);
            }
        }
        return agentList;
    }

    /**
     * Fetches and filters the whole agent list on every call, then searches it linearly by int
     * oid. Returns null when no instance matches, including when the id belongs to a host.
     */
    @Override
    public Agent findAgent(short sid, int agent, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
        List<Agent> agentList = findAgent(sid, timeoutMillis);
        for (Agent agentObj : agentList) {
            if (agentObj.getOid() == agent) {
                return agentObj;
            }
        }
        return null;
    }

    /**
     * Sorts the returned table in place by its "oid" column before reading it. The order of the
     * Agent list therefore follows ascending oid, and the table object itself is left reordered. A
     * null table gives an empty list.
     */
    private List<Agent> getList(short sid, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
        TABLE table = getAllList(sid, timeoutMillis);
        if (table == null) return new ArrayList<>();

        List<Agent> list = new ArrayList<>();
        TableHelper helper = new TableHelper(table);
        table.sort(new int[]{helper.getColumnIndex("oid")});

        for (int i = 0; i < helper.size(); i++) {
            int oid = helper.intValue(i, "oid");
            String name = helper.stringValue(i, "shortName");

            Agent row = new Agent(DeprecatedUtil.toOID(oid));
            // When StringUtils.isNone reports the short name as absent, the OID's string form
            // stands in for it. This keeps later sorting and display working on a non-empty name.
            row.setShortName((!StringUtils.isNone(name)) ? helper.get(i, "shortName").getStringValue() : DeprecatedUtil.toOID(oid).toString());
            row.setLongName(helper.stringValue(i, "longName"));
            row.setStatus(helper.byteValue(i, "status"));
            row.setLicenseStatus(helper.byteValue(i, "license_status"));
            // Every row starts unselected.
            row.setSelected(false);
            row.setIp(helper.stringValue(i, "ip"));
            row.setLanguageType(helper.byteValue(i, "languageType"));
            row.setConnectedVersion(helper.stringValue(i, "connectedVersion"));

            list.add(row);
        }

        return list;
    }

    /**
     * Same row mapping as getList, but for a table the caller already has. It also sorts that
     * table in place by oid.
     */
    @NotNull
    public static List<Agent> getListFrom(TABLE table) {
        if (table == null) return new ArrayList<>();

        List<Agent> list = new ArrayList<>();
        TableHelper helper = new TableHelper(table);
        table.sort(new int[]{helper.getColumnIndex("oid")});

        for (int i = 0; i < helper.size(); i++) {
            int oid = helper.intValue(i, "oid");
            String name = helper.stringValue(i, "shortName");

            Agent row = new Agent(DeprecatedUtil.toOID(oid));
            row.setShortName((!StringUtils.isNone(name)) ? helper.get(i, "shortName").getStringValue() : DeprecatedUtil.toOID(oid).toString());
            row.setLongName(helper.stringValue(i, "longName"));
            row.setStatus(helper.byteValue(i, "status"));
            row.setLicenseStatus(helper.byteValue(i, "license_status"));
            row.setSelected(false);
            row.setIp(helper.stringValue(i, "ip"));
            row.setLanguageType(helper.byteValue(i, "languageType"));
            row.setConnectedVersion(helper.stringValue(i, "connectedVersion"));

            list.add(row);
        }

        return list;
    }

    @Override
    public List<Agent> getOnlyAgentList(short sid, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
        return findAgent(sid, timeoutMillis);
    }

    /**
     * An empty accessibleAgents list means no restriction. Otherwise only agents whose oid it
     * contains pass, and then only instance OIDs are kept. The list must not be null, because its
     * size is read for every row.
     */
    @Override
    public List<Agent> getOnlyAgentList(short sid, List<Integer> accessibleAgents, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
        List<Agent> agentList = new ArrayList<>();
        List<Agent> list = getList(sid, timeoutMillis);
        for (Agent agent : list) {
            if ((accessibleAgents.size() > 0) && (!accessibleAgents.contains(agent.getOidObj().getOid()))) {
                continue;
            }
            if (DeprecatedUtil.isInstanceOid(agent.getOidObj())) {
                agentList.add(agent);
            }
        }
        return agentList;
    }

    /**
     * Uses the same command code pair as agentListAllList but returns a future instead of
     * blocking, which lets the array variant overlap requests across domains.
     */
    @Override
    public ViewDataResponseFuture<TABLE> getWorkList(short sid, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
        return TYPECommandCaller.sendNGetType(
                sid,
                (short) 110,
                (byte) 30,
                new NULL().toBytes(),
                timeoutMillis);
    }

    /**
     * All requests are sent first, and only then is each future awaited. The total wait is
     * therefore roughly the slowest domain, not the sum of all of them. A failure is logged with
     * its domain id and leaves that slot null, and a null sids gives null.
     */
    @Override
    public TABLE[] getWorkList(short[] sids, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
        if (sids == null) return null;

        TABLE[] table = new TABLE[sids.length];
        List<ViewDataResponseFuture<TABLE>> futureList = new ArrayList<>();

        for (int i = 0, max = sids.length; i < max; i++) {
            futureList.add(getWorkList(sids[i], timeoutMillis));
        }

        for (int i = 0, count = sids.length; i < count; i++) {
            try {
                table[i] = futureList.get(i).get();
            } catch (DataServerException e) {
                Logger.warn("Cannot get agent list. domainId=" + sids[i]);
            }
        }

        return table;
    }

    /**
     * Sends the agent id and both names as a TMAP of INT and TINY_STRING values. The result is
     * whatever CommandResponseUtil.ok reports for the reply.
     */
    @Override
    public boolean modifyName(short sid, int agentId, String shortName, String longName, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
        TMAP tmap = new TMAP();
        tmap.put("agent", new INT(agentId));
        tmap.put("shortName", new TINY_STRING(shortName));
        tmap.put("longName", new TINY_STRING(longName));

        CommandRequest commandRequest = new CommandRequest(
                (short) 110,
                (byte) 10,
                tmap.toBytes());
        return CommandResponseUtil.ok(DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue()));
    }

    @Override
    public List<Agent> findPeriodAgentList(short sid, long startTime, long endTime, List<Integer> accessibleAgents, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {

        CommandRequest commandRequest = new CommandRequest(
                (short) 110,
                (byte) 51,
                findPeriodAgentListParamOf(startTime, endTime)
        );

        CommandResponse response = DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue());
        return findPeriodAgentListResultOf(sid, accessibleAgents, response);
    }

    /**
     * When the range is exactly 86400000 apart, it is widened by one on each side. For example,
     * start 1000 and end 86401000 become 999 and 86401001. Any other span is sent unchanged.
     */
    public static byte[] findPeriodAgentListParamOf(long startTime, long endTime) {
        if (endTime - startTime == 86400000) {
            startTime = startTime - 1;
            endTime = endTime + 1;
        }

        TMAP tmap = new TMAP();
        tmap.put("startTime", new LONG(startTime));
        tmap.put("endTime", new LONG(endTime));
        return tmap.toBytes();
    }

    /**
     * A null table gives an empty list. Rows that pass get an order from the domain service, or 0
     * when none is stored. A row is kept only if it is an instance OID and accessibleAgents is
     * null, empty, or contains its oid. The final sort by order is stable, so agents with equal
     * order keep the table's row order.
     */
    @NotNull
    public static List<Agent> findPeriodAgentListResultOf(short sid, List<Integer> accessibleAgents, CommandResponse response) {
        TABLE table = CommandResponseUtil.getDataAsTABLE(response);

        // add new Table recored into a List
        List<Agent> list = new ArrayList<>();
        if (table != null) {
            Map<Integer, Short> orders = SpringContext.INSTANCE.getDomainService().getInstanceOrders(sid);
            TableHelper helper = new TableHelper(table);

            for (int i = 0; i < helper.size(); i++) {
                int oid = helper.intValue(i, "oid");
                Agent row = new Agent(DeprecatedUtil.toOID(oid));
                row.setShortName(helper.stringValue(i, "shortName"));
                row.setLongName(helper.stringValue(i, "longName"));
                row.setStatus(helper.byteValue(i, "status"));
                row.setOrder((orders.containsKey(oid)) ? orders.get(oid) : 0);
                if (((accessibleAgents == null) || (accessibleAgents.size() <= 0)
                        || accessibleAgents.contains(row.getOidObj().getOid())) && DeprecatedUtil.isInstanceOid(row.getOidObj())) {
                    list.add(row);
                }
            }
        }
        list.sort(Comparator.comparingInt(Agent::getOrder));
        return list;
    }

    /**
     * Host counterpart of the filtered getOnlyAgentList. An empty accessibleHosts list means every
     * host passes, and the list must not be null.
     */
    @Override
    public List<Agent> getOnlyHostList(short sid, List<Integer> accessibleHosts, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
        List<Agent> hostList = new ArrayList<>();
        List<Agent> list = getList(sid, timeoutMillis);
        for (Agent agent : list) {
            if ((accessibleHosts.size() > 0) && (!accessibleHosts.contains(agent.getOidObj().getOid()))) {
                continue;
            }
            if (DeprecatedUtil.isHostOid(agent.getOidObj())) {
                hostList.add(agent);
            }
        }
        return hostList;
    }

    /**
     * Both times arrive as decimal strings and are parsed with Long.parseLong, so non-numeric
     * input throws NumberFormatException before any call. Unlike findPeriodAgentListParamOf, the
     * range is sent without widening. Short names are taken as stored, with no OID fallback. Hosts
     * end up sorted by short name.
     */
    @Override
    public List<Agent> findPeriodHostList(short sid, String startTime, String endTime, List<Integer> accessibleHosts, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
        TMAP tmap = new TMAP();
        tmap.put("startTime", new LONG(Long.parseLong(startTime)));
        tmap.put("endTime", new LONG(Long.parseLong(endTime)));
        CommandRequest commandRequest = new CommandRequest(
                (short) 110,
                (byte) 51,
                tmap.toBytes());
        TABLE table = CommandResponseUtil.getDataAsTABLE(DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue()));

        // add new Table recored into a List
        List<Agent> list = new ArrayList<>();
        if (table != null) {
            TableHelper helper = new TableHelper(table);
            table.sort(new int[]{helper.getColumnIndex("oid")});

            for (int i = 0; i < helper.size(); i++) {
                int oid = helper.intValue(i, "oid");
                Agent row = new Agent(DeprecatedUtil.toOID(oid));
                row.setShortName(helper.stringValue(i, "shortName"));
                row.setLongName(helper.stringValue(i, "longName"));
                if (((accessibleHosts.size() <= 0) || accessibleHosts.contains(row.getOidObj().getOid())) && DeprecatedUtil.isHostOid(row.getOidObj())) {
                    list.add(row);
                }
            }
        }
        list.sort(Comparator.comparing(Agent::getShortName));
        return list;
    }

    /**
     * Drops zeros and the value equal to sid, and keeps duplicates and order. For example, keys
     * [0, 5, 3, 5] with sid 3 become [5, 5]. The result is a new INTS, and the one passed in is
     * not changed.
     */
    private INTS deleteZeroINTS(short sid, INTS keys) {
        int len = keys.length();

        ArrayList<Integer> list = new ArrayList<>();

        for (int i = 0; i < len; i++) {
            int value = keys.get(i);

            if (value != 0 && value != sid) {
                list.add(value);
            }
        }

        int[] t = new int[list.size()];
        for (int i = 0, length = t.length; i < length; i++) {
            t[i] = list.get(i);
        }

        return new INTS(t);
    }

    /**
     * Ids the data server does not return are missing from the map. An empty-string name is
     * replaced by the OID's string form. Key 0 is always added last, holding the data server's own
     * short name, so it is present even when keys is empty after filtering and no call is made.
     */
    @Override
    public Map<Integer, String> getShortNames(short sid, INTS keys, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
        Map<Integer, String> map = new HashMap<>();

        keys = deleteZeroINTS(sid, keys);

        if (keys.length() > 0) {
            TMAP param = new TMAP();
            param.put("keys", keys);

            CommandRequest commandRequest = new CommandRequest(
                    (short) 110,
                    (byte) 52,
                    param.toBytes());
            // The reply is cast straight to TYPE_MAP, whose keys are INT wrappers. That is why
            // each lookup below builds a new INT from the int key.
            TYPE_MAP m = (TYPE_MAP) CommandResponseUtil.getDataAsTYPE(DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue()));

            for (int i = 0; i < keys.length(); i++) {
                @SuppressWarnings("rawtypes")
                TYPE value = m.get(new INT(keys.get(i)));
                if (value != null) {
                    map.put(keys.get(i), "".equals(value.getStringValue()) ? DeprecatedUtil.toOID(keys.get(i)).toString() : value.getStringValue());
                }
            }
        }

        map.put(0, getShortName(sid));

        return map;
    }

    /**
     * Falls back to the domain id as text, for example "3", when the domain service knows no data
     * server for it.
     */
    private String getShortName(short sid) {
        DataServer ds = domainService.get(sid);
        return ds != null ? ds.getShortName() : sid + "";
    }

    /**
     * Sends only the agent id. Success is judged by CommandResponseUtil.ok on the reply.
     */
    @Override
    public boolean remove(short sid, int agent, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
        TMAP tmap = new TMAP();
        tmap.put("agent", new INT(agent));
        CommandRequest commandRequest = new CommandRequest(
                (short) 110,
                (byte) 63,
                tmap.toBytes());
        return CommandResponseUtil.ok(DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue()));
    }

    /**
     * Builds the oid request from getOrderedAgentList with code 1, so oids follow that list's
     * order. The reply entries carry no oid, so entry j belongs to oids.value[j]. Each agent map
     * gains "upgradeStatus" from resultCode, and "upgradePending" as a map of three fields or
     * null. Agents with no matching reply index get neither key.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getAgentUpgradeList(short sid, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
        List<Map<String, Object>> list = getOrderedAgentList(
                sid,
                (short) 1,
                timeoutMillis);
        INTS oids = new INTS(list.size());
        for (int i = 0, max = list.size(); i < max; i++) {
            Map<String, Object> agent = list.get(i);
            oids.set(i, (int) agent.get("oid"));
        }

        TMAP tmap = new TMAP();
        tmap.put("oids", oids);

        CommandRequest cmd = new CommandRequest(
                (short) 170,
                (byte) 21,
                tmap.toBytes()
        );

        TLIST resultList = CommandResponseUtil.getDataAsTLIST(DataServerCommandCaller.call(sid, cmd, timeoutMillis.intValue()));
        /* result entries carry no oid;
         * result list order is same as request list
         * */

        for (Map<String, Object> m : list) {
            int oid = (int) m.get("oid");
            for (int j = 0; j < resultList.size(); j++) {
                if (oid == oids.value[j]) {
                    TMAP resultMap = (TMAP) resultList.get(j);
                    m.put("upgradeStatus", ((BYTE) resultMap.get("resultCode")).value);

                    if (resultMap.get("pending") != null) {
                        TMAP p = (TMAP) resultMap.get("pending");
                        Map<String, Object> pp = new HashMap<>();
                        pp.put("requireJavaBaseJarUpgrade", ((BYTE) p.get("requireJavaBaseJarUpgrade")).isTrue());
                        pp.put("version", TypeConverter.getString(p, "version"));
                        pp.put("agentResultCodeOrZero", ((BYTE) p.get("agentResultCodeOrZero")).value);
                        m.put("upgradePending", pp);
                    } else {
                        m.put("upgradePending", null);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Sends the whole file content inline as LONG_BYTES. It uses a fixed 60-second timeout instead
     * of a caller-supplied one and returns the raw result code byte.
     */
    @Override
    public byte setAgentUpgrade(short sid, int oid, String fileName, byte[] fileData) throws DataServerException {
        TMAP tmap = new TMAP();
        tmap.put("oid", new INT(oid));
        tmap.put("fileName", TypeConverter.toSTRING(fileName));
        tmap.put("fileContent", new LONG_BYTES(fileData));

        CommandRequest cmd = new CommandRequest(
                (short) 630,
                (byte) 89,
                tmap.toBytes()
        );

        BYTE resultCode = (BYTE) CommandResponseUtil.getDataAsTYPE(DataServerCommandCaller.call(sid, cmd, 60 * 1000));
        return resultCode.value;
    }

    /**
     * Requests the log file listing for one agent, and formatAgentLogList turns the reply into
     * rows.
     */
    @Override
    public List<Map<String, Object>> getAgentLogList(short sid, int oid, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {

        TMAP param = new TMAP();
        param.put("oid", new INT(oid));

        CommandRequest commandRequest = new CommandRequest((short) 170, (byte) 22, param.toBytes());
        return formatAgentLogList(CommandResponseUtil.getDataAsTMAP(DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue())));
    }

    /**
     * Same listing as getAgentLogList, but uses a different command code and adds a "period" entry
     * of 7 to the parameters.
     */
    @Override
    public List<Map<String, Object>> findPeriodAgentLogList(short sid, int oid, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {

        TMAP param = new TMAP();
        param.put("oid", new INT(oid));
        param.put("period", new INT(7));

        CommandRequest commandRequest = new CommandRequest((short) 170, (byte) 29, param.toBytes());
        return formatAgentLogList(CommandResponseUtil.getDataAsTMAP(DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue())));
    }

    /**
     * Rows are read only when simpleAgentCallResultCode is 1 and a result table is present.
     * Otherwise the list is empty. Each row holds name, path, lastModified and length. The list is
     * sorted newest first: files modified at 200 and 100 come out in the order 200, 100.
     */
    private List<Map<String, Object>> formatAgentLogList(TMAP data) {
        List<Map<String, Object>> list = new ArrayList<>();
        BYTE status = (BYTE) data.get("simpleAgentCallResultCode");

        if (status.value == 1) {
            TABLE table = (TABLE) data.get("result");
            if (table != null) {
                TableHelper helper = new TableHelper(table);
                for (int i = 0, max = helper.size(); i < max; i++) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("name", helper.stringValue(i, "name"));
                    map.put("path", helper.stringValue(i, "path"));
                    map.put("lastModified", helper.longValue(i, "lastModified"));
                    map.put("length", helper.longValue(i, "length"));
                    list.add(map);
                }
            }
        }

        list.sort((o1, o2) -> {
            long o1Value = (long) o1.get("lastModified");
            long o2Value = (long) o2.get("lastModified");
            return Long.compare(o2Value, o1Value);
        });

        return list;
    }

    /**
     * Uses a fixed 60-second timeout. Returns the file bytes only when simpleAgentCallResultCode
     * is 1, and null for any other code.
     */
    @Override
    public byte[] getAgentLogFile(short sid, int oid, String fileName) throws DataServerException {

        TMAP param = new TMAP();
        param.put("oid", new INT(oid));
        param.put("fileName", TypeConverter.toSTRING(fileName));

        CommandRequest commandRequest = new CommandRequest((short) 170, (byte) 23, param.toBytes());
        TMAP data = CommandResponseUtil.getDataAsTMAP(DataServerCommandCaller.call(sid, commandRequest, 60 * 1000));
        BYTE status = (BYTE) data.get("simpleAgentCallResultCode");

        if (status.value == 1) {
            LONG_BYTES result = (LONG_BYTES) data.get("result");
            return result.value;
        }
        return null;
    }

    /**
     * Runs the coroutine-based SuspendedAgentService call through RunBlocking. The calling thread
     * therefore blocks until the result is ready, and the continuation is passed as a raw type.
     */
    @Override
    @Deprecated
    public List<Map<String, Object>> getOrderedAgentList(short sid, short code, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
        return RunBlocking.run(cont ->
                SuspendedAgentService.INSTANCE.getOrderedAgentList(sid, code, timeoutMillis, (kotlin.coroutines.Continuation) cont));
    }

    /**
     * Formats the table with the given code, then adds order and sid to each row and sorts the
     * rows by order.
     */
    @NotNull
    public static List<Map<String, Object>> getOrderedAgentListResponseOf(short sid, short code, TABLE agentListAllListResponse) {
        List<Map<String, Object>> list = new ViewFormatHelper().formatAgentToList(agentListAllListResponse, code);
        sortAgentList(sid, list);
        return list;
    }

    /**
     * Makes two data server calls, one for all agents and one for sessions. Each session row whose
     * oid matches an agent row takes that agent's statusMsg, and unmatched sessions are left as
     * they are. The nested loop does sessions times agents comparisons.
     */
    @Override
    public List<Map<String, Object>> getOrderedSessionList(short sid, short code, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
        ViewFormatHelper helper = new ViewFormatHelper();
        List<Map<String, Object>> allList = helper.formatAgentToList(getAllList(sid, timeoutMillis), code);
        List<Map<String, Object>> sessionList = helper.formatSessionListToList(sid, getSessionList(sid, timeoutMillis));

        // set agent status
        for (Map<String, Object> session : sessionList) {
            for (Map<String, Object> agent : allList) {
                int oid1 = (int) session.get("oid");
                int oid2 = (int) agent.get("oid");
                if (oid1 == oid2) {
                    session.put("statusMsg", agent.get("statusMsg"));
                }
            }
        }

        sortAgentList(sid, sessionList);
        return sessionList;
    }

    /**
     * Keys the ordered session rows by oid. If two rows share an oid, the one later in order
     * overwrites the earlier.
     */
    @Override
    public Map<Integer, Map<String, Object>> getSessionMapByOid(short sid, short code, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
        Map<Integer, Map<String, Object>> sessionMap = new HashMap<>();
        List<Map<String, Object>> list = getOrderedSessionList(sid, code, timeoutMillis);
        for (Map<String, Object> row : list) {
            int oid = (int) row.get("oid");
            sessionMap.put(oid, row);
        }

        return sessionMap;
    }

    /**
     * Returns session oids in the order formatSessionListToList yields them, with no sorting. An
     * empty session list gives an empty array.
     */
    @Override
    public int[] getAliveOidList(short sid, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
        ViewFormatHelper helper = new ViewFormatHelper();
        List<Map<String, Object>> sessionList = helper.formatSessionListToList(sid, getSessionList(sid, timeoutMillis));

        int[] oids = new int[sessionList.size()];
        for (int i = 0; i < sessionList.size(); i++) {
            Map<String, Object> session = sessionList.get(i);
            int oid = (int) session.get("oid");

            oids[i] = oid;
        }

        return oids;
    }

    /**
     * Mutates every map in place, adding "order" as a Short (0 when the domain service has none)
     * and "sid". It then sorts ascending by order. Subtracting two shorts cannot overflow an int,
     * and the stable sort keeps ties in their incoming order.
     */
    private static void sortAgentList(short sid, List<Map<String, Object>> list) {
        Map<Integer, Short> orders = SpringContext.INSTANCE.getDomainService().getInstanceOrders(sid);
        for (Map<String, Object> instance : list) {
            int oid = (int) instance.get("oid");
            if (orders.containsKey(oid)) {
                instance.put("order", orders.get(oid));
            } else {
                instance.put("order", (short) 0);
            }

            instance.put("sid", sid);
        }

        list.sort((o1, o2) -> {
            short o1Value = (short) o1.get("order");
            short o2Value = (short) o2.get("order");
            return o1Value - o2Value;
        });
    }
}
