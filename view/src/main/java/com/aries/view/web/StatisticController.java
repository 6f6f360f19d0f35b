/*
 * Serves JSON statistics for daily and monthly system views under /statistic. Each figure comes
 * from dbSearchService.findMetricsSummary, given a system id, a date range, a time-of-day window
 * in milliseconds, a bucket length in minutes, an object type (1 or 2) and object ids. Most
 * endpoints pass the returned TABLE through getSystemData, which makes one map per row keyed by
 * "date", "time" and the metric headers. Endpoints then reshape those rows: they compare with
 * earlier days or months, average a range in getMergedTotalData, pick peak rows with max, or add
 * instance event counts. The controller keeps no mutable state, and date formatters are created
 * per call.
 */
package com.aries.view.web;

import aries.def.MxDef;
import aries.lang.DOUBLE;
import aries.lang.INT;
import aries.lang.INTS;
import aries.lang.LONG;
import aries.lang.TABLE;
import aries.lang.TableHelper;
import aries.lang.util.TypeConverter;

import com.aries.view.cache.target.InstanceCacheManager;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.mng.AgentService;
import com.aries.view.service.mng.BusinessService;
import com.aries.view.service.perf.CommandCallTimeout;
import com.aries.view.service.perf.DBSearchService;
import com.aries.view.util.CalendarIgnoreDaylightSavingTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/statistic")
public class StatisticController extends BaseController {

    /**
     * Metric ids for daily totals, comparisons and monthly summaries; their names come back as the
     * table column headers that getSystemData uses as row keys.
     */
    private static final short[] DAILYSYSTEM_METRICS = new short[]{
            301,
            302,
            308,
            107,
            109,
            115,
            114,
            317
    };

    /**
     * Same ids as DAILYSYSTEM_METRICS except the fifth, 108 in place of 109; used wherever hourly
     * peak data is read.
     */
    private static final short[] DAILYSYSTEM_METRICS_PEAKTIME = new short[]{
            301,
            302,
            308,
            107,
            108,
            115,
            114,
            317
    };

    /**
     * Pattern for every date string received or produced here; each method builds its own
     * SimpleDateFormat from it, so no formatter is shared between requests.
     */
    private static final String DATE_FORMAT = "yyyyMMdd";
    /**
     * Key added to peak rows for the summed metric 115 over the peak period.
     */
    private static final String INSTANCE_EVENT_COUNT = "instance_event_count";
    /**
     * Together with VISIT_DAY, a row key that max compares on to pick peak days, so every row must
     * hold a Double under it.
     */
    private static final String SERVICE_COUNT = "service_count";
    private static final String VISIT_DAY = "visit_day";
    /**
     * Key under which getSystemData stores each row's raw bucket start in epoch milliseconds;
     * getMergedTotalData skips it when averaging.
     */
    private static final String DATE = "date";

    private final BusinessService businessService;
    private final DBSearchService dbSearchService;
    private final AgentService agentListService;

    @Autowired
    public StatisticController(BusinessService businessService, DBSearchService dbSearchService, AgentService agentListService) {
        this.businessService = businessService;
        this.dbSearchService = dbSearchService;
        this.agentListService = agentListService;
    }

