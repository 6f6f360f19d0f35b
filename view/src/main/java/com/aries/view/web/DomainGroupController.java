/*
 * Serves multi-domain DBMS object data under /domaingroup. It returns interval-merged metric
 * series summarized per domain and instance, and it runs event and error searches. Every group
 * parameter is parsed by JSONUtil.getDomainToOids into a map from domain id to oid set. The search
 * endpoints come in pairs: each /key endpoint returns the string produced by a getSessionKeyFor...
 * service call, and each /data endpoint passes a session string to the matching ...WithSessionKey
 * call. The results of a search are therefore fetched by a second request that carries that
 * string.
 */
package com.aries.view.web;

import aries.util.Pair;

import com.aries.data.viewdata.OperatingHourRange;
import com.aries.data.viewdata.TimeRangeViewData;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.GetGroupedAriesObjectStatisticService;
import com.aries.view.service.GroupedAriesObjectKey;
import com.aries.view.service.GroupedAriesObjectKeyPart1;
import com.aries.view.service.MultiDomainSearch;
import com.aries.view.service.perf.DBSearchService;
import com.aries.view.util.JSONUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The controller class to deal with DBMS data.
 *
 */
@Controller
@RequestMapping("/domaingroup")
public class DomainGroupController extends BaseController {
    private final DBSearchService dbSearchService;

    @Autowired
    public DomainGroupController(DBSearchService dbSearchService) {
        this.dbSearchService = dbSearchService;
    }

    @RequestMapping(value = "/db/metrics", method = { RequestMethod.GET, RequestMethod.POST })
    @ResponseBody
    public List<Map<String, Object>> findMetricsDataForMultiDomain(@RequestParam String group,
                                                                   @RequestParam byte otype,
                                                                   @RequestParam short metrics,
                                                                   @RequestParam long stime,
                                                                   @RequestParam long etime,
                                                                   @RequestParam long interval,
                                                                   @RequestParam(required = false, defaultValue = "0") int shour,
                                                                   @RequestParam(required = false, defaultValue = "24") int ehour,
                                                                   @RequestParam(required = false, defaultValue = "[]", value="excludes[]") String[] excludes) throws DataServerException, JSONException {
        List<Map<String, Object>> result = new ArrayList<>();

        // A malformed group document throws JSONException out of the endpoint.
        Map<Short, Set<Integer>> domainToOids = JSONUtil.getDomainToOids(group);

        TimeRangeViewData timeRange = new TimeRangeViewData(stime, etime);

        // When shour and ehour are omitted, they form OperatingHourRange(0, 24). The excludes
        // array is passed as a fixed-size list view.
        List<Pair<GroupedAriesObjectKey, double[]>> list =
                MultiDomainSearch.GET_GROUPED_ARIES_OBJECT_STATISTIC_SERVICE.metricsMergedByInterval(timeRange,
                interval, otype, domainToOids, metrics, new OperatingHourRange(shour, ehour), Arrays.asList(excludes));

        // The per-key series are collapsed into one list of values for each domain and instance
        // pair.
        Map<GroupedAriesObjectKeyPart1, List<Double>> merged =
                GetGroupedAriesObjectStatisticService.summaryByDomainAndInstance(list);

        for (GroupedAriesObjectKeyPart1 key : merged.keySet()) {
            List<Double> values = merged.get(key);

            // Each row has the form {"v1":{"domainId":..,"instanceOid":..},"v2":[values]}. For
            // example, domain 2 with instance 15 and values [1.0, 2.5] becomes v1 {domainId 2,
            // instanceOid 15} and v2 [1.0, 2.5]. Rows follow the iteration order of merged.
            Map<String, Object> row = new HashMap<>();
            Map<String, Object> v1 = new HashMap<>();

            v1.put("domainId", key.domainId);
            v1.put("instanceOid", key.instanceOid);
            row.put("v1", v1);
            row.put("v2", values.toArray(new Double[0]));
            result.add(row);
        }
        return result;
    }

    @RequestMapping(value = "/db/event/list/data", method = { RequestMethod.GET, RequestMethod.POST })
    @ResponseBody
    public Map<String, Object> findEventSessionList(String session) throws DataServerException {
        return dbSearchService.getEventListWithSessionKey(session);
    }

