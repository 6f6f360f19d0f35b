/*
 * Spring MVC endpoints under /api, each also reachable under /api/v1, that read monitoring data
 * through the injected services and copy it into flat response objects that @ResponseBody
 * serializes. Each public handler delegates to a private builder, which resolves identifiers,
 * converts time parameters, calls one or more services and maps the rows field by field.
 * User-facing instance and business ids are turned into oids by refetching the domain's whole
 * instance or business list, so one request may make several remote calls. The realtime endpoints
 * share two static structures across all requests: a 100-thread pool for fanning out over domains
 * and a per-domain cache of agent lists. Time strings are read as epoch milliseconds unless a
 * time_pattern is given, and any exception thrown by a handler becomes an HTTP 500 through the
 * exception handler at the end.
 */
package com.aries.view.web;

import aries.core.EventLevelDef;
import aries.core.OID;
import aries.core.SystemOidUtil;
import aries.def.ErrorTypeDef;
import aries.def.LanguageTypeDef;
import aries.def.MxDef;
import aries.lang.DOUBLE;
import aries.lang.DOUBLES;
import aries.lang.FLOATS;
import aries.lang.NUMBERA;
import aries.lang.TABLE;
import aries.lang.TLIST;
import aries.lang.TYPE_MAP;
import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;
import aries.util.DateConvertor;
import aries.util.IntSet;
import aries.util.IpUtil;
import aries.util.LanguageTypeFromXType;

import com.aries.data.db.StoreKey;
import com.aries.data.db.TypeConverter;
import com.aries.data.lang.profile.PiData;
import com.aries.data.lang.profile.PiSql;
import com.aries.data.viewdata.ActiveServiceViewData;
import com.aries.data.viewdata.TransactionViewData;
import com.aries.view.Logger;
import com.aries.view.api.ActiveServiceListSet;
import com.aries.view.api.ApplicationStatusListSet;
import com.aries.view.api.BusinessSet;
import com.aries.view.api.DBMetricsSet;
import com.aries.view.api.DomainSet;
import com.aries.view.api.ErrorListSet;
import com.aries.view.api.EventListSet;
import com.aries.view.api.InstanceSet;
import com.aries.view.api.MetricsSet;
import com.aries.view.api.OpenApiRunner;
import com.aries.view.api.PiSqlSet;
import com.aries.view.api.RealtimeBusinessDataSet;
import com.aries.view.api.RealtimeDomainDataSet;
import com.aries.view.api.RealtimeInstanceDataSet;
import com.aries.view.api.SqlAndExternalCallStatusListSet;
import com.aries.view.api.TransactionListSet;
import com.aries.view.api.TransactionSet;
import com.aries.view.api.UserListSet;
import com.aries.view.api.data.ActiveServiceData;
import com.aries.view.api.data.ApplicationStatus;
import com.aries.view.api.data.Business;
import com.aries.view.api.data.DBMetrics;
import com.aries.view.api.data.Domain;
import com.aries.view.api.data.ErrorData;
import com.aries.view.api.data.EventData;
import com.aries.view.api.data.Instance;
import com.aries.view.api.data.Metrics;
import com.aries.view.api.data.PiSqlData;
import com.aries.view.api.data.RealtimeBusinessData;
import com.aries.view.api.data.RealtimeDomainData;
import com.aries.view.api.data.RealtimeInstanceData;
import com.aries.view.api.data.SqlAndExternalCallStatus;
import com.aries.view.api.data.TransactionData;
import com.aries.view.api.data.User;
import com.aries.view.api.wrapper.StatisticsApplicationFieldsWrapper;
import com.aries.view.cache.target.InstanceCacheManager;
import com.aries.view.cache.target.InstanceCountByStateInDomain;
import com.aries.view.constant.StandardMetrics;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.domain.Agent;
import com.aries.view.domain.DataServer;
import com.aries.view.helper.ActiveServiceHelper;
import com.aries.view.helper.ViewFormatHelper;
import com.aries.view.helper.field.StatisticsApplicationFields;
import com.aries.view.helper.field.StatisticsSqlTxFields;
import com.aries.view.service.DomainService;
import com.aries.view.service.UserService;
import com.aries.view.service.mng.AgentService;
import com.aries.view.service.mng.BusinessService;
import com.aries.view.service.perf.ActiveServiceService;
import com.aries.view.service.perf.CommandCallTimeout;
import com.aries.view.service.perf.DBSearchService;
import com.aries.view.service.perf.RealtimeDataService;
import com.aries.view.service.perf.StandardDataService;
import com.aries.view.service.perf.TextDataService;
import com.aries.view.service.perf.XViewService;
import com.aries.view.util.CalendarIgnoreDaylightSavingTime;
import com.aries.view.util.InterceptorUtil;
import com.aries.view.util.MetricsDataConvertor;
import com.aries.view.util.ProfileBuilder;
import com.aries.view.websocket.OnDemandCache;
import com.aries.view.wrapper.ActiveServiceWrap;
import com.aries.view.wrapper.PiDataFormat;
import com.aries.view.wrapper.PiSqlFormat;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kotlin.jvm.functions.Function1;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.text.translate.NumericEntityEscaper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Every mapping below is relative to /api and lists a bare path plus a /v1 path, so both URL forms
 * reach the same method; keep the two in step when adding or renaming an endpoint.
 */
@Controller
@RequestMapping(value = "/api")
public class OpenAPIController {

    /**
     * Passed to ActiveServiceHelper and to ViewFormatHelper when application, SQL and
     * external-call rows are formatted; the other fields are the services each endpoint queries.
     */
    private final ServletContext servletContext;
    private final UserService userService;
    private final DomainService domainService;
    private final BusinessService businessService;
    private final AgentService agentService;
    private final DBSearchService dbSearchService;
    /**
     * Source of active-service snapshots and of the range boundaries used to bucket them into four
     * counts for the realtime endpoints.
     */
    private final ActiveServiceService activeService;
    private final RealtimeDataService realtimeDataService;
    private final StandardDataService standardDataService;
    /**
     * Used for transaction lookups by txid, GUID and time range, and for fetching and formatting
     * profile data.
     */
    private final XViewService xviewService;
    private final TextDataService textDataService;
    
    /**
     * Constructor injection keeps every service reference final; apart from these references the
     * controller's only shared state is the static thread pool and the static agent-list cache.
     */
    @Autowired
    public OpenAPIController(DomainService domainService,
                             ServletContext servletContext,
                             UserService userService,
                             BusinessService businessService,
                             AgentService agentService,
                             DBSearchService dbSearchService,
                             ActiveServiceService activeService,
                             RealtimeDataService realtimeDataService,
                             StandardDataService standardDataService,
                             XViewService xviewService,
                             TextDataService textDataService) {
        this.domainService = domainService;
        this.servletContext = servletContext;
        this.userService = userService;
        this.businessService = businessService;
        this.agentService = agentService;
        this.dbSearchService = dbSearchService;
        this.activeService = activeService;
        this.realtimeDataService = realtimeDataService;
        this.standardDataService = standardDataService;
        this.xviewService = xviewService;
        this.textDataService = textDataService;
    }

