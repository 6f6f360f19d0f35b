/*
 * Serves the HTTP endpoints under /xview for looking at individual transactions: point lists for
 * scatter views, chains of related transactions, profile views, and the settings that choose which
 * methods agents profile. Most single-transaction endpoints follow the same path. They load the
 * transaction with findByTxid and its raw profile entries with findProfile. Then they either
 * format the entries through XViewService.formatProfile or build a ProfileNode map and call tree
 * from them. Multi-domain point searches run as server-side sessions: a key endpoint starts one
 * session per domain, a data endpoint pulls the next batch with that key, and a stop endpoint
 * expires it. Apart from its injected services the controller keeps no state, and the logged-in
 * user is read from the "ariesuser" session attribute.
 */
package com.aries.view.web;

import aries.core.BootClassDef;
import aries.core.RemoteCallTypeDef;
import aries.lang.INT;
import aries.lang.TABLE;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.TYPE_MAP;
import aries.lang.TableHelper;
import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;
import aries.lang.util.TypeConverter;
import aries.util.Assertion;
import aries.util.FullMethodDescriptionParser;
import aries.util.FullMethodDescriptionParserFactory;
import aries.util.IntSet;
import aries.util.JavaDescriptionValidator;
import aries.util.LanguageTypeFromXType;
import aries.util.Pair;
import aries.util.StarPatternMatch;
import aries.util.StrictMap;

import com.aries.data.db.RemoteCallKeyConstructor;
import com.aries.data.lang.profile.PiDBMessage;
import com.aries.data.lang.profile.PiData;
import com.aries.data.lang.profile.PiExternalCall;
import com.aries.data.lang.profile.PiFile;
import com.aries.data.lang.profile.PiMessage;
import com.aries.data.lang.profile.PiMethod;
import com.aries.data.lang.profile.PiMethodParameter;
import com.aries.data.lang.profile.PiMethodReturn;
import com.aries.data.lang.profile.PiSocket;
import com.aries.data.lang.profile.PiSql;
import com.aries.data.rawdata.IncomingRemoteCallInfoRawData;
import com.aries.data.rawdata.OutgoingRemoteCallInfoRawData;
import com.aries.data.viewdata.CICSMetricsResponse;
import com.aries.data.viewdata.SearchXViewBySessionSearchCondition;
import com.aries.data.viewdata.StackTraceViewData;
import com.aries.data.viewdata.TransactionViewData;
import com.aries.view.Logger;
import com.aries.view.cache.xview.XCacheManager;
import com.aries.view.component.CallTreeConstructor;
import com.aries.view.component.CallTreeNode;
import com.aries.view.component.ProfileNode;
import com.aries.view.component.ProfileNodeConstructor;
import com.aries.view.component.ServerTimeComponent;
import com.aries.view.component.ServerTimeComponentConstructor;
import com.aries.view.component.TextHashesByProfileType;
import com.aries.view.component.TextInProfilesIncludeBeforeDay;
import com.aries.view.component.TimeLineConstructorByCallTree;
import com.aries.view.component.profile.PiDbMessageAction;
import com.aries.view.config.ConfigValue;
import com.aries.view.constant.TopologyRemoteCallType;
import com.aries.view.core.DataServerConnectionManager;
import com.aries.view.core.nio.DataServerDownException;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.domain.DataServer;
import com.aries.view.domain.Group;
import com.aries.view.domain.LoginUser;
import com.aries.view.helper.XViewPointRecordHelper;
import com.aries.view.mybackgroundjob.ExportAllProfileParameter;
import com.aries.view.mybackgroundjob.MyBackgroundJobManager;
import com.aries.view.mybackgroundjob.MyBackgroundJobType;
import com.aries.view.mybackgroundjob.SqlProfileVariableFillingOptionFromLoginUser;
import com.aries.view.service.DomainService;
import com.aries.view.service.GroupService;
import com.aries.view.service.mng.AgentService;
import com.aries.view.service.mng.DynamicProfileService;
import com.aries.view.service.perf.CommandCallTimeout;
import com.aries.view.service.perf.ProfileService;
import com.aries.view.service.perf.TextDataService;
import com.aries.view.service.perf.XViewSearcherBySession;
import com.aries.view.service.perf.XViewService;
import com.aries.view.util.DownloadUtils;
import com.aries.view.util.I18nManager;
import com.aries.view.util.JSONUtil;
import com.aries.view.util.ProfileBuilder;
import com.aries.view.util.ProfileUtil;
import com.aries.view.util.RequestUtils;
import com.aries.view.wrapper.PiDataFormat;
import com.aries.view.wrapper.PiExternalCallFormat;
import com.aries.view.wrapper.PiMethodFormat;
import com.aries.view.wrapper.PiSqlFormat;
import com.aries.view.wrapper.XViewPointRecordWrap;
import com.google.api.client.util.ArrayMap;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.mutable.MutableBoolean;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;

@Controller
@RequestMapping("/xview")
public class XviewController extends BaseController {

    /**
     * Used only to build XViewPointRecordHelper instances, which turn TransactionViewData records
     * into the point wrappers the endpoints return.
     */
    private final ServletContext servletContext;

    private final XViewService xviewService;
    private final ProfileService profileService;
    private final TextDataService textDataService;
    private final DomainService domainService;
    private final GroupService groupService;
    private final DynamicProfileService dynamicProfileService;
    private final AgentService agentService;

    /**
     * Character budget for one exported profile text, taken from the configured size times
     * 1024*1024. For example, a setting of 5 gives 5,242,880, and getProfileText subtracts each
     * appended section's length from it.
     */
    public final static int PROFILE_MAX_SIZE = ConfigValue.profile_max_size * 1024 * 1024;
    /**
     * Upper bound handed as the limit to the related-transaction and GUID searches, so that one
     * request cannot walk an unbounded chain of linked transactions.
     */
    private final static int ASSOCIATED_TRANSACTION_MAX_COUNT = 1000;

    @Deprecated
    public final static int PROFILES_MAX_SIZE = 10 * 1024 * 1024;
    @Deprecated
    public final static int TRANSACTION_MAX_COUNT = 10000;

    @Autowired
    public XviewController(ServletContext servletContext,
                           XViewService xviewService,
                           ProfileService profileService,
                           TextDataService textDataService,
                           DomainService domainService,
                           GroupService groupService,
                           DynamicProfileService dynamicProfileService,
                           AgentService agentService) {
        this.servletContext = servletContext;
        this.xviewService = xviewService;
        this.profileService = profileService;
        this.textDataService = textDataService;
        this.domainService = domainService;
        this.groupService = groupService;
        this.dynamicProfileService = dynamicProfileService;
        this.agentService = agentService;
    }

    /**
     * Returns the cached point count for one domain as a plain string, with domain 0 used when sid
     * is absent.
     */
    @RequestMapping("/count")
    @ResponseBody
    public String count(@RequestParam(defaultValue = "0", required = false) short sid) throws ConcurrentModificationException {
        return "" + XCacheManager.create().getCount(sid);
    }

    /**
     * Looks up a single transaction id across every connected data server and returns its points
     * from the first server that yields any.
     */
    @RequestMapping(value = "/find/pointList/allDomain", method = RequestMethod.POST)
    @ResponseBody
    public List<XViewPointRecordWrap> findPointList(@RequestParam long txid,
                                                    @RequestParam long stime,
                                                    @RequestParam long etime) throws DataServerException, ConcurrentModificationException {
        List<XViewPointRecordWrap> result = new ArrayList<>();
        DataServer[] dataServers = domainService.connectedList();
        for (DataServer dataServer : dataServers) {
            // The check sits at the top of the loop, so servers after the first one with a result
            // are never queried.
            if (result.size() > 0) break;

            List<TransactionViewData> records = xviewService.searchKeys(dataServer.getSid(), stime, etime, new long[] { txid }).get();
            XViewPointRecordHelper helper = new XViewPointRecordHelper(records, servletContext);
            result.addAll(helper.getList(dataServer.getSid()));
        }
        return result;
    }

    /**
     * Starts one search session per domain for an explicit set of transaction ids. The JSON maps a
     * domain id string to an array of id strings, so {"3":["11","12"]} starts a session on domain
     * 3 for ids 11 and 12. The result maps each domain to its session key, which the data endpoint
     * then uses.
     */
    @RequestMapping(value = "/find/pointList/multiDomain/key", method = RequestMethod.POST)
    @ResponseBody
    public Map<Short, String> findPointListForMultiDomain(@RequestParam String txidsBySid,
                                                          @RequestParam long stime,
                                                          @RequestParam long etime) throws JSONException, DataServerException {
        Map<Short, String> result = new HashMap<>();
        JSONObject json = new JSONObject(txidsBySid);
        Iterator itr = json.keys();
        while (itr.hasNext()) {
            String key = (String)itr.next();
            short sid = Short.parseShort(key);
            JSONArray txidArr = json.getJSONArray(key);
            List<Long> txidList = new ArrayList<>();
            int max = txidArr.length();
            for (int i = 0; i < max; i++) {
                txidList.add(Long.parseLong(txidArr.getString(i)));
            }
            // Response-time threshold 0, no oid or business filters and no name filters, so the
            // transaction id list alone narrows the search.
            long session = XViewSearcherBySession.call(sid,
                    stime,
                    etime,
                    0,
                    false,
                    Collections.emptyList(),
                    Collections.emptyList(),
                    null, null, null, txidList);
            // The session key is returned as a string so its full 64-bit value survives clients
            // that parse JSON numbers as doubles.
            result.put(sid, "" + session);
        }
        return result;
    }