    /**
     * All objects are queried as oid 0 with type 1. "totalDaily" is one 1440-minute bucket over
     * the whole day, "chartHour" and "chart5Min" split the window into 60- and 5-minute buckets,
     * and "total" stacks rows for the day, the day before and seven days before.
     */
    @RequestMapping(value = "/dailySystem/total", method = RequestMethod.GET, params = "format=json")
    @ResponseBody
    public Map<String, Object> getInstanceTotal(short sid, @RequestParam String date, long startTimeInDay, long endTimeInDay) throws DataServerException, ParseException {
        Map<String, Object> result = new HashMap<>();
        result.put("totalDaily", getSystemData(findMetricsSummary(sid, date, date, 0L, 86400000L, 1440L, (byte) 1, new int[]{0}, DAILYSYSTEM_METRICS), null));
        result.put("chartHour", getSystemData(findMetricsSummary(sid, date, date, startTimeInDay, endTimeInDay, 60L, (byte) 1, new int[]{0}, new short[]{301, 108, 114}), null));
        result.put("chart5Min", getSystemData(findMetricsSummary(sid, date, date, startTimeInDay, endTimeInDay, 5L, (byte) 1, new int[]{0}, new short[]{308, 302, 107}), null));

        // getLastDates returns the shifted day at index 0 and the input date at index 1; only
        // index 0 is used here.
        String[] yesterday = getLastDates(date, -1);
        String[] lastWeek = getLastDates(date, -7);
        // Setting the bucket length to the window length in minutes collapses the window into one
        // row; a window from 32,400,000 to 64,800,000 ms gives 32,400,000 / 60 / 1000 = 540
        // minutes.
        List<Map<String, Object>> list = getSystemData(findMetricsSummary(sid, date, date, startTimeInDay, endTimeInDay, (endTimeInDay - startTimeInDay) / 60 / 1000, (byte) 1, new int[]{0}, DAILYSYSTEM_METRICS), null);
        list.addAll(getSystemData(findMetricsSummary(sid, yesterday[0], yesterday[0], startTimeInDay, endTimeInDay, (endTimeInDay - startTimeInDay) / 60 / 1000, (byte) 1, new int[]{0}, DAILYSYSTEM_METRICS), null));
        list.addAll(getSystemData(findMetricsSummary(sid, lastWeek[0], lastWeek[0], startTimeInDay, endTimeInDay, 1440L, (byte) 1, new int[]{0}, DAILYSYSTEM_METRICS), null));
        result.put("total", list);
        return result;
    }

    @RequestMapping(value = "/dailySystem/summary", method = RequestMethod.GET, params = "format=json")
    @ResponseBody
    public Map<String, Object> getInstanceSummary(short sid, @RequestParam String date, @RequestParam(value = "oidList[]", required = false) int[] oidList,
                                                  @RequestParam short peaktime,
                                                  long startTimeInDay, long endTimeInDay, boolean isBiz) throws DataServerException {
        // Type 1 when isBiz is false, 2 otherwise; the same flag later picks the agent or business
        // service in getOTypeNames.
        byte oType = isBiz == false ? (byte) 1 : (byte) 2;
        Map<Integer, String> oTypeNames = getOTypeNames(sid, isBiz, oidList);

        Map<String, Object> result = new HashMap<>();
        // One row per oid for the whole window, labeled with the short name looked up for that
        // oid.
        result.put("daily", getSystemData(findMetricsSummary(sid, date, date, startTimeInDay, endTimeInDay, (endTimeInDay - startTimeInDay) / 60 / 1000, oType, oidList, DAILYSYSTEM_METRICS), oTypeNames));
        // The peak window runs from the start of hour peaktime to one millisecond before the next
        // hour; for peaktime 10 that is 36,000,000 to 39,599,999 ms, read as a single 60-minute
        // bucket.
        result.put("peaktime", getSystemData(findMetricsSummary(sid, date, date, peaktime * 1000 * 60 * 60, (peaktime + 1) * 1000 * 60 * 60 - 1, 60L, oType, oidList, DAILYSYSTEM_METRICS_PEAKTIME), oTypeNames));
        return result;
    }

    @RequestMapping(value = "/dailySystem/peaktime", method = RequestMethod.GET, params = "format=json")
    @ResponseBody
    public Map<String, Object> getPeakTimeSummary(short sid, @RequestParam String peakTimeType, @RequestParam String date, @RequestParam long startTimeInDay, @RequestParam long endTimeInDay) throws DataServerException {

        // Reads the window hour by hour for all objects; an empty result returns an empty map
        // before max, which would throw on an empty list.
        List<Map<String, Object>> rows = getSystemData(findMetricsSummary(sid, date, date, startTimeInDay, endTimeInDay, 60L, (byte) 1, new int[]{0}, DAILYSYSTEM_METRICS_PEAKTIME), null);
        if (rows.isEmpty()) {
            return new HashMap<>();
        }
        // The row with the largest value under the header named by peakTimeType; on ties the
        // earliest row is kept.
        Map<String, Object> peakTimeData = max(rows, peakTimeType);
        // "time" holds the hour from getSystemData and must be an Integer for this cast;
        // multiplying by 3,600,000 gives that hour's start, so hour 14 gives 50,400,000 ms.
        long peakHour = (int) peakTimeData.get("time");
        long startTimeInDayForPeak = peakHour * 1000 * 60 * 60;
        // Sums metric 115 over the oids that InstanceCacheManager lists for sid and 104, for one
        // hour from the peak start, and writes it into the returned row itself.
        peakTimeData.put(INSTANCE_EVENT_COUNT, getTotalCountFromTABLE(findMetricsSummary(sid, date, date,
                startTimeInDayForPeak, startTimeInDayForPeak + 1000 * 60 * 60, 60L, (byte) 1,
                TypeConverter.toArray(InstanceCacheManager.getOidList(sid, 104)), new short[]{115})));

        return peakTimeData;
    }

