/*
 * Serves the list of data-server domains and their settings to the view layer by combining shared
 * caches, file-backed DAOs and remote commands. Read methods take domains from DomainInfoCache.
 * For domains with a live session, they set the batch-job flag on the returned DataServer objects
 * from DomainStateManager. Write methods persist through a DAO first and only then update the
 * matching cache. Policy and SQL-parameter methods marshal a request, send it to one data server
 * through DataServerCommandCaller and unmarshal the reply. Group methods build rows as maps with
 * keys "index", "sid", "title", "accessable" and "batchjob", where sid -1 marks a group header
 * row.
 */
package com.aries.view.service;

import aries.net.CommandRequest;
import aries.net.CommandResponse;

import com.aries.data.viewdata.BasicDomainPolicy;
import com.aries.data.viewdata.SetInstanceInitialNameByRuleSettingViewData;
import com.aries.data.viewdata.SqlParameterCollectionConfig;
import com.aries.data.viewdata.ViewDataSerializer;
import com.aries.view.Logger;
import com.aries.view.cache.DomainInfoCache;
import com.aries.view.cache.DomainStateManager;
import com.aries.view.cache.RealTimeXViewConfigCache;
import com.aries.view.cache.target.InstanceCacheManager;
import com.aries.view.core.DataServerConnectionManager;
import com.aries.view.core.nio.CommandResponseUtil;
import com.aries.view.core.nio.DataServerCommandCaller;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.dao.file.DomainDao;
import com.aries.view.dao.file.DomainGroupDao;
import com.aries.view.dao.file.DomainGroupOptionsDao;
import com.aries.view.dao.file.DomainOrderDao;
import com.aries.view.dao.file.RealTimeXViewConfigDao;
import com.aries.view.domain.DataServer;
import com.aries.view.service.perf.DataServerCallTimeoutMillis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DomainServiceImpl implements DomainService {

    /**
     * File-backed stores. Each write method persists through one of these before it touches the
     * related in-memory cache.
     */
    private final DomainDao domainDao;
    private final DomainOrderDao domainOrderDao;

    private final DomainGroupDao domainGroupDao;
    private final DomainGroupOptionsDao domainGroupOptionsDao;

    private final RealTimeXViewConfigDao realTimeXViewConfigDao;

    @Autowired
    public DomainServiceImpl(DomainDao domainDao, DomainOrderDao domainOrderDao, DomainGroupDao domainGroupDao, DomainGroupOptionsDao domainGroupOptionsDao, RealTimeXViewConfigDao realTimeXViewConfigDao) {
        this.domainDao = domainDao;
        this.domainOrderDao = domainOrderDao;

        this.domainGroupDao = domainGroupDao;
        this.domainGroupOptionsDao = domainGroupOptionsDao;

        this.realTimeXViewConfigDao = realTimeXViewConfigDao;
    }

    @Override
    public DataServer[] list() {

        // Only domains with a live session get a fresh batch-job flag. Disconnected domains keep
        // whatever flag value they already had.
        DataServer[] dataServers = DomainInfoCache.INSTANCE.getAll();
        DomainStateManager domainStateManager = DomainStateManager.get();

        for (DataServer dataServer : dataServers) {
            if (DataServerConnectionManager.hasAliveSession(dataServer.getSid())) {
                dataServer.setBatchJob(domainStateManager.isBatchJobDomain(dataServer.getSid()));
            }
        }

        return dataServers;
    }

    @Override
    public Map<Short, DataServer> toMap() {

        DataServer[] dataServers = list();

        // If two entries share a sid, the later one replaces the earlier one in the map.
        HashMap<Short, DataServer> map = new HashMap<>();

        for (DataServer dataServer : dataServers) {
            map.put(dataServer.getSid(), dataServer);
        }

        return map;
    }

    @Override
    public DataServer[] connectedList() {
        // Same scan as list(), but disconnected domains are dropped instead of merely skipped for
        // the batch-job refresh.
        DataServer[] domains = DomainInfoCache.INSTANCE.getAll();

        final List<DataServer> alive = new ArrayList<>();

        DomainStateManager domainStateManager = DomainStateManager.get();

        for (DataServer ds : domains) {
            if (DataServerConnectionManager.hasAliveSession(ds.getSid())) {
                alive.add(ds);
                ds.setBatchJob(domainStateManager.isBatchJobDomain(ds.getSid()));
            }
        }

        return alive.toArray(new DataServer[0]);
    }

    @Override
    public DataServer[] accessibleList(String target) throws JSONException {
        // target is a JSON object whose keys are decimal sids; its values are ignored. Each key
        // that matches a connected domain is added once, in key iteration order. For example,
        // {"1":x,"9":y} with only sid 1 connected gives [server 1]. A non-numeric key throws
        // NumberFormatException from Short.parseShort.
        List<DataServer> accessibleDataServer = new ArrayList<>();

        Map<Short, DataServer> domainMap = new HashMap<>();

        for (DataServer domain : connectedList()) {
            domainMap.put(domain.getSid(), domain);
        }

        JSONObject jsonObj = new JSONObject(target);

        for (Iterator keys = jsonObj.keys(); keys.hasNext(); ) {
            String key = (String) keys.next();

            final DataServer dataServer
                    = domainMap.get(Short.parseShort(key));

            if (
                    !accessibleDataServer.contains(dataServer)
                            && domainMap.get(Short.parseShort(key)) != null
            ) {
                accessibleDataServer.add(domainMap.get(Short.parseShort(key)));
            }
        }

        return accessibleDataServer.toArray(new DataServer[0]);
    }

    @Override
    public Map<Short, Boolean> statusList() {

        // Covers every known sid, connected or not, so a caller can tell configured-but-down
        // domains from live ones.
        Map<Short, Boolean> map = new HashMap<>();

        for (DataServer ds : list()) {
            map.put(ds.getSid(), DataServerConnectionManager.hasAliveSession(ds.getSid()));
        }

        return map;
    }

    @Override
    public DataServer getDefaultOrNull() {

        // The default is simply the first entry in the cache's order; no sorting is applied here.
        DataServer[] servers = list();

        if (servers != null && servers.length > 0) {
            return servers[0];
        }

        return null;

    }

    @Override
    public short getDefaultSid() {

        DataServer server = getDefaultOrNull();

        // -1 is returned when no domain is known.
        if (server == null) {
            return -1;
        }

        return server.getSid();
    }

    @Override
    public boolean isValid(short sid) {

        for (DataServer server : list()) {
            if (server.getSid() == sid) {
                return true;
            }
        }

        return false;

    }

    @Override
    public DataServer get(short sid) {
        // Any exception from the cache lookup is logged at debug level and turned into null, so
        // callers see an unknown sid and a failed lookup the same way.
        try {
            final DataServer ds = DomainInfoCache.INSTANCE.get(sid);
            if (ds == null) {
                return null;
            }

            DomainStateManager domainStateManager = DomainStateManager.get();

            if (DataServerConnectionManager.hasAliveSession(ds.getSid())) {
                ds.setBatchJob(domainStateManager.isBatchJobDomain(ds.getSid()));
            }

            return ds;
        } catch (Exception ex) {
            Logger.debug("domain is unknown . sid : " + sid);
            return null;
        }
    }

    @Override
    public boolean saveDomain(DataServer dataServer) {
        // An existing sid is refused rather than overwritten, and the cache is touched only after
        // the file write.
        if (domainDao.exist(dataServer.getSid())) {
            return false;
        }
        domainDao.save(dataServer);
        DomainInfoCache.INSTANCE.addToCache(dataServer);
        return true;
    }

    @Override
    public boolean updateDomain(DataServer dataServer) {
        // Only sids already on file can be modified; an unknown sid returns false and changes
        // nothing.
        if (!domainDao.exist(dataServer.getSid())) {

            return false;
        }

        domainDao.modify(dataServer);
        DomainInfoCache.INSTANCE.update(dataServer);
        return true;
    }

    @Override
    public boolean removeDomain(short sid) {
        if (!domainDao.exist(sid)) {
            return false;
        }
        domainDao.get(sid);
        domainDao.remove(sid);
        // The cache entry is invalidated after the file entry is removed, so a later read does not
        // return the deleted domain.
        DomainInfoCache.INSTANCE.invalidate(sid);
        return true;
    }

    @Override
    public DataServer[] listCacheLimit() {
        // Copies each domain's real-time XView settings (minimum time and include-error flag) from
        // RealTimeXViewConfigCache onto the listed DataServer objects.
        DataServer[] dataServers = list();
        for (DataServer dataServer : dataServers) {
            RealTimeXViewConfigDao.XViewConfig xviewConfig = getMinTimeForDomain(dataServer.getSid());
            dataServer.setMinTime(xviewConfig.getMinTime());
            dataServer.setIncludeError(xviewConfig.getIncludeError());
        }
        return dataServers;
    }

    @Override
    public RealTimeXViewConfigDao.XViewConfig getMinTimeForDomain(short sid) {
        return RealTimeXViewConfigCache.INSTANCE.get(sid);
    }

    @Override
    public boolean updateCacheLimit(RealTimeXViewConfigDao.XViewConfig xViewConfig) {
        // Writes the file first, then the cache, and always reports true.
        realTimeXViewConfigDao.update(xViewConfig);
        RealTimeXViewConfigCache.INSTANCE.update(xViewConfig);
        return true;
    }

    /**
     * Sends the policy as command 630 with selector 0xee to one data server and returns the
     * boolean it sends back. The reply must unmarshal to a Boolean, or the cast throws.
     */
    public static boolean setInstanceManagePolicy(short sid, BasicDomainPolicy policy, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {

        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 0xee, ViewDataSerializer.marshall(policy));
        final CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue());
        return (boolean) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
    }

    @Override
    public Map<String, Object> getInstanceManagePolicy(short sid, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {

        // The same command with selector 0xef and a marshalled null payload fetches the server's
        // current policy.
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 0xef, ViewDataSerializer.marshall(null));
        final CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue());

        BasicDomainPolicy policy = (BasicDomainPolicy) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));

        Map<String, Object> result = new HashMap<>();

        // Flattens the policy into the keys callers read. Several keys differ from the field names
        // (visitUserRule, namingRule, initialAgent), and isServerDown is a constant false on this
        // path.
        result.put("autoRemove", policy.autoRemove);
        result.put("autoRemoveTimeInMinute", policy.autoRemoveTimeInMinute);
        result.put("newAssignForDuplication", policy.newAssignForDuplication);
        result.put("batchJob", policy.batchJob);
        result.put("visitUserRule", policy.visitUserCountingSourceType);
        result.put("namingRule", policy.instanceInitialNameRule);
        result.put("initialAgent", policy.initialAgentSettingInstanceOidOrN1);
        result.put("isServerDown", false);
        result.put("reuseInstanceId", policy.reuseInstanceId);

        return result;
    }

    @Override
    public boolean setInstanceNamingRule(short sid, byte instanceInitialNameRuleType, boolean overwriteConfiguredName, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {

        SetInstanceInitialNameByRuleSettingViewData param = new SetInstanceInitialNameByRuleSettingViewData(
                instanceInitialNameRuleType, overwriteConfiguredName);

        CommandRequest req = new CommandRequest((short) 630, (byte) 0x78,
                ViewDataSerializer.marshall(param));

        CommandResponse res = DataServerCommandCaller.call(sid, req, timeoutMillis.intValue());

        // Success is judged only by the response carrying a body; the body itself is not
        // unmarshalled.
        return res.nullableBody != null;
    }

    @Override
    public boolean setInstanceOrders(short sid, int[] oids, short[] orders) {
        // Instance ordering is kept locally per domain through domainOrderDao; no data-server call
        // is made.
        return domainOrderDao.set(sid, oids, orders);
    }

    @Override
    public Map<Integer, Short> getInstanceOrders(short sid) {
        return domainOrderDao.get(sid);
    }

    @Override
    public Map<String, Boolean> getSqlParameterCollection(short sid, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {

        // Selector 0x6d reads the SQL parameter collection flags, and 0x6e (used below) writes
        // them.
        CommandRequest req = new CommandRequest((short) 630, (byte) 0x6d,
                ViewDataSerializer.marshall(null));

        CommandResponse res = DataServerCommandCaller.call(sid, req, timeoutMillis.intValue());

        SqlParameterCollectionConfig config = (SqlParameterCollectionConfig)ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));

        Map<String, Boolean> result = new HashMap<>();

        // "inline" and "bound" carry the server's two collection switches.
        result.put("inline", config.collectInlineParameter);
        result.put("bound", config.collectBoundParameter);

        return result;
    }

    @Override
    public boolean setSqlParameterCollection(short sid, boolean inline, boolean bound, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {

        SqlParameterCollectionConfig param = new SqlParameterCollectionConfig(inline, bound);

        CommandRequest req = new CommandRequest((short) 630, (byte) 0x6e,
                ViewDataSerializer.marshall(param));

        CommandResponse res = DataServerCommandCaller.call(sid, req, timeoutMillis.intValue());

        // Success here means only that a response object came back.
        return res != null;
    }

    @Override
    public boolean setDomainGroups(final String[] indexes, final short[] sids, final String[] titles) {
        boolean res = true;

        // indexes, sids and titles are parallel arrays. An index with three dotted parts must name
        // a real domain (sid other than -1). A single violation rejects the whole batch before
        // anything is written. For example, "1.2.3" with sid -1 fails, while "1.2" with sid -1
        // passes.
        for (int i = 0; i < indexes.length; i++) {
            final String[] keys = indexes[i].split("\\.");

            if (keys.length == 3 && sids[i] == -1) {
                Logger.info("Invalid domain group index.");
                res = false;
                break;
            }
        }

        if (res) {
            domainGroupDao.set(indexes, sids, titles);
        }

        return res;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Map<String, Object>> getDomainGroups() {

        // Rows with a real sid get their title replaced by the instance cache's short name. Header
        // rows (sid -1) keep their stored title.
        final List<Map<String, Object>> list = domainGroupDao.get();

        for (final Map<String, Object> row : list) {
            short sid = (short) row.get("sid");

            if (sid == -1) continue;

            row.put("title", InstanceCacheManager.getShortName(sid, 0));
        }

        // Rows are ordered by their dotted index. Every part must parse as an integer, or the sort
        // throws. Example: "2.10" and "10.1" become "02.10" and "10.01", so the row "2.10" sorts
        // first.
        list.sort((o1, o2) -> {
            String[] tokens1 = ((String) o1.get("index")).split("\\.");
            String[] tokens2 = ((String) o2.get("index")).split("\\.");

            // zero-pad single-digit parts so the joined keys compare in numeric order
            for (int i = 0; i < tokens1.length; i++) {
                if (Integer.parseInt(tokens1[i]) < 10) {
                    tokens1[i]   = "0" + tokens1[i];
                }
            }

            for (int i = 0; i < tokens2.length; i++) {
                if (Integer.parseInt(tokens2[i]) < 10) {
                    tokens2[i]   = "0" + tokens2[i];
                }
            }

            final String key1 = StringUtils.join(tokens1, ".");
            final String key2 = StringUtils.join(tokens2, ".");

            return key1.compareTo(key2);
        });

        return list;
    }

    /**
     * Linear scan; an empty array means no real domain is accessible.
     */
    private boolean hasAccessibleSid(final short[] sids, short valueSid) {
        for (short sid : sids) {
            if (sid == valueSid) {
                return true;
            }
        }

        return false;
    }

    /**
     * Keeps only rows whose "accessable" value is true, preserving order. Every row must carry
     * that key as a Boolean.
     */
    private List<Map<String, Object>> normalizeAccessibleDomainGroup(final List<Map<String, Object>> accessableMappingList) {
        final List<Map<String, Object>> result = new ArrayList<>();

        for (Map<String, Object> item : accessableMappingList) {
            boolean isAccessable = (boolean) item.get("accessable");
            if (isAccessable) {
                result.add(item);
            }
        }

        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getDomainGroupsWithUncategory(final short[] accessibleSids) {
        // Marks stored rows accessible if they are headers or their sid is in accessibleSids, and
        // copies each domain's batch-job flag. It then appends one extra group holding every known
        // domain that no stored row names. Inaccessible rows are removed last.
        final List<Map<String, Object>> list = getDomainGroups();
        final Map<Short, DataServer> dataServerMap = toMap();
        final HashMap<String, Short> checkMap = new HashMap<>();
        final List<Map<String, Object>> accessibleMappingList = new ArrayList<>();

        for (Map<String, Object> item : list) {
            short sid = (short) item.get("sid");

            if (sid != -1 && !hasAccessibleSid(accessibleSids, sid)) {
                item.put("accessable", Boolean.FALSE);
            } else {
                item.put("accessable", Boolean.TRUE);
            }

            if (sid == -1) {
                item.put("batchjob", Boolean.FALSE);
            } else {
                DataServer tempDS = dataServerMap.get(sid);
                item.put("batchjob", tempDS != null && tempDS.isBatchJob());
            }

            accessibleMappingList.add(item);

            // Records each sid that already sits in a stored group, so the loop below adds only
            // the remaining domains.
            if (sid > -1) checkMap.put("" + sid, sid);
        }

        // The extra group's index is one past the first part of the last sorted row. For example,
        // a last row "3.2" gives "4", so the leftovers appear as "4", "4.0", "4.1" and so on. With
        // no stored rows the index is "0".
        String last = "0";
        if (accessibleMappingList.size() > 0) {
            String lastIndex = (String) accessibleMappingList.get(accessibleMappingList.size() - 1).get("index");
            String[] arr = lastIndex.split("\\.");
            last = (Integer.parseInt(arr[0]) + 1) + "";
        }

        final DataServer[] dataServers = list();

        final ArrayList<Short> groupSid = new ArrayList<>();
        final ArrayList<String> groupNames = new ArrayList<>();
        final ArrayList<Boolean> groupAccessible = new ArrayList<>();
        final ArrayList<Boolean> groupBatchJob = new ArrayList<>();

        for (final DataServer dataServer : dataServers) {
            short sid = dataServer.getSid();

            if (!checkMap.containsKey("" + sid)) {
                groupSid.add(sid);
                groupNames.add(dataServer.getShortName());

                groupAccessible.add(hasAccessibleSid(accessibleSids, sid));
                groupBatchJob.add(dataServer.isBatchJob());
            }
        }
        // The header row goes in before its children so the group reads in index order.
        accessibleMappingList.add(getRow(last));

        final int len = groupSid.size();

        for (int i = 0; i < len; i++) {
            accessibleMappingList.add(getRow(last, i, groupSid, groupNames, groupAccessible, groupBatchJob));
        }

        return normalizeAccessibleDomainGroup(accessibleMappingList);
    }

    @Override
    public List<Map<String, Object>> getUnknownDomainGroups(final short[] accessibleSids) {

        // Builds a single group "0" that holds every known domain, sorted by its order value, as
        // rows "0.0", "0.1" and so on. Rows outside accessibleSids are then dropped, while the
        // header always stays.
        final List<Map<String, Object>> list = new ArrayList<>();

        String last = "0";

        final DataServer[] dataServers = list();
        final ArrayList<Short> groupSid = new ArrayList<>();
        final ArrayList<String> groupNames = new ArrayList<>();
        final ArrayList<Boolean> groupAccessible = new ArrayList<>();
        final ArrayList<Boolean> groupBatchJob = new ArrayList<>();

        Arrays.sort(dataServers, Comparator.comparingInt(DataServer::getOrder));

        for (final DataServer dataServer : dataServers) {
            groupSid.add(dataServer.getSid());
            groupNames.add(dataServer.getShortName());

            groupAccessible.add(hasAccessibleSid(accessibleSids, dataServer.getSid()));
            groupBatchJob.add(dataServer.isBatchJob());
        }
        list.add(getRow(last));

        int len = groupSid.size();

        for (int i = 0; i < len; i++) {
            list.add(getRow(last, i, groupSid, groupNames, groupAccessible, groupBatchJob));
        }

        return normalizeAccessibleDomainGroup(list);
    }

    /**
     * Header row with sid -1. Its title key depends on whether domain grouping is switched on, and
     * it is always accessible and never marked batch-job.
     */
    private HashMap<String, Object> getRow(String last) {
        final HashMap<String, Object> groupMap = new HashMap<>();
        groupMap.put("index", last);
        groupMap.put("sid", (short) -1);
        groupMap.put("title", isDomainGroupUsage() ? "unknownGroup" : "domainAll");
        groupMap.put("accessable", Boolean.TRUE);
        groupMap.put("batchjob", Boolean.FALSE);

        return groupMap;
    }

    /**
     * Child row i is built from the same position in the four parallel lists, with an index of the
     * form last.i.
     */
    private HashMap<String, Object> getRow(String last, int i, ArrayList<Short> groupSid, ArrayList<String> groupNames, ArrayList<Boolean> groupAccessible, ArrayList<Boolean> groupBatchJob) {
        final HashMap<String, Object> itemMap = new HashMap<>();
        itemMap.put("index", last + "." + i);
        itemMap.put("sid", groupSid.get(i));
        itemMap.put("title", groupNames.get(i));
        itemMap.put("accessable", groupAccessible.get(i));
        itemMap.put("batchjob", groupBatchJob.get(i));
        return itemMap;
    }

    @Override
    public boolean isDomainGroupUsage() {
        // The options map must hold "isActive" as a Boolean for the unboxing cast to succeed.
        Map<String, Object> data = domainGroupOptionsDao.get();

        return (boolean)data.get("isActive");
    }

    @Override
    public void setDomainGroupUsage(boolean isActive) {
        domainGroupOptionsDao.set(isActive);
    }
}
