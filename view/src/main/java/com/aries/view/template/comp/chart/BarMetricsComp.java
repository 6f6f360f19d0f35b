/*
 * Produces the rows for a bar chart of merged metric statistics. getMetricsData computes the
 * bucket interval, derives a start index from it and the operating-hour start, and creates one
 * JSON row per bucket. It then queries the statistics service for the configured metrics across
 * the group's domains and objects. The results pass through summaryByDomainAndInstance and are
 * summed into the rows.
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
import com.aries.view.template.param.chart.BarMetricsParam;
import com.aries.view.template.query.MergedMetricsQuery;
import com.aries.view.template.query.RowSetDataQuery;
import com.aries.view.template.util.TemplateTimeUtil;
import com.aries.view.util.JSONUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarMetricsComp implements RenderProc
{
	/**
	 * Single column that every merged series is directed into.
	 */
	private static final String columnKey = "func";

	@Override
	public JSONObject render( Model model, Component component ) throws JSONException, DataServerException
	{
		BarMetricsParam param = (BarMetricsParam) component;

		return SVGChart.createBarData( param.title, param.startTime, param.endTime, param.theme, columnKey, getMetricsData( param ));
	}

	private JSONArray getMetricsData( BarMetricsParam param ) throws DataServerException, JSONException
	{
		long interval = TemplateTimeUtil.createBarChartInterval( param.startTime, param.endTime );
		// Computed from the bucket width and param.startHour, then handed to
		// MergedMetricsQuery.sum along with the merged series.
		int startIndex = TemplateTimeUtil.getStartIndexForMetricsData( interval, param.startHour );
		JSONArray result = RowSetDataQuery.createDataForXAxis( param.startTime, param.endTime, interval, false );

		// translate query's domainIds and oids to domain_id to oids
		Map<Short,Set<Integer>> domainToOids = JSONUtil.getDomainToOids( param.oidData.group );
		// The same interval sizes the x-axis rows and the query; Collections.EMPTY_LIST is passed
		// as the last argument.
		java.util.List<Pair<GroupedAriesObjectKey,double[]>> data = MultiDomainSearch.GET_GROUPED_ARIES_OBJECT_STATISTIC_SERVICE.metricsMergedByInterval(
				new TimeRangeViewData( param.startTime, param.endTime ),
				interval,
				param.oidData.otype, domainToOids, param.metrics, new OperatingHourRange( param.startHour, param.endHour ),
				Collections.EMPTY_LIST );
		Map<GroupedAriesObjectKeyPart1,java.util.List<Double>> mergedData = GetGroupedAriesObjectStatisticService.summaryByDomainAndInstance( data );
		// The lambda ignores its argument and always returns "func", so every entry of mergedData
		// goes into the same column instead of one per series.
		MergedMetricsQuery.sum( result, mergedData, startIndex, (column)->{ return columnKey; });

		return result;
	}
}