    @RequestMapping(value = "/monthlySystem/total", method = RequestMethod.GET, params = "format=json")
    @ResponseBody
    public List<Map<String, Object>> getInstanceTotalMonthly(@RequestParam short sid, @RequestParam String sdate, @RequestParam String edate, long startTimeInDay, long endTimeInDay) throws DataServerException, ParseException {
        // When edate lies in the current year and month it is replaced by today's date, so the
        // range stops at today.
        if (isThisMonth(edate)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
            edate = dateFormat.format(new Date());
        }

        // Index 0 is the same day one month before sdate and index 1 is the last day of that
        // month, giving the comparison range.
        String[] lastMonths = getLastMonths(sdate);
        List<Map<String, Object>> result = new ArrayList<>();
        // Index 0 of the result merges the requested range and index 1 the previous month; each
        // becomes daily averages, the peak of metric 317 and two "total_" sums.
        result.add(getMergedTotalData(getSystemData(findMetricsSummary(sid, sdate, edate, startTimeInDay, endTimeInDay, 1440L, (byte) 1, new int[]{0}, DAILYSYSTEM_METRICS), null)));
        result.add(getMergedTotalData(getSystemData(findMetricsSummary(sid, lastMonths[0], lastMonths[1], startTimeInDay, endTimeInDay, 1440L, (byte) 1, new int[]{0}, DAILYSYSTEM_METRICS), null)));
        return result;
    }