    @RequestMapping(value = {"/auth/userlist", "/v1/auth/userlist"}, method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public UserListSet authUserList() {
        return getUserListData();
    }

    /**
     * Maps each domain user from userService.list() to an API User carrying only id and name, in
     * the service's order; no other user fields are copied, and an empty service list gives an
     * empty response list.
     */
    private UserListSet getUserListData() {
        UserListSet result = new UserListSet();
        List<User> users = new ArrayList<User>();
        List<com.aries.view.domain.User> originUsers = userService.list();
        for (com.aries.view.domain.User originUser : originUsers) {
            User user = new User();
            user.setId(originUser.getId());
            user.setName(originUser.getName());
            users.add(user);
        }
        result.setList(users);
        return result;
    }

    /**
     * domain_id defaults to 0, and, like any value not above zero, that selects every domain.
     */
    @ApiOperation(value = "API which responds according to the data related to the real-time Domain at the time of search.")
    @RequestMapping(value = {"/realtime/domain", "/v1/realtime/domain"}, method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public RealtimeDomainDataSet realtimeDomain(@RequestParam(name = "domain_id", defaultValue = "0") short domainId) throws DataServerException, ExecutionException, InterruptedException {
        // The builder is handed to OpenApiRunner.INSTANCE.run as a lambda; whatever run returns is
        // the response, and the checked exceptions it may raise are declared here.
        return OpenApiRunner.INSTANCE.run(() -> getRealtimeDomainData(domainId));
    }

    /**
     * Static, so a single pool of 100 threads serves every request; when all-domain requests
     * together submit more than 100 domain tasks, the extra tasks wait in the fixed pool's queue
     * instead of getting new threads.
     */
    private static final ExecutorService executorForRealtimeDomain = Executors.newFixedThreadPool(100);
    /**
     * A positive id builds one entry on the calling thread; otherwise one task per domain goes to
     * the shared pool. Futures are collected in the order of domainService.list() and joined in
     * that order, so the response keeps that order no matter which task finishes first.
     */
    private RealtimeDomainDataSet getRealtimeDomainData(short domainId) throws DataServerException, ExecutionException, InterruptedException {
        RealtimeDomainDataSet result = new RealtimeDomainDataSet();
        List<RealtimeDomainData> list = new ArrayList<RealtimeDomainData>();
        RealtimeDomainData data;
        if (domainId > 0) {
            DataServer ds = domainService.get(domainId);
            data = processRealtimeDomainData(ds, domainId);
            list.add(data);
        } else {
            DataServer[] domains = domainService.list();
            List<Future<RealtimeDomainData>> futures = Arrays.stream(domains)
                    .map(ds -> executorForRealtimeDomain.submit(() -> processRealtimeDomainData(ds, ds.getSid())))
                    .collect(Collectors.toList());
            // Each get() blocks until its domain is done; a failed task surfaces as an
            // ExecutionException wrapping its error and fails the whole request, while tasks
            // already submitted keep running in the pool.
            for (Future<RealtimeDomainData> f : futures) {
                list.add(f.get());
            }
        }
        result.setList(list);
        return result;
    }

    /**
     * Gathers one domain's realtime figures from four sources: the latest values, active-service
     * counts, today's hour-of-day series and today's daily totals. Every value comes from the data
     * server named by sid, so each domain costs several remote calls.
     */
    private RealtimeDomainData processRealtimeDomainData(DataServer dataServer, short sid) throws DataServerException {
        Vector<StoreKey> storeKeys = new Vector<StoreKey>();
        // Object id 0 in each key marks domain-wide values. The position of each key in the vector
        // fixes which index of the result is read below: the first feeds tps, the second response
        // time, the third concurrent users and the fourth reject rate. Adding or reordering keys
        // requires shifting those indexes.
        storeKeys.add(new StoreKey((byte) 1, (short) 602, 0));
        storeKeys.add(new StoreKey((byte) 1, (short) 603, 0));
        storeKeys.add(new StoreKey((byte) 1, (short) 107, 0));
        storeKeys.add(new StoreKey((byte) 1, (short) 605, 0));
        TLIST listValue = realtimeDataService.getLast(sid, storeKeys, new CommandCallTimeout());

        RealtimeDomainData realtimeDomainData = new RealtimeDomainData();
        realtimeDomainData.setDomainId(sid);
        realtimeDomainData.setDomainName(dataServer.getShortName());
        realtimeDomainData.setIpAddress(dataServer.getIp());
        realtimeDomainData.setPort(dataServer.getPort());
        realtimeDomainData.setTps(listValue.get(0).getNumberValue());
        realtimeDomainData.setResponseTime(listValue.get(1).getNumberValue());
        realtimeDomainData.setConcurrentUser(listValue.get(2).getNumberValue());
        realtimeDomainData.setRejectRate(listValue.get(3).getNumberValue());

        // The instance list comes from the shared per-domain cache, and its oids go to
        // MetricsDataConvertor together with the live active-service snapshot and the range
        // boundaries; the domain-wide counts are read from key 0 of the returned map.
        List<Agent> instanceList = retainInstanceList(sid);
        Map<Integer, int[]> activeServiceCountMap = MetricsDataConvertor.getActiveService(sid, getOids(instanceList, sid),
                activeService.getActiveService(sid, false, false, new CommandCallTimeout()), activeService.getRange());
        // setActiveServiceWithRange needs an array of at least four counts, so the converter's map
        // must contain key 0 here.
        setActiveServiceWithRange(realtimeDomainData, activeServiceCountMap.get(0));

        // The current hour, as computed by CalendarIgnoreDaylightSavingTime, is the index into
        // each 24-hour series, so one value is taken from the hit series and one from the visit
        // series.
        NUMBERA hitHourNumbera = standardDataService.getData24H(sid, new StoreKey((byte) 1, (short) 301, 0), "");
        NUMBERA visitHourNumbera = standardDataService.getData24H(sid, new StoreKey((byte) 1, (short) 108, 0), "");
        // The Calendar only carries the current time in milliseconds to getHour; the instance path
        // gets its hour from getCurrentHour instead.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(System.currentTimeMillis()));
        int hour = CalendarIgnoreDaylightSavingTime.getHour(c.getTimeInMillis());
        realtimeDomainData.setHitHour(hitHourNumbera.intValue(hour));
        realtimeDomainData.setVisitHour(visitHourNumbera.intValue(hour));

        // The day window runs from today's start for 1000*60*60*24 = 86,400,000 ms; that int
        // product stays well below Integer.MAX_VALUE before it is widened to long.
        long todayStime = CalendarIgnoreDaylightSavingTime.getTodayStartTime();
        long todayEtime = todayStime + (1000 * 60 * 60 * 24);
        // An interval of 1440 minutes covers the whole 24-hour window, so each query asks for a
        // single bucket; the value of get() on the result is cast to TLIST.
        TLIST hitDayTLIST = (TLIST) dbSearchService.findMetricsData(sid, todayStime, todayEtime, 1440L, (byte) 1, new int[]{0}, (short) 301, new CommandCallTimeout()).get();
        TLIST visitDayTLIST = (TLIST) dbSearchService.findMetricsData(sid, todayStime, todayEtime, 1440L, (byte) 1, new int[]{0}, (short) 109, new CommandCallTimeout()).get();

        // The daily value sits three list levels deep, and index 0 of the DOUBLES is the single
        // day bucket; the (int) cast drops any fraction, so 1234.9 becomes 1234.
        DOUBLES hitDayValue = (DOUBLES) ((TLIST) ((TLIST) hitDayTLIST.get(0)).get(0)).get(0);
        DOUBLES visitDayValue = (DOUBLES) ((TLIST) ((TLIST) visitDayTLIST.get(0)).get(0)).get(0);
        realtimeDomainData.setHitDay((int) hitDayValue.get(0));
        realtimeDomainData.setVisitDay((int) visitDayValue.get(0));

        return realtimeDomainData;
    }

    /**
     * Copies agent oids into an int array in list order, so index i of the result matches
     * instanceList.get(i); an empty list gives a zero-length array.
     */
    private int[] getOids(List<Agent> instanceList, short sid) {
        int[] oids = new int[instanceList.size()];
        for (int i = 0, max = oids.length; i < max; i++) {
            oids[i] = instanceList.get(i).getOid();
        }
        return oids;
    }

    /**
     * domain_id is required; instance_id defaults to 0, which means every instance of the domain.
     */
    @ApiOperation(value = "API which responds according to the data related to real-time instance at the time of search.")
    @RequestMapping(value = {"/realtime/instance", "/v1/realtime/instance"}, method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public RealtimeInstanceDataSet realtimeInstance(
                                                    @RequestParam(name = "domain_id") short domainId,
                                                    @RequestParam(name = "instance_id", defaultValue = "0") short instanceId
    ) throws DataServerException, ExecutionException, InterruptedException {
        return OpenApiRunner.INSTANCE.run(() -> getRealtimeInstanceData(domainId, instanceId));
    }

    /**
     * The active-service map is built for the whole domain even when one instance is asked for,
     * because each agent's counts are then looked up by oid. A positive instance id is resolved to
     * an oid by refetching the full instance list, and findAgent loads that one agent; otherwise
     * every cached agent is processed in list order on the calling thread.
     */
    private RealtimeInstanceDataSet getRealtimeInstanceData(short domainId, short instanceId) throws DataServerException {
        List<Agent> instanceList = retainInstanceList(domainId);
        Map<Integer, int[]> activeServiceCountMap = MetricsDataConvertor.getActiveService(domainId, getOids(instanceList, domainId),
                activeService.getActiveService(domainId, false, false, new CommandCallTimeout()), activeService.getRange());

        List<RealtimeInstanceData> list = new ArrayList<RealtimeInstanceData>();
        RealtimeInstanceData data;
        if (instanceId > 0) {
            Agent agent = agentService.findAgent(domainId, getInstanceOid(domainId, instanceId), new CommandCallTimeout());
            data = processRealtimeInstanceData(domainId, activeServiceCountMap, agent);
            list.add(data);
        } else {
            for (Agent agent : instanceList) {
                data = processRealtimeInstanceData(domainId, activeServiceCountMap, agent);
                list.add(data);
            }
        }
        RealtimeInstanceDataSet result = new RealtimeInstanceDataSet();
        result.setList(list);
        return result;
    }

    /**
     * Static cache shared by all requests, built with 60_000L and keyed by domain id; entries are
     * produced by the loader passed to retain.
     */
    private static final OnDemandCache<List<Agent>> instanceListCache = new OnDemandCache<>(60_000L);

    /**
     * On a miss the loader fetches the domain's agent list, with its own CommandCallTimeout.
     */
    private List<Agent> retainInstanceList(short domainId) {
        return instanceListCache.retain(domainId, () -> agentService.getOnlyAgentList(domainId, new CommandCallTimeout()));
    }

    /**
     * Same pattern as the domain version, but keyed by the agent's oid and with eight keys;
     * indexes 0 to 7 of the result must stay aligned with the key order, and the last four feed
     * process CPU, process memory, heap committed and heap used.
     */
    private RealtimeInstanceData processRealtimeInstanceData(short domainId, Map<Integer, int[]> activeServiceCountMap, Agent agent) throws DataServerException {
        Vector<StoreKey> storeKeys = new Vector<>();
        storeKeys.add(new StoreKey((byte) 1, (short) 602, agent.getOid()));
        storeKeys.add(new StoreKey((byte) 1, (short) 603, agent.getOid()));
        storeKeys.add(new StoreKey((byte) 1, (short) 107, agent.getOid()));
        storeKeys.add(new StoreKey((byte) 1, (short) 605, agent.getOid()));
        storeKeys.add(new StoreKey((byte) 1, (short) 401, agent.getOid()));
        storeKeys.add(new StoreKey((byte) 1, (short) 424, agent.getOid()));
        storeKeys.add(new StoreKey((byte) 1, (short) 426, agent.getOid()));
        storeKeys.add(new StoreKey((byte) 1, (short) 406, agent.getOid()));
        TLIST listValue = realtimeDataService.getLast(domainId, storeKeys, new CommandCallTimeout());

        RealtimeInstanceData realtimeInstanceData = new RealtimeInstanceData();
        realtimeInstanceData.setDomainId(domainId);
        realtimeInstanceData.setInstanceId(agent.getInstId());
        realtimeInstanceData.setInstanceOid(agent.getOid());
        realtimeInstanceData.setInstanceName(agent.getShortName());
        realtimeInstanceData.setInstanceDescription(agent.getLongName());
        realtimeInstanceData.setTps(listValue.get(0).getNumberValue());
        realtimeInstanceData.setResponseTime(listValue.get(1).getNumberValue());
        realtimeInstanceData.setConcurrentUser(listValue.get(2).getNumberValue());
        realtimeInstanceData.setRejectRate(listValue.get(3).getNumberValue());
        realtimeInstanceData.setProcCPU(listValue.get(4).getNumberValue());
        realtimeInstanceData.setProcMemory(listValue.get(5).getNumberValue());
        realtimeInstanceData.setHeapCommitted(listValue.get(6).getNumberValue());
        realtimeInstanceData.setHeapUsed(listValue.get(7).getNumberValue());
        setActiveServiceWithRange(realtimeInstanceData, activeServiceCountMap.get(agent.getOid()));

        // Hour-of-day series for this agent, read at the hour returned by getCurrentHour.
        NUMBERA hitHourNumbera = standardDataService.getData24H(domainId, new StoreKey((byte) 1, (short) 301, agent.getOid()), "");
        NUMBERA visitHourNumbera = standardDataService.getData24H(domainId, new StoreKey((byte) 1, (short) 108, agent.getOid()), "");
        final int hour = CalendarIgnoreDaylightSavingTime.getCurrentHour();
        realtimeInstanceData.setHitHour(hitHourNumbera.intValue(hour));
        realtimeInstanceData.setVisitHour(visitHourNumbera.intValue(hour));

        // Today's start is rendered as a date string and passed as both range ends; the two long
        // arguments are 0 and 60*60*1000*24L = 86,400,000, where the trailing L makes the product
        // long, and 1440 minutes gives one daily bucket.
        String date = DateConvertor.getDateFormat(CalendarIgnoreDaylightSavingTime.getTodayStartTime());
        TABLE visitDayTable = dbSearchService.findMetricsSummary(domainId, date, date, 0L, 60 * 60 * 1000 * 24L, 1440L, (byte) 1, new int[]{agent.getOid()}, new short[]{109}, new CommandCallTimeout());
        // The daily visit count is read from row 0, column 2 and truncated to int, so 17.0 becomes
        // 17.
        double visitDay = ((DOUBLE) (Object) visitDayTable.get(0, 2)).doubleValue();
        realtimeInstanceData.setVisitDay((int) visitDay);

        return realtimeInstanceData;
    }

    /**
     * The three overloads do the same work for three result types. The total is the sum of the
     * four range counts, and each count is copied as is, so [3, 1, 0, 2] gives activeService 6;
     * the array must have at least four entries.
     */
    private void setActiveServiceWithRange(RealtimeDomainData realtimeDomainData, int[] activeServiceCountByRange) {
        int totalActiveServiceCount = activeServiceCountByRange[0] + activeServiceCountByRange[1] + activeServiceCountByRange[2] + activeServiceCountByRange[3];
        realtimeDomainData.setActiveService(totalActiveServiceCount);
        realtimeDomainData.setActiveServiceRangeCount0(activeServiceCountByRange[0]);
        realtimeDomainData.setActiveServiceRangeCount1(activeServiceCountByRange[1]);
        realtimeDomainData.setActiveServiceRangeCount2(activeServiceCountByRange[2]);
        realtimeDomainData.setActiveServiceRangeCount3(activeServiceCountByRange[3]);
    }

    /**
     * Instance variant of the same four-bucket copy.
     */
    private void setActiveServiceWithRange(RealtimeInstanceData realtimeInstanceData, int[] activeServiceCountByRange) {
        int totalActiveServiceCount = activeServiceCountByRange[0] + activeServiceCountByRange[1] + activeServiceCountByRange[2] + activeServiceCountByRange[3];
        realtimeInstanceData.setActiveService(totalActiveServiceCount);
        realtimeInstanceData.setActiveServiceRangeCount0(activeServiceCountByRange[0]);
        realtimeInstanceData.setActiveServiceRangeCount1(activeServiceCountByRange[1]);
        realtimeInstanceData.setActiveServiceRangeCount2(activeServiceCountByRange[2]);
        realtimeInstanceData.setActiveServiceRangeCount3(activeServiceCountByRange[3]);
    }

    /**
     * Business variant; it gets the array stored for a business oid by
     * getActiveServiceForBusiness.
     */
    private void setActiveServiceWithRange(RealtimeBusinessData realtimeBusinessData, int[] activeServiceCountByRange) {
        int totalActiveServiceCount = activeServiceCountByRange[0] + activeServiceCountByRange[1] + activeServiceCountByRange[2] + activeServiceCountByRange[3];
        realtimeBusinessData.setActiveService(totalActiveServiceCount);
        realtimeBusinessData.setActiveServiceRangeCount0(activeServiceCountByRange[0]);
        realtimeBusinessData.setActiveServiceRangeCount1(activeServiceCountByRange[1]);
        realtimeBusinessData.setActiveServiceRangeCount2(activeServiceCountByRange[2]);
        realtimeBusinessData.setActiveServiceRangeCount3(activeServiceCountByRange[3]);
    }

    /**
     * Unlike the domain and instance endpoints, this one runs its builder directly instead of
     * through OpenApiRunner.
     */
    @ApiOperation(value = "API which responds according to the data related to real-time business at the time of search.")
    @RequestMapping(value = {"/realtime/business", "/v1/realtime/business"}, method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public RealtimeBusinessDataSet realtimeBusiness(
                                                    @RequestParam(name = "domain_id") short domainId,
                                                    @RequestParam(name = "business_id", defaultValue = "0") short businessId
    ) throws DataServerException {
        return getRealtimeBusinessData(domainId, businessId);
    }

    /**
     * Business rows come from the group tree list: oids are gathered in row order, and each is
     * mapped to its shortName, which String.valueOf turns into "null" when absent. Active-service
     * counts are computed once for all oids. A positive business id is resolved to an oid by
     * reparsing the business list; otherwise every business is processed in row order.
     */
    private RealtimeBusinessDataSet getRealtimeBusinessData(short domainId, short businessId) throws DataServerException {
        RealtimeBusinessDataSet result = new RealtimeBusinessDataSet();
        List<RealtimeBusinessData> list = new ArrayList<RealtimeBusinessData>();

        TABLE table = businessService.groupTreeList(domainId, new CommandCallTimeout());
        List<Map<String, Object>> businessList = new ViewFormatHelper().formatGroupListToList(table);

        int[] oids = new int[businessList.size()];
        Map<Integer, String> businessMap = new HashMap<Integer, String>();
        for (int i = 0; i < businessList.size(); i++) {
            Map<String, Object> m = businessList.get(i);
            // The oid cell must hold an Integer; any other boxed type throws ClassCastException
            // here.
            oids[i] = (int) m.get("oid");
            businessMap.put(oids[i], String.valueOf(m.get("shortName")));
        }

        Map<Integer, int[]> activeServiceCountMap = MetricsDataConvertor.getActiveServiceForBusiness(domainId, oids,
                activeService.getActiveService(domainId, false, false, new CommandCallTimeout()), activeService.getRange());
        if (businessId > 0) {
            list.add(processRealtimeBusinessData(domainId, activeServiceCountMap, businessMap, getBusinessOid(domainId, businessId)));
        } else {
            for (int oid : oids) {
                list.add(processRealtimeBusinessData(domainId, activeServiceCountMap, businessMap, oid));
            }
        }

        result.setList(list);
        return result;
    }

    /**
     * Uses the first element of each FLOATS result as tps and response time, falling back to 0
     * when the service returns null or an empty array, and attaches the active-service counts
     * stored under this oid. The name is read from businessMap, so an oid missing from it gives a
     * null name.
     */
    private RealtimeBusinessData processRealtimeBusinessData(short domainId, Map<Integer, int[]> activeServiceCountMap, Map<Integer, String> businessMap, int oid) throws DataServerException {
        FLOATS tpsData = realtimeDataService.getBizServiceDetailRate(domainId, oid, new CommandCallTimeout());
        FLOATS respTimeData = realtimeDataService.getBizServiceDetailTime(domainId, oid, new CommandCallTimeout());

        RealtimeBusinessData realtimeBusinessData = new RealtimeBusinessData();
        realtimeBusinessData.setDomainId(domainId);
        realtimeBusinessData.setBusinessId((short) oid);
        realtimeBusinessData.setBusinessName(businessMap.get(oid));
        realtimeBusinessData.setTps(tpsData != null && tpsData.length() > 0 ? tpsData.get(0) : 0);
        realtimeBusinessData.setResponseTime(respTimeData != null && respTimeData.length() > 0 ? respTimeData.get(0) : 0);
        // The counts map must hold an array for this oid, since four entries are read from it.
        setActiveServiceWithRange(realtimeBusinessData, activeServiceCountMap.get(oid));
        return realtimeBusinessData;
    }

    /**
     * Lists every domain known to domainService with its address, its group hierarchy and, when
     * cached, its instance counts by state.
     */
    @ApiOperation(value = "APIs to obtain information related to Domain")
    @RequestMapping(value = {"/domain", "/v1/domain"}, method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public DomainSet domainJSON() {
        return getDomain();
    }

    /**
     * One hierarchy getter is created per request from DomainGroupHierarchyGetSession.INSTANCE and
     * invoked once per domain with that domain's sid.
     */
    private DomainSet getDomain() {
        DomainSet result = new DomainSet();
        DataServer[] list = domainService.list();
        List<Domain> domains = new ArrayList<Domain>();
        Function1<Short, List<String>> groupHierarchyGet = DomainGroupHierarchyGetSession.INSTANCE.create();

        for (DataServer dataServer : list) {
            Domain domain = new Domain();
            domain.setName(dataServer.getShortName());
            domain.setDescription(dataServer.getLongName());
            domain.setDomainId(dataServer.getSid());
            domain.setIpAddress(dataServer.getIp());
            domain.setPort(dataServer.getPort());
            domain.setGroupHierarchy(groupHierarchyGet.invoke(dataServer.getSid()));

            // Instance counts come from the static map in InstanceCacheManager; a domain with no
            // entry there keeps whatever instance count Domain starts with.
            InstanceCountByStateInDomain instanceCount = InstanceCacheManager.instanceCountByStateInDomainMap.get(dataServer.getSid());
            if (instanceCount != null) {
                domain.setInstanceCount(instanceCount);
            }
            domains.add(domain);
        }

        result.setList(domains);
        return result;
    }

    /**
     * Lists every agent of the domain with id, name, version, address, platform, host, config path
     * and status.
     */
    @ApiOperation(value = "APIs to obtain information related to Instance")
    @RequestMapping(value = {"/instance", "/v1/instance"}, method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public InstanceSet instanceJSON(
                                    @RequestParam(name = "domain_id") short domainId
    ) throws DataServerException {
        return getInstance(domainId);
    }

    /**
     * Rows from getAllList are flattened by formatAgentToList, and each map value is cast to a
     * fixed boxed type (Byte, Short, String or Integer), so a change in those types breaks the
     * mapping with ClassCastException. getInstanceOid and getInstanceIdsToOids both call this
     * method, so each of their calls repeats the remote fetch.
     */
    private InstanceSet getInstance(short domainId) throws DataServerException {
        InstanceSet result = new InstanceSet();
        List<Instance> instanceList = new ArrayList<Instance>();
        byte languageType;
        TABLE table = agentService.getAllList(domainId, new CommandCallTimeout());
        List<Map<String, Object>> list = new ViewFormatHelper().formatAgentToList(table, (short) 1);

        for (Map<String, Object> m : list) {
            Instance instance = new Instance();
            languageType = (byte) m.get("languageType");

            instance.setInstanceId((short) m.get("instId"));
            instance.setName((String) m.get("shortName"));
            instance.setDescription((String) m.get("longName"));
            instance.setVersion((String) m.get("connectedVersion"));
            // The IP text is XML 1.0-escaped, and any code point below 0x20 that remains then
            // becomes a numeric entity, so "a&b" becomes "a&amp;b" and a tab becomes "&#9;".
            instance.setIpAddress(NumericEntityEscaper.below(0x20).translate(StringEscapeUtils.escapeXml10((String) m.get("ip"))));
            instance.setInstanceOid((int) m.get("oid"));
            // languageType is mapped to its name through LanguageTypeDef.names.
            instance.setPlatform(LanguageTypeDef.names.getName(languageType));
            instance.setHostName((String) m.get("hostName"));
            instance.setConfigFilePath((String) m.get("confFilePath"));
            setStatus(instance, (byte) m.get("license_status"));

            instanceList.add(instance);
        }

        result.setList(instanceList);
        return result;
    }

    /**
     * 0x03 maps to LIVE and 0x01 to UNLICENSED; every other value, including 0x00 and 0x02,
     * reports STOPPED.
     */
    private void setStatus(Instance instance, byte licenseStatus) {
        if (licenseStatus == 0x03) {
            instance.setStatus("LIVE");
        } else if (licenseStatus == 0x01) {
            instance.setStatus("UNLICENSED");
        } else {
            instance.setStatus("STOPPED");
        }
    }

    /**
     * Lists the business groups of the domain.
     */
    @ApiOperation(value = "APIs to obtain information related to Business")
    @RequestMapping(value = {"/business", "/v1/business"}, method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public BusinessSet businessJSON(
                                    @RequestParam(name = "domain_id") short domainId
    ) throws DataServerException {
        return getBusiness(domainId);
    }

    /**
     * Rows come from the same group tree list the realtime business endpoint uses. bizId and
     * badResponseTimeLimit arrive as strings and are parsed, so non-numeric text throws
     * NumberFormatException. getBusinessOid, getBizIds and getTargetBusiness each call this
     * method, so every such call refetches the list.
     */
    private BusinessSet getBusiness(short domainId) throws DataServerException {
        BusinessSet result = new BusinessSet();
        List<Business> businessList = new ArrayList<Business>();
        TABLE table = businessService.groupTreeList(domainId, new CommandCallTimeout());
        List<Map<String, Object>> list = new ViewFormatHelper().formatGroupListToList(table);

        for (Map<String, Object> m : list) {
            Business business = new Business();

            business.setBusinessId(Short.parseShort((String) m.get("bizId")));
            business.setName((String) m.get("shortName"));
            business.setDescription((String) m.get("longName"));
            business.setBadResponseTime(Integer.parseInt((String) m.get("badResponseTimeLimit")));
            business.setBusinessIndex((String) m.get("treeIndex"));
            business.setBusinessOid((int) m.get("oid"));
            // split takes a regular expression in which a bare '|' means alternation, so the pipe
            // is escaped; "a|b" gives [a, b] and an empty string gives one empty element.
            business.setRuleList(((String) m.get("ruleList")).split("\\|"));

            businessList.add(business);
        }

        result.setList(businessList);
        return result;
    }

    /**
     * Returns the metric key names grouped by domain, instance, business, application, SQL and
     * external call.
     */
    @ApiOperation(value = "API which responds according to the list of metrics available.")
    @RequestMapping(value = {"/metrics", "/v1/metrics"}, method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public MetricsSet metricsJSON() {
        return getMetricsSet();
    }

    /**
     * Element 0 of each StandardMetrics String[] is taken as the key; application keys come from
     * StatisticsApplicationFields.names, and both the SQL and the external-call keys come from
     * StatisticsSqlTxFields.names. The same arrays are set on the nested Metrics object and
     * directly on the response, so both places list identical keys.
     */
    private MetricsSet getMetricsSet() {
        MetricsSet res = new MetricsSet();
        Metrics mx = new Metrics();
        List<String[]> domain = StandardMetrics.get("domain");
        List<String[]> instance = StandardMetrics.get("instance");
        List<String[]> business = StandardMetrics.get("business");
        String[] domainKeys = new String[domain.size()];
        String[] instanceKeys = new String[instance.size()];
        String[] businessKeys = new String[business.size()];
        String[] applicationKeys = new String[StatisticsApplicationFields.names.size()];
        String[] sqlKeys = new String[StatisticsSqlTxFields.names.size()];
        // Sized from the same list as sqlKeys, which lets the single loop below fill both arrays
        // with identical entries.
        String[] externalCallKeys = new String[StatisticsSqlTxFields.names.size()];

        for (int i = 0; i < domain.size(); i++) {
            domainKeys[i] = domain.get(i)[0];
        }
        for (int i = 0; i < instance.size(); i++) {
            instanceKeys[i] = instance.get(i)[0];
        }
        for (int i = 0; i < business.size(); i++) {
            businessKeys[i] = business.get(i)[0];
        }

        for (int i = 0; i < applicationKeys.length; i++) {
            applicationKeys[i] = (String) StatisticsApplicationFields.names.get(i);
        }
        for (int i = 0; i < sqlKeys.length; i++) {
            sqlKeys[i] = (String) StatisticsSqlTxFields.names.get(i);
            externalCallKeys[i] = (String) StatisticsSqlTxFields.names.get(i);
        }

        mx.setDomain(domainKeys);
        mx.setInstance(instanceKeys);
        mx.setBusiness(businessKeys);
        mx.setApplication(applicationKeys);
        mx.setSql(sqlKeys);
        mx.setExternalCall(externalCallKeys);

        res.setMetrics(mx);
        res.setDomain(domainKeys);
        res.setInstance(instanceKeys);
        res.setBusiness(businessKeys);
        res.setApplication(applicationKeys);
        res.setSql(sqlKeys);
        res.setExternalCall(externalCallKeys);

        return res;
    }

    /**
     * Domain-level metric series; the builder gets 0 for both instance and business, which keeps
     * the oid at 0.
     */
    @ApiOperation("APIs with which the user can check the retrieval results of Domain among.")
    @RequestMapping(value = {"/dbmetrics/domain", "/v1/dbmetrics/domain"}, method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public DBMetricsSet dbMetricsDomainJSON(@RequestParam(name = "domain_id") short domainId,
                                            @RequestParam(name = "interval_minute") int intervalMinute,
                                            @RequestParam String metrics,
                                            @ApiParam(value = "Unix TimeStamp (milisecond unit) / Display of time in accordance with the definition of time_string", required = true) @RequestParam(name = "start_time") String startTime,
                                            @ApiParam(value = "Error occurs when the end time is smaller than startTime.", required = true) @RequestParam(name = "end_time") String endTime,
                                            @ApiParam(value = "Defines the temporal input value pattern and the temporal output value pattern. If there is no time_pattern variable value, both the input and output values use the unix timestampValue.") @RequestParam(name = "time_pattern", required = false) String timePattern) throws DataServerException {
        return getDBMetricsSet(domainId, (short) 0, (short) 0, startTime, endTime, intervalMinute, metrics, timePattern);
    }

    /**
     * Instance-level series; a business id of 0 keeps the instance/domain object type.
     */
    @ApiOperation("From among Domain/Instance/Business, APIs with which the user can check the retrieval results by Instance.")
    @RequestMapping(value = {"/dbmetrics/instance", "/v1/dbmetrics/instance"}, method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public DBMetricsSet dbMetricsInstanceJSON(@RequestParam(name = "domain_id") short domainId,
                                              @RequestParam(name = "instance_id") short instanceId,
                                              @RequestParam(name = "interval_minute") int intervalMinute,
                                              @RequestParam String metrics,
                                              @ApiParam(value = "Unix TimeStamp (milisecond unit) / Display of time in accordance with the definition of time_string", required = true) @RequestParam(name = "start_time") String startTime,
                                              @ApiParam(value = "Error occurs when the end time is smaller than startTime.", required = true) @RequestParam(name = "end_time") String endTime,
                                              @ApiParam(value = "Defines the temporal input value pattern and the temporal output value pattern. If there is no time_pattern variable value, both the input and output values use the unix timestampValue.") @RequestParam(name = "time_pattern", required = false) String timePattern) throws DataServerException {
        return getDBMetricsSet(domainId, instanceId, (short) 0, startTime, endTime, intervalMinute, metrics, timePattern);
    }

    /**
     * Business-level series; any nonzero business id switches the object type to business.
     */
    @ApiOperation("From among Domain/Instance/Business, APIs with which the user can check the retrieval results by Business.")
    @RequestMapping(value = {"/dbmetrics/business", "/v1/dbmetrics/business"}, method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public DBMetricsSet dbMetricsBusinessJSON(@RequestParam(name = "domain_id") short domainId,
                                              @RequestParam(name = "business_id") short businessId,
                                              @RequestParam(name = "interval_minute") int intervalMinute,
                                              @RequestParam String metrics,
                                              @ApiParam(value = "Unix TimeStamp (milisecond unit) / Display of time in accordance with the definition of time_string", required = true) @RequestParam(name = "start_time") String startTime,
                                              @ApiParam(value = "Error occurs when the end time is smaller than startTime.", required = true) @RequestParam(name = "end_time") String endTime,
                                              @ApiParam(value = "Defines the temporal input value pattern and the temporal output value pattern. If there is no time_pattern variable value, both the input and output values use the unix timestampValue.") @RequestParam(name = "time_pattern", required = false) String timePattern) throws DataServerException {
        return getDBMetricsSet(domainId, (short) 0, businessId, startTime, endTime, intervalMinute, metrics, timePattern);
    }

    /**
     * Converts both times, picks the object type and oid, maps the metric name to its short key
     * through MxDef, then asks for at most 10000 intervals starting at interval 0.
     * findMetricsDataList turns the raw series into rows read as a Date followed by a Double. Each
     * row's time is written with the given pattern or as epoch milliseconds, so one pattern
     * governs both input and output.
     */
    private DBMetricsSet getDBMetricsSet(short domainId, short instanceId, short businessId, String startTime, String endTime, int intervalMinute, String metrics, String timePattern) throws DataServerException {
        // A pattern that SimpleDateFormat rejects throws IllegalArgumentException here, before any
        // remote call.
        SimpleDateFormat sdf = timePattern != null ? new SimpleDateFormat(timePattern) : null;

        long stime = getTimestamp(startTime, timePattern);
        long etime = getTimestamp(endTime, timePattern);
        int startIntervalIndex = 0;
        int intervalCountLimate = 10000;
        // 2 = business object, 1 = instance/domain object
        byte otype = businessId != 0 ? (byte) 2 : (byte) 1;
        // func and oid are sent as strings, so the request carries "-1" and, for a domain query,
        // "0".
        byte func = -1;
        int oid = 0;

        short mt = (short) MxDef.names.getShortKey(metrics);

        // With only an instance id the instance oid is used; when a business id is present the
        // business oid wins even if an instance id was also given; with neither, oid stays 0.
        if (instanceId != 0 || businessId != 0) {
            if (instanceId != 0 && businessId == 0) {
                oid = getInstanceOid(domainId, instanceId);
            } else {
                oid = getBusinessOid(domainId, businessId);
            }
        }

        TLIST metricsTList = dbSearchService.findMetricsData(
                domainId, stime, etime, intervalMinute, new byte[]{otype}, new String[]{"" + oid},
                new short[]{mt}, new String[]{"" + func}, startIntervalIndex, intervalCountLimate, new CommandCallTimeout()
        );
        @SuppressWarnings("unchecked")
        List<Object>[] list = (List<Object>[]) dbSearchService.findMetricsDataList(metricsTList, stime, intervalMinute, startIntervalIndex);

        DBMetricsSet result = new DBMetricsSet();
        List<DBMetrics> dbMetricsList = new ArrayList<DBMetrics>();

        for (List<Object> data : list) {
            Date date = (Date) data.get(0);
            // Each value must be a Double for this cast; the response pairs the formatted time
            // with that value.
            dbMetricsList.add(new DBMetrics(sdf != null ? sdf.format(date) : String.valueOf(date.getTime()), ((Double) data.get(1)).doubleValue()));
        }

        result.setList(dbMetricsList);

        return result;
    }

    /**
     * Scans the domain's full instance list, refetched on every call, and returns the oid of the
     * first matching id, or 0 when no instance has that id.
     */
    private int getInstanceOid(short domainId, short instanceId) throws DataServerException {
        List<Instance> list = getInstance(domainId).getList();
        for (Instance inst : list) {
            if (inst.getInstanceId() == instanceId) {
                return inst.getInstanceOid();
            }
        }
        return 0;
    }

    /**
     * Same lookup for business ids over the refetched business list, also returning 0 when none
     * matches.
     */
    private int getBusinessOid(short domainId, short businessId) throws DataServerException {
        List<Business> list = getBusiness(domainId).getList();
        for (Business biz : list) {
            if (biz.getBusinessId() == businessId) {
                return biz.getBusinessOid();
            }
        }
        return 0;
    }

    /**
     * Plain-text profile of one transaction; when the hidden key parameter is present it overrides
     * domain_id, txid and time.
     */
    @ApiOperation(value = "API for querying the profile data of the transaction using txid.")
    @RequestMapping(value = {"/transaction/profile.txt", "/v1/transaction/profile.txt"}, method = {RequestMethod.GET},produces="text/plain;charset=utf-8")
    @ResponseBody
    public String transactionProfilesText(
                                            @ApiParam(value = "", required = true) @RequestParam(name = "domain_id", required = false, defaultValue = "-1") short domainId,
                                            @ApiParam(value = "", required = true) @RequestParam(required = false, defaultValue = "-1") long txid,
                                            @ApiParam(hidden = true) @RequestParam(required = false) String key,
                                            @ApiParam(value = "Unix TimeStamp (milisecond unit) / Display of time in accordance with the definition of time_pattern", required = true) @RequestParam(required = false) String time,
                                            @ApiParam(value = "Defines the temporal input value pattern and the temporal output value pattern. If there is no time_pattern variable value, both the input and output values use the unix timestampValue.") @RequestParam(name = "time_pattern", required = false) String timePattern
    ) throws DataServerException {
        if (key != null) {
            // Parameter reads the start time, domain id and txid from fixed hex positions in the
            // key; the profile index is not used here, but parse still reads it, so the key must
            // be full length.
            Parameter parameter = new Parameter().parse(key);
            return getTransactionProfileSet(parameter.domainId, parameter.transactionId, parameter.startTime);
        } else {
            return getTransactionProfileSet(domainId, txid, time, timePattern);
        }
    }

    /**
     * Key path: time is already epoch milliseconds decoded from the key, so no pattern is applied.
     */
    private String getTransactionProfileSet(short domainId, long txid, long time) throws DataServerException {
        return getTransactionProfileSet(xviewService.searchByTxid(domainId, time, txid), domainId, txid);
    }

    /**
     * Query path: the time string goes through getTimestamp before the txid search.
     */
    private String getTransactionProfileSet(short domainId, long txid, String time, String timePattern) throws DataServerException {
        return getTransactionProfileSet(xviewService.searchByTxid(domainId, getTimestamp(time, timePattern), txid), domainId, txid);
    }

    /**
     * Returns an empty string when the transaction is not found, when no piData comes back, or
     * when formatting returns null. The profile window starts one hour (3,600,000 ms) before
     * collectTime minus elapsedTime: with collectTime 10,000,000 and elapsedTime 2,000 it spans
     * 6,398,000 to 10,000,000. ProfileBuilder gets the formatted entries with
     * XviewController.PROFILE_MAX_SIZE, and its "text" entry is the response.
     */
    private String getTransactionProfileSet(TransactionViewData transactionViewData, short domainId, long txid) throws DataServerException {
        if(transactionViewData == null) return "";
        StringBuilder texts = new StringBuilder();
        long stime = transactionViewData.collectTime - transactionViewData.elapsedTime - 3600_000;
        long etime = transactionViewData.collectTime;
        Map<String, Object> profileInfo = xviewService.getProfileV2(domainId, stime, etime, txid);
        // The profile map is read only under "piData"; a value of any other type there fails the
        // cast.
        PiData[] profiles = (PiData[]) profileInfo.get("piData");
        if (profiles == null) {
            return "";
        }

        // formatProfile gets the same window and the transaction's xtype; a null result leaves the
        // text empty.
        PiDataFormat[] piDataFormat = xviewService.formatProfile(domainId, stime, etime, profiles, transactionViewData.xtype);
        if(piDataFormat != null) {
            Map<String, Object> map = ProfileBuilder.build(transactionViewData, piDataFormat, XviewController.PROFILE_MAX_SIZE, true, true);
            texts.append((String) map.get("text"));
        }
        return texts.toString();
    }

    /**
     * SQL text and bound parameters of one SQL profile entry; profile_no, or the profile index
     * inside a key, selects the entry.
     */
    @RequestMapping(value = {"/transaction/sql", "/v1/transaction/sql"}, method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public PiSqlSet getPiSqlJSON(
                                 @ApiParam(value = "", required = true) @RequestParam(name = "domain_id", required = false, defaultValue = "-1") short domainId,
                                 @ApiParam(value = "", required = true) @RequestParam(required = false, defaultValue = "-1") long txid,
                                 @ApiParam(value = "Unix TimeStamp (milisecond unit) / Display of time in accordance with the definition of time_pattern", required = true) @RequestParam(required = false) String time,
                                 @RequestParam(name = "profile_no", required = false, defaultValue = "-1") int profileNo,
                                 @ApiParam(value = "Defines the temporal input value pattern and the temporal output value pattern. If there is no time_pattern variable value, both the input and output values use the unix timestampValue.") @RequestParam(name = "time_pattern", required = false) String timePattern,
                                 @ApiParam(hidden = true) @RequestParam(required = false) String key

    ) throws DataServerException {
        // A key overrides every other parameter, profile_no included.
        if (key != null) {
            Parameter parameter = new Parameter().parse(key);
            return getPiSqlSet(parameter.domainId, parameter.transactionId, parameter.profileIndex, parameter.startTime);
        } else {
            return getPiSqlSet(domainId, txid, profileNo, time, timePattern);
        }
    }

    private PiSqlSet getPiSqlSet(short domainId, long txid, int profileNo, long time) throws DataServerException {
        return getPiSqlSet(xviewService.searchByTxid(domainId, time, txid), domainId, txid, profileNo);
    }

    private PiSqlSet getPiSqlSet(short domainId, long txid, int profileNo, String time, String timePattern) throws DataServerException {
        return getPiSqlSet(xviewService.searchByTxid(domainId, getTimestamp(time, timePattern), txid), domainId, txid, profileNo);
    }

    /**
     * Fetches the profile, formats it, then scans every formatted entry for the requested index
     * and the SQL entry type. Each match passes a new PiSqlData to result.setList; an unknown
     * transaction, missing piData, failed formatting or no match all give a PiSqlSet on which
     * setList was never called.
     */
    private PiSqlSet getPiSqlSet(TransactionViewData transactionViewData, short domainId, long txid, int profileIndex) throws DataServerException {
        if(transactionViewData == null) {
            return new PiSqlSet();
        }
        PiSqlSet result = new PiSqlSet();
        long stime = transactionViewData.collectTime - transactionViewData.elapsedTime - 3600_000;
        long etime = transactionViewData.collectTime;

        // Same window rule as the text endpoint: one hour before collectTime minus elapsedTime, up
        // to collectTime.
        Map<String, Object> profileInfo = xviewService.getProfileV2(domainId, stime, etime, txid);
        PiData[] profiles = (PiData[]) profileInfo.get("piData");
        if (profiles == null) {
            return new PiSqlSet();
        }
        PiDataFormat[] piDataFormat = xviewService.formatProfile(domainId, stime, etime, profiles, transactionViewData.xtype);
        if(piDataFormat == null) {
            return new PiSqlSet();
        }
        for(PiDataFormat profile : piDataFormat) {
            // 48 = SQL profile entry
            if(profile.getIdx() == profileIndex && profile.getData().type == 48) {
                // The language type is derived from the transaction's xtype and passed to both
                // parameter extractions below.
                byte langType = LanguageTypeFromXType.toLanguageType(transactionViewData.xtype);
                // The type check on the entry is what this cast relies on.
                PiSqlFormat format = (PiSqlFormat) profile;
                PiSql data = format.getData();
                String sql = format.getKeyValue();
                // Both arrays are handed to PiSqlData as returned.
                InlineParameter[] inlines = data.getInlineParametersOrNull(sql, langType);
                BoundParameter[] bounds = data.getBoundParametersOrNull(sql, langType);
                PiSqlData piSqlData = new PiSqlData();
                piSqlData.setSql(sql, inlines);
                piSqlData.setParameter(bounds);
                result.setList(piSqlData);
            }
        }
        return result;
    }

    /**
     * Basic data of one transaction found by txid; a key overrides domain_id, txid and time.
     */
    @ApiOperation(value = "API to search X-View Basic Data using txid.")
    @RequestMapping(value = {"/transaction/txid", "/v1/transaction/txid"}, method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public TransactionSet transactionTxidJSON(@ApiParam(value = "", required = true) @RequestParam(name = "domain_id", required = false, defaultValue = "-1") short domainId,
                                              @ApiParam(value = "", required = true) @RequestParam(required = false, defaultValue = "-1") long txid,
                                              @ApiParam(hidden = true) @RequestParam(required = false) String key,
                                              @ApiParam(value = "Unix TimeStamp (milisecond unit) / Display of time in accordance with the definition of time_pattern", required = true) @RequestParam(required = false) String time,
                                              @ApiParam(value = "Defines the temporal input value pattern and the temporal output value pattern. If there is no time_pattern variable value, both the input and output values use the unix timestampValue.") @RequestParam(name = "time_pattern", required = false) String timePattern) throws DataServerException {
        if (key != null) {
            Parameter parameter = new Parameter().parse(key);
            return getTransactionTxidSet(parameter.domainId, parameter.transactionId, parameter.startTime);
        } else {
            return getTransactionTxidSet(domainId, txid, time, timePattern);
        }
    }

    /**
     * Key path: searchByTxid gets the decoded epoch time, and the record is mapped with a null
     * pattern, so its start and end times come back as epoch-millisecond strings.
     */
    private TransactionSet getTransactionTxidSet(short domainId, long txid, long time) throws DataServerException {
        TransactionSet result = new TransactionSet();
        result.setList(getTransactionData(domainId, xviewService.searchByTxid(domainId, time, txid), null));
        return result;
    }

    /**
     * Query path: the same pattern reads the input time and formats the output times.
     */
    private TransactionSet getTransactionTxidSet(short domainId, long txid, String time, String timePattern) throws DataServerException {
        TransactionSet result = new TransactionSet();
        result.setList(getTransactionData(domainId, xviewService.searchByTxid(domainId, getTimestamp(time, timePattern), txid), timePattern));
        return result;
    }

    /**
     * Transactions that share a GUID within a time range.
     */
    @ApiOperation(value = "API to search X-View Basic Data using GUID.")
    @RequestMapping(value = {"/transaction/guid", "/v1/transaction/guid"}, method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public TransactionListSet transactionGuidJSON(@RequestParam(name = "domain_id") short domainId,
                                                  @RequestParam String guid,
                                                  @ApiParam(value = "Unix TimeStamp (milisecond unit) / Display of time in accordance with the definition of time_pattern.", required = true) @RequestParam(name = "start_time") String startTime,
                                                  @ApiParam(value = "Error occurs when the end time is smaller than startTime.", required = true) @RequestParam(name = "end_time") String endTime,
                                                  @ApiParam(value = "Defines the temporal input value pattern and the temporal output value pattern. If there is no time_pattern variable value, both the input and output values use the unix timestampValue.") @RequestParam(name = "time_pattern", required = false) String timePattern) throws DataServerException {
        return getTransactionGuidSet(domainId, guid, startTime, endTime, timePattern);
    }

    /**
     * The GUID is sent as bytes in the JVM default charset. Each record is mapped with
     * getTransactionData, which looks up the agent and refetches the business list per record, so
     * large results mean many remote calls.
     */
    private TransactionListSet getTransactionGuidSet(short domainId, String guid, String startTime, String endTime, String timePattern) throws DataServerException {
        long stime = getTimestamp(startTime, timePattern);
        long etime = getTimestamp(endTime, timePattern);
        TransactionListSet result = new TransactionListSet();
        List<TransactionData> list = new ArrayList<TransactionData>();

        List<TransactionViewData> records = xviewService.searchByGuidList(domainId, stime, etime, guid.getBytes());
        for (TransactionViewData transactionViewData : records) {
            list.add(getTransactionData(domainId, transactionViewData, timePattern));
        }

        result.setList(list);
        return result;
    }

    /**
     * Transactions within a time range, optionally limited to some instances; the builder runs
     * through OpenApiRunner.
     */
    @ApiOperation(value = "API to search the X-View Basic Data using time. Time is limited to 1 minute.")
    @RequestMapping(value = {"/transaction/time", "/v1/transaction/time"}, method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public TransactionListSet transactionTimeJSON(@RequestParam(name = "domain_id") short domainId,
                                                  @ApiParam(value = "Brings the Application information of all Instances in the Domain when the value is Null. Able to retrieve the information of an individual instance using an arrangement form connected with the ',' character. e.g.) instance_id=10001,10002") @RequestParam(name = "instance_id", required = false) short[] instanceId,
                                                  @ApiParam(value = "Unix TimeStamp (milisecond unit) / Display of time in accordance with the definition of time_pattern.", required = true) @RequestParam(name = "start_time") String startTime,
                                                  @ApiParam(value = "Error occurs when the end time is smaller than startTime.", required = true) @RequestParam(name = "end_time") String endTime,
                                                  @ApiParam(value = "Defines the temporal input value pattern and the temporal output value pattern. If there is no time_pattern variable value, both the input and output values use the unix timestampValue.") @RequestParam(name = "time_pattern", required = false) String timePattern) throws DataServerException {

        return OpenApiRunner.INSTANCE.run(() -> getTransactionTimeSet(domainId, instanceId, startTime, endTime, timePattern));
    }

    /**
     * Resolves instance ids to oids, builds an oid-to-{name, id} map from one instance-list fetch,
     * converts the times, and runs a single range search. Each record is mapped with
     * getTransactionData2, which reuses the prebuilt maps and one BusinessNameGetSession instead
     * of refetching per record.
     */
    private TransactionListSet getTransactionTimeSet(short domainId, short[] instanceId, String startTime, String endTime, String timePattern) throws DataServerException {
        Map<Integer, Map<String, Object>> agentNames = new HashMap<Integer, Map<String, Object>>();
        int[] oids = getInstanceIdsToOids(domainId, instanceId);

        List<Instance> instList = getInstance(domainId).getList();
        for (Instance inst : instList) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", inst.getName());
            map.put("id", inst.getInstanceId());
            agentNames.put(inst.getInstanceOid(), map);
        }

        // Same conversion as getTimestamp, done inline. With a pattern, a ParseException is logged
        // and leaves the failing value and any later one at 0, so a bad start time leaves both at
        // 0; without a pattern, non-numeric text throws NumberFormatException.
        long stime = 0;
        long etime = 0;
        if (timePattern != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(timePattern);
            try {
                stime = sdf.parse(startTime).getTime();
                etime = sdf.parse(endTime).getTime();
            } catch (ParseException e) {
                Logger.warn(e);
            }
        } else {
            stime = Long.parseLong(startTime);
            etime = Long.parseLong(endTime);
        }
        Map<Integer, Short> bizIds = getBizIds(domainId);
        List<TransactionData> list = new ArrayList<TransactionData>();
        // One range search covers all resolved oids, and the records are mapped in the order
        // returned.
        List<TransactionViewData> records = xviewService.searchByTimeRange(domainId, oids, stime, etime);

        final BusinessNameGetSession bizNameGetSession = new BusinessNameGetSession(businessService, domainId);
        for (TransactionViewData transactionViewData : records) {
            // domainService.get is called for each record to get the domain's short name.
            list.add(getTransactionData2(domainId, domainService.get(domainId).getShortName(), agentNames, bizIds, transactionViewData, bizNameGetSession, timePattern));
        }
        TransactionListSet result = new TransactionListSet();
        result.setList(list);

        return result;
    }

    /**
     * Flattens the transaction's business OID set into int oids in getAllOids order; a null set
     * gives an empty array.
     */
    private int[] getBusinessOids(TransactionViewData transactionViewData) {
        if (transactionViewData.bizOidSet == null) {
            return new int[0];
        }
        OID[] bizObjOids = transactionViewData.bizOidSet.getAllOids();
        int[] bizOids = new int[bizObjOids.length];
        for (int i = 0; i < bizOids.length; i++) {
            bizOids[i] = bizObjOids[i].getOid();
        }
        return bizOids;
    }

    /**
     * Builds three parallel lists in bizOids order: business ids from businessInfo (null for an
     * oid missing from it), the oids themselves, and names from the session. Callers read them
     * under "id", "oid" and "name", so index i of each list refers to the same business; an empty
     * bizOids gives three empty lists.
     */
    private Map<String, Object> getBusinessInfo(final BusinessNameGetSession bizNameGetSession, int[] bizOids, Map<Integer, Short> businessInfo) throws DataServerException {

        IntSet businessHash = new IntSet(107, 1f);
        List<Short> businessList = new ArrayList<Short>();
        List<Integer> businessOidList = new ArrayList<Integer>();
        for (int oid : bizOids) {
            businessHash.put(oid);
            businessOidList.add(oid);
            businessList.add(businessInfo.get(oid));
        }

        List<String> businessNameList = new ArrayList<String>();

        for (int bizOid : bizOids) {
            businessNameList.add(bizNameGetSession.get(bizOid));
        }

        Map<String, Object> result = new HashMap<String, Object>();
        result.put("id", businessList);
        result.put("oid", businessOidList);
        result.put("name", businessNameList);
        return result;
    }

    /**
     * Fills the domain and instance fields from maps the caller prepared, so the only remote work
     * left here is the name session's. When the oid is absent from instanceInfo, the name falls
     * back to the instance id derived from the oid, such as "10001".
     */
    private TransactionData getTransactionData2(short domainId,
                                                String domainName,
                                                Map<Integer, Map<String, Object>> instanceInfo,
                                                Map<Integer, Short> businessInfo,
                                                TransactionViewData transactionViewData,
                                                final BusinessNameGetSession bizNameGetSession,
                                                String timePattern) throws DataServerException {
        Map<String, Object> instance = instanceInfo.get(transactionViewData.instanceOid);
        Map<String, Object> business = getBusinessInfo(bizNameGetSession, getBusinessOids(transactionViewData), businessInfo);

        final short instanceId = SystemOidUtil.getInstanceIdV2(transactionViewData.instanceOid);
        String instanceName = instance != null ? (String) instance.get("name") : Short.toString(instanceId);

        TransactionData point = new TransactionData();
        point.setDomainId(domainId);
        point.setDomainName(domainName);
        point.setInstanceId(instanceId);
        point.setInstanceOid(transactionViewData.instanceOid);
        point.setInstanceName(instanceName);

        return setTransactionData(point, business, transactionViewData, timePattern);
    }

    /**
     * Per-record variant: it looks up the agent remotely, refetches the business ids and creates a
     * fresh name session on every call. A missing agent makes the name fall back to the oid as
     * text, not to the instance id that getTransactionData2 uses.
     */
    private TransactionData getTransactionData(short domainId, TransactionViewData transactionViewData, String timePattern) throws DataServerException {
        int oid = transactionViewData.instanceOid;
        Agent agent = agentService.findAgent(domainId, oid, new CommandCallTimeout());
        Map<String, Object> business = getBusinessInfo(new BusinessNameGetSession(businessService, domainId), getBusinessOids(transactionViewData), getBizIds(domainId));

        TransactionData point = new TransactionData();
        point.setDomainId(domainId);
        point.setDomainName(domainService.get(domainId).getShortName());
        point.setInstanceId(SystemOidUtil.getInstanceIdV2(oid));
        point.setInstanceOid(oid);
        point.setInstanceName(agent != null ? agent.getShortName() : oid + "");

        return setTransactionData(point, business, transactionViewData, timePattern);
    }

    /**
     * Copies the transaction fields onto point; setBusiness and setBusinessId both get the same id
     * list. A null GUID or user id becomes "" and an error type of 0 becomes ""; other values are
     * copied as given.
     */
    private TransactionData setTransactionData(TransactionData point, Map<String, Object> business, TransactionViewData transactionViewData, String timePattern) {
        point.setBusiness((List<Short>) business.get("id"));
        point.setBusinessId((List<Short>) business.get("id"));
        point.setBusinessName((List<String>) business.get("name"));
        point.setTxid(String.valueOf(transactionViewData.id));
        // GUID bytes are decoded with the JVM default charset.
        point.setGuid(transactionViewData.guidOrNull != null ? new String(transactionViewData.guidOrNull) : "");
        point.setClientIp(IpUtil.toString(transactionViewData.ipAddressOrNull));
        point.setClientId(String.valueOf(transactionViewData.wmonidOrZero));
        point.setUserId(transactionViewData.userIdOrNull != null ? transactionViewData.userIdOrNull : "");
        point.setNetworkTime(transactionViewData.networkTimeOrZero);
        point.setFrontendTime(transactionViewData.frontEndElapsedTimeOrZero);
        point.setResponseTime(transactionViewData.elapsedTime);
        point.setCpuTime(transactionViewData.cpuTime);
        point.setSqlTime(transactionViewData.sqlTime);
        point.setFetchTime(transactionViewData.fetchTime);
        point.setExternalcallTime(transactionViewData.externalCallTime);
        // A nonzero error type is shown by its ErrorTypeDef name.
        point.setErrorType(transactionViewData.mostImportantErrorTypeOrZero != 0 ? ErrorTypeDef.names.getName(transactionViewData.mostImportantErrorTypeOrZero) : "");
        point.setApplicationName(transactionViewData.applicationName);

        updateStartAndEndTimeForTransaction(timePattern, transactionViewData, point);

        return point;
    }

    /**
     * Maps business oid to business id from a freshly fetched list; when two rows share an oid,
     * the later one wins.
     */
    private Map<Integer, Short> getBizIds(short domainId) throws DataServerException {
        Map<Integer, Short> bizIds = new HashMap<Integer, Short>();
        List<Business> businessList = getBusiness(domainId).getList();
        for (Business business : businessList) {
            bizIds.put(business.getBusinessOid(), business.getBusinessId());
        }
        return bizIds;
    }

    /**
     * The start time is agentEndTime minus elapsedTime, so agentEndTime 50,000 and elapsedTime
     * 1,200 give 48,800 and 50,000. Both are formatted with the pattern when one is given, and are
     * otherwise written as epoch milliseconds.
     */
    private void updateStartAndEndTimeForTransaction(String timePattern, TransactionViewData transactionViewData, TransactionData point) {
        // SimpleDateFormat is not thread-safe, so one is created per call rather than held in a
        // field.
        SimpleDateFormat sdf = null;
        if (timePattern != null) {
            sdf = new SimpleDateFormat(timePattern);
        }
        if (sdf != null) {
            point.setStartTime(sdf.format(transactionViewData.agentEndTime - transactionViewData.elapsedTime));
            point.setEndTime(sdf.format(transactionViewData.agentEndTime));
        } else {
            point.setStartTime(String.valueOf(transactionViewData.agentEndTime - transactionViewData.elapsedTime));
            point.setEndTime(String.valueOf(transactionViewData.agentEndTime));
        }
    }

    /**
     * Services running right now, for one instance or, with the default 0, for every instance of
     * the domain.
     */
    @ApiOperation(value = "API which responds according to the data related to the list of real-time Active Services at the time of search.")
    @RequestMapping(value = {"/activeService/list", "/v1/activeService/list"}, method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public ActiveServiceListSet activeServiceListJSON(@RequestParam(name = "domain_id") short domainId,
                                                      @ApiParam(value = "Specify the instance id to query the information of a specific instance. To query multiple instance separate each id by a comma \",\" (ex, instance_id=1001.1002). If the value was Null, the application information of all instances of the domain will be retrieved.") @RequestParam(name = "instance_id", required = false, defaultValue = "0") short instanceId) throws DataServerException {
        return getActiveServiceListSet(domainId, instanceId);
    }

    /**
     * Resolves the oids, takes one active-service snapshot for the domain, asks
     * ActiveServiceHelper for the entries matching those oids and has it set their texts, then
     * maps each entry. For each entry the domain is fetched again and getTargetBusiness refetches
     * the business list, so the cost grows with the number of running services.
     */
    private ActiveServiceListSet getActiveServiceListSet(short domainId, short instanceId) throws DataServerException {

        ActiveServiceListSet result = new ActiveServiceListSet();
        List<ActiveServiceData> dataList = new ArrayList<ActiveServiceData>();
        int[] oids;

        if (instanceId != 0) {
            oids = new int[]{getInstanceOid(domainId, instanceId)};
        } else {
            // All instances of the domain, in getInstance order.
            InstanceSet is = getInstance(domainId);
            List<Instance> instList = is.getList();
            oids = new int[instList.size()];

            for (int i = 0; i < oids.length; i++) {
                Instance inst = instList.get(i);
                oids[i] = inst.getInstanceOid();
            }
        }

        Map<Integer, Short> bizIds = getBizIds(domainId);
        // The second argument is true here but false in the realtime builders, so this snapshot is
        // requested with a different option than the one used for counts.
        ActiveServiceViewData[] values = activeService.getActiveService(domainId, true, false, new CommandCallTimeout());
        ActiveServiceHelper helper = new ActiveServiceHelper(values, servletContext);
        List<ActiveServiceWrap> list = helper.findList(domainId, oids);
        helper.setActiveServiceTexts(domainId, values, list);

        final BusinessNameGetSession bizNameGetSession = new BusinessNameGetSession(businessService, domainId);
        for (ActiveServiceWrap wrap : list) {
            Map<String, Object> business = getBusinessInfo(bizNameGetSession, wrap.getBizOids(), bizIds);
            ActiveServiceData activeServiceData = new ActiveServiceData();
            activeServiceData.setDomainId(domainId);
            activeServiceData.setDomainName(domainService.get(domainId).getShortName());
            // business comes from getTargetBusiness, which skips unknown oids, while businessId
            // keeps one slot per oid with null for unknown ones, so the two lists can differ in
            // length.
            activeServiceData.setBusiness(getTargetBusiness(domainId, wrap.getBizOids()));
            activeServiceData.setBusinessId((List<Short>) business.get("id"));
            activeServiceData.setBusinessOid((List<Integer>) business.get("oid"));
            activeServiceData.setBusinessName((List<String>) business.get("name"));
            activeServiceData.setInstanceId(SystemOidUtil.getInstanceIdV2(wrap.getOid()));
            activeServiceData.setInstanceOid(wrap.getOid());
            activeServiceData.setInstanceName(wrap.getSysId());
            activeServiceData.setApplication(wrap.getServiceHashText());
            activeServiceData.setElapseTime(wrap.getElapsedTime());
            activeServiceData.setTxid(wrap.getTxid());
            activeServiceData.setCpuTime(wrap.getCpuTime());
            activeServiceData.setSqls(wrap.getSqlCount());
            activeServiceData.setFetches(wrap.getFetchCount());
            activeServiceData.setStatus(wrap.getRunningMode());
            activeServiceData.setStatusElapseTime(wrap.getRunningTime());
            activeServiceData.setClientIp(wrap.getIpaddr());
            // The thread and running hash texts are parsed as decimal ints, so any text that is
            // not a plain decimal number throws NumberFormatException and fails the request.
            activeServiceData.setThreadHash(Integer.parseInt(wrap.getThreadHashText()));
            activeServiceData.setStartTime(wrap.getStartTime());
            activeServiceData.setStatusName(wrap.getStatusName());
            activeServiceData.setStatusMessage(wrap.getStatusMsg());
            activeServiceData.setAlias(wrap.getAlias());
            activeServiceData.setRunningMode(wrap.getRunningMode());
            activeServiceData.setRunningFullText(wrap.getRunningFullText());
            activeServiceData.setRunningHash(Integer.parseInt(wrap.getRunningHashText()));
            activeServiceData.setRunningTime(wrap.getRunningTime());
            activeServiceData.setRunningDataSourceName(wrap.getRunningDataSourceName());
            activeServiceData.setRunningConnectionName(wrap.getRunningConnectionName());
            activeServiceData.setRunningSherpaOracleInstanceName(wrap.getRunningSherpaOracleInstanceName());
            activeServiceData.setRunningSherpaOracleSequence(wrap.getRunningSherpaOracleSequence());
            dataList.add(activeServiceData);
        }
        result.setList(dataList);
        return result;
    }

    /**
     * Events in a time range for the chosen instances and levels, read through a search session.
     */
    @ApiOperation(value = "API to view the results of search on EVENT in DB Search")
    @RequestMapping(value = {"/dbsearch/event", "/v1/dbsearch/event"}, method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public EventListSet eventListJSON(@RequestParam(name = "domain_id") short domainId,
                                      @ApiParam(value = "If it is null, the application information of all the Instances of the Domain is fetched. In order to query the information of individual Instance, it can be retrieved in the form of array concatenated with ',' character. e.g. instance_id=10001,10002") @RequestParam(name = "instance_id", required = false) short[] instanceId,
                                      @ApiParam(value = "Time notation as defined by Unix TimeStamp (in milisecond)/time_pattern", required = true) @RequestParam(name = "start_time") String startTime,
                                      @ApiParam(value = "If endTime is less than startTime, an error occurs.", required = true) @RequestParam(name = "end_time") String endTime,
                                      @ApiParam(value = "Specifies LEVEL of EVENT Data to query.", defaultValue = "normal,warning,fatal") @RequestParam(required = false) String[] level,
                                      @ApiParam(value = "Defines input value and output value patterns corresponding a time. It can be used as in the format of YYYYMMdd or YYYYMMddHH. If the value of the time_pattern variable does not exist, the unix timestamp value is used as the input value.") @RequestParam(name = "time_pattern", required = false) String timePattern) throws DataServerException { // DB Search Session 방식으로 처리
        return getEventListSet(domainId, instanceId, startTime, endTime, level, timePattern);
    }

    /**
     * Every error type known to ErrorTypeDef is requested, and the levels default to the three
     * listed below. A session key is opened for the domain's oid set, and all pages are collected
     * before mapping.
     */
    private EventListSet getEventListSet(short domainId, short[] instanceIds, String startTime, String endTime, String[] level, String timePattern) throws DataServerException {
        List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();
        EventListSet result = new EventListSet();
        byte[] levelList = new byte[3];
        int[] errorKeys = ErrorTypeDef.names.keyArray();
        short[] errorList = new short[ErrorTypeDef.names.size()];
        long stime = getTimestamp(startTime, timePattern);
        long etime = getTimestamp(endTime, timePattern);
        int[] oidList = getInstanceIdsToOids(domainId, instanceIds);

        if (level == null) {
            levelList[0] = 1;//normal
            levelList[1] = 3;//warning
            levelList[2] = 5;//fatal
        } else {
            // A given list replaces the default array, so its length follows the request; each
            // name is upper-cased first, so "warning" and "WARNING" map to the same EventLevelDef
            // byte.
            levelList = new byte[level.length];
            for (int i = 0; i < level.length; i++) {
                levelList[i] = EventLevelDef.names.getByteKey(level[i].toUpperCase());
            }
        }

        // Each key is turned into its name and back into a short key, giving the short form of
        // every defined error type.
        for (int i = 0; i < errorKeys.length; i++) {
            String key = ErrorTypeDef.names.getName(errorKeys[i]);
            errorList[i] = (short) ErrorTypeDef.names.getShortKey(key);
        }

        // TypeConverter.toSet turns the oid array into a set placed under the single domain id for
        // the session request.
        String session = dbSearchService.getSessionKeyForEventList(Collections.singletonMap(domainId, TypeConverter.toSet(oidList)),
                stime, etime, (byte) 1, errorList, levelList, true, true, false, false, false);

        createEventListForSession(events, session);

        result.setList(getEventList(events));
        return result;
    }

    /**
     * Appends one page per call and recurses while the page reports hasNext, so pages stay in
     * server order; each level of recursion makes one remote call.
     */
    private void createEventListForSession(List<Map<String, Object>> list, String session) throws DataServerException {
        Map<String, Object> data = dbSearchService.getEventListWithSessionKey(session);
        list.addAll((List<Map<String, Object>>) data.get("partialData"));
        if((Boolean) data.get("hasNext")) {
        	createEventListForSession(list, session);
        }
    }

    /**
     * The message prefers a non-empty detailMessage over message, and the time is rendered by
     * Date.toString in the JVM default time zone, not with time_pattern.
     */
    private List<EventData> getEventList(List<Map<String, Object>> events) {
        List<EventData> eventList = new ArrayList<EventData>();
        for (Map<String, Object> event : events) {
            EventData eventData = new EventData();
            int oid = (int) event.get("oid");
            String detailMessage = (String) event.get("detailMessage");
            // sid must be a boxed Short and, further down, value a Double; any other type fails
            // these casts with ClassCastException.
            eventData.setDomainId((Short) event.get("sid"));
            eventData.setDomainName((String) event.get("domainName"));
            eventData.setInstanceId(SystemOidUtil.getInstanceIdV2(oid));
            eventData.setInstanceOid(oid);
            eventData.setInstanceName((String) event.get("name"));
            eventData.setErrorType((String) event.get("errorTypeName"));
            eventData.setMetricsName((String) event.get("mxidName"));
            eventData.setEventLevel((String) event.get("eventLevelName"));
            eventData.setMessage(detailMessage != null && !detailMessage.equals("") ? detailMessage : (String) event.get("message"));
            eventData.setValue((Double) event.get("value"));
            eventData.setApplicationName((String) event.get("serviceName"));
            eventData.setTxid((String) event.get("relevantTxId"));
            eventData.setTime(new Date((long) event.get("time")).toString());
            eventList.add(eventData);
        }

        return eventList;
    }


    /**
     * Errors in a time range for the chosen instances and error types, read through a search
     * session.
     */
    @ApiOperation(value = "API to view the results of search on ERROR in DB Search (Only support list, since 5.2.3 )")
    @RequestMapping(value = {"/dbsearch/error", "/v1/dbsearch/error"}, method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public ErrorListSet errorListJSON(@RequestParam(name = "domain_id") short domainId,
                                      @ApiParam(value = "If it is null, the application information of all the Instances of the Domain is fetched. In order to query the information of individual Instance, it can be retrieved in the form of array concatenated with ',' character. e.g. instance_id=10001,10002") @RequestParam(name = "instance_id", required = false) short[] instanceId,
                                      @ApiParam(value = "Time notation as defined by Unix TimeStamp (in milisecond)/time_pattern", required = true) @RequestParam(name = "start_time") String startTime,
                                      @ApiParam(value = "If endTime is less than startTime, an error occurs.", required = true) @RequestParam(name = "end_time") String endTime,
                                      @ApiParam(value = "Able to specify Type of ERRORs . (All characters of string are should be capitalized)") @RequestParam(name = "error_type", required = false) String[] errorType,
                                      @ApiParam(value = "Defines input value and output value patterns corresponding a time. It can be used as in the format of YYYYMMdd or YYYYMMddHH. If the value of the time_pattern variable does not exist, the unix timestamp value is used as the input value.") @RequestParam(name = "time_pattern", required = false) String timePattern) throws DataServerException { // DB Search Session 방식으로 처리
        return getErrorListSet(domainId, instanceId, startTime, endTime, errorType, timePattern);
    }

    /**
     * With no error_type every defined type is requested; given names are upper-cased before the
     * ErrorTypeDef lookup, so "abc" and "ABC" resolve alike. Pages are collected the same way as
     * for events.
     */
    private ErrorListSet getErrorListSet(short domainId, short[] instanceIds, String startTime, String endTime, String[] errorType, String timePattern) throws DataServerException {
        List<Map<String, Object>> errors = new ArrayList<Map<String, Object>>();
        ErrorListSet result = new ErrorListSet();
        long stime = getTimestamp(startTime, timePattern);
        long etime = getTimestamp(endTime, timePattern);
        int[] oidList = getInstanceIdsToOids(domainId, instanceIds);

        short[] errorList;
        if (errorType == null) {
            int[] errorKeys = ErrorTypeDef.names.keyArray();
            errorList = new short[errorKeys.length];
            for (int i = 0; i < errorKeys.length; i++) {
                String key = ErrorTypeDef.names.getName(errorKeys[i]);
                errorList[i] = (short) ErrorTypeDef.names.getShortKey(key);
            }
        } else {
            errorList = new short[errorType.length];
            for (int i = 0; i < errorType.length; i++) {
                errorList[i] = (short) ErrorTypeDef.names.getShortKey(errorType[i].toUpperCase());
            }
        }

        // As with events, the oid array becomes a set under the single domain id, and one session
        // key drives every page request below.
        String session = dbSearchService.getSessionKeyForErrorList(Collections.singletonMap(domainId, TypeConverter.toSet(oidList)), stime, etime, (byte) 1, errorList, -1);
        createErrorListForSession(errors, session);

        result.setList(getErrorList(errors));
        return result;
    }

    /**
     * Same recursive paging as for events; the cast to boolean unboxes hasNext, so a missing flag
     * throws NullPointerException.
     */
    private void createErrorListForSession(List<Map<String, Object>> list, String session) throws DataServerException {
        Map<String, Object> data = dbSearchService.getErrorListWithSessionKey(session);
        list.addAll((List<Map<String, Object>>) data.get("partialData"));
        if ((boolean) data.get("hasNext")) {
            createErrorListForSession(list, session);
        }
    }

    /**
     * Unlike the event mapping, value is read as a float and a profile index is added; the other
     * rules are the same.
     */
    private List<ErrorData> getErrorList(List<Map<String, Object>> errors) {
        List<ErrorData> errorList = new ArrayList<ErrorData>();
        for (Map<String, Object> error : errors) {
            ErrorData errorData = new ErrorData();
            int oid = (int) error.get("oid");
            String detailMessage = (String) error.get("detailMessage");
            errorData.setDomainId((Short) error.get("sid"));
            errorData.setDomainName((String) error.get("domainName"));
            errorData.setInstanceId(SystemOidUtil.getInstanceIdV2(oid));
            errorData.setInstanceOid(oid);
            errorData.setInstanceName((String) error.get("name"));
            errorData.setErrorType((String) error.get("errorTypeName"));
            errorData.setMessage(detailMessage != null && !detailMessage.equals("") ? detailMessage : (String) error.get("message"));
            errorData.setValue((float) error.get("value"));
            errorData.setApplicationName((String) error.get("serviceName"));
            errorData.setTxid((String) error.get("relevantTxId"));
            errorData.setProfileIndex((int) error.get("profileIndex"));
            errorData.setTime(new Date((long) error.get("time")).toString());
            errorList.add(errorData);
        }

        return errorList;
    }

    /**
     * Top-N application statistics for a time range, ranked by the named metric and capped at
     * max_row rows; a short caps max_row at 32767.
     */
    @ApiOperation(value = "API to view the results of search on Application Servicein Application Status")
    @RequestMapping(value = {"/status/application", "/v1/status/application"}, method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public ApplicationStatusListSet applicationStatusListJSON(@RequestParam(name = "domain_id") short domainId,
                                                              @ApiParam(value = "Brings the application information of all Instances in the Domain when the value is Null. Able to retrieve the information of an individual instance using an arrangement form connected with the ',' character. e.g.) instance_id=10001,10002") @RequestParam(name = "instance_id", required = false) short[] instanceId,
                                                              @ApiParam(value = "Display of time according to the definition of Unix TimeStamp or time_pattern (Note: Units below hour must be set to zero)", required = true) @RequestParam(name = "start_time") String startTime,
                                                              @ApiParam(value = "Error occurs if the end time is smaller than the start time (Note: Units below hour must be set to zero)", required = true) @RequestParam(name = "end_time") String endTime,
                                                              @ApiParam(value = "Defines the pattern of the input value and output value corresponding to time. Either YYYYMMdd or YYYYMMddhh format is used. If there is no time_pattern variable, the unix timestamp value is used as an input value.") @RequestParam(name = "time_pattern", required = false) String timePattern,
                                                              @ApiParam(value = "Reference metrics for alignment. The default value is calls (Calls)", defaultValue = "calls") @RequestParam(name = "sort_by_metrics", required = false, defaultValue = "calls") String sortByMetrics,
                                                              @ApiParam(value = "Maximum number of results", defaultValue = "1000") @RequestParam(name = "max_row", required = false, defaultValue = "1000") short maxRow) throws DataServerException {
        return getApplicationStatusList(domainId, startTime, endTime, instanceId, sortByMetrics, maxRow, timePattern);
    }

    /**
     * sort_by_metrics is translated through StatisticsApplicationFieldsWrapper.names before the
     * top-N query; service names are then looked up for the serviceHash column, and
     * formatApplicationToList merges them into one map per row. Each value is cast to an exact
     * boxed type, so a type change in the helper breaks the mapping.
     */
    private ApplicationStatusListSet getApplicationStatusList(short sid, String stimeStr, String etimeStr, short[] instanceIds, String orderFieldName, int topNCount, String timePattern) throws DataServerException {
        long stime = getTimestamp(stimeStr, timePattern);
        long etime = getTimestamp(etimeStr, timePattern);
        TABLE table = dbSearchService.findServiceTopN(sid, stime, etime, (byte) 1, (byte) 1, (String) StatisticsApplicationFieldsWrapper.names.get(orderFieldName), getInstanceIdsToOids(sid, instanceIds), topNCount, new CommandCallTimeout());

        TYPE_MAP serviceNames = getTexts(sid, stime, etime, table, "serviceHash", (byte) 4);
        List<Map<String, Object>> origins = new ViewFormatHelper(servletContext).formatApplicationToList(sid, serviceNames, table);
        List<ApplicationStatus> list = new ArrayList<ApplicationStatus>();
        for (Map<String, Object> map : origins) {
            ApplicationStatus apps = new ApplicationStatus();
            apps.setName((String) map.get("name"));
            apps.setCalls((int) map.get("count"));
            apps.setResponseTime((double) map.get("averageResponseTime"));
            apps.setMaxResponseTime((int) map.get("maxResponseTime"));
            apps.setBadResponses((int) map.get("slowCount"));
            apps.setFailures((int) map.get("errCount"));
            apps.setTotalResponseTime((long) map.get("elapseSum"));
            apps.setCpuTimePerTransaction((int) map.get("averageCpuTime"));
            apps.setSqls((int) map.get("sqlCount"));
            apps.setSqlsPerTransaction((double) map.get("averageSqlCount"));
            apps.setSqlTimePerTransaction((double) map.get("averageSqlTime"));
            apps.setFetches((int) map.get("fetchCount"));
            apps.setFetchesPerTransaction((double) map.get("averageFetchCount"));
            apps.setFetchTimePerTransaction((double) map.get("averageFetchTime"));
            apps.setExternalCalls((int) map.get("txcallCount"));
            apps.setExternalCallsPerTransaction((double) map.get("averageTxcallCount"));
            apps.setExternalCallTimePerTransaction((double) map.get("averageTxcallTime"));
            apps.setFrontendMeasurements((long) map.get("frontEndMeasureCount"));
            apps.setNetworkTime((long) map.get("averageFrontEndNetworkTime"));
            apps.setFrontendTime((long) map.get("averageFrontEndTime"));
            apps.setTotalCpuTime((long) map.get("cpuSum"));
            apps.setTotalSqlTime((long) map.get("sqlSum"));
            apps.setTotalExternalCallTime((long) map.get("txcallSum"));
            apps.setTotalFetchTime((long) map.get("fetchSum"));
            list.add(apps);
        }
        ApplicationStatusListSet result = new ApplicationStatusListSet();
        result.setList(list);
        return result;
    }

    @ApiOperation(value = "API to view the results of search on SQL in Application Status")
    @RequestMapping(value = {"/status/sql", "/v1/status/sql"}, method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public SqlAndExternalCallStatusListSet sqlStatusListJSON(@RequestParam(name = "domain_id") short domainId,
                                                             @ApiParam(value = "Brings the application information of all Instances in the Domain when the value is Null. Able to retrieve the information of an individual instance using an arrangement form connected with the ',' character. e.g.) instance_id=10001,10002") @RequestParam(name = "instance_id", required = false) short[] instanceId,
                                                             @ApiParam(value = "Display of time according to the definition of Unix TimeStamp or time_pattern (Note: Units below hour must be set to zero)", required = true) @RequestParam(name = "start_time") String startTime,
                                                             @ApiParam(value = "Error occurs if the end time is smaller than the start time (Note: Units below hour must be set to zero)", required = true) @RequestParam(name = "end_time") String endTime,
                                                             @ApiParam(value = "Defines the pattern of the input value and output value corresponding to time. Either YYYYMMdd or YYYYMMddhh format is used. If there is no time_pattern variable, the unix timestamp value is used as an input value.") @RequestParam(name = "time_pattern", required = false) String timePattern,
                                                             @ApiParam(value = "Reference metrics for alignment. The default value is calls (Calls)", defaultValue = "calls") @RequestParam(name = "sort_by_metrics", required = false, defaultValue = "calls") String sortByMetrics,
                                                             @ApiParam(value = "Maximum number of results", defaultValue = "1000") @RequestParam(name = "max_row", required = false, defaultValue = "1000") short maxRow) throws DataServerException {
        return getSqlAndExternalCallStatusList(domainId, startTime, endTime, instanceId, sortByMetrics, maxRow, timePattern, true);
    }

    @ApiOperation(value = "API to view the results of search on External Call in Application Status")
    @RequestMapping(value = {"/status/external_call", "/v1/status/external_call"}, method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public SqlAndExternalCallStatusListSet externalCallStatusListJSON(@RequestParam(name = "domain_id") short domainId,
                                                                      @ApiParam(value = "Brings the application information of all Instances in the Domain when the value is Null. Able to retrieve the information of an individual instance using an arrangement form connected with the ',' character. e.g.) instance_id=10001,10002") @RequestParam(name = "instance_id", required = false) short[] instanceId,
                                                                      @ApiParam(value = "Display of time according to the definition of Unix TimeStamp or time_pattern (Note: Units below hour must be set to zero)", required = true) @RequestParam(name = "start_time") String startTime,
                                                                      @ApiParam(value = "Error occurs if the end time is smaller than the start time (Note: Units below hour must be set to zero)", required = true) @RequestParam(name = "end_time") String endTime,
                                                                      @ApiParam(value = "Defines the pattern of the input value and output value corresponding to time. Either YYYYMMdd or YYYYMMddhh format is used. If there is no time_pattern variable, the unix timestamp value is used as an input value.") @RequestParam(name = "time_pattern", required = false) String timePattern,
                                                                      @ApiParam(value = "Reference metrics for alignment. The default value is calls (Calls)", defaultValue = "calls") @RequestParam(name = "sort_by_metrics", required = false, defaultValue = "calls") String sortByMetrics,
                                                                      @ApiParam(value = "Maximum number of results", defaultValue = "1000") @RequestParam(name = "max_row", required = false, defaultValue = "1000") short maxRow) throws DataServerException {
        return getSqlAndExternalCallStatusList(domainId, startTime, endTime, instanceId, sortByMetrics, maxRow, timePattern, false);
    }

    /**
     * Both text maps are fetched whatever isSql is: hashes from the same "hash" column are looked
     * up as two text types, and formatSqlTxToList gets both maps plus isSql. Only the common call,
     * time and failure columns are copied.
     */
    private SqlAndExternalCallStatusListSet getSqlAndExternalCallStatusList(short sid, String stimeStr, String etimeStr, short[] instanceIds, String orderFieldName, int topNCount, String timePattern, boolean isSql) throws DataServerException {
        SqlAndExternalCallStatusListSet result = new SqlAndExternalCallStatusListSet();
        List<SqlAndExternalCallStatus> list = new ArrayList<SqlAndExternalCallStatus>();
        long stime = getTimestamp(stimeStr, timePattern);
        long etime = getTimestamp(etimeStr, timePattern);
        int[] oids = getInstanceIdsToOids(sid, instanceIds);
        // The same application field map translates the sort name for SQL and external-call
        // queries.
        String metrics = (String) StatisticsApplicationFieldsWrapper.names.get(orderFieldName);
        // object type 2 = SQL, 3 = external call
        TABLE table = dbSearchService.findServiceTopN(sid, stime, etime, (byte) 1,
                isSql ? (byte) 2 : (byte) 3, metrics, oids, topNCount, new CommandCallTimeout());

        TYPE_MAP sqlNames = getTexts(sid, stime, etime, table, "hash", (byte) 2);
        TYPE_MAP externalCallNames = getTexts(sid, stime, etime, table, "hash", (byte) 5);

        List<Map<String, Object>> origins = new ViewFormatHelper(servletContext).formatSqlTxToList(sid, sqlNames, externalCallNames, table, isSql);
        for (Map<String, Object> map : origins) {
            SqlAndExternalCallStatus apps = new SqlAndExternalCallStatus();
            apps.setName((String) map.get("name"));
            apps.setFailures((int) map.get("errCount"));
            apps.setCalls((int) map.get("count"));
            apps.setResponseTime((double) map.get("averageResponseTime"));
            apps.setMaxResponseTime((int) map.get("maxResponseTime"));
            apps.setTotalResponseTime((long) map.get("elapseSum"));
            apps.setBadResponses((int) map.get("slowCount"));
            list.add(apps);
        }

        result.setList(list);
        return result;
    }

    /**
     * Collects the hash values of one column of the table and fetches their texts of the given
     * type over the same time range.
     */
    private TYPE_MAP getTexts(short sid, long stime, long etime, TABLE table, String columnName, byte textType) throws DataServerException {
        return textDataService.getTexts(sid, stime, etime, ViewFormatHelper.getHashes(table, columnName), textType, new CommandCallTimeout());
    }

    /**
     * A null array resolves every instance of the domain. Otherwise each requested id is matched
     * against one refetched instance list, and an id with no match leaves 0 at its position, so
     * [10001, 99] with 99 unknown gives [oid of 10001, 0]; duplicate ids keep their own positions.
     */
    private int[] getInstanceIdsToOids(short sid, short[] instanceIds) throws DataServerException {
        int[] oids;
        if (instanceIds == null) {
            List<Instance> instanceList = getInstance(sid).getList();
            oids = new int[instanceList.size()];
            for (int i = 0; i < instanceList.size(); i++) {
                oids[i] = instanceList.get(i).getInstanceOid();
            }
        } else {
            List<Instance> instanceList = getInstance(sid).getList();
            oids = new int[instanceIds.length];
            for (int i = 0; i < instanceIds.length; i++) {
                for (Instance inst : instanceList)
                    if (instanceIds[i] == inst.getInstanceId())
                        oids[i] = inst.getInstanceOid();
            }
        }

        return oids;
    }

    /**
     * Returns business ids in bizOids order from a freshly fetched business list; oids with no
     * matching business are skipped.
     */
    private List<Short> getTargetBusiness(short domainId, int[] bizOids) throws DataServerException {
        List<Business> bizSet = getBusiness(domainId).getList();
        List<Short> newBizSet = new ArrayList<Short>();
        for (int bizOid : bizOids) {
            for (Business aBizSet : bizSet) {
                if (bizOid == aBizSet.getBusinessOid()) {
                    newBizSet.add(aBizSet.getBusinessId());
                }
            }
        }
        return newBizSet;
    }

    /**
     * With a pattern, a parse failure is logged and 0 is returned instead of an exception. Without
     * one, the text must be decimal epoch milliseconds, so "12345" gives 12345, and anything else
     * throws NumberFormatException, which the exception handler answers with a 500.
     */
    private long getTimestamp(String time, String timePattern) {
        long timestamp = 0;
        if (timePattern != null) {
            // A new SimpleDateFormat on each call, in the JVM default time zone, because instances
            // are not thread-safe.
            SimpleDateFormat sdf = new SimpleDateFormat(timePattern);
            try {
                Date date = sdf.parse(time);
                timestamp = date.getTime();
            } catch (ParseException e) {
                Logger.warn(e);
            }
        } else {
            timestamp = Long.parseLong(time);
        }
        return timestamp;
    }

    /**
     * Catches any exception from this controller's handlers, sets status 500 and passes the
     * exception message, with the request and response, to InterceptorUtil.print.
     */
    @ExceptionHandler(Exception.class)
    @ResponseBody
    public void handleExceptionText(Exception e, HttpServletRequest request, HttpServletResponse response) {
        response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
        InterceptorUtil.print(e.getMessage(), request, response);
    }

    /**
     * Holds the values decoded from a key; each field starts at -1 and only parse overwrites it.
     */
    class Parameter {
        public long startTime = -1;
        public short domainId = -1;
        public long transactionId = -1;
        public int profileIndex = -1;

        // key layout (hex): [0,8) start seconds, [8,16) domain id, [16,33) txid with '_' separators, [33,41) profile index
        public Parameter parse(String key) {
            // Characters 0 to 7 are hex seconds multiplied by 1000, so "0000003c" gives 60 and
            // then 60000 ms.
            startTime = Long.parseLong(key.substring(0, 8), 16) * 1000;
            // Eight hex characters parsed as a short, so any value above 7fff throws
            // NumberFormatException.
            domainId = Short.parseShort(key.substring(8, 16), 16);
            // Removing the underscore leaves the hex txid, so "00000000_0000001f" gives 31.
            transactionId = Long.parseLong(key.substring(16, 33).replace("_", ""), 16);
            // A key shorter than 41 characters throws StringIndexOutOfBoundsException here, so
            // keys must be full length even where profileIndex is not used.
            profileIndex = Integer.parseInt(key.substring(33, 41), 16);
            return this;
        }
    }
}