    @RequestMapping(value = "/db/event/list/key", method = { RequestMethod.GET, RequestMethod.POST })
    @ResponseBody
    public String findEventSessionListKey(@RequestParam String group,
                                          @RequestParam("errorTypes[]") short[] errorTypes,
                                          @RequestParam("eventLevelList[]") byte[] eventLevelList,
                                          @RequestParam(required = false, defaultValue = "false") boolean includeOnlyAlive,
                                          @RequestParam(required = false, defaultValue = "false") boolean includeMetricEvent,
                                          @RequestParam(required = false, defaultValue = "false") boolean includeMetricCompareEvent,
                                          long stime,
                                          long etime,
                                          byte otype,
                                          boolean filterByShowAlertFlag,
                                          boolean sendExternalNotificationFlag
                                          ) throws DataServerException, JSONException {
        // The argument order differs from the parameter order. includeMetricEvent and
        // includeMetricCompareEvent come right after the level list, and includeOnlyAlive is
        // passed last, so check the order before adding or moving any flag.
        return dbSearchService.getSessionKeyForEventList(JSONUtil.getDomainToOids(group),
                stime, etime, otype, errorTypes, eventLevelList, includeMetricEvent, includeMetricCompareEvent,
                filterByShowAlertFlag, sendExternalNotificationFlag, includeOnlyAlive);
    }

    @RequestMapping(value = "/db/event/count/data", method = { RequestMethod.GET, RequestMethod.POST })
    @ResponseBody
    public Map<String, Object> findEventSessionCount(byte otype, String session) throws DataServerException {
        return dbSearchService.getEventCountWithSessionKey(otype, session);
    }

    @RequestMapping(value = "/db/event/count/key", method = { RequestMethod.GET, RequestMethod.POST })
    @ResponseBody
    public String findEventSessionCountKey(@RequestParam String group,
                                           @RequestParam(value = "errorTypes[]", required = false) short[] errorTypes,
                                           @RequestParam("eventLevelList[]") byte[] eventLevelList,
                                           @RequestParam(required = false, defaultValue = "false") boolean includeOnlyAlive,
                                           @RequestParam(required = false, defaultValue = "false") boolean includeMetricEvent,
                                           @RequestParam(required = false, defaultValue = "false") boolean includeMetricCompareEvent,
                                           @RequestParam(required = false, defaultValue = "false") boolean checkZeroCount,
                                           long stime, long etime, byte otype, boolean filterByShowAlertFlag,
                                           boolean sendExternalNotificationFlag, int intervalInMinute) throws DataServerException, JSONException {
        // Unlike the list key, errorTypes is optional here, and null is replaced by an empty short
        // array. intervalInMinute, includeOnlyAlive and checkZeroCount follow the two flags, in
        // that order.
        return dbSearchService.getSessionKeyForEventCount(JSONUtil.getDomainToOids(group),
                stime, etime, otype, errorTypes == null ? new short[0] : errorTypes, eventLevelList, includeMetricEvent,
                includeMetricCompareEvent, filterByShowAlertFlag, sendExternalNotificationFlag, intervalInMinute,
                includeOnlyAlive, checkZeroCount);
    }

    @RequestMapping(value = "/db/error/list/data", method = { RequestMethod.GET, RequestMethod.POST })
    @ResponseBody
    public Map<String, Object> findErrorSessionList(String session) throws DataServerException {
        // Fetches the error list stored under the session string that findErrorSessionListKey
        // returned.
        return dbSearchService.getErrorListWithSessionKey(session);
    }

    @RequestMapping(value = "/db/error/list/key", method = { RequestMethod.GET, RequestMethod.POST })
    @ResponseBody
    public String findErrorSessionListKey(@RequestParam String group, @RequestParam long stime, @RequestParam long etime,
                                          @RequestParam byte otype, @RequestParam("errorTypes[]") short[] errorTypes,
                                          @RequestParam(required = false, defaultValue = "-1") int applicationNameKey)
            throws DataServerException, JSONException {
        // When applicationNameKey is omitted, it arrives as -1 and is forwarded unchanged.
        return dbSearchService.getSessionKeyForErrorList(JSONUtil.getDomainToOids(group),
                stime, etime, otype, errorTypes, applicationNameKey);
    }

    @RequestMapping(value = "/db/error/count/data", method = { RequestMethod.GET, RequestMethod.POST })
    @ResponseBody
    public Map<String, Object> findErrorSessionCount(byte otype, boolean checkZeroCount, String session) throws DataServerException {
        // checkZeroCount is a plain parameter here. It is given to the data call, not to the key
        // call.
        return dbSearchService.getErrorCountWithSessionKey(otype, checkZeroCount, session);
    }

    @RequestMapping(value = "/db/error/count/key", method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public String findErrorSessionCountKey(@RequestParam String group,
                                           @RequestParam("errorTypes[]") short[] errorTypes,
                                           @RequestParam(required = false, defaultValue = "-1") int applicationNameKey,
                                           long stime, long etime, byte otype, long intervalInMinute) throws DataServerException, JSONException {
        // intervalInMinute is a long here, while the event-count key takes an int.
        // applicationNameKey, which defaults to -1, is passed after the interval.
        return dbSearchService.getSessionKeyForErrorCount(JSONUtil.getDomainToOids(group),
                stime, etime, otype, errorTypes, intervalInMinute, applicationNameKey);
    }
}
