/*
 * Produces the data for a pie chart of error counts. getErrorData queries error-count records
 * using a single bucket that spans the whole time range. createLabelData then folds those records
 * into one JSON object that maps a label to its total count. The label is either the target group
 * name or the error type name. SVGChart.createPieData receives an array that holds only that
 * object.
 */
package com.aries.view.template.comp.chart;

import aries.def.ErrorTypeDef;

import com.aries.data.viewdata.ErrorCountRowViewData;
import com.aries.data.viewdata.PartialResponseBySession;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.dao.json.Model;
import com.aries.view.service.LimitedList;
import com.aries.view.service.MultiDomainSearch;
import com.aries.view.template.comp.proc.RenderProc;
import com.aries.view.template.draw.SVGChart;
import com.aries.view.template.param.Component;
import com.aries.view.template.param.chart.PieErrorParam;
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

public class PieErrorComp implements RenderProc
{
	@Override
	public JSONObject render( Model model, Component component ) throws JSONException, DataServerException
	{
		PieErrorParam param = (PieErrorParam) component;

		return SVGChart.createPieData( param.title, param.startTime, param.endTime, param.theme, getErrorData( param ));
	}

	private JSONArray getErrorData( PieErrorParam param ) throws DataServerException, JSONException
	{
		// The bucket covers the full range, so a range of 86400000 gives an intervalInMinute of
		// 1440.
		long interval = param.endTime - param.startTime;
		int intervalInMinute = (int)(interval / 60000);
		List<ErrorCountRowViewData> list = new ArrayList<>();
		// translate query's domainIds and oids to domain_id to oids
		Map<Short,Set<Integer>> domainToOids = JSONUtil.getDomainToOids( param.oidData.group );
		String session = ErrorSessionKeyQuery.createForErrorCount( domainToOids, param.oidData.otype,
				param.startTime, param.endTime, param.startHour, param.endHour, param.error.types, intervalInMinute );
		SessionDataProcessor.append( list, session, param.isSample, System.currentTimeMillis(), new DataSearchProc()
		{
			@Override
			public <T> PartialResponseBySession<T> get( String session ) throws DataServerException
			{
				PartialResponseBySession<LimitedList<ErrorCountRowViewData>> response = MultiDomainSearch.GET_ERROR_COUNT.get( session );
				return new PartialResponseBySession<T>(
						response.hasNext, response.progress, (T) response.partialData );
			}
		});

		return createLabelData( param.labelType, param.oidData.otype, list );
	}

	/**
	 * Package-private and static, with the object type passed separately because group names need
	 * it. It returns a one-element array even for an empty list, in which case the single object
	 * is empty. labelType must be non-null, since equals is called on it.
	 */
	static JSONArray createLabelData( String labelType, byte otype, List<ErrorCountRowViewData> list ) throws JSONException
	{
		JSONArray result = new JSONArray();
		JSONObject row = new JSONObject();

		for( ErrorCountRowViewData data : list )
		{
			String key;
			// Only "target" selects group names; any other value, including "eventType", labels by
			// error type.
			if( labelType.equals( "target" ))
			{
				key = TemplateChartUtil.getGroupName( data.domainId, data.oid, otype );
			}
			else
			// eventType
			{
				key = aries.def.ErrorTypeDef.names.getName( data.errorType );
			}
			// Records with a count of 0 or less are skipped, so no key is created for them.
			if( data.count > 0 )
			{
				if( !row.has( key ))
				{
					row.put( key, data.count );
				}
				else
				{
					// Records that map to the same label merge, so counts 3 and 4 under one group
					// name leave 7.
					int count = row.getInt( key ) + data.count;
					row.put( key, count );
				}
			}
		}
		result.put( row );

		return result;
	}
}
