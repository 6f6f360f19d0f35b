/*
 * Serves the standard-data endpoints under /standard, which read per-object metric series from
 * StandardDataService or DBSearchService and return them as nested integer lists, JSON array
 * strings or a double array. Each request builds StoreKey values from otype, mxid and an object
 * id, queries one day or a date range, and sums the series element-wise across the requested
 * objects. Most handlers first pass mxid through replaceMaid. The 24-hour handler chooses its
 * query mode and how it merges objects from two fixed lookup tables keyed by mxid.
 */
package com.aries.view.web;

import aries.lang.DOUBLES;
import aries.lang.FLOATS;
import aries.lang.INTS;
import aries.lang.LONGS;
import aries.lang.NUMBERA;
import aries.lang.TABLE;
import aries.lang.TLIST;
import aries.util.DateConvertor;
import aries.util.DateUtils;

import com.aries.data.db.StoreKey;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.helper.ViewFormatHelper;
import com.aries.view.service.perf.CommandCallTimeout;
import com.aries.view.service.perf.DBSearchService;
import com.aries.view.service.perf.StandardDataService;
import com.aries.view.util.JSONUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;

import org.json.JSONException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/standard")
public class StandardDataController extends BaseController {

    /**
     * Used only to build the ViewFormatHelper in the hash-based service query.
     */
    private final ServletContext servletContext;

    private final DBSearchService dbSearchService;

    private final StandardDataService standardDataService;

    @Autowired
    public StandardDataController(ServletContext servletContext,
                                  DBSearchService dbSearchService,
                                  StandardDataService standardDataService) {
        this.servletContext = servletContext;
        this.dbSearchService = dbSearchService;
        this.standardDataService = standardDataService;
    }

