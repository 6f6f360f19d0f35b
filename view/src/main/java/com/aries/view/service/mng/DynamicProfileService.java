/*
 * Declares the dynamic-profile service contract; every method takes the short sid and may throw
 * DataServerException, with no behaviour defined here.
 */
package com.aries.view.service.mng;

import aries.lang.TLIST;

import com.aries.data.viewdata.StackTraceChunk;
import com.aries.data.viewdata.StackTraceSummaryResponse;
import com.aries.data.viewdata.StackTraceViewData;
import com.aries.view.core.nio.DataServerException;

import java.util.List;
import java.util.Map;

public interface DynamicProfileService {

	public boolean saveCollection(short sid, int id, boolean active) throws DataServerException;

	/**
	 * The ids array selects entries, and the result is returned as a raw TLIST; jmxList follows
	 * the same pattern.
	 */
	public TLIST collectionList(short sid, int[] ids) throws DataServerException;

	public TLIST jmxList(short sid, int[] ids) throws DataServerException;

	public boolean saveJmx(short sid, int id, byte active, int category, String name, String attr, String method,
			String mbean) throws DataServerException;

	public List<Map<String, Object>> getAutoStacktraceList(short sid, short type) throws DataServerException;

	public void saveAutoStacktrace(short sid, int serverHash, long elapsed, long analysis, int count)
			throws DataServerException;

	public void removeAutoStacktrace(short sid, int serverHash) throws DataServerException;

	public Map<String, Object> getAutoStacktraceLimit(short sid) throws DataServerException;

	public boolean saveAutoStacktraceLimitDomain(short sid, long maxInterval, long minInterval, int limitCount)
			throws DataServerException;

	public boolean removeAutoStacktraceLimit(short sid) throws DataServerException;

	/**
	 * This and the two methods below share the sid, objHash, stime and etime parameters, returning
	 * a flat list, chunks, or a summary.
	 */
	public List<StackTraceViewData> getAutoStacktraceContents(short sid, int objHash, long stime, long etime)
			throws DataServerException;

	public List<StackTraceChunk> getAutoStacktraceGroupedContents(short sid, int objHash, long stime, long etime)
			throws DataServerException;

	public StackTraceSummaryResponse getStackTraceSummary(short sid, int objHash, long stime, long etime)
			throws DataServerException;
}
