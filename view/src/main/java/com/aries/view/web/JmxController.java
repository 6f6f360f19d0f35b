/*
 * Exposes JSON endpoints under /jmx for database connection pool data fetched from a data server
 * through DBConnectionPoolService. One endpoint lists pool names with a JMX flag. The two metrics
 * endpoints split the requested time range into buckets and build one parameter map plus one
 * result row per bucket. They send all bucket parameters in a single service call, then fill each
 * row by index from the returned list.
 */
package com.aries.view.web;

import aries.lang.DOUBLES;
import aries.lang.INTS;
import aries.lang.LONG;
import aries.lang.TLIST;
import aries.lang.TMAP;

import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.DBConnectionPoolService;
import com.aries.view.service.perf.CommandCallTimeout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/jmx")
public class JmxController extends BaseController {

    private final DBConnectionPoolService jmxService;

    @Autowired
    public JmxController(DBConnectionPoolService jmxService) {
        this.jmxService = jmxService;
    }

    @RequestMapping(value = "/pool")
    @ResponseBody
    public List<Map<String, Object>> getAlivePoolNames(@RequestParam short sid, @RequestParam int oid, @RequestParam long stime,
                                                       @RequestParam long etime) throws DataServerException {
        List<Map<String, Object>> result = new ArrayList<>();

        // A null response yields an empty list. The "list" and "jmxList" arrays are read in
        // parallel, so entry i of each describes the same pool.
        Map<String, Object> data = this.jmxService.getAlivePoolNames(sid, oid, stime, etime, new CommandCallTimeout());
        if (data != null) {
            String[] list = (String[]) data.get("list");
            byte[] jmxList = (byte[]) data.get("jmxList");

            for (int i = 0; i < list.length; i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("name", list[i]);
                // A flag byte of 0 marks the pool as JMX.
                map.put("isJmx", jmxList[i] == 0);

                result.add(map);
            }
        }
        return result;
    }

    @RequestMapping(value = "/metrics")
    @ResponseBody
    public List<List<Object>> getIndividualMetrics(@RequestParam short sid, @RequestParam long stime, @RequestParam long etime,
                                                   @RequestParam long interval, @RequestParam("oids[]") int[] oids,
                                                   @RequestParam("functions[]") String[] functions,
                                                   @RequestParam("metrics[]") String[] metrics) throws DataServerException {

        List<List<Object>> result = new ArrayList<>();
        TLIST params = new TLIST();

        // An interval of -1 asks for one bucket covering the whole range, whose row is labelled
        // with stime.
        if (interval == -1) {
            params.add(getParameter(oids, stime, etime));

            List<Object> arr = new ArrayList<>();
            arr.add(stime);
            result.add(arr);
        } else {
            // The bucket count rounds up, so the last bucket can extend past etime. For example,
            // stime 0, etime 250 and interval 100 give 3 buckets: 0–100, 100–200 and 200–300. A
            // range where etime is not after stime gives no buckets.
            int timeCount = (int) Math.ceil((double) (etime - stime) / interval);
            for (int i = 0; i < timeCount; i++) {
                long tmpStartTime = stime + (i * interval);
                long tmpEndTime = tmpStartTime + interval;

                params.add(getParameter(oids, tmpStartTime, tmpEndTime));

                List<Object> arr = new ArrayList<>();
                arr.add(tmpStartTime);
                result.add(arr);
            }
        }
        // Each row starts with its bucket start time, and the values are appended to it in
        // returned-list order.
        Map<String, Object> data = this.jmxService.getIndividualMetrics(sid, params, new CommandCallTimeout());
        TLIST datas = (TLIST) data.get("list");
        for (int i=0; i<datas.size(); i++) {
            List<Object> arr = result.get(i);
            TMAP level1 = (TMAP) datas.get(i);

            // functions[j] and metrics[j] are semicolon-separated lists for oids[j]. Values are
            // appended per oid, then per function, then per metric index. For example, oid 5 with
            // "avg;max" and "0;2" appends avg[0], avg[2], max[0] and max[2].
            for(int j=0; j<oids.length; j++){
                String[] tmpFunctions = functions[j].split(";");
                String[] tmpMetrics = metrics[j].split(";");

                // Per-object results are keyed by the object id as a string.
                TMAP level2 = (TMAP) level1.get(oids[j] + "");

                for(String tmpFunction: tmpFunctions){
                    DOUBLES level3 = (DOUBLES) level2.get(tmpFunction);

                    for(String tmpMetric: tmpMetrics) {
                        int ll = Integer.parseInt(tmpMetric.trim());
                        // A function missing for this object contributes 0.0 for each requested
                        // metric index, which keeps the row length fixed.
                        arr.add(level3 == null ? 0.0 : level3.value[ll]);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Rows here are maps keyed by name rather than positional lists. Bucketing works the same way
     * as in getIndividualMetrics.
     */
    @RequestMapping(value = "/metrics/group")
    @ResponseBody
    public List<Map<String, Object>> getMergedMetrics(@RequestParam short sid, @RequestParam long stime, @RequestParam long etime,
                                                         @RequestParam long interval, @RequestParam("oids[]") int[] oids) throws DataServerException {
        List<Map<String, Object>> result = new ArrayList<>();
        TLIST params = new TLIST();

        if (interval == -1) {
            params.add(getParameter(oids, stime, etime));

            Map<String, Object> row = new HashMap<>();
            row.put("time", stime);
            result.add(row);
        } else {
            int timeCount = (int) Math.ceil((double) (etime - stime) / interval);
            for (int i = 0; i < timeCount; i++) {
                long tmpStartTime = stime + (i * interval);
                long tmpEndTime = tmpStartTime + interval;

                params.add(getParameter(oids, tmpStartTime, tmpEndTime));

                Map<String, Object> row = new HashMap<>();
                row.put("time", tmpStartTime);
                result.add(row);
            }
        }
        Map<String, Object> data = this.jmxService.getMergedMetrics(sid, params, new CommandCallTimeout());
        TLIST datas = (TLIST) data.get("list");
        for (int i=0; i<datas.size(); i++) {
            Map<String, Object> row = result.get(i);
            DOUBLES values = (DOUBLES) datas.get(i);

            // The four values sit at fixed positions 0 to 3 of the bucket's DOUBLES. A null bucket
            // reports 0.0 for all four.
            row.put("avgActiveConnection", values == null ? 0.0 : values.value[0]);
            row.put("avgIdleConnection", values == null ? 0.0 :values.value[1]);
            row.put("avgConfiguredConnection", values == null ? 0.0 :values.value[2]);
            row.put("maxActiveConnection", values == null ? 0.0 :values.value[3]);
        }

        return result;
    }

    /**
     * Builds the per-bucket request map: every bucket carries the same object ids with its own
     * start and end times.
     */
    private TMAP getParameter(int[] oids, long startTime, long endTime) {
        TMAP param = new TMAP();
        param.put("oids", new INTS(oids));
        param.put("stime", new LONG(startTime));
        param.put("etime", new LONG(endTime));

        return param;
    }
}