    /**
     * Returns one day of standard data for one object as a list that holds a single row. time1 is
     * converted to a date string by DateConvertor before the lookup.
     */
    @RequestMapping(value = "/min", method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public List<List<Integer>> standardMinSingle(@RequestParam short sid,
                                            @RequestParam byte otype,
                                            @RequestParam int oid,
                                            @RequestParam short mxid,
                                            @RequestParam long time1
                                            ) throws DataServerException {
        mxid = replaceMaid(mxid);
        NUMBERA from = standardDataService.getData(sid, new StoreKey(otype, mxid, oid),
                DateConvertor.getDateFormat(time1));
        // Missing data becomes a zero-filled array of 288 entries, so the client always gets one
        // row.
        if (from == null) {
            from = new INTS(new int[288]);
        }
        List<List<Integer>> result = new ArrayList<List<Integer>>();
        result.add(getIntList(from));
        return result;
    }

    /**
     * Returns the five-minute series for the day of time1 and, if time2 falls on another day, also
     * for that day. The result has one row, or two rows in from-then-to order.
     */
    @RequestMapping(value = "/five", method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public List<List<Integer>> standard5MinSingle(@RequestParam short sid,
                                                  @RequestParam byte otype,
                                                  @RequestParam int oid,
                                                  @RequestParam short mxid,
                                                  @RequestParam long time1,
                                                  @RequestParam long time2
                                                  ) throws DataServerException {
        List<List<Integer>> result = new ArrayList<List<Integer>>();
        mxid = replaceMaid(mxid);
        String fromDate = DateConvertor.getDateFormat(time1);
        String toDate = DateConvertor.getDateFormat(time2);
        StoreKey skey = new StoreKey(otype, mxid, oid);
        NUMBERA from = standardDataService.getData5Min(sid, skey, fromDate);
        // Each missing day is replaced by 288 zeros, so a row is never omitted and row positions
        // stay fixed.
        if (from == null) {
            from = new INTS(new int[288]);
        }
        result.add(getIntList(from));
        // The days are compared as formatted strings, so two timestamps on the same day give only
        // one row.
        if (!fromDate.equals(toDate)) {
            NUMBERA to = standardDataService.getData5Min(sid, skey, toDate);
            if (to == null) {
                to = new INTS(new int[288]);
            }
            result.add(getIntList(to));
        }
        return result;
    }

    /**
     * 해당 월 장비 지표 조회
     *
     * @param otype otype
     * @param mxid    mxid
     * @param oids  oids
     * @param year  year
     * @param month month
     * @return get data
     * @throws DataServerException fail
     */
    @RequestMapping(value = "/month", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public String searchServiceOfMonth(@RequestParam short sid,
                                       @RequestParam byte otype,
                                       @RequestParam short mxid,
                                       @RequestParam int[] oids,
                                       @RequestParam int year,
                                       @RequestParam int month) throws DataServerException {
        mxid = replaceMaid(mxid);
        // The array length and the loop bound both come from DateUtils.getMaximum(year, month), so
        // index i holds day i + 1 of the month.
        int[] resultArray = new int[DateUtils.getMaximum(year, month)];
        for (int oid : oids) {
            StoreKey storeKey = new StoreKey(otype, mxid, oid);
            int max = DateUtils.getMaximum(year, month);
            for (int i =  0; i < max; i++) {
                // Adds each object's daily total into the slot for that day. Through sumOfDay, a
                // missing day adds 0 and negative values are ignored.
                resultArray[i] += sumOfDay(standardDataService.getData(sid, storeKey,
                        DateConvertor.getDateFormat(DateUtils.compactDate(year, month, i + 1, false))));
            }
        }
        return JSONUtil.getArray(new INTS(resultArray)).toString();
    }

    @RequestMapping(value = "/period/service", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public String searchServiceOfPeriodByHash(@RequestParam short sid,
                                              @RequestParam byte otype,
                                              @RequestParam int[] oids,
                                              @RequestParam byte serviceType,
                                              @RequestParam String sdate,
                                              @RequestParam String edate,
                                              @RequestParam int intervalInMinute,
                                              @RequestParam int hash,
                                              @RequestParam String columnName) throws DataServerException {
        // A start index of 0 and a count limit of Integer.MAX_VALUE request every interval without
        // paging.
        int startIntervalIndex = 0;
        int intervalCountLimit = Integer.MAX_VALUE;
        // sdate and edate are read as yyyyMMdd: characters 0-3 are the year, 4-5 the month and the
        // rest the day. A shorter string throws from substring or parseInt.
        long stime = DateUtils.compactDate(Integer.parseInt(sdate.substring(0, 4)),
                Integer.parseInt(sdate.substring(4, 6)), Integer.parseInt(sdate.substring(6))).getTime();
        // The end bound uses the compactDate overload with an extra argument of 24, unlike the
        // start bound.
        long etime = DateUtils.compactDate(Integer.parseInt(edate.substring(0, 4)),
                Integer.parseInt(edate.substring(4, 6)), Integer.parseInt(edate.substring(6)), 24).getTime();
        // The single hash is wrapped in an array because findServiceData takes a list of hashes.
        int[] hashes = new int[1];
        hashes[0] = hash;
        TABLE table = dbSearchService.findServiceData(sid, stime, etime, intervalInMinute, serviceType, (byte) 1, oids,
                hashes, startIntervalIndex, intervalCountLimit, new CommandCallTimeout());
        // Reduces the returned table to one long per row for the requested columnName.
        long[] result = new ViewFormatHelper(servletContext).formatStandardData(table, columnName);
        return JSONUtil.getArray(new LONGS(result)).toString();
    }


    /**
     * 기간 장비 지표 조회
     *
     * @param oids  oids
     * @param sdate sdate
     * @param edate edate
     * @return get data
     * @throws DataServerException fail
     */
    @RequestMapping(value = "/period", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public String searchServiceOfPeriod(@RequestParam short sid,
                                        @RequestParam byte otype,
                                        @RequestParam short mxid,
                                        @RequestParam int[] oids,
                                        @RequestParam String sdate,
                                        @RequestParam String edate)
                                        throws DataServerException, ParseException {
        // Both dates are parsed as midnight. The end is then moved forward one day (86400000 ms),
        // so edate is included in the range.
        SimpleDateFormat transFormat = new SimpleDateFormat("yyyyMMdd hhmmss");
        int intervalInMinute = 1440;
        Date startDate = transFormat.parse(sdate + " 000000");
        Date endDate = transFormat.parse(edate + " 000000");
        long stime = startDate.getTime();
        long etime = endDate.getTime() + 86400000L;
        long dis = etime - stime;
        // Turns the span in milliseconds into a count of 1440-minute (daily) intervals. For
        // example, edate one day after sdate gives a two-day span, so limit is 2. The same value
        // sets the query limit and the output array length.
        int limit = (int) (dis / intervalInMinute / 60L / 1000L);
        // Uses only the first element of the result, a list with one row per instance. Each row's
        // first element is that instance's DOUBLES series.
        TLIST instList = (TLIST) dbSearchService
                .findMetricsData(sid, stime, etime, intervalInMinute, new byte[]{otype},
                        new String[]{join(oids, ";")},
                        new short[]{mxid}, new String[]{"-1"}, 0, limit,
                        new CommandCallTimeout()).get(0);
        double[] resultArray = new double[limit];
        for (int i = 0; i < instList.size(); i++) {
            TLIST rowList = (TLIST) instList.get(i);
            DOUBLES data = (DOUBLES) rowList.get(0);
            // Adds the instances together index by index. A series longer than limit would overrun
            // resultArray.
            for (int j =  0; j < data.length(); j++) {
                resultArray[j] += data.doubleValue(j);
            }
        }
        return JSONUtil.getArray(new DOUBLES(resultArray)).toString();
    }

    @RequestMapping(value = "/period/range", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public String searchServiceOfPeriodRange(@RequestParam short sid,
                                             @RequestParam byte otype,
                                             @RequestParam short mxid,
                                             @RequestParam int[] oids,
                                             @RequestParam long stime,
                                             @RequestParam long etime) throws DataServerException {
        // Same aggregation as the /period handler, but the caller sends stime and etime in
        // milliseconds, so no date parsing or end-of-day extension happens here.
        int intervalInMinute = 1440;
        long dis = etime - stime;
        int limit = (int) (dis / intervalInMinute / 60L / 1000L);
        TLIST instList = (TLIST) dbSearchService
                .findMetricsData(sid, stime, etime, intervalInMinute, new byte[]{otype},
                        new String[]{join(oids, ";")}, new short[]{mxid}, new String[]{"-1"}, 0, limit,
                        new CommandCallTimeout()).get(0);
        double[] resultArray = new double[limit];
        for (int i = 0; i < instList.size(); i++) {
            TLIST rowList = (TLIST) instList.get(i);
            DOUBLES data = (DOUBLES) rowList.get(0);
            for (int j =  0; j < data.length(); j++) {
                resultArray[j] += data.doubleValue(j);
            }
        }
        return JSONUtil.getArray(new DOUBLES(resultArray)).toString();
    }

    @RequestMapping(value = "/period/range/multi", method = RequestMethod.POST)
    @ResponseBody
    public double[] searchServiceOfPeriodRangeForDomainGroup(@RequestParam String oidsBySid,
                                                             @RequestParam byte otype,
                                                             @RequestParam short mxid,
                                                             @RequestParam long stime,
                                                             @RequestParam long etime,
                                                             @RequestParam int interval) throws DataServerException, JSONException {
        // oidsBySid is JSON that maps each sid to its set of oids. The map goes through
        // putOidsIfBatchJobDomain with the same time range before being used as the query input.
        Map<Short, Set<Integer>> domainToOids = JSONUtil.getDomainToOids(oidsBySid);
        putOidsIfBatchJobDomain(domainToOids, stime, etime);
        return dbSearchService.findMetricsData(domainToOids, stime, etime, interval, otype, mxid);
    }

    /**
     * 24시간 장비 지표 조회
     *
     * @param agents agents
     * @param date   date
     * @return get data
     * @throws DataServerException fail
     */
    @RequestMapping(value = "/24h", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public String searchServiceOfMonth(@RequestParam short sid,
                                       @RequestParam byte otype,
                                       @RequestParam short mxid,
                                       @RequestParam(defaultValue = "0") String agents,
                                       @RequestParam String date) throws DataServerException {
        mxid = replaceMaid(mxid);
        // agents is a comma-separated list of object ids. When the parameter is absent it defaults
        // to the single id 0, and a non-numeric entry throws from parseInt.
        String[] agentArray = agents.split(",");
        int[] resultArray = new int[24];
        // Both modes depend only on mxid after replaceMaid. The time mode is passed to
        // findData24H, and the instance mode decides whether agent series are summed or averaged.
        byte standardModeByTime = getStandardModeByTime(mxid);
        byte standardModeByInstance = getStandardModeByInstance(mxid);
        for (String anAgentArray : agentArray) {
            StoreKey storeKey = new StoreKey(otype, mxid, Integer.parseInt(anAgentArray));
            NUMBERA arry = standardDataService.findData24H(sid, storeKey, date, standardModeByTime);
            // Both values that the instance-mode table can return (1 and 2) sum the agent series
            // into the 24 slots. The series length must not exceed 24.
            if (standardModeByInstance == 2 || standardModeByInstance == 1) {
                int max = arry.length();
                for (int i = 0; i < max; i++) {
                    resultArray[i] += arry.intValue(i);
                }
            }
        }
        // mode 1 averages the summed values over the number of agents
        if (standardModeByInstance == 1) {
            float[] avgArray = new float[24];
            // For example, agents "3,5" with summed slot value 10 gives 5.0. The divisor counts
            // every listed agent, including any that contributed zeros.
            int agentArrayLength = agentArray.length;
            int max = resultArray.length;
            for (int i =  0; i < max; i++) {
                avgArray[i] = (float) resultArray[i] / agentArrayLength;
            }
            return JSONUtil.getArray(new FLOATS(avgArray)).toString();
        }
        return JSONUtil.getArray(new INTS(resultArray)).toString();
    }

    /**
     * Lookup table for the time mode passed to findData24H: 3 for mxid 108, 2 for 301, and 1 for
     * every other value.
     */
    private byte getStandardModeByTime(short mxid) {
        if (107 == mxid) {
            return 1;
        } else if (308 == mxid) {
            return 1;
        } else if (601 == mxid) {
            return 1;
        } else if (201 == mxid) {
            return 1;
        } else if (302 == mxid) {
            return 1;
        } else if (108 == mxid) {
            return 3;
        } else if (301 == mxid) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Lookup table for the instance merge mode: 1 (average) only for mxid 302, and 2 (sum) for
     * every other value.
     */
    private byte getStandardModeByInstance(short mxid) {
        if (107 == mxid) {
            return 2;
        } else if (308 == mxid) {
            return 2;
        } else if (601 == mxid) {
            return 2;
        } else if (201 == mxid) {
            return 2;
        } else if (302 == mxid) {
            return 1;
        } else if (108 == mxid) {
            return 2;
        } else if (301 == mxid) {
            return 2;
        } else {
            return 2;
        }
    }

    /**
     * Adds up one day's values, counting each negative entry as 0. A null array gives 0, so days
     * without data add nothing to the monthly totals.
     */
    private int sumOfDay(NUMBERA arry) {
        int tot = 0;
        if (arry != null) {
            int max = arry.length();
            for (int i = 0; i < max; i++) {
                int value = arry.intValue(i);
                if (value < 0) {
                    value = 0;
                }
                tot += value;
            }
        }
        return tot;
    }

    /**
     * Joins the ids with the delimiter between them and none at the end: {1, 2, 3} with ";" gives
     * "1;2;3". An empty array gives "".
     */
    private String join(int[] r, String d) {
        if (r.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int i;
        for (i = 0; i < r.length - 1; i++) {
            sb.append(r[i]).append(d);
        }
        // After the loop, i equals r.length - 1, so the last id is appended without a trailing
        // delimiter.
        return sb.toString() + r[i];
    }

}
