/*
 * Produces the data for a pie chart of event counts. getEventData queries event-count records over
 * one bucket that spans the whole range, filtered by the chosen error types and event levels.
 * createLabelData sums them into one JSON object keyed by label. The label can be the target
 * group, the error type name, which needs the language read from the model, or the event level.
 */
package com.aries.view.template.comp.chart;

import aries.core.EventLevelDef;

import com.aries.data.viewdata.EventCountRowViewData;
import com.aries.data.viewdata.PartialResponseBySession;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.dao.json.Model;
import com.aries.view.service.LimitedList;
import com.aries.view.service.MultiDomainSearch;
import com.aries.view.template.comp.proc.RenderProc;
import com.aries.view.template.draw.SVGChart;
import com.aries.view.template.param.Component;
import com.aries.view.template.param.chart.PieEventParam;
import com.aries.view.template.query.ErrorSessionKeyQuery;
import com.aries.view.template.query.SessionDataProcessor;
import com.aries.view.template.query.proc.DataSearchProc;
import com.aries.view.template.util.TemplateChartUtil;
import com.aries.view.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PieEventComp implements RenderProc
{
	@Override
	public JSONObject render( Model model, Component component ) throws JSONException, DataServerException
	{
		PieEventParam param = (PieEventParam) component;

		// The "lang" value from the model is passed down for use only by the error type label.
		return SVGChart.createPieData( param.title, param.startTime, param.endTime, param.theme,
				getEventData( param, model.s( "lang" )));
	}

	private JSONArray getEventData( PieEventParam param, String lang ) throws DataServerException, JSONException
	{
		long interval = param.endTime - param.startTime;
		// One bucket covers the full range, so 3600000 gives 60 and a partial minute is dropped.
		int intervalInMinute = (int)(interval / 60000);
		List<EventCountRowViewData> list = new ArrayList<>();
		// translate query's domainIds and oids to domain_id to oids
		Map<Short,Set<Integer>> domainToOids = JSONUtil.getDomainToOids( param.oidData.group );
		String session = ErrorSessionKeyQuery.createForEventCount( domainToOids, param.oidData.otype,
				param.startTime, param.endTime, param.startHour, param.endHour, param.error.types, param.level.types, intervalInMinute );
		SessionDataProcessor.append( list, session, param.isSample, System.currentTimeMillis(), new DataSearchProc()
		{
			@Override
			public <T> PartialResponseBySession<T> get( String session ) throws DataServerException
			{
				PartialResponseBySession<LimitedList<EventCountRowViewData>> response = MultiDomainSearch.GET_EVENT_COUNT.get( session );
				return new PartialResponseBySession<T>(
						response.hasNext, response.progress, (T) response.partialData );
			}
		});

		return createLabelData( param.labelType, param.oidData.otype, list, lang );
	}

	/**
	 * Folds records as PieErrorComp.createLabelData does, but with a third label kind and a
	 * language argument. The result is always a one-element array, and its object is empty when no
	 * record has a positive count.
	 */
	static JSONArray createLabelData( String labelType, byte otype, List<EventCountRowViewData> list, String lang ) throws JSONException
	{
		JSONArray result = new JSONArray();
		JSONObject row = new JSONObject();

		for( EventCountRowViewData data : list )
		{
			String key;
			if( labelType.equals( "target" ))
			{
				key = TemplateChartUtil.getGroupName( data.domainId, data.oid, otype );
			}
			else if( labelType.equals( "eventType" ))
			{
				// Passes errorTypeOrZero and metricIdOrZero along with the language; records whose
				// names come out equal share one slice.
				key = TemplateChartUtil.getErrorTypeName( data.errorTypeOrZero, data.metricIdOrZero, lang );
			}
			else
			// level
			{
				// Any labelType other than "target" and "eventType" labels by event level.
				key = aries.core.EventLevelDef.names.getName( data.level );
			}
			if( data.count > 0 )
			{
				if( !row.has( key ))
				{
					row.put( key, data.count );
				}
				else
				{
					// Accumulates per label, so counts 2, 5 and 1 under the same level give 8.
					int count = row.getInt( key ) + data.count;
					row.put( key, count );
				}
			}
		}
		result.put( row );

		return result;
	}
}
