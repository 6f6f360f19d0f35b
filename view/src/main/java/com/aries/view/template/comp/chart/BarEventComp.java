/*
 * Produces the rows for a bar chart of event counts over time, using the "count" column inherited
 * from BarErrorComp. The parent's data method is private, so render is overridden and getEventData
 * follows the same flow. It lays out one JSON row per bucket and fetches event-count records
 * through a session key that also carries the selected event levels. It then adds each record's
 * count into the row whose "start" matches the record.
 */
package com.aries.view.template.comp.chart;

import com.aries.data.viewdata.EventCountRowViewData;
import com.aries.data.viewdata.PartialResponseBySession;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.dao.json.Model;
import com.aries.view.service.LimitedList;
import com.aries.view.service.MultiDomainSearch;
import com.aries.view.template.draw.SVGChart;
import com.aries.view.template.param.Component;
import com.aries.view.template.param.chart.BarEventParam;
import com.aries.view.template.query.ErrorSessionKeyQuery;
import com.aries.view.template.query.RowSetDataQuery;
import com.aries.view.template.query.SessionDataProcessor;
import com.aries.view.template.query.proc.DataFilterProc;
import com.aries.view.template.query.proc.DataSearchProc;
import com.aries.view.template.util.TemplateTimeUtil;
import com.aries.view.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In practice only the columnKey constant is inherited, because render is overridden and the
 * parent's data method is private.
 */
public class BarEventComp extends BarErrorComp
{
	@Override
	public JSONObject render( Model model, Component component ) throws JSONException, DataServerException
	{
		BarEventParam param = (BarEventParam) component;

		return SVGChart.createBarData( param.title, param.startTime, param.endTime, param.theme, columnKey, getEventData( param ));
	}

	private JSONArray getEventData( BarEventParam param ) throws DataServerException, JSONException
	{
		long interval = TemplateTimeUtil.createBarChartInterval( param.startTime, param.endTime );
		// Bucket width in whole minutes for the session key; 120000 gives 2, and any remainder is
		// dropped.
		int intervalInMinute = (int)(interval / 60000);
		JSONArray result = RowSetDataQuery.createDataForXAxis( param.startTime, param.endTime, interval, false );
		List<EventCountRowViewData> list = new ArrayList<>();
		// translate query's domainIds and oids to domain_id to oids
		Map<Short,Set<Integer>> domainToOids = JSONUtil.getDomainToOids( param.oidData.group );
		// Unlike the error variant, the key also takes param.level.types, so the selected levels
		// become part of the query alongside the error types.
		String session = ErrorSessionKeyQuery.createForEventCount( domainToOids, param.oidData.otype,
				param.startTime, param.endTime, param.startHour, param.endHour, param.error.types, param.level.types, intervalInMinute );
		SessionDataProcessor.append( list, session, param.isSample, System.currentTimeMillis(), new DataSearchProc()
		{
			@Override
			public <T> PartialResponseBySession<T> get( String session ) throws DataServerException
			{
				PartialResponseBySession<LimitedList<EventCountRowViewData>> response = MultiDomainSearch.GET_EVENT_COUNT.get( session );
				// Repackages the typed response, keeping hasNext, progress and the partial list,
				// into the generic form that append expects.
				return new PartialResponseBySession<T>(
						response.hasNext, response.progress, (T) response.partialData );
			}
		});
		SessionDataProcessor.traverse( result, list, columnKey, new DataFilterProc()
		{
			@Override
			public <T> boolean filter( JSONObject row, T data ) throws JSONException
			{
				EventCountRowViewData countData = (EventCountRowViewData) data;

				// Zero counts, and records whose start time differs from the row's "start", are
				// not counted in that row.
				return (countData.count > 0) && (row.getLong( "start" ) == countData.startTime);
			}

			@Override
			public <T> void process( JSONObject row, T data ) throws JSONException
			{
				EventCountRowViewData countData = (EventCountRowViewData) data;

				// Accumulates per bucket, so counts 4 and 1 for the same start give 5; the row
				// must already hold an integer under columnKey.
				int count = row.getInt( columnKey ) + countData.count;
				row.put( columnKey, count );
			}
		});

		return result;
	}
}
