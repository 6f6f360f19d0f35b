/*
 * Pulls the paged results of a search session into a list, then matches them against JSON rows.
 * append keeps fetching while the response reports more data, recursing once per page. traverse
 * resets a merger column to 0 on each row, then lets a DataFilterProc process every list item it
 * accepts for that row.
 */
package com.aries.view.template.query;

import com.aries.data.viewdata.PartialResponseBySession;
import com.aries.view.Logger;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.LimitedList;
import com.aries.view.template.query.proc.DataFilterProc;
import com.aries.view.template.query.proc.DataSearchProc;
import com.aries.view.util.Sleeper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionDataProcessor {

	private SessionDataProcessor() {}
	
	public static <T> void append(List<T> list, String session, boolean isSample, long startTime, DataSearchProc proc) throws DataServerException {
		
		PartialResponseBySession<LimitedList<T>> response = proc.get(session);
		if(response.hasNext) {
			list.addAll(response.partialData.list);
			if(isSample) {
				long runningTime = System.currentTimeMillis() - startTime;
				Logger.debug("sampling time : " + runningTime + "ms");
				// When sampling, fetching stops once 10 seconds have passed since startTime, even
				// if pages remain. Without sampling, each page waits 100 ms and fetching goes on
				// until the last page.
				if(runningTime < 10000) {
					append(list, session, true, startTime, proc);
				}
			} else {
				Sleeper.sleep(100, false);
				append(list, session, false, startTime, proc);
			}
		} else {
			list.addAll(response.partialData.list);
		}
	}
	
	public static <T> void traverse(JSONArray result, List<T> list, String merger, DataFilterProc proc) throws JSONException {
		for(int i = 0; i < result.length(); i++) {
			JSONObject row = result.getJSONObject(i);
			row.put(merger, 0);
			for(int j = 0; j < list.size(); j++) {
				T data = list.get(j);
				if(proc.filter(row, data)) {
					proc.process(row, data);
				}
			}
		}
	}
}