    /**
     * Pulls the next batch for each session started by the key endpoint. sids[i] and keys[i] must
     * be at matching positions. Each call to searchNextV3 advances the session, and a domain is
     * listed in completedSids once its search reports that it is complete.
     */
    @RequestMapping(value = "/find/pointList/multiDomain/data", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> findPointListForMultiDomain(@RequestParam("sids[]") short[] sids,
                                                           @RequestParam("keys[]") String[] keys) throws DataServerException {
        Map<String, Object> result = new HashMap<>();

        List<XViewPointRecordWrap> dataList = new ArrayList<>();
        List<Short> completedSids = new ArrayList<>();

        for (int i = 0; i < sids.length; i++) {
            final SearchXViewBySessionSearchCondition params = new SearchXViewBySessionSearchCondition(Long.parseLong(keys[i]));

            HashMap<String, Object> map = XViewSearcherBySession.searchNextV3(sids[i], params);
            // searchNextV3 returns a loosely typed map; its "pair" entry holds the batch of
            // records and the completion flag.
            Pair<List<TransactionViewData>, Boolean> pair = (Pair<List<TransactionViewData>, Boolean>)map.get("pair");
            List<TransactionViewData> records = pair.v1;
            boolean complete = pair.v2;
            if (complete) {
                completedSids.add(sids[i]);
            }

            XViewPointRecordHelper helper = new XViewPointRecordHelper(records, servletContext);
            List<XViewPointRecordWrap> tmp_list = helper.getList(sids[i]);
            dataList.addAll(tmp_list);
        }
        result.put("dataList", dataList);
        result.put("completedSids", completedSids);
        return result;
    }

    /**
     * Starts one search session per domain filtered by agent objects or business ids, a minimum
     * response time and optional application, SQL and external-call names, and returns the session
     * keys as strings.
     */
    @RequestMapping(value = "/find/pointList/condition/key", method = RequestMethod.POST)
    @ResponseBody
    public Map<Short, String> findPointListForCondition(@RequestParam String oidsBySid,
                                                        @RequestParam byte otype,
                                                        @RequestParam long stime,
                                                        @RequestParam long etime,
                                                        @RequestParam(required = false, defaultValue = "0") int minResponseTime,
                                                        @RequestParam(required = false) String applicationName,
                                                        @RequestParam(required = false) String sqlName,
                                                        @RequestParam(required = false) String externalCallName) throws JSONException, DataServerException {
        final Map<Short, String> result = new HashMap<>();
        final Map<Short, Set<Integer>> domainInfo = JSONUtil.getDomainToOids(oidsBySid);
        for (Short sid : domainInfo.keySet()) {
            Set<Integer> oids = domainInfo.get(sid);
            List<Integer> oidList = new ArrayList<>();
            List<Integer> businessList = new ArrayList<>();
            // Each domain's id set goes entirely into one of the two lists, depending on otype,
            // and the other list is passed on empty.
            for (Integer oid : oids) {
                // otype 2: the ids are business ids
                if (otype == 2) {
                    businessList.add(oid);
                } else {
                    oidList.add(oid);
                }
            }
            // No explicit transaction ids are given here, so the other filters drive the search.
            long session = XViewSearcherBySession.call(sid,
                    stime,
                    etime,
                    minResponseTime,
                    false,
                    oidList,
                    businessList,
                    applicationName,
                    sqlName,
                    externalCallName,
                    Collections.emptyList());
            result.put(sid, "" + session);
        }
        return result;
    }

    /**
     * Condition-search counterpart of the multi-domain data endpoint. It drains one batch per
     * session, optionally keeps only failed transactions, and reports which domains have finished.
     */
    @RequestMapping(value = "/find/pointList/condition/data", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, List> findPointListForCondition(@RequestParam("sids[]") short[] sids,
                                                       @RequestParam("keys[]") String[] keys,
                                                       @RequestParam(defaultValue = "false", required = false) boolean isFailed) throws DataServerException {
        final Map<String, List> map = new ArrayMap<>();
        List<XViewPointRecordWrap> dataList = new ArrayList<>();
        List<Short> completedSids = new ArrayList<>();

        for (int i = 0; i < sids.length; i++) {
            final SearchXViewBySessionSearchCondition params = new SearchXViewBySessionSearchCondition(Long.parseLong(keys[i]));

            HashMap<String, Object> searchResult = XViewSearcherBySession.searchNextV3(sids[i], params);
            Pair<List<TransactionViewData>, Boolean> pair = (Pair<List<TransactionViewData>, Boolean>)searchResult.get("pair");
            List<TransactionViewData> records = pair.v1;
            boolean complete = pair.v2;
            if (complete) {
                completedSids.add(sids[i]);
            }

            List<TransactionViewData> tmp_records = new ArrayList<>();
            // With isFailed false every record is kept. With isFailed true a record is kept only
            // when its most important error type is one of the listed codes, and a record whose
            // value is zero is dropped.
            for (TransactionViewData record : records) {
                if (isFailed) {
                    boolean checked = false;
                    // error types that mark a transaction as failed
                    switch (record.mostImportantErrorTypeOrZero) {
                        case 1001:
                        case 1003:
                        case 1007:
                        case 1008:
                        case 1022:
                        case 3000:
                        case 3001:
                        case 3002:
                        case 3003:
                            checked = true;
                            break;
                    }
                    if (checked) {
                        tmp_records.add(record);
                    }
                } else {
                    tmp_records.add(record);
                }
            }

            XViewPointRecordHelper helper = new XViewPointRecordHelper(tmp_records, servletContext);
            List<XViewPointRecordWrap> tmp_list = helper.getList(sids[i]);
            dataList.addAll(tmp_list);
        }
        map.put("dataList", dataList);
        map.put("completedSids", completedSids);
        return map;
    }

    /**
     * Expires the search sessions named by the parallel sid and key arrays.
     */
    @RequestMapping(value = "/find/pointList/condition/stop", method = RequestMethod.POST)
    @ResponseBody
    public boolean stopPointListForCondition(@RequestParam("sids[]") short[] sids,
                                             @RequestParam("keys[]") String[] keys) throws DataServerException {
        // If the arrays differ in length, no session is expired and false is returned.
        if (sids.length == keys.length) {
            for (int i = 0; i < sids.length; i++) {
                XViewSearcherBySession.callExpiring(sids[i], Long.parseLong(keys[i]));
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a summary of each outgoing external call (type 32) and SQL (type 48) entry in a
     * transaction's profile, to attach to its point wrapper. It returns null when the profile has
     * no data, and an empty list when formatting yields nothing.
     */
    private List<Map<String, Object>> getPiDataList(short sid,
                                                    long stime,
                                                    long etime,
                                                    TransactionViewData record) throws DataServerException {
        Map<String, Object> profileInfo = findProfile(sid, record.id, stime, etime);
        PiData[] profiles = (PiData[]) profileInfo.get("piData");
        if (profiles != null) {
            final List<Map<String, Object>> result = new ArrayList<>();
            final PiDataFormat[] piDataFormat = xviewService.formatProfile(sid, stime, etime, profiles, record.xtype);
            if (piDataFormat != null) {
                // First pass: collects the description hashes of outgoing calls with remote call
                // type 11, so that their texts can be fetched together.
                final IntSet customNameHashes = new IntSet(107, 1f);
                TYPE_MAP customNames = null;
                // type 32: external call, type 48: SQL
                for (final PiDataFormat aPiDataFormat : piDataFormat) {
                    final byte type = aPiDataFormat.getData().type;
                    if (type == 32 || type == 48) {
                        final OutgoingRemoteCallInfoRawData outgoing = castingOutgoingRemoteCallInfo(type, aPiDataFormat);
                        if (outgoing != null && outgoing.remoteCallType == 11) {
                            customNameHashes.put(outgoing.fullMethodDescriptionHashKeyOrZero);
                        }
                    }
                }
                // The text service is called at most once per transaction, and only when at least
                // one hash was collected; otherwise customNames stays null.
                if (customNameHashes.size() > 0) {
                    customNames = textDataService.getTexts(sid,
                            stime,
                            etime,
                            customNameHashes.toArray(),
                            (byte) 1,
                            new CommandCallTimeout());
                }
                // Second pass: produces one map per external call or SQL entry, even when it has
                // no outgoing info, in which case outgoingRemoteCallInfo is null.
                for (final PiDataFormat aPiDataFormat : piDataFormat) {
                    final byte type = aPiDataFormat.getData().type;
                    if (type == 32 || type == 48) {
                        final OutgoingRemoteCallInfoRawData outgoing = castingOutgoingRemoteCallInfo(type, aPiDataFormat);
                        final Map<String,Object> map = new HashMap<>();
                        map.put("time", aPiDataFormat.getTime());
                        // The transaction id is stringified so that it keeps full precision on the
                        // client.
                        map.put("txid", "" + record.id);
                        Map<String,Object> outgoingWrap = null;
                        if (outgoing != null) {
                            outgoingWrap = new HashMap<>();
                            outgoingWrap.put("receiverInstanceOidOrZero", outgoing.receiverInstanceOidOrZero);
                            outgoingWrap.put("receiverSidOrZero", outgoing.receiverSidOrZero);
                            outgoingWrap.put("remoteCallKeyOrZero", outgoing.remoteCallKeyOrZero);
                            outgoingWrap.put("remoteCallType", outgoing.remoteCallType);
                            outgoingWrap.put("remoteCallTypeIsDB", TopologyRemoteCallType.isDBType(outgoing.remoteCallType));
                            outgoingWrap.put("remoteIpPortOrNull", outgoing.remoteIpPortOrNull);
                            // For type 11 calls the full description, simple class name and method
                            // name are added only when the batch fetch returned text for that
                            // hash. When no text came back, those three keys are left out.
                            if (outgoing.remoteCallType == 11) {
                                final INT key = new INT(outgoing.fullMethodDescriptionHashKeyOrZero);
                                if (customNames != null && customNames.containsKey(key)) {
                                    final String fullMethodDescription = customNames.get(key).getStringValue();
                                    // The parser is chosen by the transaction's xtype, because
                                    // description syntax depends on the agent language.
                                    final FullMethodDescriptionParser parser = FullMethodDescriptionParserFactory.getInstanceByXType(record.xtype);
                                    map.put("fullMethodDescription", fullMethodDescription);
                                    map.put("simpleClassName", parser.getSimpleClassName(fullMethodDescription, ""));
                                    map.put("methodName", parser.getMethodName(fullMethodDescription));
                                }
                            }
                        }
                        map.put("outgoingRemoteCallInfo", outgoingWrap);
                        result.add(map);
                    }
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Pulls the outgoing remote-call info from an external call (32) or SQL (48) entry. Any other
     * type gives null, as does an entry whose field is itself null.
     */
    private OutgoingRemoteCallInfoRawData castingOutgoingRemoteCallInfo(byte type, PiDataFormat piDataFormat) {
        OutgoingRemoteCallInfoRawData outgoing = null;
        if (type == 32) {
            final PiExternalCall childInfo = (PiExternalCall)piDataFormat.getData();
            outgoing = childInfo.outgoingRemoteCallInfo;

        } else if (type == 48) {
            final PiSql childInfo = (PiSql)piDataFormat.getData();
            outgoing = childInfo.outgoingRemoteCallInfo;
        }
        return outgoing;
    }

    /**
     * Returns a transaction together with every transaction reachable through its incoming caller
     * and outgoing receivers, sorted by start time. It returns an empty list if the starting
     * transaction is not found.
     */
    @RequestMapping(value = "/find/pointList/all", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public List<XViewPointRecordWrap> findAssociatedPointList(@RequestParam short sid,
                                                              @RequestParam long stime,
                                                              @RequestParam long etime,
                                                              @RequestParam String txid,
                                                              HttpServletRequest request) throws DataServerException {
        List<XViewPointRecordWrap> result = new ArrayList<>();
        Map<Long, XViewPointRecordWrap> list = new HashMap<>();
        TransactionViewData record = xviewService.searchByTxid(sid, stime, etime, Long.parseLong(txid));
        if (record != null) {
            // The map keyed by transaction id collects the visited records, so each transaction
            // appears once even if the links form a cycle.
            searchRelatedTransactionData(sid, stime, etime, record, list, ASSOCIATED_TRANSACTION_MAX_COUNT);
            postHandleXViewData(result, list);
        }
        return result;
    }

    /**
     * Returns all transactions that share the GUID of the given transaction, across every domain
     * the user's group can access. It returns an empty list when the transaction is missing, has
     * no GUID, or its GUID is blank.
     */
    @RequestMapping(value = "/find/pointList/guid", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public List<XViewPointRecordWrap> findGUIDPointList(@RequestParam short sid,
                                                        @RequestParam long stime,
                                                        @RequestParam long etime,
                                                        @RequestParam String txid,
                                                        HttpServletRequest request) throws DataServerException, JSONException {
        final TransactionViewData record = xviewService.searchByTxid(sid, stime, etime, Long.parseLong(txid));
        if (record != null && record.guidOrNull != null) {
            List<XViewPointRecordWrap> result = new ArrayList<>();
            // The GUID bytes are trimmed of surrounding whitespace before the emptiness test. The
            // search below still receives the raw bytes.
            final String guid = new String(record.guidOrNull).trim();
            if (guid.length() > 0) {
                // The group is reloaded by id, so the domain list reflects the group's current
                // target rather than the copy held in the session.
                LoginUser loginUser = (LoginUser) request.getSession().getAttribute("ariesuser");
                Group recentGroup = groupService.find(loginUser.getGroup().getId());
                DataServer[] domains = domainService.accessibleList(recentGroup.getTarget());

                Map<Long, XViewPointRecordWrap> list = new HashMap<>();
                searchGuidPointList(domains, stime, etime, record.guidOrNull, list, ASSOCIATED_TRANSACTION_MAX_COUNT, new MutableBoolean(true));
                postHandleXViewData(result, list);
            }
            return result;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Same GUID search as above, but the GUID comes straight from the request. It is converted
     * with String.getBytes, which uses the platform default charset.
     */
    @RequestMapping(value = "/find/pointList/guid/only", method = RequestMethod.GET)
    @ResponseBody
    public List<XViewPointRecordWrap> findGUIDPointList(@RequestParam String guid,
                                                        @RequestParam long stime,
                                                        @RequestParam long etime,
                                                        HttpServletRequest request) throws DataServerException, JSONException {
        final List<XViewPointRecordWrap> result = new ArrayList<>();
        final LoginUser loginUser = (LoginUser) request.getSession().getAttribute("ariesuser");
        final Group recentGroup = groupService.find(loginUser.getGroup().getId());
        final DataServer[] domains = domainService.accessibleList(recentGroup.getTarget());
        final Map<Long, XViewPointRecordWrap> list = new HashMap<>();
        searchGuidPointList(domains, stime, etime, guid.getBytes(), list, ASSOCIATED_TRANSACTION_MAX_COUNT, new MutableBoolean(true));
        postHandleXViewData(result, list);
        return result;
    }

    /**
     * Answers cheaply whether a transaction has linked or GUID-sharing partners, by running both
     * searches with a limit of 2. A map holding more than one record means at least one other
     * transaction exists.
     */
    @RequestMapping(value = "/find/pointList/all/exist", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Boolean> existAssociatedPointList(@RequestParam short sid,
                                                         @RequestParam long stime,
                                                         @RequestParam long etime,
                                                         @RequestParam String txid,
                                                         HttpServletRequest request) throws DataServerException, JSONException {
        final Map<String, Boolean> result = new HashMap<>();
        LoginUser loginUser = (LoginUser) request.getSession().getAttribute("ariesuser");

        final Map<Long, XViewPointRecordWrap> linkList = new HashMap<>();
        final Map<Long, XViewPointRecordWrap> guidList = new HashMap<>();

        final TransactionViewData record = xviewService.searchByTxid(sid, stime, etime, Long.parseLong(txid));
        final MutableBoolean status = new MutableBoolean(true);
        if (record != null) {
            // With limit 2, the recursion stops adding records once two are stored, which is
            // enough to decide "link".
            searchRelatedTransactionData(sid, stime, etime, record, linkList, 2);

            if (record.guidOrNull != null) {
                final String guidStr = new String(record.guidOrNull).trim();
                if (guidStr.length() > 0) {
                    final Group recentGroup = groupService.find(loginUser.getGroup().getId());
                    final DataServer[] domains = domainService.accessibleList(recentGroup.getTarget());
                    searchGuidPointList(domains, stime, etime, record.guidOrNull, guidList, 2, status);
                }
            }
        }
        // The starting transaction itself is always in linkList when found, so a size above 1 is
        // required to report a link.
        result.put("link", linkList.size() > 1);
        result.put("guid", guidList.size() > 1);
        // The status is overwritten by each domain searched, so it reflects the last accessible
        // domain. If no GUID search ran, it stays true.
        result.put("guid_status", status.booleanValue());
        return result;
    }

    /**
     * Copies the collected wrappers into the result list and orders them by start time. The map's
     * own order is not meaningful.
     */
    private void postHandleXViewData(List<XViewPointRecordWrap> result, Map<Long, XViewPointRecordWrap> list) {
        for (Long e : list.keySet()) {
            result.add(list.get(e));
        }
        result.sort(Comparator.comparingLong(XViewPointRecordWrap::getStartTime));
    }

    /**
     * Queries each domain for transactions carrying the GUID, within the request's end time, and
     * adds a point wrapper for each new record. Profile summaries are fetched per record, so cost
     * grows with the number of matches.
     */
    private void searchGuidPointList(DataServer[] domains, long stime, long etime, byte[] guid, Map<Long, XViewPointRecordWrap> result, int limit, MutableBoolean status) throws DataServerException {
        final XViewPointRecordHelper helper = new XViewPointRecordHelper(servletContext);
        for (DataServer ds : domains) {
            final Map<String, Object> guidMap = xviewService.searchByGuidListWithStatus(ds.getSid(), etime, guid);

            // The "status" value from each domain replaces the previous one.
            status.setValue((Boolean) guidMap.get("status"));
            final List<TransactionViewData> guidList = (List<TransactionViewData>) guidMap.get("list");
            for (TransactionViewData record : guidList) {
                // The check allows one record past the limit: with limit 2, the loop breaks only
                // when the map already holds 3. Records already present are skipped without
                // fetching their profile again.
                if (result.size() > limit) break;

                if (!result.containsKey(record.id)) {
                    final List<Map<String, Object>> piDataList = getPiDataList(ds.getSid(), stime, etime, record);
                    result.put(record.id, helper.getXViewPointRecordWrap(ds.getSid(), record, piDataList));
                }
            }
        }
    }

    /**
     * Depth-first walk over linked transactions. It stores the given record, then follows its
     * incoming caller and each outgoing receiver into other domains, recursing into any record not
     * yet stored. It stops adding once the map reaches limit entries.
     */
    private void searchRelatedTransactionData(short sid,
                                              long stime,
                                              long etime,
                                              TransactionViewData record,
                                              Map<Long, XViewPointRecordWrap> result,
                                              int limit) throws DataServerException {
        // Checked on entry, so with limit 1000 the 1001st record is never looked up. Branches
        // already in progress simply return.
        if (result.size() >= limit) return;

        XViewPointRecordHelper helper = new XViewPointRecordHelper(servletContext);
        final List<Map<String, Object>> piDataList = getPiDataList(sid, stime, etime, record);

        // The record is stored before recursing, so the containsKey checks below stop the walk
        // from looping back through a caller and receiver pair.
        result.put(record.id, helper.getXViewPointRecordWrap(sid, record, piDataList));

        IncomingRemoteCallInfoRawData incoming = record.incomingRemoteCallInfoOrNull;
        List<OutgoingRemoteCallInfoRawData> outgoings = record.outgoingRemoteCallInfosOrNull;

        // The caller is followed only if the caller's domain has a live data-server session.
        // Otherwise that branch is skipped silently.
        if (incoming != null && DataServerConnectionManager.hasAliveSession(incoming.callerDomainId)) {

            // The numeric remote-call key is turned into the string form used by the lookup on the
            // other domain.
            final String key = RemoteCallKeyConstructor.construct(incoming.remoteCallKey);
            TransactionViewData newRecord = null;
            try {
                newRecord = xviewService.searchCallerByRemoteCallKey(incoming.callerDomainId, stime, key);
            } catch (DataServerDownException e) {
                Logger.error(e);
            }
            if (newRecord != null && !result.containsKey(newRecord.id)) {
                searchRelatedTransactionData(incoming.callerDomainId, stime, etime, newRecord, result, limit);
            }

        }

        // Outgoing entries with a zero key or zero receiver domain are ignored, because there is
        // nothing to look up.
        if (outgoings != null) {
            for (OutgoingRemoteCallInfoRawData info : outgoings) {
                long tmpSeq = info.remoteCallKeyOrZero;
                short tmpSid = info.receiverSidOrZero;
                if (tmpSeq != 0 && tmpSid != 0 && DataServerConnectionManager.hasAliveSession(tmpSid)) {

                    final String key = RemoteCallKeyConstructor.construct(tmpSeq);
                    TransactionViewData newRecord = null;
                    try {
                        // Receivers are searched from stime only. The end time is passed through
                        // only to the recursive call's profile lookup.
                        newRecord = xviewService.searchReceiverByRemoteCallKey(tmpSid, stime, key);
                    } catch (DataServerDownException e) {
                        Logger.error(e);
                    }
                    if (newRecord != null && !result.containsKey(newRecord.id)) {
                        searchRelatedTransactionData(tmpSid, stime, etime, newRecord, result, limit);
                    }

                }
            }
        }
    }

    private TransactionViewData findByTxid(short sid, long txid, long stime, long etime) throws DataServerException {
        TransactionViewData data = xviewService.searchByTxid(sid, stime, etime, txid);
        return data;
    }

    /**
     * Returns the service's map, with "piData" (which may be null) holding the raw profile entries
     * and "resultCode" the lookup's result code.
     */
    private Map<String, Object> findProfile(short sid, long txid, long stime, long etime) throws DataServerException {
        return xviewService.getProfileV2(sid, stime, etime, txid);
    }

    /**
     * Builds the plain-text profile of a transaction under a character budget. It returns the
     * text, the remaining budget, which can drop to zero or below when the text is cut, and the
     * profile lookup's result code. It is public so that other callers can reuse it.
     */
    public Map<String, Object> getProfileText(short sid, long txid, long stime, long etime, TransactionViewData point, int limit, SqlProfileVariableFillingOption option) throws DataServerException {
        Map<String, Object> result = new HashMap<>();
        StringBuilder texts = new StringBuilder();

        Map<String, Object> profileInfo = findProfile(sid, txid, stime, etime);
        PiData[] profiles = (PiData[]) profileInfo.get("piData");
        if (profiles != null) {
            PiDataFormat[] piDataFormat = xviewService.formatProfile(sid, stime, etime, profiles, point.xtype);

            XViewPointRecordHelper helper = new XViewPointRecordHelper(servletContext);
            // The header comes from the point's detail view and is always written in full when
            // profile data exists.
            String head = ProfileBuilder.buildHead(helper.getDetail(sid, point));
            texts.append(head);
            // For example, a budget of 5,242,880 and a header of 1,200 characters leave 5,241,680
            // for the body that ProfileBuilder.build writes.
            limit -= head.length();

            if (piDataFormat != null) {
                Map<String, Object> map = ProfileBuilder.build(point,
                        piDataFormat,
                        limit,
                        option.getFillInline(),
                        option.getFillBound());
                // ProfileBuilder reports how much budget remains after writing the body. That
                // value is what callers compare against zero to tell whether the text was cut
                // short.
                limit = (int) map.get("limit");
                texts.append((String)map.get("text"));
            }
        }

        result.put("text", texts.toString());
        result.put("limit", limit);
        result.put("resultCode", profileInfo.get("resultCode"));
        return result;
    }

    /**
     * Exports one transaction's profile as plain text, capped at PROFILE_MAX_SIZE, with SQL
     * variable filling taken from the user's settings. It returns an empty string when the
     * transaction is not found.
     */
    @RequestMapping(value = "/profile/text", method = { RequestMethod.POST, RequestMethod.GET }, produces = "text/plain; charset=utf-8")
    @ResponseBody
    public String exportProfileText(@RequestParam short sid,
                                    @RequestParam long stime,
                                    @RequestParam long etime,
                                    @RequestParam long txid,
                                    HttpServletRequest request) throws DataServerException {
        final LoginUser loginUser = (LoginUser) request.getSession().getAttribute("ariesuser");
        TransactionViewData point = findByTxid(sid, txid, stime, etime);
        StringBuilder pre_texts = new StringBuilder();
        if (point != null) {
            final Map<String, Object> map = getProfileText(sid,
                    txid,
                    stime,
                    etime,
                    point,
                    PROFILE_MAX_SIZE,
                    SqlProfileVariableFillingOptionFromLoginUser.INSTANCE.from(loginUser));
            int limit = (int)map.get("limit");
            String text = (String)map.get("text");
            // A budget at or below zero means the body was cut. A localized notice (message M0306)
            // between separator lines is then put before the text instead of after it.
            if (limit <= 0) {
                pre_texts.append("\r\n---------------------------------------------------------------------------------------------------------------------");
                pre_texts.append("\r\n").append(I18nManager.get(loginUser.getLanguage(), "M0306"));
                pre_texts.append("\r\n---------------------------------------------------------------------------------------------------------------------");
                pre_texts.append("\n\n\n");
            }
            return pre_texts.toString() + text;
        } else {
            return "";
        }
    }

    /**
     * Returns a transaction's profile as CSV text in the response body. The header row holds six
     * quoted, localized column labels, followed by one row per profile entry.
     */
    @RequestMapping(value = "/profile/csv", method = { RequestMethod.POST, RequestMethod.GET }, produces = "text/plain; charset=utf-8")
    @ResponseBody
    public String exportProfileCsv(@RequestParam short sid,
                                   @RequestParam long stime,
                                   @RequestParam long etime,
                                   @RequestParam long txid,
                                   WebRequest request) throws DataServerException {
        final LoginUser loginUser = RequestUtils.getUser(request);
        StringBuilder head = new StringBuilder();
        head.append(String.format("\"%1$s\",\"%2$s\",\"%3$s\",\"%4$s\",\"%5$s\",\"%6$s\"",
                I18nManager.get(loginUser, "ui.label.profileIndex"),
                I18nManager.get(loginUser, "ui.label.parentProfileIndex"),
                I18nManager.get(loginUser, "ui.label.startTime"),
                I18nManager.get(loginUser, "ui.label.gapTime"),
                I18nManager.get(loginUser, "ui.label.cpuTime"),
                I18nManager.get(loginUser, "ui.label.contents")));
        head.append("\n");

        TransactionViewData point = findByTxid(sid, txid, stime, etime);
        Map<String, Object> profileInfo = findProfile(sid, txid, stime, etime);
        PiData[] profiles = (PiData[]) profileInfo.get("piData");
        if (point != null && profiles != null) {
            final PiDataFormat[] piDataFormat = xviewService.formatProfile(sid, stime, etime, profiles, point.xtype);
            if (piDataFormat != null) {
                // Permissions 14 and 5 are passed as the inline-parameter and bound-parameter
                // flags. These are the same codes that gate SQL parameters in the other endpoints.
                ProfileBuilder.addProfileCsvTexts(head,
                        point,
                        piDataFormat,
                        loginUser.checkPermission((short) 14),
                        loginUser.checkPermission((short) 5));
            }
        }
        return head.toString();
    }

    /**
     * Returns only the text header of a transaction's profile, or an empty string if the
     * transaction is not found.
     */
    @RequestMapping(value = "/profile/talk", method = { RequestMethod.GET, RequestMethod.POST }, produces = "text/plain; charset=utf-8")
    @ResponseBody
    public String searchProfileHeader(@RequestParam short sid, @RequestParam long txid, @RequestParam long stime, @RequestParam long etime) throws DataServerException {
        TransactionViewData point = findByTxid(sid, txid, stime, etime);
        if (point != null) {
            XViewPointRecordHelper helper = new XViewPointRecordHelper(servletContext);
            return ProfileBuilder.buildHead(helper.getDetail(sid, point));
        }
        return "";
    }

    /**
     * Queues a background job that exports the profiles of many transactions. The JSON maps domain
     * ids to transaction ids, and the job carries the user's id and SQL variable-filling options.
     * The request returns as soon as the job is handed to the processor.
     */
    @RequestMapping(value = "/profiles/batch/run", method = RequestMethod.POST)
    @ResponseBody
    public void runProfileAll(@RequestParam String txidsBySid, @RequestParam long stime, @RequestParam long etime, HttpServletRequest request) throws JSONException {
        LoginUser loginUser = (LoginUser) request.getSession().getAttribute("ariesuser");
        ExportAllProfileParameter param = new ExportAllProfileParameter(JSONUtil.getDomainToTxids(txidsBySid),
                stime,
                etime,
                loginUser.getId(),
                SqlProfileVariableFillingOptionFromLoginUser.INSTANCE.from(loginUser),
                Collections.emptyList());
        MyBackgroundJobManager.getProcessor(MyBackgroundJobType.EXPORT_ALL_PROFILES).process(LocalDateTime.now(), param);
    }

    @RequestMapping(value = "/profiles/batch/check", method = RequestMethod.GET)
    @ResponseBody
    public boolean getActiveProfileAll() {
        return false;
    }

    /**
     * Builds the same CSV as exportProfileCsv but sends it as a file download named
     * xview_profile.csv.
     */
    @RequestMapping(value = "/profile/download.csv", method = RequestMethod.POST)
    public void searchProfileCsv(@RequestParam short sid,
                                 @RequestParam long txid,
                                 @RequestParam long stime,
                                 @RequestParam long etime,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws DataServerException, IOException {
        LoginUser loginUser = (LoginUser) request.getSession().getAttribute("ariesuser");
        StringBuilder head = new StringBuilder();
        head.append(String.format("\"%1$s\",\"%2$s\",\"%3$s\",\"%4$s\",\"%5$s\",\"%6$s\"",
                I18nManager.get(loginUser, "ui.label.profileIndex"),
                I18nManager.get(loginUser, "ui.label.parentProfileIndex"),
                I18nManager.get(loginUser, "ui.label.startTime"),
                I18nManager.get(loginUser, "ui.label.gapTime"),
                I18nManager.get(loginUser, "ui.label.cpuTime"),
                I18nManager.get(loginUser, "ui.label.contents")));
        head.append("\n");

        TransactionViewData point = findByTxid(sid, txid, stime, etime);
        Map<String, Object> profileInfo = findProfile(sid, txid, stime, etime);
        PiData[] profiles = (PiData[]) profileInfo.get("piData");
        if (point != null && profiles != null) {
            PiDataFormat[] piDataFormat = xviewService.formatProfile(sid, stime, etime, profiles, point.xtype);
            if (piDataFormat != null) {
                ProfileBuilder.addProfileCsvTexts(head,
                        point,
                        piDataFormat,
                        loginUser.checkPermission((short) 14),
                        loginUser.checkPermission((short) 5));
            }
        }
        DownloadUtils.downloadCsv("xview_profile.csv", head.toString(), request, response);
    }

    /**
     * Splits a transaction's server time into method, SQL and transaction components, each with
     * its own total. The result code is always included, and the lists only when both the
     * transaction and its profile are found.
     */
    @RequestMapping(value = "/profile/serverTimeComponent", params = "format=json")
    @ResponseBody
    public Map<String, Object> serverTimeComponent(@RequestParam short sid,
                                                   @RequestParam long stime,
                                                   @RequestParam long etime,
                                                   @RequestParam long txid) throws DataServerException {
        Map<String, Object> result = new HashMap<>();

        TransactionViewData point = findByTxid(sid, txid, stime, etime);
        Map<String, Object> profileInfo = findProfile(sid, txid, stime, etime);

        PiData[] profiles = (PiData[]) profileInfo.get("piData");
        // The map value is a boxed Byte, so the cast unboxes it.
        byte resultCode = (byte) profileInfo.get("resultCode");
        if (point != null && profiles != null) {
            List<ServerTimeComponent> methodList = new ArrayList<>();
            List<ServerTimeComponent> filteredMethodList = new ArrayList<>();
            List<ServerTimeComponent> sqlList = new ArrayList<>();
            List<ServerTimeComponent> txList = new ArrayList<>();
            // API name patterns for the transaction's language let the component builder label
            // matching methods.
            Map<StarPatternMatch, String> apiMap = getApiMap(sid, LanguageTypeFromXType.toLanguageType(point.xtype));

            // The texts referenced by the profile are looked up by type, including texts from the
            // day before collectTime.
            Map<Integer, String> textMap = new TextInProfilesIncludeBeforeDay(sid,
                    point.collectTime,
                    textDataService,
                    new TextHashesByProfileType(profiles)).textsByType().map();

            byte lang = LanguageTypeFromXType.toLanguageType(point.xtype);

            ServerTimeComponentConstructor.construct(lang, profiles, textMap, apiMap, methodList, sqlList, txList, point.xtype);
            // Components flagged as auto are dropped, so they count neither in methodList nor in
            // methodTotalTime.
            for (ServerTimeComponent value : methodList) {
                if (!value.isAuto()) {
                    filteredMethodList.add(value);
                }
            }

            // Methods are summed by their own method time, and SQL and transaction components by
            // total time (see calcTotalTime).
            result.put("methodTotalTime", calcTotalTime(filteredMethodList, true));
            result.put("methodList", filteredMethodList);

            result.put("sqlTotalTime", calcTotalTime(sqlList, false));
            result.put("sqlList", sqlList);

            result.put("txTotalTime", calcTotalTime(txList, false));
            result.put("txList", txList);
        }

        result.put("resultCode", resultCode);

        return result;
    }

    /**
     * Lists the profile entries of one type for a transaction. profileType 48 gives SQL, 16 gives
     * methods, and 32 gives external calls, as the casts below show. Every row uses the same keys:
     * type, no, detail, time and etc1 to etc3.
     */
    @RequestMapping(value = "/profile/serverTimeComponent/individual", params = "format=json")
    @ResponseBody
    public Map<String, Object> serverTimeComponentSqlList(@RequestParam short sid,
                                                          @RequestParam long stime,
                                                          @RequestParam long etime,
                                                          @RequestParam long txid,
                                                          @RequestParam byte profileType,
                                                          WebRequest request) throws DataServerException {
        LoginUser user = (LoginUser)RequestUtils.getSession(request).getAttribute("ariesuser");
        // Permission 14 allows inline SQL parameters (etc2) and permission 5 allows bound SQL
        // parameters (etc3). When a permission is missing, that key is simply left out of SQL
        // rows.
        boolean is_inline_params = user.checkPermission((short) 14);
        boolean is_bound_params = user.checkPermission((short) 5);

        Map<String, Object> result = new HashMap<>();
        List<Map<String, Object>> list = new ArrayList<>();

        TransactionViewData point = findByTxid(sid, txid, stime, etime);
        Map<String, Object> profileInfo = findProfile(sid, txid, stime, etime);

        PiData[] profiles = (PiData[]) profileInfo.get("piData");
        byte resultCode = (byte) profileInfo.get("resultCode");

        if (point != null && profiles != null) {
            final Map<Integer, ProfileNode> nodeMap = ProfileNodeConstructor.constructMap(profiles, null);
            final PiDataFormat[] piDataFormat = xviewService.formatProfile(sid, stime, etime, profiles, point.xtype);
            byte languageType = LanguageTypeFromXType.toLanguageType(point.xtype);

            // When both external SQL analysis servers are configured, the first one wins. When
            // neither is configured, the client receives an empty string.
            boolean useSherpaOracle = ConfigValue.sherpaoracle_server_url != null && ConfigValue.sherpaoracle_access_token != null;
            boolean useLoupeon = ConfigValue.loupeon_server_url != null && ConfigValue.loupeon_access_token != null;

            String serverConfig = useSherpaOracle ? "sherpaOracle" : (useLoupeon ? "loupeon" : "");

            if (piDataFormat != null) {
                for (PiDataFormat aPiDataFormat : piDataFormat) {
                    byte ptype = aPiDataFormat.getData().type;
                    // 48: SQL, 16: method (DB messages count as methods), 96: DB message, 32: external call
                    if (ptype == profileType || (profileType == 16 && ptype == 96)) {
                        Map<String, Object> map = new HashMap<>();

                        if (ptype == 48) {
                            PiSqlFormat format = (PiSqlFormat) aPiDataFormat;
                            PiSql data = (PiSql) format.getData();
                            String detail = format.getKeyValue();
                            map.put("type", "SQL");
                            // The index is zero-padded to four digits, so idx 7 becomes "0007".
                            map.put("no", String.format("%1$04d", data.idx));
                            map.put("detail", detail);
                            map.put("time", data.time);
                            map.put("sqlKey", data.key);
                            map.put("sherpaOracleServerConfig", serverConfig);
                            map.put("sherpaOracleInstanceName", data.sherpaOracleInstanceName);
                            map.put("sherpaOracleSequence", data.sherpaOracleSequence);
                            map.put("sherpaOracleGuid", data.guidOrNull);
                            map.put("etc1", ProfileUtil.getDBConnectionNameFromSqlProfile(sid, stime, etime, data, textDataService));
                            if (is_inline_params) {
                                InlineParameter[] inlineParams = data.getInlineParametersOrNull(detail, languageType);
                                map.put("etc2", inlineParams);
                            }
                            if (is_bound_params) {
                                BoundParameter[] boundParams = data.getBoundParametersOrNull(detail, languageType);
                                map.put("etc3", boundParams);
                            }
                        } else if (ptype == 16) {
                            PiMethodFormat format = (PiMethodFormat) aPiDataFormat;
                            PiMethod data = (PiMethod) format.getData();
                            // The method's parameter and return text come from its child nodes of
                            // type -48 and -32. If there are several, the last one in time order
                            // wins, and a missing child leaves an empty string.
                            ProfileNode node = nodeMap.get(data.idx);
                            String parameter = "";
                            String ret = "";
                            for (final ProfileNode n : node.childrenOrderByTime) {
                                if (n.data.type == -48) {
                                    parameter = ((PiMethodParameter)n.data).param;
                                }
                                if (n.data.type == -32) {
                                    ret = ((PiMethodReturn)n.data).ret;
                                }
                            }

                            map.put("type", "METHOD");
                            map.put("no", String.format("%1$04d", data.idx));
                            map.put("detail", format.getKeyValue());
                            map.put("time", data.time);
                            map.put("etc1", parameter);
                            map.put("etc2", ret);
                            map.put("etc3", "");
                        } else if (ptype == 96) {
                            // May add nothing, in which case the isEmpty check below drops the
                            // row.
                            map.putAll(mapByDBMessage(aPiDataFormat));
                        } else if (ptype == 32) {
                            PiExternalCallFormat format = (PiExternalCallFormat) aPiDataFormat;
                            PiExternalCall data = (PiExternalCall) format.getData();
                            OutgoingRemoteCallInfoRawData out = data.outgoingRemoteCallInfo;
                            // The remote call type code becomes its display name. An entry without
                            // outgoing info gets an empty string.
                            String typeStringOrEmpty = out != null ? RemoteCallTypeDef.names.getName(out.remoteCallType) : "";

                            map.put("type", "EXTERNALCALL");
                            map.put("no", String.format("%1$04d", data.idx));
                            map.put("detail", format.getKeyValue());
                            map.put("time", data.time);
                            map.put("etc1", typeStringOrEmpty);
                            map.put("etc2", "");
                            map.put("etc3", "");
                        }
                        if (!map.isEmpty()) {
                            list.add(map);
                        }
                    }
                }
            }
        }
        result.put("list", list);
        result.put("resultCode", resultCode);
        return result;
    }

    /**
     * Turns a DB message entry into a METHOD row, but only for message types that
     * PiDbMessageAction treats as method profiles. For any other type it returns an empty map,
     * which callers use as "no row".
     */
    static Map<String, Object> mapByDBMessage(PiDataFormat dbMessageProfile) {
        Map<String, Object> map = new HashMap<>();
        PiDataFormat format = dbMessageProfile;
        PiDBMessage dbMessage = (PiDBMessage) format.getData();
        if (PiDbMessageAction.isDealingAsMethodProfile(dbMessage.detail.type)) {
            map.put("type", "METHOD");
            map.put("no", String.format("%1$04d", format.getIdx()));
            map.put("detail", PiDbMessageAction.constructCallTreeDescription(dbMessage));
            map.put("time", format.getTime());
            map.put("etc1", "");
            map.put("etc2", "");
            map.put("etc3", "");
        }
        return map;
    }

    /**
     * Returns the browser-side timing of a transaction (DOM, network and render time) and the list
     * of AJAX calls it made, read from the client record's table.
     */
    @RequestMapping(value = "/profile/clientTimeComponent", params = "format=json")
    @ResponseBody
    public Map<String, Object> clientTimeComponent(@RequestParam short sid,
                                                   @RequestParam long stime,
                                                   @RequestParam long etime,
                                                   @RequestParam long txid) throws DataServerException {
        Map<String, Object> result = new HashMap<>();
        TMAP tmpData = xviewService.searchByTxidClient(sid, stime, etime, txid);
        TABLE ajaxCallInfo = (TABLE)tmpData.get("ajaxCallInfo");
        List<Map<String, Object>> list = new ArrayList<>();

        if (ajaxCallInfo != null) {
            TableHelper helper = new TableHelper(ajaxCallInfo);
            int max = helper.size();
            for (int i = 0; i < max; i ++) {
                Map<String,Object> map = new HashMap<>();
                map.put("url", helper.stringValue(i, "url"));
                // The transaction id of each AJAX call is sent as a string so its 64-bit value
                // keeps full precision. Zero means the call has no linked transaction.
                map.put("txIdOrZero", Long.toString(helper.longValue(i, "txIdOrZero")));
                map.put("startTime", helper.intValue(i, "startTime"));
                map.put("endTimeOrNegativeOne", helper.intValue(i, "endTimeOrNegativeOne"));
                list.add(map);
            }
        }

        // These three timings are written even when there is no AJAX table.
        result.put("domTime", tmpData.intValue("domTime"));
        result.put("networkTime", tmpData.intValue("networkTime"));
        result.put("renderTime", tmpData.intValue("renderTime"));
        result.put("ajaxCallList", list);

        return result;
    }

    /**
     * Adds up either method time or total time. For example, components with method times 10, 0
     * and 25 give 35 when isMethod is true, and an empty list gives 0.
     */
    private static int calcTotalTime(List<ServerTimeComponent> list, boolean isMethod) {
        int total = 0;
        for (ServerTimeComponent v : list) {
            if (isMethod) {
                total += v.getMethodTime();
            } else {
                total += v.getTotalTime();
            }
        }
        return total;
    }

    /**
     * Builds timeline segments for a transaction from its profile call tree. When the profile is
     * missing the list is empty, and when the transaction or the tree root is missing no segments
     * are added.
     */
    @RequestMapping(value = "/profile/timeline", params = "format=json")
    @ResponseBody
    public Map<String, Object> timeline(@RequestParam short sid,
                                        @RequestParam long stime,
                                        @RequestParam long etime,
                                        @RequestParam long txid,
                                        ModelMap model) throws DataServerException {
        Map<String, Object> info = new HashMap<>();
        List<Map<String, Object>> r = new ArrayList<>();

        TransactionViewData point = findByTxid(sid, txid, stime, etime);

        Map<String, Object> profileInfo = findProfile(sid, txid, stime, etime);

        PiData[] profiles = (PiData[]) profileInfo.get("piData");
        byte resultCode = (byte) profileInfo.get("resultCode");

        if (point != null && profiles != null) {
            Map<StarPatternMatch, String> apiMap = getApiMap(sid, LanguageTypeFromXType.toLanguageType(point.xtype));
            final Map<Integer, ProfileNode> nodeMap = ProfileNodeConstructor.constructMap(profiles, null);

            // A profile with no identifiable root yields an empty timeline rather than an error.
            final ProfileNode profileRoot = ProfileNodeConstructor.getRoot(nodeMap, null);
            if (profileRoot != null) {
                final CallTreeNode callTree = CallTreeConstructor.construct(sid,
                        textDataService,
                        point,
                        profiles,
                        apiMap,
                        profileRoot,
                        new INT(0));
                final List<TimeLineConstructorByCallTree.TimeLineItem> result = TimeLineConstructorByCallTree.construct(callTree);
                for (TimeLineConstructorByCallTree.TimeLineItem item : result) {
                    r.add(createTimeLineMap(item));
                }
            }
        }

        info.put("resultCode", resultCode);
        info.put("list", profiles == null ? Collections.emptyList() : r);

        return info;
    }

    /**
     * Converts one timeline item into the map sent to the client. Call-tree node keys are
     * collected into a set, and the profile indexes are -1 when absent.
     */
    static HashMap<String, Object> createTimeLineMap(TimeLineConstructorByCallTree.TimeLineItem item) {
        final HashMap<String, Object> map = new HashMap<>();
        map.put("type", item.timeLineType);
        map.put("stime", item.stime);
        map.put("etime", item.etime);
        // The set removes duplicates when the same node appears more than once among the matches.
        Set<Integer> matchingNodeKeyList = new HashSet<>();
        for (CallTreeNode node : item.matchingNodeList) {
            matchingNodeKeyList.add(node.nodeKey);
        }
        map.put("matchingCallTreeNodeKeyList", matchingNodeKeyList);
        map.put("passingCallTreeNodeKeyList", item.passingNodeKeyList);
        map.put("startProfileIndexInPlainText", item.startProfileIndexOrNegativeOne);
        map.put("endProfileIndexInPlainText", item.endProfileIndexOrNegativeOne);
        return map;
    }

    /**
     * Returns a transaction's call tree flattened into rows, each tagged with a dotted tree index.
     * zeroFilter and profileFilter (both true by default) control whether zero-time METHOD nodes
     * and NOT_PROFILED nodes are kept. SQL parameter fields are then reduced to what the user may
     * see.
     */
    @RequestMapping(value = "/profile/calltree", params = "format=json")
    @ResponseBody
    public Map<String, Object> profileCallTree(@RequestParam short sid,
                                               @RequestParam long stime,
                                               @RequestParam long etime,
                                               @RequestParam long txid,
                                               @RequestParam(required = false, defaultValue = "true") boolean zeroFilter,
                                               @RequestParam(required = false, defaultValue = "true") boolean profileFilter, WebRequest request) throws DataServerException {
        LoginUser user = (LoginUser)RequestUtils.getSession(request).getAttribute("ariesuser");

        Map<String, Object> info = new HashMap<>();
        List<Map<String, Object>> r = new ArrayList<>();
        TransactionViewData point = findByTxid(sid, txid, stime, etime);

        Map<String, Object> profileInfo = findProfile(sid, txid, stime, etime);

        PiData[] profiles = (PiData[]) profileInfo.get("piData");
        byte resultCode = (byte) profileInfo.get("resultCode");

        if (point != null && profiles != null) {
            Map<StarPatternMatch, String> apiMap = getApiMap(sid, LanguageTypeFromXType.toLanguageType(point.xtype));
            final Map<Integer, ProfileNode> nodeMap = ProfileNodeConstructor.constructMap(profiles, null);

            final ProfileNode root = ProfileNodeConstructor.getRoot(nodeMap, null);
            if (root != null) {

                CallTreeNode callTree = CallTreeConstructor.construct(sid,
                        textDataService,
                        point,
                        profiles,
                        apiMap,
                        root,
                        new INT(0));
                // The flags are passed straight through as "include" switches: true keeps those
                // nodes and false drops them together with their subtrees.
                constructTreeIndexedTableRecursively(callTree, null, "0", r, zeroFilter, profileFilter);

                // Runs after flattening. SQL rows lose inline parameters without permission 14 and
                // bound parameters without permission 5, and their "parameter" field is always
                // blanked.
                for (Map<String, Object> row : r) {
                    String iconType = (String) row.get("iconType");
                    if (iconType.equals("SQL")) {
                        if (!user.checkPermission((short) 14)) {
                            row.put("sqlInlineParameters", Collections.EMPTY_LIST);
                        }
                        if (!user.checkPermission((short) 5)) {
                            row.put("sqlBoundParameters", Collections.EMPTY_LIST);
                        }
                        row.put("parameter", "");
                    }
                }
            }
        }

        info.put("resultCode", resultCode);
        info.put("list", profiles == null ? Collections.emptyList() : r);

        return info;
    }

    /**
     * Appends each node's data map, in pre-order, with its key, a dotted tree index, a leaf flag
     * and its own and its parent's profile indexes. For example, root "0" has children "0.0" and
     * "0.1", and the first child of "0.1" is "0.1.0". It writes into the node's own data map
     * rather than a copy.
     */
    static void constructTreeIndexedTableRecursively(CallTreeNode node,
                                                     CallTreeNode parentNode,
                                                     String treeIndex,
                                                     List<Map<String, Object>> result,
                                                     boolean includeZeroTimeMethod,
                                                     boolean includeNotProfiled) {
        Map<String, Object> data = node.data;
        data.put("nodeKey", node.nodeKey);
        data.put("treeIndex", treeIndex);
        // The leaf flag counts all children, including any that the filters below drop from the
        // output.
        data.put("leaf", node.children.isEmpty());
        data.put("profileIndex", node.profileIndexOrNegativeOne);
        data.put("parentProfileIndex", parentNode != null ? parentNode.profileIndexOrNegativeOne : -1);
        result.add(data);
        int index = 0;
        for (CallTreeNode child : node.children) {
            // Each child's data map must hold an Integer "time" and a String "iconType", or this
            // unboxing and the comparisons below fail.
            int time = (Integer)child.data.get("time");
            String iconType = (String)child.data.get("iconType");
            if (!includeZeroTimeMethod && iconType.equals("METHOD") && time == 0) {
                continue;
            }
            if (!includeNotProfiled && iconType.equals("NOT_PROFILED")) {
                continue;
            }
            constructTreeIndexedTableRecursively(child,
                    node,
                    treeIndex + "." + index++,
                    result,
                    includeZeroTimeMethod,
                    includeNotProfiled);
        }
    }

    /**
     * Reads the domain's API settings and keeps those for the given language, mapping a compiled
     * star pattern of the method to its API name. A later setting whose pattern object compares
     * equal replaces an earlier one.
     */
    private Map<StarPatternMatch, String> getApiMap(short sid, byte languageType) throws DataServerException {
        Map<StarPatternMatch, String> res = new HashMap<>();
        final TLIST list = xviewService.getApiSettingList(sid);
        for (int i = 0; i < list.size(); i++) {
            TMAP map = (TMAP)list.get(i);
            if (StrictMap.getByte(map, "languageType") == languageType) {
                String method = StrictMap.getString(map, "methodPattern");
                String name = StrictMap.getString(map, "apiName");
                res.put(new StarPatternMatch(method), name);
            }
        }
        return res;
    }

    /**
     * Returns an existing profile target setting of the given type for a method, plus the
     * parameter and return-type descriptions parsed from the method string. A non-zero xtype
     * decides the language and parser; otherwise langType is used.
     */
    @RequestMapping(value = "/profile/calltree/get", params = "format=json")
    @ResponseBody
    public Map<String, Object> profileCallTreeGet(@RequestParam short sid,
                                                  @RequestParam short type,
                                                  @RequestParam String method,
                                                  @RequestParam(required = false, defaultValue = "0") byte xtype,
                                                  @RequestParam(required = false, defaultValue = "0") byte langType) throws DataServerException {
        byte languageType;
        FullMethodDescriptionParser parser;
        if (xtype != 0) {
            languageType = LanguageTypeFromXType.toLanguageType(xtype);
            parser = FullMethodDescriptionParserFactory.getInstanceByXType(xtype);
        } else {
            languageType = langType;
            parser = FullMethodDescriptionParserFactory.getInstanceByLanguageType(languageType);
        }

        Map<String, Object> map = new HashMap<>();
        Map<String, Object> profile = getProfile(type, sid, languageType, method);

        map.put("languageType", languageType);
        if (profile != null) {
            map.put("description", profile.get("fullMethodDescription"));
            map.put("insList", profile.get("appliedInstanceOidList"));
            // Settings built by getProfile for types 1 and 8 carry useReturnForExtraction, while
            // types 3 and 4 return the service's map as is. The first key present is used.
            if (profile.get("captureReturn") != null) {
                map.put("returnValue", profile.get("captureReturn"));
            } else {
                map.put("returnValue", profile.get("useReturnForExtraction"));
            }
            if (profile.get("parameterIndexToCapture") != null) {
                map.put("indexList", profile.get("parameterIndexToCapture"));
            } else {
                map.put("indexList", profile.get("parameterIndexForExtraction"));
            }
        }
        // Parsing results are added even when no profile setting exists, so the client can still
        // show the method's signature.
        map.put("params", TypeConverter.toSTRING(parser.getAllParameterDescription(method, false)));
        map.put("retType", parser.getReturnTypeDescription(method, ""));
        map.put("retActive", parser.isReturnCapturable(method));
        return map;
    }

    /**
     * Looks up a target-method setting (not the ignore variant) and describes the method's
     * signature. For language 1 the method string is first checked with JavaDescriptionValidator.
     */
    @RequestMapping(value = "/profile/calltree/get/method", params = "format=json")
    @ResponseBody
    public Map<String, Object> profileCallTreeGetMethod(@RequestParam short sid,
                                                        @RequestParam String method,
                                                        @RequestParam byte langType) throws DataServerException {
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> profile = xviewService.getTargetMethodProfile(sid, false, (byte)1, method, langType);
        // Only language 1 is validated, so other languages are never reported as errors.
        boolean isError = (langType == 1) && !JavaDescriptionValidator.validate(method);
        if (profile != null) {
            map.put("insList", profile.get("appliedInstanceOidList"));
            map.put("indexList", profile.get("parameterIndexToCaptureOrEmpty"));
            map.put("returnValue", profile.get("captureReturnOrFalse"));
            // isError is written only when a setting exists. When validation fails, the parsing
            // step below is skipped, so no signature fields are added.
            map.put("isError", isError);
        }
        if (!isError) {
            final FullMethodDescriptionParser parser = FullMethodDescriptionParserFactory.getInstanceByLanguageType(langType);
            map.put("params", TypeConverter.toSTRING(parser.getAllParameterDescription(method, false)));
            map.put("retType", parser.getReturnTypeDescription(method, ""));
            map.put("retActive", parser.isReturnCapturable(method));
        }
        return map;
    }

    /**
     * Lists the GUID (type 3) or user-id (type 4) profile targets of a domain, sorted by their
     * full description. Each row gets a readable "method" string built from package, class, method
     * and parameters.
     */
    @RequestMapping(value = "/profile/calltree/list", params = "format=json")
    @ResponseBody
    public Map<String, Object> profileCallTreeList(@RequestParam short sid,
                                                   @RequestParam short type) throws DataServerException {
        Map<String, Object> map = new HashMap<>();
        List<Map<String, Object>> result = new ArrayList<>();
        List<Object> profileList = listProfile(type, sid);
        for (Object profile : profileList) {
            Map<String, Object> data = (HashMap) profile;
            // The service delivers languageType as a string. It is parsed here and stored back as
            // a byte.
            final byte languageType = Byte.parseByte((String)data.get("languageType"));
            final String desc = (String)data.get("fullMethodDescription");
            // Descriptions containing "*" are patterns rather than concrete methods, so they are
            // left without a "method" entry.
            if (!desc.contains("*")) {
                try {
                    final FullMethodDescriptionParser parser = FullMethodDescriptionParserFactory.getInstanceByLanguageType(languageType);
                    data.put("method", (parser.getPackageName(desc, "") +
                            "." +
                            parser.getSimpleClassName(desc, "") +
                            "." +
                            parser.getMethodName(desc) +
                            parser.getAllParameterDescription(desc, true)));
                } catch (Exception e) {
                    // A description the parser cannot handle is logged and the row is still
                    // returned, just without "method".
                    LoggerFactory.getLogger(getClass()).error("Contact Dana ARB-1019 : " + desc);
                }
            }
            data.put("languageType", languageType);
            result.add(data);
        }
        // Plain string order of fullMethodDescription, which is case-sensitive.
        result.sort((o1, o2) -> {
            String key1 = (String)o1.get("fullMethodDescription");
            String key2 = (String)o2.get("fullMethodDescription");
            return key1.compareTo(key2);
        });
        map.put("list", result);
        return map;
    }

    /**
     * Lists the target-method profile settings, ordinary or ignore-side depending on the flag. A
     * readable "method" string is added only for rows of type 1. The list is returned in the
     * service's order.
     */
    @RequestMapping(value = "/profile/calltree/list/method", params = "format=json")
    @ResponseBody
    public Map<String, Object> profileCallTreeListMethod(@RequestParam short sid,
                                                         @RequestParam boolean ignore) throws DataServerException {
        Map<String, Object> map = new HashMap<>();
        List<Map<String, Object>> result = new ArrayList<>();
        List<Object> profileList = xviewService.listTargetMethodProfile(sid, ignore);
        for (Object profile : profileList) {
            Map<String, Object> data = (HashMap) profile;
            final byte languageType = Byte.parseByte((String) data.get("languageTypeOrZero"));
            final byte type = Byte.parseByte((String) data.get("type"));
            final String text = (String) data.get("text");
            if (type == 1) { //METHOD
                try {
                    final FullMethodDescriptionParser parser = FullMethodDescriptionParserFactory.getInstanceByLanguageType(languageType);
                    data.put("method", (parser.getPackageName(text, "") +
                            "." +
                            parser.getSimpleClassName(text, "") +
                            "." +
                            parser.getMethodName(text) +
                            parser.getAllParameterDescription(text, true)));
                } catch (Exception e) {
                    LoggerFactory.getLogger(getClass()).error("Contact Dana ARB-1019 : " + text);
                }
            }
            result.add(data);
        }
        map.put("list", result);
        return map;
    }

    /**
     * Creates or updates a profile target setting when isActive is true and removes it otherwise.
     * Absent parameter-index or instance lists are sent as empty arrays. It returns true whatever
     * the service did.
     */
    @RequestMapping(value = "/profile/calltree/set", params = "format=json", method = RequestMethod.POST)
    @ResponseBody
    public boolean profileCallTreeSet(@RequestParam short sid,
                                      @RequestParam short type,
                                      @RequestParam String method,
                                      @RequestParam boolean isActive,
                                      @RequestParam boolean retStatus,
                                      @RequestParam byte languageType,
                                      @RequestParam(required = false, value = "paramIndex[]") int[] paramIndex,
                                      @RequestParam(required = false, value = "insList[]") int[] insList) throws DataServerException {
        if (isActive) {
            int[] params = new int[0];
            int[] insts = new int[0];
            if (paramIndex != null)
                params = paramIndex;
            if (insList != null)
                insts = insList;
            setProfile(type, sid, languageType, method, retStatus, params, insts);
        } else {
            removeProfile(type, sid, languageType, method);
        }
        // Types outside 1, 2, 3, 4 and 8 fall through setProfile and removeProfile without any
        // effect, but still report true.
        return true;
    }

    /**
     * Sets or removes a target-method setting directly through XViewService, including an optional
     * list of methods. Unlike profileCallTreeSet, it returns the service's own result.
     */
    @RequestMapping(value = "/profile/calltree/set/method", params = "format=json", method = RequestMethod.POST)
    @ResponseBody
    public boolean profileCallTreeSetMethod(@RequestParam short sid,
                                            @RequestParam boolean ignore,
                                            @RequestParam byte type,
                                            @RequestParam String method,
                                            @RequestParam boolean isActive,
                                            @RequestParam(required = false, defaultValue = "false") boolean retStatus,
                                            @RequestParam(required = false, value = "paramIndex[]") int[] paramIndex,
                                            @RequestParam(required = false, value = "insList[]") int[] insList,
                                            @RequestParam(required = false, value = "methodList[]") String[] methodList,
                                            @RequestParam(required = false, defaultValue = "0") byte langType) throws DataServerException {
        if (isActive) {
            int[] tmpParamIndex = new int[0];
            int[] tmpInsList = new int[0];
            String[] tmpMethodList = new String[0];
            if (paramIndex != null)
                tmpParamIndex = paramIndex;
            if (insList != null)
                tmpInsList = insList;
            if (methodList != null)
                tmpMethodList = methodList;
            return xviewService.setTargetMethodProfile(sid,
                    ignore,
                    type,
                    method,
                    langType,
                    retStatus,
                    tmpParamIndex,
                    tmpInsList,
                    tmpMethodList);
        } else {
            return xviewService.removeTargetMethodProfile(sid,
                    ignore,
                    type,
                    method,
                    langType);
        }
    }

    /**
     * Type 3 lists GUID targets and type 4 lists user-id targets. Any other type returns null.
     */
    private List<Object> listProfile(short type, short sid) throws DataServerException {
        List<Object> list = null;
        if (type == 3) {
            list = xviewService.listTargetGuidProfile(sid);
        } else if (type == 4) {
            list = xviewService.listTargetUserIdProfile(sid);
        }
        return list;
    }

    /**
     * Loads one setting and, for types 1, 2 and 8, renames the service's keys to the common names
     * used by profileCallTreeGet. Types 3 and 4 return the service map unchanged, and any other
     * type returns an empty map. Type 1 is the ordinary target method, 2 the external-call start
     * point, and 8 the target method with the ignore flag set.
     */
    private Map<String, Object> getProfile(short type, short sid, byte languageType, String method) throws DataServerException {
        Map<String, Object> map = new HashMap<>();
        if (type == 1) {
            Map<String, Object> tmpMap = xviewService.getTargetMethodProfile(sid, false, (byte)1, method, languageType);
            map.put("languageType", tmpMap.get("languageTypeOrZero"));
            map.put("fullMethodDescription", tmpMap.get("text"));
            map.put("parameterIndexForExtraction", tmpMap.get("parameterIndexToCaptureOrEmpty"));
            map.put("useReturnForExtraction", tmpMap.get("captureReturnOrFalse"));
            map.put("appliedInstanceOidList", tmpMap.get("appliedInstanceOidList"));
        } else if (type == 2) {
            Map<String, Object> tmpMap = profileService.getExternalCallStartPoint(sid, false, (byte) 1, method, languageType);
            map.put("languageType", tmpMap.get("languageTypeOrZero"));
            map.put("fullMethodDescription", tmpMap.get("text"));
            map.put("appliedInstanceOidList", tmpMap.get("appliedInstanceOidList"));
        } else if (type == 3) {
            map = xviewService.getTargetGuidProfile(sid, languageType, method);
        } else if (type == 4) {
            map = xviewService.getTargetUserIdProfile(sid, languageType, method);
        } else if (type == 8) {
            Map<String, Object> tmpMap = xviewService.getTargetMethodProfile(sid, true, (byte)1, method, languageType);
            map.put("languageType", tmpMap.get("languageTypeOrZero"));
            map.put("fullMethodDescription", tmpMap.get("text"));
            map.put("parameterIndexForExtraction", tmpMap.get("parameterIndexToCaptureOrEmpty"));
            map.put("useReturnForExtraction", tmpMap.get("captureReturnOrFalse"));
            map.put("appliedInstanceOidList", tmpMap.get("appliedInstanceOidList"));
        }
        return map;
    }

    /**
     * Dispatches a save to the service that owns the setting type, with the same type codes as
     * getProfile. External-call start points take their arguments in a different order.
     */
    private void setProfile(short type, short sid, byte languageType, String method, boolean retStatus, int[] params, int[] insts) throws DataServerException {
        if (type == 1) {
            xviewService.setTargetMethodProfile(sid, false, (byte) 1, method, languageType, retStatus, params, insts, new String[]{});
        } else if (type == 2) {
            profileService.setExternalCallStartPoint(sid, false, (byte) 1, method, languageType, insts, new String[]{}, retStatus, params);
        } else if (type == 3) {
            xviewService.setTargetGuidProfile(sid, languageType, method, retStatus, params, insts);
        } else if (type == 4) {
            xviewService.setTargetUserIdProfile(sid, languageType, method, retStatus, params, insts);
        } else if (type == 8) {
            xviewService.setTargetMethodProfile(sid, true, (byte) 1, method, languageType, retStatus, params, insts, new String[]{});
        }
    }

    /**
     * Removal counterpart of setProfile, using the same type codes.
     */
    private void removeProfile(short type, short sid, byte languageType, String method) throws DataServerException {
        if (type == 1) {
            xviewService.removeTargetMethodProfile(sid, false, (byte) 1, method, languageType);
        } else if (type == 2) {
            profileService.removeExternalCallStartPoint(sid, false, (byte) 1, method, languageType);
        } else if (type == 3) {
            xviewService.removeTargetGuidProfile(sid, languageType, method);
        } else if (type == 4) {
            xviewService.removeTargetUserIdProfile(sid, languageType, method);
        } else if (type == 8) {
            xviewService.removeTargetMethodProfile(sid, true, (byte) 1, method, languageType);
        }
    }

    /**
     * Adds or replaces an API name for a method pattern in one language. The map built by
     * getApiMap reads these settings.
     */
    @RequestMapping("/profile/api/set")
    @ResponseBody
    public boolean setProfileAPI(@RequestParam short sid,
                                 @RequestParam byte languageType,
                                 @RequestParam String methodPattern,
                                 @RequestParam String apiName) throws DataServerException {
        return xviewService.setProfileAPI(sid, languageType, methodPattern, apiName);
    }

    @RequestMapping("/profile/api/remove")
    @ResponseBody
    public boolean removeProfileAPI(@RequestParam short sid,
                                    @RequestParam byte languageType,
                                    @RequestParam String methodPattern) throws DataServerException {
        return xviewService.removeProfileAPI(sid, languageType, methodPattern);
    }

    @RequestMapping(value = "/profile/api/list", params = "format=json")
    @ResponseBody
    public List<Map<String, Object>> getProfileAPIList(@RequestParam short sid) throws DataServerException {
        return xviewService.getProfileAPIList(sid);
    }

    /**
     * Lists the socket entries (profile type -112) of a transaction. Each row has the entry index,
     * a mode name taken from the entry's xtype, and local and remote endpoints parsed from the
     * socket's text. Missing endpoints are sent as empty strings.
     */
    @RequestMapping(value = "/socket", params = "format=json")
    @ResponseBody
    public List<Map<String, Object>> getXViewSocketList(@RequestParam short sid,
                                                        @RequestParam long txid,
                                                        @RequestParam long stime,
                                                        @RequestParam long etime) throws DataServerException {
        List<Map<String, Object>> result = new ArrayList<>();
        List<PiData> data = getFilteredPiData(sid, txid, stime, etime, (byte) -112);
        for (PiData aData : data) {
            PiSocket socket = (PiSocket)aData;
            Map<String, Object> row = new HashMap<>();
            row.put("no", String.format("%1$04d", socket.idx));
            row.put("mode", BootClassDef.names.getName(socket.xtype));
            row.putAll(getSocketStringToMap(socket.name));
            if (!row.containsKey("localIp")) {
                row.put("localIp", "");
            }
            if (!row.containsKey("remoteIp")) {
                row.put("remoteIp", "");
            }
            result.add(row);
        }
        return result;
    }

    /**
     * Parses the socket text captured by the agent into endpoint fields and fails an assertion
     * unless it contains "Socket[" or "SocketChannel[". For the Socket form,
     * "Socket[addr=h,port=80,localport=5000]" gives localIp "h:5000" and remoteIp "h:80". For the
     * channel form, "local=a:1 remote=b:2]" gives localIp "a:1" and remoteIp "b:2".
     */
    public static Map<String, String> getSocketStringToMap(String str) {
        Assertion.check(str.contains("Socket[") || str.contains("SocketChannel["), "The string format received from the agent is different.The string format received from the agent is different.");

        Map<String, String> result = new HashMap<>();
        if (str.contains("Socket[")) {
            int firstIndex = str.indexOf("Socket[");
            int lastIndex = str.indexOf("]");
            // The offset 7 is the length of "Socket[", so only the key=value list inside the
            // brackets remains.
            String newStr = str.substring(firstIndex + 7, lastIndex);
            StringTokenizer st1 = new StringTokenizer(newStr, ",");
            while (st1.hasMoreTokens()) {
                String val = st1.nextToken();
                StringTokenizer st2 = new StringTokenizer(val, "=");
                // Tokens that are not exactly one key and one value are skipped. Other keys that
                // parse are left in the result alongside the two endpoints.
                if (st2.countTokens() == 2) {
                    result.put(st2.nextToken(), st2.nextToken());
                }
            }
            // Both endpoints share the addr value. A missing key shows up as the text "null" in
            // the joined string.
            result.put("localIp", result.get("addr") + ":" + result.get("localport"));
            result.put("remoteIp", result.get("addr") + ":" + result.get("port"));
            result.remove("addr");
            result.remove("localport");
            result.remove("port");

        } else {
            int localIndex = str.indexOf("local=");
            int remoteIndex = str.indexOf("remote=");
            // Parsing starts at "local=" if present, otherwise at "remote=".
            String newStr = str.substring(localIndex != -1 ? localIndex : remoteIndex);
            StringTokenizer st1 = new StringTokenizer(newStr, ",");
            String origin = st1.nextToken();
            // Only the text before the first comma is kept, and its last character (the closing
            // bracket when there is no comma) is cut off before splitting on spaces into key=value
            // pairs.
            String val = origin.substring(0, origin.length() - 1);
            StringTokenizer st2 = new StringTokenizer(val, " ");
            while (st2.hasMoreTokens()) {
                String val2 = st2.nextToken();
                StringTokenizer st3 = new StringTokenizer(val2, "=");
                result.put(st3.nextToken() + "Ip", st3.nextToken());
            }
        }
        return result;
    }

    /**
     * Lists the file entries (profile type -128) of a transaction, with index, mode name and file
     * name.
     */
    @RequestMapping(value = "/file", params = "format=json")
    @ResponseBody
    public List<Map<String, Object>> getXViewFileList(@RequestParam short sid,
                                                      @RequestParam long txid,
                                                      @RequestParam long stime,
                                                      @RequestParam long etime) throws DataServerException {
        List<Map<String, Object>> result = new ArrayList<>();
        List<PiData> data = getFilteredPiData(sid, txid, stime, etime, (byte) -128);
        for (PiData aData : data) {
            PiFile file = (PiFile)aData;
            Map<String, Object> row = new HashMap<>();
            row.put("no", String.format("%1$04d", file.idx));
            row.put("mode", BootClassDef.names.getName(file.xtype));
            row.put("name", file.name);
            result.add(row);
        }
        return result;
    }

    /**
     * Lists the plain messages (type 80) and DB messages (type 96) of a transaction in one list
     * ordered by profile index. DB messages are shown through their call-tree description.
     */
    @RequestMapping(value = "/message", params = "format=json")
    @ResponseBody
    public List<Map<String, Object>> getXViewMessageList(@RequestParam short sid,
                                                         @RequestParam long txid,
                                                         @RequestParam long stime,
                                                         @RequestParam long etime) throws DataServerException {
        List<Map<String, Object>> result = new ArrayList<>();
        List<PiData> messages = getFilteredPiData(sid, txid, stime, etime, (byte) 80);
        // The profile is fetched once for each of the two types, so this endpoint makes two
        // profile lookups.
        List<PiData> dbMessages = getFilteredPiData(sid, txid, stime, etime, (byte) 96);
        for (PiData element : messages) {
            PiMessage message = (PiMessage)element;
            Map<String, Object> row = new HashMap<>();
            row.put("no", String.format("%1$04d", message.idx));
            row.put("message", message.message);
            result.add(row);
        }
        for (PiData dbMessage : dbMessages) {
            PiDBMessage message = (PiDBMessage) dbMessage;
            Map<String, Object> row = new HashMap<>();
            row.put("no", String.format("%1$04d", message.idx));
            row.put("message", PiDbMessageAction.constructCallTreeDescription(message));
            result.add(row);
        }
        // The zero-padded "no" strings sort the same as the numeric indexes while those fit in
        // four digits.
        result.sort((o1, o2) -> {
            String key1 = (String)o1.get("no");
            String key2 = (String)o2.get("no");
            return key1.compareTo(key2);
        });
        return result;
    }

    /**
     * Returns the raw profile entries of exactly one type, or an empty list when the transaction
     * has no profile data.
     */
    private List<PiData> getFilteredPiData(short sid, long txid, long stime, long etime, byte type) throws DataServerException {
        List<PiData> result = new ArrayList<>();
        Map<String, Object> profileInfo = findProfile(sid, txid, stime, etime);
        PiData[] profiles = (PiData[])profileInfo.get("piData");
        if (profiles == null) return result;

        for (PiData profile : profiles) {
            if (profile.type == type) {
                result.add(profile);
            }
        }
        return result;
    }

    @RequestMapping(value = "/error", params = "format=json")
    @ResponseBody
    public List<Map<String, Object>> getXViewErrorList(@RequestParam short sid,
                                                       @RequestParam long txid,
                                                       @RequestParam long stime,
                                                       @RequestParam long etime) throws DataServerException {
        return xviewService.getXViewErrorList(sid, txid, stime, etime, etime);
    }

    /**
     * Fetches the text stored under an error key, using text type 3.
     */
    @RequestMapping(value = "/error/detail", params = "format=json")
    @ResponseBody
    public String getXViewErrorMessage(@RequestParam short sid,
                                       @RequestParam int key,
                                       @RequestParam long stime,
                                       @RequestParam long etime) throws DataServerException {
        return textDataService.getTextV2(sid, stime, etime, key, (byte) 3);
    }

    /**
     * Returns the number of automatic stack traces collected for a transaction and the status
     * message of its agent. The status comes from the domain's agent list queried with code 38,
     * and is null if no row matches the oid.
     */
    @RequestMapping(value = "/errorAndStackCount", params = "format=json")
    @ResponseBody
    public Map<String, Object> getErrorAndStackCount(@RequestParam short sid,
                                                     @RequestParam int oid,
                                                     @RequestParam long txid,
                                                     @RequestParam long stime,
                                                     @RequestParam long etime) throws DataServerException {
        Map<String, Object> info = new HashMap<>();

        List<StackTraceViewData> stackList = dynamicProfileService.getAutoStacktraceContents(sid, oid, txid, etime);
        List<Map<String, Object>> statusList = agentService.getOrderedAgentList(sid, (short)38, new CommandCallTimeout());

        info.put("stackCount", stackList.size());
        info.put("stackStatusMsg", null);
        // If more than one row carries the oid, the last one's message is kept.
        for (Map<String, Object> row : statusList) {
            int targetOid = (int)row.get("oid");
            if (oid == targetOid) {
                info.put("stackStatusMsg", row.get("statusMsg"));
            }
        }
        return info;
    }

    /**
     * Counts the socket, file and message entries of a transaction's profile, using the same type
     * codes as the socket, file and message endpoints. All three counts are 0 when the transaction
     * or its profile is missing.
     */
    @RequestMapping(value = "/remainingDataCount", params = "format=json")
    @ResponseBody
    public Map<String, Integer> getRemainingDataCount(@RequestParam short sid,
                                                      @RequestParam int oid,
                                                      @RequestParam long txid,
                                                      @RequestParam long stime,
                                                      @RequestParam long etime) throws DataServerException {
        Map<String, Integer> result = new HashMap<>();
        int socketCount = 0, fileCount = 0, messageCount = 0;
        TransactionViewData point = findByTxid(sid, txid, stime, etime);
        Map<String, Object> profileInfo = findProfile(sid, txid, stime, etime);
        PiData[] profiles = (PiData[]) profileInfo.get("piData");
        if (point != null && profiles != null) {
            for (PiData profile : profiles) {
                if (profile.type == -112) {
                    socketCount++;
                } else if (profile.type == -128) {
                    fileCount++;
                } else if (profile.type == 80 || profile.type == 96) {
                    // DB messages count as messages here, to match getXViewMessageList.
                    messageCount++;
                }
            }
        }

        result.put("socketCount", socketCount);
        result.put("fileCount", fileCount);
        result.put("messageCount", messageCount);
        return result;
    }

    /**
     * Flattens the metrics response for one transaction into a single map: metadata counts and
     * identifiers, three CPU times, and the wait and suspend times from getMeasureTimeAsMillis,
     * which are therefore in milliseconds.
     */
    @RequestMapping("/cics")
    @ResponseBody
    public Map<String, Object> getCICSMetrics(@RequestParam short domainId,
                                              @RequestParam long transactionId,
                                              @RequestParam long collectionTime) throws DataServerException {
        CICSMetricsResponse metrics = xviewService.getCICSMetrics(domainId, transactionId, collectionTime);
        Map<String, Object> result = new HashMap<>();
        result.put("transactionName", metrics.getMetaData().getTransactionName());
        result.put("taskId", metrics.getMetaData().getTaskId());
        result.put("startTime", metrics.getMetaData().getStartTime());
        result.put("stopTime", metrics.getMetaData().getStopTime());
        result.put("userId", metrics.getMetaData().getUserId());
        result.put("cicsExecutionCount", metrics.getMetaData().getCicsExecutionCount());
        result.put("db2RequestCount", metrics.getMetaData().getDb2RequestCount());
        result.put("cicsLinkCount", metrics.getMetaData().getCicsLinkCount());
        result.put("fileAccessCount", metrics.getMetaData().getFileAccessCount());
        result.put("cicsSyncPointCount", metrics.getMetaData().getCicsSyncPointCount());
        result.put("tcbSwitchCount", metrics.getMetaData().getTcbSwitchCount());
        result.put("javaClassCount", metrics.getMetaData().getJavaClassCount());
        result.put("originalCicsAbend", metrics.getMetaData().getOriginalCicsAbend());
        result.put("currentCicsAbend", metrics.getMetaData().getCurrentCicsAbend());
        result.put("jenniferTransactionId", metrics.getMetaData().getJenniferTransactionId());

        result.put("totalCpuTime", metrics.getCpuTime().totalCpuTime());
        result.put("generalCpuTime", metrics.getCpuTime().generalCpuTime());
        result.put("javaCpuTime", metrics.getCpuTime().javaCpuTime());

        result.put("suspendTime", metrics.getMeasureTimeAsMillis().getSuspendTime());
        result.put("dispatchWaitTime", metrics.getMeasureTimeAsMillis().getDispatchWaitTime());
        result.put("firstWaitTime", metrics.getMeasureTimeAsMillis().getFirstWaitTime());
        result.put("resourceSuspendTime", metrics.getMeasureTimeAsMillis().getResourceSuspendTime());
        result.put("startWaitTime", metrics.getMeasureTimeAsMillis().getStartWaitTime());
        result.put("mroWaitTime", metrics.getMeasureTimeAsMillis().getMroWaitTime());
        result.put("jvmElapsedTime", metrics.getMeasureTimeAsMillis().getJvmElapsedTime());
        result.put("jvmSuspendTime", metrics.getMeasureTimeAsMillis().getJvmSuspendTime());
        result.put("maxTcbDelayTime", metrics.getMeasureTimeAsMillis().getMaxTcbDelayTime());
        result.put("jvmThreadWaitTime", metrics.getMeasureTimeAsMillis().getJvmThreadWaitTime());
        result.put("pthreadWaitTime", metrics.getMeasureTimeAsMillis().getPThreadWaitTime());

        return result;
    }
}
