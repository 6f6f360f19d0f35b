/*
 * Exposes metric catalogs as JSON: standard metric groups, optionally narrowed by merge function;
 * flags telling where a metric id may be used; and the MxDef constants a given object type can
 * generate. All lookups go to StandardMetrics, RealtimeMetrics, MetricEventPerAriesObject and
 * MxDef.names.
 */
package com.aries.view.web;

import aries.def.MxDef;
import aries.util.IntEnumeration;

import com.aries.data.core.MetricEventPerAriesObject;
import com.aries.handler.perf.MetricValueMergers;
import com.aries.view.constant.RealtimeMetrics;
import com.aries.view.constant.StandardMetrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/metrics")
public class MetricsController extends BaseController {

    @RequestMapping(value = "/{group}", method = RequestMethod.GET)
    @ResponseBody
    public List<String[]> group(@PathVariable String group) {
        return StandardMetrics.get(group);
    }

    @RequestMapping(value = "/avg_max/{group}", method = RequestMethod.GET)
    @ResponseBody
    public List<String[]> avgMaxGroup(@PathVariable String group) {
        // StandardMetrics is asked only for metrics in the group that merge with the given
        // functions; the plain group endpoint passes none.
        return StandardMetrics.get(group, MetricValueMergers.AVG, MetricValueMergers.MAX);
    }

    @RequestMapping(value = "/sum/{group}", method = RequestMethod.GET)
    @ResponseBody
    public List<String[]> sumGroup(@PathVariable String group) {
        return StandardMetrics.get(group, MetricValueMergers.SUM);
    }

    /**
     * type and mxid are bound from request parameters of the same names.
     */
    @RequestMapping(value = "/access", method = RequestMethod.GET)
    @ResponseBody
    public boolean[] isRealtimeIsStandard(String type, short mxid) {
        // realtime, standard, domain
        boolean[] accessValues = new boolean[3];
        accessValues[0] = RealtimeMetrics.isInclude(type, mxid);
        // These two ids are always reported as realtime-capable, whatever RealtimeMetrics returns.
        if (mxid == 308 || mxid == 302) {
            accessValues[0] = true;
        }
        accessValues[1] = StandardMetrics.isInclude(type, mxid);
        // The domain flag depends only on mxid, not on type.
        accessValues[2] = StandardMetrics.isDomainInclude(mxid);
        return accessValues;
    }

    /**
     * type 에서 생성 가능한 MxDef 상수 목록을 반환한다.
     *
     * key : mX 변수명
     * value : mX 값
     */
    @RequestMapping(value = "/realtime", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public List<Map<String, Object>> group(@RequestParam byte type) {
        List<Map<String, Object>> result = new ArrayList<>();
        IntEnumeration keys = MxDef.names.keys();
        while (keys.hasMoreInt()) {
            // Each numeric key is turned into its name, and the name back into its value, so each
            // entry pairs an MxDef constant name with its number.
            String key = MxDef.names.getName(keys.nextInt());
            int value = MxDef.names.getKey(key);
            // Only ids that this object type can generate are kept, in the order the key
            // enumeration yields them.
            if (MetricEventPerAriesObject.isGeneratable(type, (short) value)) {
                Map<String, Object> metric = new HashMap<>();
                metric.put("key", key);
                metric.put("value", value);
                result.add(metric);
            }
        }
        return result;
    }
}