    /**
     * Parses date and compares only year and month with the current time in the default Calendar;
     * the day is ignored, and a bad string raises ParseException.
     */
    private boolean isThisMonth(String date) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        Date edateObj = dateFormat.parse(date);

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(edateObj);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(new Date());

        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) && (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH));
    }

    private String[] getLastMonths(String date) throws ParseException {
        // Same day one month earlier, and the last day of that month
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        Date d = dateFormat.parse(date);

        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        // Calendar.add clamps the day when the earlier month is shorter, so a 31st moves to that
        // month's last day.
        cal.add(Calendar.MONTH, -1);
        String lastSdate = dateFormat.format(cal.getTime());

        // getActualMaximum gives 28 to 31 depending on the month and leap year; setting DATE to it
        // yields the end date of the range.
        int lastDate = cal.getActualMaximum(Calendar.DATE);
        cal.set(Calendar.DATE, lastDate);
        String lastEdate = dateFormat.format(cal.getTime());

        return new String[]{lastSdate, lastEdate};
    }

    /**
     * Shifts date by day days, negative going back, with month and year rollover handled by
     * Calendar.add; it returns the shifted date first and the original second.
     */
    private String[] getLastDates(String date, int day) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        Date d = dateFormat.parse(date);

        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(Calendar.DATE, day);

        return new String[]{dateFormat.format(cal.getTime()), date};
    }

    /**
     * Collapses per-day rows into one map: each metric column is summed and then divided by the
     * row count to give a daily average, except metric 317, which keeps its largest value. For
     * example, 301 values of 10, 20 and 30 average to 20, and total_service_count becomes 20 × 3 =
     * 60.
     */
    private Map<String, Object> getMergedTotalData(List<Map<String, Object>> list) {
        Map<String, Object> result = new HashMap<>();
        String maxTpsKey = MxDef.names.getName(317);
        double maxTps = 0;
        int dateCount = list.size();

        for (Map<String, Object> row : list) {
            for (Map.Entry<String, Object> entry : row.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // "time" and "date" are not metrics; every other value is cast to double, so rows
                // must come from getSystemData without a name map, as every caller here does.
                if (key.equals("time") || key.equals(DATE)) continue;

                if (result.containsKey(key) == false) result.put(key, 0.0);

                double rowValue = (double) value;

                // The 317 key got the 0.0 placeholder above but never accumulates; its maximum is
                // written after averaging.
                if (key.equals(maxTpsKey)) {
                    maxTps = Math.max(maxTps, rowValue);
                } else {
                    double totalValue = (double) result.get(key);
                    result.put(key, totalValue + rowValue);
                }
            }
        }

        for (Map.Entry<String, Object> entry : result.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // On an empty list result has no keys, so the division by a zero count never runs and
            // maxTps stays 0.
            if (key.equals(maxTpsKey) == false) result.put(key, (double) value / dateCount);
        }

        result.put(maxTpsKey, maxTps);

        // Multiplying the average back by dateCount restores the range total for metrics 109 and
        // 301; a metric missing from the rows counts as 0.0.
        result.put("total_" + VISIT_DAY, getTotalValue(result, (short) 109) * dateCount);
        result.put("total_" + SERVICE_COUNT, getTotalValue(result, (short) 301) * dateCount);

        return result;
    }

    /**
     * Finds the metric by its name from MxDef.names and returns 0.0 when the map has no such key.
     */
    private double getTotalValue(Map<String, Object> result, short key) {
        Object value = result.get(MxDef.names.getName(key));
        if (value != null) return (double) value;
        return 0.0;
    }

    @RequestMapping(value = "/monthlySystem/summary", method = RequestMethod.GET, params = "format=json")
    @ResponseBody
    public Map<String, Object> getInstanceSummaryMonthly(short sid, @RequestParam String sdate, @RequestParam String edate, @RequestParam String peakday,
                                                         @RequestParam(value = "oidList[]", required = false) int[] oidList,
                                                         long startTimeInDay, long endTimeInDay, boolean isBiz) throws DataServerException {
        // Metrics for the range chart, which is read for all objects with one row per day.
        final short[] chartMetrics = new short[]{
                301,
                109,
                115,
                114,
                308,
                302,
                107};
        byte oType = (isBiz == false) ? (byte) 1 : (byte) 2;

        Map<String, Object> result = new HashMap<>();
        result.put("chart", getSystemData(findMetricsSummary(sid, sdate, edate, startTimeInDay, endTimeInDay, 1440L, (byte) 1, new int[]{0}, chartMetrics), null));
        // Per-object peak-day rows need oidList; without it the endpoint returns an empty list
        // instead of querying.
        if (oidList != null) {
            // peakday serves as both start and end date, so each oid gets one full-window row,
            // labeled with its short name.
            result.put("peakday", getSystemData(findMetricsSummary(sid, peakday, peakday, startTimeInDay, endTimeInDay, 1440L, oType, oidList, DAILYSYSTEM_METRICS), getOTypeNames(sid, isBiz, oidList)));
        } else {
            result.put("peakday", Collections.emptyList());
        }
        return result;
    }

    @RequestMapping(value = "/monthlySystem/peakday", method = RequestMethod.GET, params = "format=json")
    @ResponseBody
    public Map<String, Object> getPeakDaySummary(short sid, @RequestParam String sdate, @RequestParam String edate, @RequestParam long startTimeInDay, @RequestParam long endTimeInDay) throws DataServerException {
        // Find peak day
        List<Map<String, Object>> operationRows = getSystemData(findMetricsSummary(sid, sdate, edate, startTimeInDay, endTimeInDay, 1440L, (byte) 1, new int[]{0}, DAILYSYSTEM_METRICS), null);
        // The same range is queried twice: once limited to the caller's window and once over the
        // whole day from 0 to 86,400,000 ms, both one row per day.
        List<Map<String, Object>> dailyRows = getSystemData(findMetricsSummary(sid, sdate, edate, 0L, 86400000L, 1440L, (byte) 1, new int[]{0}, DAILYSYSTEM_METRICS), null);
        // Both lists must be non-empty before max runs, so an empty range returns an empty map.
        if (operationRows.isEmpty() || dailyRows.isEmpty()) {
            return new HashMap<>();
        }
        // Each result holds the peak row under visit_day and under service_count; these are the
        // row maps themselves, so the puts below change them in place, and if one row wins both
        // keys, both point to the same map.
        Map<String, Object> operationData = getPeakDayMaxRows(operationRows);
        Map<String, Object> dailyData = getPeakDayMaxRows(dailyRows);
        Map<String, Object> operationDataByServiceCount = (Map<String, Object>) operationData.get(SERVICE_COUNT);
        Map<String, Object> operationDataByVisitDay = (Map<String, Object>) operationData.get(VISIT_DAY);
        Map<String, Object> dailyDataByServiceCount = (Map<String, Object>) dailyData.get(SERVICE_COUNT);
        Map<String, Object> dailyDataByVisitDay = (Map<String, Object>) dailyData.get(VISIT_DAY);

        // DATE holds epoch milliseconds set in getSystemData; formatting with DATE_FORMAT turns
        // each back into the date string the queries expect, in the default time zone.
        long peakDayByServiceCountTimeStampForOperation = (long) operationDataByServiceCount.get(DATE);
        long peakDayByVisitDayTimeStampForOperation = (long) operationDataByVisitDay.get(DATE);
        long peakDayByServiceCountTimeStampForDaily = (long) dailyDataByServiceCount.get(DATE);
        long peakDayByVisitDayTimeStampForDaily = (long) dailyDataByVisitDay.get(DATE);

        // OperationPeakday Data
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        String peakDateByServiceCountForOperation = dateFormat.format(new Date(peakDayByServiceCountTimeStampForOperation));
        String peakDateByVisitDayForOperation = dateFormat.format(new Date(peakDayByVisitDayTimeStampForOperation));

        // DailyPeakday data
        String peakDateByServiceCountForDaily = dateFormat.format(new Date(peakDayByServiceCountTimeStampForDaily));
        String peakDateByVisitDayForDaily = dateFormat.format(new Date(peakDayByVisitDayTimeStampForDaily));

        // Operation peaks are counted over the caller's window, and daily peaks over the full
        // 86,400,000 ms day.
        int instanceEventCountByServiceCountForOperation = getTotalInstanceEventCount(sid, peakDateByServiceCountForOperation, startTimeInDay, endTimeInDay);
        int instanceEventCountByVisitDayForOperation = getTotalInstanceEventCount(sid, peakDateByVisitDayForOperation, startTimeInDay, endTimeInDay);
        int instanceEventCountByServiceCountForDaily = getTotalInstanceEventCount(sid, peakDateByServiceCountForDaily, 0L, 1000 * 60 * 60 * 24);
        int instanceEventCountByVisitDayForDaily = getTotalInstanceEventCount(sid, peakDateByVisitDayForDaily, 0L, 1000 * 60 * 60 * 24);

        // This literal equals INSTANCE_EVENT_COUNT, the same key getPeakTimeSummary writes.
        operationDataByServiceCount.put("instance_event_count", instanceEventCountByServiceCountForOperation);
        operationDataByVisitDay.put("instance_event_count", instanceEventCountByVisitDayForOperation);
        dailyDataByServiceCount.put("instance_event_count", instanceEventCountByServiceCountForDaily);
        dailyDataByVisitDay.put("instance_event_count", instanceEventCountByVisitDayForDaily);

        Map<String, Object> map = new HashMap<>();
        map.put("operation", operationData);
        map.put("daily", dailyData);

        return map;
    }

    @RequestMapping(value = "/dailySystem/detail", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> getInstanceSummaryDetail(short sid, @RequestParam String date, @RequestParam(value = "oidList[]", required = false) int[] oidList,
                                                        long startTimeInDay, long endTimeInDay, boolean isBiz, boolean isTable,
                                                        @RequestParam(value = "mxidList_fiveMin[]", defaultValue = "", required = false) short[] mxidList_fiveMin,
                                                        @RequestParam(value = "mxidList_oneHour[]", defaultValue = "", required = false) short[] mxidList_oneHour) throws DataServerException {
        Map<String, Object> result = new HashMap<>();

        // The combined array is sized for both lists but filled only in table mode; otherwise it
        // stays zeroed and is never sent.
        short[] mxidList = new short[mxidList_fiveMin.length + mxidList_oneHour.length];
        if (isTable == true) {
            int index = 0;
            for (short aMxidList_fiveMin : mxidList_fiveMin) {
                mxidList[index] = aMxidList_fiveMin;
                index++;
            }
            for (short aMxidList_oneHour : mxidList_oneHour) {
                mxidList[index] = aMxidList_oneHour;
                index++;
            }
        }

        // In table mode every metric goes into one hourly query and five_min is empty; otherwise
        // five-minute and hourly metrics are queried separately. Each entry holds one row list per
        // oid.
        result.put("five_min", (isTable == true) ? Collections.emptyList() : findMetricsSummary(sid, date, date, oidList, startTimeInDay, endTimeInDay, 5L, isBiz, mxidList_fiveMin));
        result.put("one_hour", findMetricsSummary(sid, date, date, oidList, startTimeInDay, endTimeInDay, 60L, isBiz, (isTable == false) ? mxidList_oneHour : mxidList));
        return result;
    }

    @RequestMapping(value = "/monthlySystem/detail", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> getInstanceDetailMonthly(short sid, @RequestParam String sdate, @RequestParam String edate, @RequestParam(value = "oidList[]", required = false) int[] oidList,
                                                        long startTimeInDay, long endTimeInDay, boolean isBiz, @RequestParam(value = "mxidList[]", required = false) short[] mxidList) throws DataServerException {
        Map<String, Object> result = new HashMap<>();
        // One-day buckets per oid across the range; a null oidList yields an empty list.
        result.put("one_day", findMetricsSummary(sid, sdate, edate, oidList, startTimeInDay, endTimeInDay, 1440L, isBiz, mxidList));
        return result;
    }

    @RequestMapping(value = "/daily/summary", method = RequestMethod.GET, params = "format=json")
    @ResponseBody
    public List<Map<String, Object>> getDailySummary(@RequestParam short sid, @RequestParam String date,
                                                     @RequestParam(value = "oids[]", required = false) int[] oids,
                                                     @RequestParam(value = "mxid", required = false) short mxid,
                                                     @RequestParam(value = "func", required = false) byte func,
                                                     @RequestParam(defaultValue = "0", required = false) long startTimeInDay,
                                                     @RequestParam(defaultValue = "86400000", required = false) long endTimeInDay,
                                                     @RequestParam(defaultValue = "5", required = false) long intervalInMinute,
                                                     @RequestParam(defaultValue = "false", required = false) boolean isBiz
    ) throws DataServerException {

        List<Map<String, Object>> result = new ArrayList<>();

        // Queries a single metric with a single aggregation function; missing oids become an empty
        // array rather than null.
        TableHelper helper = new TableHelper(
                dbSearchService.findMetricsSummary(sid,
                        date,
                        date,
                        startTimeInDay,
                        endTimeInDay,
                        intervalInMinute,
                        isBiz == false ? (byte) 1 : (byte) 2,
                        (oids != null) ? oids : new int[0],
                        new short[]{mxid},
                        new byte[]{func},
                        new CommandCallTimeout()));

        // LinkedHashMap keeps bucket starts in first-seen order while rows are merged.
        Map<Long, Double> rows = new LinkedHashMap<>();

        int max = helper.size();
        for (int i = 0; i < max; i++) {
            long timestamp = helper.longValue(i, "intervalStartTime");
            double value = helper.doubleValue(i, "col0");

            // Rows sharing a bucket start, such as one per object, are summed: 3.0 and 4.5 at the
            // same timestamp give 7.5.
            if (!rows.containsKey(timestamp)) {
                rows.put(timestamp, value);
            } else {
                double oldValue = rows.get(timestamp);
                rows.put(timestamp, oldValue + value);
            }
        }

        for (Long aLong : rows.keySet()) {
            Map<String, Object> row = new HashMap<>();
            long key = aLong;
            row.put("time", key);
            row.put("value", rows.get(key));
            result.add(row);
        }
        return result;
    }

    /**
     * Column 0 must be an INT oid, column 1 a LONG bucket start, and columns 2 onward DOUBLE
     * metric values keyed by their headers. "date" keeps the raw milliseconds, and "time" holds
     * the hour computed by CalendarIgnoreDaylightSavingTime.getHour.
     */
    private List<Map<String, Object>> getSystemData(TABLE table, Map<Integer, String> oTypeNames) {
        List<Map<String, Object>> result = new ArrayList<>();
        Calendar c = Calendar.getInstance();

        for (int i = 0; i < table.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            c.setTimeInMillis(((LONG) table.get(i, 1)).longValue());
            // Name and oid are added only when a name map is given; an oid missing from the map
            // gets a null name.
            if (oTypeNames != null) {
                int oid = ((INT) table.get(i, 0)).intValue();
                map.put("name", oTypeNames.get(oid));
                map.put("oid", oid);
            }

            map.put(DATE, c.getTimeInMillis());
            map.put("time", CalendarIgnoreDaylightSavingTime.getHour(c.getTimeInMillis()));
            for (int j = 2; j < table.getColumnCount(); j++)
                map.put(table.getHead(j), ((DOUBLE) table.get(i, j)).doubleValue());

            result.add(map);
        }
        return result;
    }

    /**
     * When isBiz is false, names come from the agent service, otherwise from the business service,
     * each call with a new CommandCallTimeout.
     */
    private Map<Integer, String> getOTypeNames(short sid, boolean isBiz, int[] oids) throws DataServerException {
        Map<Integer, String> oTypeNames;
        if (isBiz == false) {
            oTypeNames = agentListService.getShortNames(sid, new INTS(oids), new CommandCallTimeout());
        } else {
            oTypeNames = businessService.getShortNames(sid, new INTS(oids), new CommandCallTimeout());
        }
        return oTypeNames;
    }

    private Map<String, Object> getPeakDayMaxRows(List<Map<String, Object>> result) {
        Map<String, Object> map = new HashMap<>();
        map.put(VISIT_DAY, max(result, VISIT_DAY));
        map.put(SERVICE_COUNT, max(result, SERVICE_COUNT));
        return map;
    }


    /**
     * Collections.max with a comparator on the value key keeps the earliest row on ties and throws
     * NoSuchElementException on an empty list, which callers check first; each row must hold a
     * Double under the key.
     */
    private Map<String, Object> max(List<Map<String, Object>> result, String value) {
        return Collections.max(result, (row1, row2) -> {
            final double val1 = (double) row1.get(value);
            final double val2 = (double) row2.get(value);
            return Double.compare(val1, val2);
        });
    }

    /**
     * Sums metric 115 in one 1440-minute bucket over the window, for the instance oids that
     * InstanceCacheManager lists for sid and 104.
     */
    private int getTotalInstanceEventCount(short sid, String date, long startTimeInDay, long endTimeInDay) throws DataServerException {
        return getTotalCountFromTABLE(findMetricsSummary(sid, date, date, startTimeInDay, endTimeInDay, 1440L, (byte) 1,
                TypeConverter.toArray(InstanceCacheManager.getOidList(sid, 104)), new short[]{115}));
    }

    /**
     * One query per oid, so N oids make N service calls, and each returns its own row list in oid
     * order.
     */
    private List<List<Map<String, Object>>> findMetricsSummary(short sid, String startDate, String endDate, int[] oids, long startTimeInDay, long endTimeInDay, long intervalInMinute, boolean isBiz, short[] metrics) throws DataServerException {
        byte oType = (isBiz == false) ? (byte) 1 : (byte) 2;
        List<List<Map<String, Object>>> detailList = new ArrayList<>();

        for (int oid : (oids != null) ? oids : new int[0]) {
            detailList.add(getSystemData(findMetricsSummary(sid, startDate, endDate, startTimeInDay, endTimeInDay, intervalInMinute, oType, new int[]{oid}, metrics), null));
        }
        return detailList;
    }

    /**
     * Every TABLE query here passes through this method, each with a new CommandCallTimeout.
     */
    private TABLE findMetricsSummary(short sid, String startDate, String endDate, long startTimeInDay, long endTimeInDay, long intervalInMinute, byte oType, int[] oids, short[] metrics) throws DataServerException {
        return dbSearchService.findMetricsSummary(sid, startDate, endDate, startTimeInDay, endTimeInDay, intervalInMinute, oType, oids, metrics, new CommandCallTimeout());
    }

    /**
     * Sums column 2 of every row; the compound assignment casts each partial sum back to int, so
     * 2.7 then 3.6 gives 2 and then 5.
     */
    private int getTotalCountFromTABLE(TABLE table) {
        int result = 0;
        for (int i = 0; i < table.size(); i++)
            result += ((DOUBLE) table.get(i, 2)).value;
        return result;
    }
}
