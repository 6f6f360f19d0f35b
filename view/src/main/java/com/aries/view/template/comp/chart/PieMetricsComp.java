/*
 * Produces pie-chart data for one template component. It resolves the selected object group into
 * domain-to-object sets and asks the multi-domain statistic service for the requested metrics,
 * merged by interval over the time range and operating hours. The result is then summarized per
 * domain and instance. Each summary becomes one key of a single JSON row, named by its group, and
 * SVGChart.createPieData turns that row's keys into pie series.
 */
package com.aries.view.template.comp.chart;

import aries.util.Pair;

import com.aries.data.viewdata.OperatingHourRange;
import com.aries.data.viewdata.TimeRangeViewData;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.dao.json.Model;
import com.aries.view.service.GetGroupedAriesObjectStatisticService;
import com.aries.view.service.GroupedAriesObjectKey;
import com.aries.view.service.GroupedAriesObjectKeyPart1;
import com.aries.view.service.MultiDomainSearch;
import com.aries.view.template.comp.proc.RenderProc;
import com.aries.view.template.draw.SVGChart;
import com.aries.view.template.param.Component;
import com.aries.view.template.param.chart.PieMetricsParam;
import com.aries.view.template.query.MergedMetricsQuery;
import com.aries.view.template.util.TemplateChartUtil;
import com.aries.view.util.JSONUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PieMetricsComp implements RenderProc {
    @Override
    public JSONObject render(Model m, Component c) throws JSONException, DataServerException {
        // The component must be a PieMetricsParam; any other type fails here with a
        // ClassCastException.
        PieMetricsParam param = (PieMetricsParam) c;

        JSONArray result = new JSONArray();
        JSONObject row = new JSONObject();

        Map<Short, Set<Integer>> domainToOids = JSONUtil.getDomainToOids(param.oidData.group);
        List<Pair<GroupedAriesObjectKey, double[]>> data = MultiDomainSearch.GET_GROUPED_ARIES_OBJECT_STATISTIC_SERVICE.metricsMergedByInterval(
                new TimeRangeViewData(param.startTime, param.endTime),
                0L,
                param.oidData.otype,
                domainToOids,
                param.metrics,
                new OperatingHourRange(param.startHour, param.endHour),
                Collections.EMPTY_LIST);

        Map<GroupedAriesObjectKeyPart1, List<Double>> mergedData =
                GetGroupedAriesObjectStatisticService.summaryByDomainAndInstance(data);

        MergedMetricsQuery.traverseGroupData(
                row,
                mergedData,
                (item, values, column) -> {
                    // Only the first summary value is charted, and only when it is positive, so
                    // instances with a zero or negative total get no slice and no series.
                    if (values[0] > 0d) {
                        item.put(column, values[0]);
                    }
                },
                column -> TemplateChartUtil.getGroupName(column.domainId, column.instanceOid, param.oidData.otype)
        );

        // createPieData reads only the first element of this array, so every slice must sit in
        // this one row; if no value was positive, the row is empty and the chart has no series.
        result.put(row);

        return SVGChart.createPieData(param.title, param.startTime, param.endTime, param.theme, result);
    }
}
