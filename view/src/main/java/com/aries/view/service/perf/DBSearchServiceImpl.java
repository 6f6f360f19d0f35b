/*
 * Fetches performance metrics, service statistics, error counts and event counts for monitored
 * objects from a data server and reshapes the answers for the view layer. Most methods fill a TMAP
 * of named parameters, serialize it with toBytes, send it as a CommandRequest tagged with a
 * command pair (550 for metric queries, 650 for service, error and event queries) to a single
 * domain sid through DataServerCommandCaller, and decode the reply as a TLIST, TABLE or INTS.
 * Searches across several domains go through MultiDomainSearch instead: a getSessionKeyFor... call
 * starts a search and returns a key, and the matching ...WithSessionKey call is then polled with
 * that key for partial results, progress and a hasNext flag. Those partial rows are converted into
 * maps of display fields whose names come from the instance and business caches and the definition
 * name tables. The class holds no fields of its own.
 */
package com.aries.view.service.perf;

import aries.core.EventLevelDef;
import aries.core.OTypeDef;
import aries.def.ErrorTypeDef;
import aries.def.MxDef;
import aries.lang.BOOL;
import aries.lang.BYTE;
import aries.lang.DOUBLES;
import aries.lang.INT;
import aries.lang.INTS;
import aries.lang.LONG;
import aries.lang.SHORT;
import aries.lang.SHORTS;
import aries.lang.TABLE;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.util.TypeConverter;
import aries.net.CommandRequest;
import aries.util.DateUtil;

import com.aries.data.mng.EventType;
import com.aries.data.viewdata.ErrorCountRowViewData;
import com.aries.data.viewdata.ErrorCountSearchCondition;
import com.aries.data.viewdata.ErrorListSearchCondition;
import com.aries.data.viewdata.ErrorViewData;
import com.aries.data.viewdata.EventCountRowViewData;
import com.aries.data.viewdata.EventCountSearchCondition;
import com.aries.data.viewdata.EventListSearchCondition;
import com.aries.data.viewdata.EventViewData;
import com.aries.data.viewdata.PartialResponseBySession;
import com.aries.data.viewdata.TimeRangeAndOidFilter;
import com.aries.data.viewdata.TimeRangeAndOidSupportingSearchRequest;
import com.aries.data.viewdata.TimeRangeViewData;
import com.aries.view.cache.target.BusinessCacheManager;
import com.aries.view.cache.target.InstanceCacheManager;
import com.aries.view.core.nio.CommandResponseUtil;
import com.aries.view.core.nio.DataServerCommandCaller;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.ql.MetricsCollection;
import com.aries.view.ql.MetricsData;
import com.aries.view.service.LimitedList;
import com.aries.view.service.MultiDomainSearch;
import com.aries.view.service.TYPECommandCaller;
import com.aries.view.service.ViewDataResponseFuture;
import com.aries.view.service.mng.EventRuleService;
import com.aries.view.util.FormatUtil;
import com.aries.view.util.I18nManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Service;

/**
 * A Spring service with no instance state, so calls do not depend on each other except through the
 * MultiDomainSearch sessions they create and read.
 */
@Service
public class DBSearchServiceImpl implements DBSearchService {

	/**
	 * Runs the multi-query metric search and flattens the nested reply (metric, then instance,
	 * then row, then a DOUBLES series) into one MetricsData per value. Each value is stamped with
	 * the start time of its interval.
	 */
	@Override
	public MetricsCollection searchMetrics(short sid, long stime, long etime, int intervalInMinute, byte[] otypeList, String[] oidsList,
										   short[] metricsList, String[] functionsList, int startIntervalIndex, int intervalCountLimit,
										   DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
		// The reply is a TLIST with one entry per query in metricsList order; each entry holds one
		// TLIST per instance, and each instance holds rows of DOUBLES.
		TLIST metricsTList = findMetricsData(sid, stime, etime, intervalInMinute, otypeList, oidsList, metricsList, functionsList,
			startIntervalIndex, intervalCountLimit, timeoutMillis);
		MetricsCollection collection = new MetricsCollection();
		// The first returned value belongs to interval startIntervalIndex, so the clock starts at
		// stime plus that many intervals; e.g. a 5-minute interval with startIntervalIndex 2
		// starts at stime + 10 minutes.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(stime);
		c.add(Calendar.MINUTE, intervalInMinute * startIntervalIndex);

		// Only the first otype and the first oid string label the results. Instance j of every
		// metric is matched by position to the j-th entry of oidsList[0], so the reply must keep
		// instances in that order.
		byte otype = otypeList[0];
		String[] oids = oidsList[0].split(";");

		for (int i = 0, len1 = metricsTList.size(); i < len1; i++) {
			short mxid = metricsList[i];
			TLIST instanceTList = (TLIST) metricsTList.get(i);
			for (int j = 0, len2 = instanceTList.size(); j < len2; j++) {
				// An empty entry between separators here throws NumberFormatException, although
				// findMetricsData turns the same entry into oid 0 when it builds the query.
				int oid = Integer.parseInt(oids[j]);
				TLIST rowTList = (TLIST) instanceTList.get(j);
				for (int k = 0, len3 = rowTList.size(); k < len3; k++) {
					DOUBLES data = (DOUBLES) rowTList.get(k);
					// Each row gets a fresh copy of the start calendar, so every DOUBLES series
					// restarts at the same first interval instead of continuing from where the
					// previous row ended.
					Calendar cloneCalendar = (Calendar) c.clone();

					for (int z = 0, len4 = data.length(); z < len4; z++) {
						// The timestamp is read before the calendar is advanced. With a 10:10
						// start and 5-minute intervals, values 0, 1 and 2 get 10:10, 10:15 and
						// 10:20.
						Date start = cloneCalendar.getTime();
						cloneCalendar.add(Calendar.MINUTE, intervalInMinute);
						collection.add(new MetricsData(sid, otype, mxid, oid, start.getTime(), data.get(z)));
					}
				}
			}
		}
		return collection;
	}

	/**
	 * Turns the per-error-type count table into MetricsData items that carry only an error type
	 * and a count.
	 */
	@Override
	public MetricsCollection searchErrorCount(short sid, long stime, long etime, byte otype, int[] oidList, short[] errorTypes,
											  DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
		MetricsCollection collection = new MetricsCollection();

		TABLE table = findErrorCountGroupByErrorType(sid, stime, etime, otype, oidList, errorTypes, timeoutMillis);
		int size = table.size();
		for (int i = 0; i < size; i++) {
			// The reply rows are read positionally: column 0 must be a SHORT error type and column
			// 1 an INT count, or the casts fail with ClassCastException.
			short errorType = ((SHORT) table.get(i, 0)).shortValue();
			int count = ((INT) table.get(i, 1)).intValue();

			MetricsData item = new MetricsData();
			item.setCount(count);
			item.setErrorType(errorType);
			collection.add(item);
		}

		return collection;
	}

	/**
	 * Builds a one-element query list for one object type and one metric over all given oids, in
	 * the form the 550/60 command expects under "queryList".
	 */
	private TLIST makeQueryListByOtype(byte otype, int[] oids, short metrics) {
		TMAP query = new TMAP();
		query.put("otype", new BYTE(otype));
		query.put("oids", new INTS(oids));
		query.put("mxid", new SHORT(metrics));

		byte[] functions = new byte[1];
		// A single row function of -1 is sent, the same value findMetricsSummary uses for each of
		// its columns.
		functions[0] = (byte) -1;
		query.put("rowFunctions", TypeConverter.toBYTES(functions));

		TLIST queryList = new TLIST();
		queryList.add(query);
		return queryList;
	}

	/**
	 * Asynchronous form of the 550/60 metric query: it sends the request through TYPECommandCaller
	 * and returns a future instead of the decoded TLIST.
	 */
	@Override
	public ViewDataResponseFuture<TLIST> findMetricsData(short sid, long startTime, long endTime, long intervalInMinute, byte otype, int[] oids,
														 short metrics, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
		TMAP param = new TMAP();
		param.put("startTime", new LONG(startTime));
		param.put("endTime", new LONG(endTime));
		param.put("intervalInMinute", new LONG(intervalInMinute));
		param.put("startRow", new INT(0));
		// rowLimit is the range in whole minutes multiplied by intervalInMinute, then cast to int.
		// For example, a 60-minute range with a 5-minute interval gives 60 × 5 = 300.
		param.put("rowLimit", new INT((int) ((endTime - startTime) / 60000L * intervalInMinute)));
		param.put("queryList", makeQueryListByOtype(otype, oids, metrics));

		return TYPECommandCaller.sendNGetType(sid, (short) 550, (byte) 60, param.toBytes(), timeoutMillis);
	}

	/**
	 * Synchronous 550/60 query that sends several metric queries in one request. Each index i of
	 * otypeList, oidsList, metricsList and functionsList describes one query, so the last three
	 * arrays must be at least as long as otypeList.
	 */
	@Override
	public TLIST findMetricsData(short sid, long startTime, long endTime, long intervalInMinute, byte[] otypeList, String[] oidsList,
								 short[] metricsList, String[] functionsList, int startIntervalIndex, int intervalCountLimit,
								 DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
		TMAP param = new TMAP();
		param.put("startTime", new LONG(startTime));
		param.put("endTime", new LONG(endTime));
		param.put("intervalInMinute", new LONG(intervalInMinute));
		// startRow and rowLimit select a window of intervals: startIntervalIndex is the first
		// interval returned and intervalCountLimit caps how many follow.
		param.put("startRow", new INT(startIntervalIndex));
		param.put("rowLimit", new INT(intervalCountLimit));
		TLIST queryList = new TLIST();
		for (int i = 0, len = otypeList.length; i < len; i++) {
			TMAP query = new TMAP();

			// oid lists are ';'-separated. An empty field between separators stays 0 in the int
			// array, so "3;;5" becomes {3, 0, 5}. Java's split drops trailing empty fields, so
			// "3;5;" becomes {3, 5}, and an empty string becomes {0}.
			String[] oidStr = oidsList[i].split(";");
			int[] oids = new int[oidStr.length];
			for (int j = 0, len2 = oidStr.length; j < len2; j++) {
				if (!oidStr[j].equals(""))
					oids[j] = Integer.parseInt(oidStr[j]);
			}

			// Row functions are also ';'-separated, but each field is parsed without an empty
			// check, so an empty or non-numeric field throws NumberFormatException.
			String[] functionStr = functionsList[i].split(";");
			byte[] functions = new byte[functionStr.length];
			for (int j = 0, len2 = functionStr.length; j < len2; j++) {
				functions[j] = Byte.parseByte(functionStr[j]);
			}

			query.put("otype", new BYTE(otypeList[i]));
			query.put("oids", new INTS(oids));
			query.put("mxid", new SHORT(metricsList[i]));
			query.put("rowFunctions", TypeConverter.toBYTES(functions));

			queryList.add(query);
		}
		param.put("queryList", queryList);

		CommandRequest commandRequest = new CommandRequest((short) 550, (byte) 60, param.toBytes());
		// The reply is decoded as a TLIST. Its outer entries follow the order of the queries added
		// above, which is what searchMetrics and findMetricsDataList rely on.
		return CommandResponseUtil.getDataAsTLIST(DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue()));
	}

	/**
	 * Pivots a 550/60 reply into table rows. Row z starts with the timestamp of interval z and
	 * then holds the z-th value of every series, taken in metric, instance and row order and
	 * rounded to two decimals.
	 */
	@Override
	public List<Object>[] findMetricsDataList(TLIST metricsTList, long startTime, int intervalInMinute, int startIntervalIndex) {
		// The row count comes from the first series of the first instance of the first metric. The
		// reply must therefore hold at least one such series, and no later series may be longer,
		// or indexing rowList fails.
		int rowCount = ((DOUBLES) ((TLIST) ((TLIST) metricsTList.get(0)).get(0)).get(0)).length();
		List<Object>[] rowList = new ArrayList[rowCount];

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(startTime);
		c.add(Calendar.MINUTE, intervalInMinute * startIntervalIndex);

		for (int i = 0, len1 = metricsTList.size(); i < len1; i++) {
			TLIST instanceTList = (TLIST) metricsTList.get(i);
			for (int j = 0, len2 = instanceTList.size(); j < len2; j++) {
				TLIST rowTList = (TLIST) instanceTList.get(j);
				for (int k = 0, len3 = rowTList.size(); k < len3; k++) {
					DOUBLES data = (DOUBLES) rowTList.get(k);
					for (int z = 0, len4 = data.length(); z < len4; z++) {
						// A row is created the first time index z is seen. Because z rises from 0
						// in the first series, the calendar is advanced once per new row; e.g.
						// with a 10:00 start and 15-minute intervals, rows 0, 1 and 2 get 10:00,
						// 10:15 and 10:30.
						if (rowList[z] == null) {
							rowList[z] = new ArrayList<>();
							rowList[z].add(c.getTime());
							c.add(Calendar.MINUTE, intervalInMinute);
						}
						// Values go through FormatUtil.toFixed with 2 digits and are parsed back,
						// so the row holds Double objects, e.g. 1.236 becomes 1.24.
						rowList[z].add(Double.valueOf(FormatUtil.toFixed(data.get(z), 2)));
					}
				}
			}
		}

		return rowList;
	}

	/**
	 * Multi-domain statistic that returns one series of doubles across every domain and oid set in
	 * domainToOids, delegated to MultiDomainSearch.
	 */
	@Override
	public double[] findMetricsData(Map<Short, Set<Integer>> domainToOids, long startTime, long endTime, long intervalInMinute, byte otype, short metrics) throws DataServerException {
		TimeRangeViewData range = new TimeRangeViewData(startTime, endTime);
		// MultiDomainSearch takes the interval in milliseconds, so minutes are multiplied by 60
		// 000; e.g. 5 minutes becomes 300 000.
		long interval = intervalInMinute * 60 * 1000;
		return MultiDomainSearch.GET_ARIES_OBJECT_STATISTIC.get(range, interval, otype, domainToOids, metrics);
	}

	/**
	 * Sends command 550/61 with one object type, an oid list, one metric and one row function.
	 * Unlike the 550/60 queries it has no query list and no paging fields.
	 */
	@Override
	public TLIST findMetricsMergeData(short sid, long startTime, long endTime, long intervalInMinute, byte otype, int[] oidList, short metrics,
									  byte rowFunction, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
		TMAP param = new TMAP();
		// This command reads its range from "stime" and "etime", not from the "startTime" and
		// "endTime" keys used by 550/60.
		param.put("stime", new LONG(startTime));
		param.put("etime", new LONG(endTime));
		param.put("intervalInMinute", new LONG(intervalInMinute));
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oidList));
		param.put("mxid", new SHORT(metrics));
		param.put("rowFunction", new BYTE(rowFunction));

		CommandRequest commandRequest = new CommandRequest((short) 550, (byte) 61, param.toBytes());
		return CommandResponseUtil.getDataAsTLIST(DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue()));
	}

	/**
	 * Runs one 550/60 query per time range, for a single oid and metric, so several periods can be
	 * compared. etimeList must be at least as long as stimeList.
	 */
	@Override
	public TMAP findMetricsCompareData(short sid, long[] stimeList, long[] etimeList, long intervalInMinute, byte otype, int oid,
									   short metrics, String rowFunction, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
		TMAP result = new TMAP();
		for (int i = 0; i < stimeList.length; i++) {
			TMAP param = new TMAP();
			param.put("startTime", new LONG(stimeList[i]));
			param.put("endTime", new LONG(etimeList[i]));
			param.put("intervalInMinute", new LONG(intervalInMinute));
			param.put("startRow", new INT(0));
			// Integer.MAX_VALUE asks for every interval in the range, with no paging.
			param.put("rowLimit", new INT(Integer.MAX_VALUE));

			int[] oids = new int[] { oid };

			byte[] functions = new byte[1];
			// rowFunction arrives as text and is parsed with Byte.parseByte on each pass, so a
			// non-numeric value throws before the first request is sent.
			functions[0] = Byte.parseByte(rowFunction);

			TMAP query = new TMAP();
			query.put("otype", new BYTE(otype));
			query.put("oids", new INTS(oids));
			query.put("mxid", new SHORT(metrics));
			query.put("rowFunctions", TypeConverter.toBYTES(functions));

			TLIST queryList = new TLIST();
			queryList.add(query);
			param.put("queryList", queryList);

			CommandRequest commandRequest = new CommandRequest((short) 550, (byte) 60, param.toBytes());

			// Results are keyed by the range's start time in decimal text. Two ranges with the
			// same start time share one key, and the later reply replaces the earlier one.
			result.put(String.valueOf(stimeList[i]),
				CommandResponseUtil.getDataAsTLIST(DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue())));
		}
		return result;
	}

	/**
	 * Sends one 550/60 request holding one query per oid, so the reply has a separate series for
	 * each object instead of one query over all of them.
	 */
	@Override
	public TLIST findMetricsSeveralData(short sid, long stime, long etime, long intervalInMinute, byte otype, int[] oids, short metrics,
										byte rowFunction, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
		TMAP param = new TMAP();
		param.put("startTime", new LONG(stime));
		param.put("endTime", new LONG(etime));
		param.put("intervalInMinute", new LONG(intervalInMinute));
		param.put("startRow", new INT(0));
		// The row window is fixed at the first 10 intervals whatever the time range.
		param.put("rowLimit", new INT(10));

		TLIST queryList = new TLIST();
		// Each query carries a one-element oid array and a one-element row-function array;
		// duplicate oids produce duplicate queries.
		for (int oid : oids) {
			int[] pOids = new int[] { oid };

			byte[] pRowFunctions = new byte[1];
			pRowFunctions[0] = rowFunction;

			TMAP query = new TMAP();
			query.put("otype", new BYTE(otype));
			query.put("oids", new INTS(pOids));
			query.put("mxid", new SHORT(metrics));
			query.put("rowFunctions", TypeConverter.toBYTES(pRowFunctions));

			queryList.add(query);
		}
		param.put("queryList", queryList);

		CommandRequest commandRequest = new CommandRequest((short) 550, (byte) 60, param.toBytes());
		return CommandResponseUtil.getDataAsTLIST(DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue()));
	}

	/**
	 * Event-oriented 550/60 query that builds one query per metric. Every query covers all of
	 * oids, and functions[i] is the row function for metrics[i], so functions must be at least as
	 * long as metrics.
	 */
	@Override
	public TLIST findMetricsDataForEvent(short sid, long startTime, long endTime, byte otype, int[] oids, short[] metrics, byte[] functions,
										 DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
		// The window is fixed to 24 rows of 60-minute intervals starting at the first, for example
		// one day of hourly values when the range starts at midnight.
		int startIntervalIndex = 0;
		int intervalCountLimit = 24;
		long intervalInMinute = 60l;

		TMAP param = new TMAP();
		param.put("startTime", new LONG(startTime));
		param.put("endTime", new LONG(endTime));
		param.put("intervalInMinute", new LONG(intervalInMinute));
		param.put("startRow", new INT(startIntervalIndex));
		param.put("rowLimit", new INT(intervalCountLimit));

		TLIST queryList = new TLIST();
		for (int i = 0; i < metrics.length; i++) {
			TMAP query = new TMAP();

			byte[] rowFunctions = new byte[1];
			rowFunctions[0] = functions[i];

			query.put("otype", new BYTE(otype));
			query.put("oids", new INTS(oids));
			query.put("mxid", new SHORT(metrics[i]));
			query.put("rowFunctions", TypeConverter.toBYTES(rowFunctions));

			queryList.add(query);
		}
		param.put("queryList", queryList);

		CommandRequest commandRequest = new CommandRequest((short) 550, (byte) 60, param.toBytes());
		return CommandResponseUtil.getDataAsTLIST(DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue()));
	}

	/**
	 * Service statistics by time interval (command 650/41), filtered by service DB type, objects
	 * and name hashes, with the same interval window as the metric queries.
	 */
	@Override
	public TABLE findServiceData(short sid, long stime, long etime, long intervalInMinute, byte serviceType, byte otype, int[] oids, int[] hashes,
								 int startIntervalIndex, int intervalCountLimit, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
		TMAP param = new TMAP();
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		param.put("intervalInMinute", new LONG(intervalInMinute));
		param.put("serviceDBType", new BYTE(serviceType));
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oids));
		param.put("nameHashList", new INTS(hashes));
		param.put("startIntervalIndex", new INT(startIntervalIndex));
		param.put("intervalCountLimit", new INT(intervalCountLimit));

		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 41, param.toBytes());

		// The call always waits up to 60 000 ms; the timeoutMillis argument is not read in this
		// method.
		TABLE result = CommandResponseUtil.getDataAsTABLE(DataServerCommandCaller.call(sid, commandRequest, 60 * 1000));
		return result;
	}

	/**
	 * Error counts bucketed by interval (command 650/43) for the given objects and error types.
	 */
	@Override
	public TABLE findErrorCountGroupByInterval(short sid, long stime, long etime, long intervalInMinute, byte otype, int[] oids, short[] errorTypes,
											   DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
		TMAP param = new TMAP();
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		param.put("intervalInMinute", new LONG(intervalInMinute));
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oids));
		param.put("errorTypes", new SHORTS(errorTypes));

		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 43, param.toBytes());
		TABLE result = CommandResponseUtil.getDataAsTABLE(DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue()));

		return result;
	}

	/**
	 * Error counts per object (command 650/44); it takes no interval, so the whole range is
	 * counted at once.
	 */
	@Override
	public TABLE findErrorCountGroupByObject(short sid, long stime, long etime, byte otype, int[] oids, short[] errorTypes,
											 DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
		TMAP param = new TMAP();
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oids));
		param.put("errorTypes", new SHORTS(errorTypes));

		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 44, param.toBytes());
		TABLE result = CommandResponseUtil.getDataAsTABLE(DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue()));

		return result;
	}

	/**
	 * Error counts per error type (command 650/45). searchErrorCount reads the reply as error type
	 * in column 0 and count in column 1.
	 */
	@Override
	public TABLE findErrorCountGroupByErrorType(short sid, long stime, long etime, byte otype, int[] oids, short[] errorTypes,
												DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
		TMAP param = new TMAP();
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oids));
		param.put("errorTypes", new SHORTS(errorTypes));

		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 45, param.toBytes());
		TABLE result = CommandResponseUtil.getDataAsTABLE(DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue()));

		return result;
	}

	/**
	 * Serializes the parameter set shared by the four event-count commands (650/48, 50, 51 and 52)
	 * and returns the bytes to send.
	 */
	private byte[] createParameter(long stime, long etime, long intervalInMinute, byte otype, int[] oids, short[] errorTypeList, byte[] eventLevelList,
								   boolean includeMetricEvent, boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag) {
		TMAP param = new TMAP();
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		// A negative interval omits the key entirely; callers that do not group by time pass -1.
		// Zero is still sent.
		if (intervalInMinute > -1) {
			param.put("intervalInMinute", new LONG(intervalInMinute));
		}
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oids));
		param.put("errorTypeList", new SHORTS(errorTypeList));
		param.put("eventLevelList", TypeConverter.toBYTES(eventLevelList));
		param.put("includeMetricEvent", new BOOL(includeMetricEvent));
		param.put("filterByShowAlertFlag", new BOOL(filterByShowAlertFlag));
		param.put("sendExternalNotificationFlag", new BOOL(sendExternalNotificationFlag));
		return param.toBytes();
	}

	/**
	 * Event counts bucketed by interval (command 650/48); the only event-count variant that passes
	 * a real interval to createParameter.
	 */
	@Override
	public TABLE findEventCountGroupByInterval(short sid, long stime, long etime, long intervalInMinute, byte otype, int[] oids, short[] errorTypeList,
											   byte[] eventLevelList, boolean includeMetricEvent, boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag,
											   DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
		byte[] parameter = createParameter(stime, etime, intervalInMinute, otype, oids, errorTypeList, eventLevelList, includeMetricEvent, filterByShowAlertFlag,
			sendExternalNotificationFlag);

		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 48, parameter);
		TABLE result = CommandResponseUtil.getDataAsTABLE(DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue()));

		return result;
	}

	/**
	 * Event counts per object (command 650/50); passes -1 so no interval is sent.
	 */
	@Override
	public TABLE findEventCountGroupByObject(short sid, long stime, long etime, byte otype, int[] oids, short[] errorTypeList, byte[] eventLevelList,
											 boolean includeMetricEvent, boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag,
											 DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
		byte[] parameter = createParameter(stime, etime, -1, otype, oids, errorTypeList, eventLevelList, includeMetricEvent, filterByShowAlertFlag, sendExternalNotificationFlag);

		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 50, parameter);
		TABLE result = CommandResponseUtil.getDataAsTABLE(DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue()));

		return result;
	}

	/**
	 * Event counts per event type (command 650/51), with no interval.
	 */
	@Override
	public TABLE findEventCountGroupByType(short sid, long stime, long etime, byte otype, int[] oids, short[] errorTypeList, byte[] eventLevelList,
										   boolean includeMetricEvent, boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag,
										   DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
		byte[] parameter = createParameter(stime, etime, -1, otype, oids, errorTypeList, eventLevelList, includeMetricEvent, filterByShowAlertFlag, sendExternalNotificationFlag);

		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 51, parameter);
		TABLE result = CommandResponseUtil.getDataAsTABLE(DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue()));

		return result;
	}

	/**
	 * Event counts per event level (command 650/52), with no interval.
	 */
	@Override
	public TABLE findEventCountGroupByLevel(short sid, long stime, long etime, byte otype, int[] oids, short[] errorTypeList, byte[] eventLevelList,
											boolean includeMetricEvent, boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag,
											DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
		byte[] parameter = createParameter(stime, etime, -1, otype, oids, errorTypeList, eventLevelList, includeMetricEvent, filterByShowAlertFlag, sendExternalNotificationFlag);

		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 52, parameter);
		TABLE result = CommandResponseUtil.getDataAsTABLE(DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue()));

		return result;
	}

	/**
	 * Asks command 550/62 for the top objects by one metric under one row function, capped at
	 * countLimit.
	 */
	@Override
	public INTS findMetricsTopN(short sid, long stime, long etime, byte otype, int[] oids, short metrics, byte rowFunction, int countLimit,
								DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
		TMAP param = new TMAP();
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oids));
		param.put("mxid", new SHORT(metrics));
		param.put("rowFunction", new BYTE(rowFunction));
		param.put("countLimit", new INT(countLimit));

		CommandRequest commandRequest = new CommandRequest((short) 550, (byte) 62, param.toBytes());
		// The reply is cast to INTS, so any other reply type raises ClassCastException.
		return (INTS) CommandResponseUtil.getDataAsTYPE(DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue()));
	}

	/**
	 * Top services (command 650/54), ordered by the server on the field named in orderFieldName,
	 * capped at countLimit.
	 */
	@Override
	public TABLE findServiceTopN(short sid, long stime, long etime, byte otype, byte serviceDBType, String orderFieldName, int[] oids, int countLimit,
								 DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
		TMAP param = new TMAP();
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oids));
		param.put("serviceDBType", new BYTE(serviceDBType));
		param.put("orderFieldName", TypeConverter.toSTRING(orderFieldName));
		param.put("countLimit", new INT(countLimit));

		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 54, param.toBytes());
		return CommandResponseUtil.getDataAsTABLE(DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue()));
	}

	/**
	 * Top events (command 650/53). It builds the same filter fields as createParameter, without an
	 * interval, plus countLimit.
	 */
	@Override
	public TABLE findEventTopN(short sid, long stime, long etime, byte otype, int[] oids, boolean includeMetricEvent, short[] errorTypeList, byte[] eventLevelList,
							   boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag, int countLimit, DataServerCallTimeoutMillis timeoutMillis)
		throws DataServerException {
		TMAP param = new TMAP();
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oids));
		param.put("includeMetricEvent", new BOOL(includeMetricEvent));
		param.put("errorTypeList", new SHORTS(errorTypeList));
		param.put("eventLevelList", TypeConverter.toBYTES(eventLevelList));
		param.put("filterByShowAlertFlag", new BOOL(filterByShowAlertFlag));
		param.put("sendExternalNotificationFlag", new BOOL(sendExternalNotificationFlag));
		param.put("countLimit", new INT(countLimit));

		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 53, param.toBytes());
		return CommandResponseUtil.getDataAsTABLE(DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue()));
	}

	/**
	 * Top error counts (command 650/46) for the given objects and error types, capped at
	 * countLimit.
	 */
	@Override
	public TABLE findErrorTopN(short sid, long stime, long etime, byte otype, int[] oids, short[] errorTypes, int countLimit, DataServerCallTimeoutMillis timeoutMillis)
		throws DataServerException {
		TMAP param = new TMAP();
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oids));
		param.put("errorTypes", new SHORTS(errorTypes));
		param.put("countLimit", new INT(countLimit));

		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 46, param.toBytes());
		return CommandResponseUtil.getDataAsTABLE(DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue()));
	}

	/**
	 * Metric summary over a date span and a time-of-day window (command 550/63). Each entry of
	 * addMetrics becomes one requested column.
	 */
	@Override
	public TABLE findMetricsSummary(short sid, String sdate, String edate, long startTimeInDay, long endTimeInDay, long intervalInMinute, byte otype, int[] oids,
		 short[] addMetrics, byte[] addRowFunctions, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
		TMAP param = new TMAP();
		param.put("sdate", TypeConverter.toSTRING(sdate));
		param.put("edate", TypeConverter.toSTRING(edate));
		param.put("startTimeInDay", new LONG(startTimeInDay));
		param.put("endTimeInDay", new LONG(endTimeInDay));
		param.put("intervalInMinute", new LONG(intervalInMinute));
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oids));

		TLIST columnList = new TLIST();
		// Every column is sent with row function -1; addRowFunctions is not read here.
		for (short addMetric : addMetrics) {
			TMAP column = new TMAP();
			column.put("mxid", new SHORT(addMetric));
			column.put("rowFunction", new BYTE((byte) -1));
			columnList.add(column);
		}
		param.put("columnList", columnList);

		CommandRequest commandRequest = new CommandRequest((short) 550, (byte) 63, param.toBytes());
		return CommandResponseUtil.getDataAsTABLE(DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue()));
	}

	/**
	 * Summary overload that also renames the metric column headers from the metric definition
	 * names.
	 */
	@Override
	public TABLE findMetricsSummary(short sid, String sdate, String edate, long startTimeInDay, long endTimeInDay, long intervalInMinute, byte otype, int[] oids,
									short[] addMetrics, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
		TABLE table = findMetricsSummary(sid, sdate, edate, startTimeInDay, endTimeInDay, intervalInMinute, otype, oids, addMetrics, null, timeoutMillis);

		for (int i = 0; i < addMetrics.length; i++) {
			// Metric column headers start at index 2, so the table's first two columns are left
			// unchanged; e.g. the second entry of addMetrics names column 3.
			table.setHead(2 + i, MxDef.names.getName(addMetrics[i]));
		}

		return table;
	}

	/**
	 * Starts a multi-domain event-list search and returns the session key that
	 * getEventListWithSessionKey must be polled with.
	 */
	@Override
	public String getSessionKeyForEventList(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype, short[] errorTypes,
											byte[] eventLevelList, boolean includeMetricEvent, boolean includeMetricCompareEvent, boolean filterByShowAlertFlag,
											boolean sendExternalNotificationFlag, boolean includeOnlyAlive) {
		EventListSearchCondition param = getEventListSearchCondition(errorTypes, eventLevelList, includeMetricEvent, includeMetricCompareEvent,
			filterByShowAlertFlag, sendExternalNotificationFlag, includeOnlyAlive);
		TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(new TimeRangeViewData(stime, etime), otype, domainToOids);
		return MultiDomainSearch.GET_EVENT_LIST.createSession(new TimeRangeAndOidSupportingSearchRequest<>(param, timeRangeAndOidFilter));
	}

	/**
	 * Returns one page of an event-list session as a map: "hasNext" tells whether to poll again,
	 * "progress" reports the search's progress, and "partialData" holds the converted rows.
	 */
	@Override
	public Map<String, Object> getEventListWithSessionKey(String session) throws DataServerException {
		PartialResponseBySession<LimitedList<EventViewData>> response = MultiDomainSearch.GET_EVENT_LIST.get(session);
		Map<String, Object> result = new HashMap<>();
		result.put("hasNext", response.hasNext);
		result.put("progress", response.progress);
		result.put("partialData", convertToMapForEventList(response.partialData.list));
		return result;
	}

	/**
	 * Starts a multi-domain event-count search that wraps the event-list filter with an interval
	 * and a zero-count flag, and returns its session key.
	 */
	@Override
	public String getSessionKeyForEventCount(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype,
											 short[] errorTypes, byte[] eventLevelList,
											 boolean includeMetricEvent, boolean includeMetricCompareEvent,
											 boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag,
											 long intervalInMinute, boolean includeOnlyAlive,
											 boolean checkCountZero) {
		EventListSearchCondition listCond = getEventListSearchCondition(errorTypes, eventLevelList, includeMetricEvent, includeMetricCompareEvent,
			filterByShowAlertFlag, sendExternalNotificationFlag, includeOnlyAlive);
		EventCountSearchCondition param = new EventCountSearchCondition(listCond, intervalInMinute, checkCountZero);
		TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(new TimeRangeViewData(stime, etime), otype, domainToOids);
		return MultiDomainSearch.GET_EVENT_COUNT.createSession(new TimeRangeAndOidSupportingSearchRequest<>(param, timeRangeAndOidFilter));
	}

	/**
	 * Polls an event-count session. otype is passed in separately and labels every row, because
	 * the row data is converted using the caller's object type.
	 */
	@Override
	public Map<String, Object> getEventCountWithSessionKey(byte otype, String session) throws DataServerException {
		PartialResponseBySession<LimitedList<EventCountRowViewData>> response = MultiDomainSearch.GET_EVENT_COUNT.get(session);
		Map<String, Object> result = new HashMap<>();
		result.put("hasNext", response.hasNext);
		result.put("progress", response.progress);
		result.put("partialData", convertToMapForEventCount(otype, response.partialData.list));
		return result;
	}

	/**
	 * Packs the event filter options into an EventListSearchCondition. Time range and objects are
	 * not part of it; they travel separately in a TimeRangeAndOidFilter.
	 */
	private EventListSearchCondition getEventListSearchCondition(short[] errorTypes, byte[] eventLevelList, boolean includeMetricEvent,
																boolean includeMetricCompareEvent, boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag,
																boolean includeOnlyAlive) {
		// This conversion uses com.aries.data.db.TypeConverter, not the imported
		// aries.lang.util.TypeConverter used for the TMAP parameters.
		return new EventListSearchCondition(com.aries.data.db.TypeConverter.toList(errorTypes),
			includeMetricEvent,
			includeMetricCompareEvent,
			com.aries.data.db.TypeConverter.toList(eventLevelList),
			filterByShowAlertFlag,
			sendExternalNotificationFlag,
			includeOnlyAlive);
	}

	/**
	 * Starts a multi-domain error-list search for the given error types, optionally filtered by
	 * one application key, and returns its session key.
	 */
	@Override
	public String getSessionKeyForErrorList(Map<Short, Set<Integer>> domainToOids, long startTime, long endTime, byte otype, short[] errorTypes, int applicationNameKey) {
		ErrorListSearchCondition filter = getErrorListSearchCondition(domainToOids, otype, errorTypes, startTime, endTime, applicationNameKey);
		TimeRangeAndOidSupportingSearchRequest<ErrorListSearchCondition> searchRequest = new TimeRangeAndOidSupportingSearchRequest<>(filter,
			new TimeRangeAndOidFilter(new TimeRangeViewData(startTime, endTime), otype, domainToOids));

		return MultiDomainSearch.GET_ERROR_LIST.createSession(searchRequest);
	}

	/**
	 * Polls an error-list session and returns the same three keys as the other session readers.
	 */
	@Override
	public Map<String, Object> getErrorListWithSessionKey(String session) {
		PartialResponseBySession<LimitedList<ErrorViewData>> data = MultiDomainSearch.GET_ERROR_LIST.get(session);
		Map<String, Object> result = new HashMap<>();
		result.put("hasNext", data.hasNext);
		result.put("progress", data.progress);
		result.put("partialData", convertToMapForErrorList(data.partialData.list));
		return result;
	}

	/**
	 * Starts an error-count search that adds an interval to the error-list filter and returns its
	 * session key.
	 */
	@Override
	public String getSessionKeyForErrorCount(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype, short[] errorTypes, long intervalInMinute, int applicationNameKey) {
		ErrorListSearchCondition listCond = getErrorListSearchCondition(domainToOids, otype, errorTypes, stime, etime, applicationNameKey);
		ErrorCountSearchCondition param = new ErrorCountSearchCondition(listCond, intervalInMinute);
		TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(new TimeRangeViewData(stime, etime), otype, domainToOids);
		return MultiDomainSearch.GET_ERROR_COUNT.createSession(new TimeRangeAndOidSupportingSearchRequest<>(param, timeRangeAndOidFilter));
	}

	/**
	 * Polls an error-count session. checkZeroCount decides whether rows with a count of zero are
	 * kept in partialData.
	 */
	@Override
	public Map<String, Object> getErrorCountWithSessionKey(byte otype, boolean checkZeroCount, String session) throws DataServerException {
		PartialResponseBySession<LimitedList<ErrorCountRowViewData>> data = MultiDomainSearch.GET_ERROR_COUNT.get(session);
		Map<String, Object> result = new HashMap<>();
		result.put("hasNext", data.hasNext);
		result.put("progress", data.progress);
		result.put("partialData", convertToMapForErrorCount(otype, checkZeroCount, data.partialData.list));
		return result;
	}

	/**
	 * Builds the error filter from the error types and the application key; the domain map, otype
	 * and time range given here are not read.
	 */
	private ErrorListSearchCondition getErrorListSearchCondition(Map<Short, Set<Integer>> domainOidPairs, byte otype,
																short[] errorTypes, long startTime, long endTime, int applicationNameKey) {
		// -1 means no application filter
		return new ErrorListSearchCondition(com.aries.data.db.TypeConverter.toList(errorTypes),
			applicationNameKey != -1 ? Integer.valueOf(applicationNameKey) : null,
			false);
	}

	/**
	 * Turns error rows into display maps with names from the caches and event text from
	 * EventRuleService.
	 */
	private List<Map<String, Object>> convertToMapForErrorList(List<ErrorViewData> table) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (ErrorViewData data : table) {
			Map<String, Object> map = new HashMap<>();
			float val = data.valueOrN1;
			short errorType = data.errorType;
			String msg = data.detailMessageOrNull;

			map.put("sid", data.domainId);
			map.put("oid", data.oid);
			// Concatenating with an empty string turns the transaction id into text, so a zero id
			// becomes "0".
			map.put("relevantTxId", "" + data.sourceTransactionIdOrZero);
			map.put("time", data.time);
			map.put("errorTypeName", ErrorTypeDef.names.getName(errorType));
			map.put("subject", ErrorTypeDef.names.getName(errorType));
			map.put("value", val);
			map.put("profileIndex", data.profileIndexOrN1);
			// otype 2 takes its name from the business cache; every other otype uses the instance
			// cache.
			if (data.otype == 2) {
				map.put("name", BusinessCacheManager.getShortName(data.domainId, data.oid));
			} else {
				map.put("name", InstanceCacheManager.getShortName(data.domainId, data.oid));
			}
			// The domain name is looked up as oid 0 in the instance cache for that domain.
			map.put("domainName", InstanceCacheManager.getShortName(data.domainId, 0));
			map.put("detailMessage", msg);
			// The message is prefixed with a space and stripped of newlines. The value suffix is
			// added only when the value is above zero, so a -1 (no value) or 0 adds nothing, while
			// 3.5 adds " value=3.5".
			map.putAll(EventRuleService.getEventText(data.applicationNameOrNull,
				(msg != null ? (" " + msg).replaceAll("\n", "") : ""),
				(val > 0 ? " value=" + val : "")));

			list.add(map);
		}
		return list;
	}

	/**
	 * Turns error-count rows into display maps, naming each object through the cache that matches
	 * the caller's otype.
	 */
	private List<Map<String, Object>> convertToMapForErrorCount(byte otype, boolean checkZeroCount, List<ErrorCountRowViewData> table) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (ErrorCountRowViewData data : table) {
			Map<String, Object> map = new HashMap<>();
			map.put("time", data.startTime);
			map.put("errorTypeName", ErrorTypeDef.names.getName(data.errorType));
			map.put("count", data.count);
			map.put("domainName", InstanceCacheManager.getShortName(data.domainId, 0));
			if (otype == 2) {
				map.put("name", BusinessCacheManager.getShortName(data.domainId, data.oid));
			} else {
				map.put("name", InstanceCacheManager.getShortName(data.domainId, data.oid));
			}
			// When checkZeroCount is true every row is kept. Otherwise only rows with a count
			// above zero are kept, so empty buckets disappear from the output.
			if (checkZeroCount) {
				list.add(map);
			} else {
				if (data.count > 0) {
					list.add(map);
				}
			}
		}
		return list;
	}

	/**
	 * Turns event rows into display maps with names, level and type labels, formatted time, a
	 * rounded value and event text.
	 */
	private List<Map<String, Object>> convertToMapForEventList(List<EventViewData> table) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (EventViewData data : table) {
			Map<String, Object> map = new HashMap<>();
			String[] errorAndMetricName = getErrorAndMetricName(data.eventType, data.errorTypeOrZero, data.metricIdOrZero);
			String tmpMsg = data.simpleMessage;
			// The value is rounded to two decimals by formatting with "%.2f" and parsing the text
			// back, e.g. 1.236 becomes 1.24; a -1 stays -1.0.
			double tmpVal = Double.parseDouble(String.format("%.2f", data.valueOrN1));
			String iconType;
			// Only otype 1 with a non-zero oid gets the "instance" icon. Any other otype, or oid
			// 0, gets "business".
			if (1 == data.otype && data.oid != 0) {
				iconType = "instance";
			} else {
				iconType = "business";
			}
			if (data.otype == 2) {
				map.put("name", BusinessCacheManager.getShortName(data.domainId, data.oid));
			} else {
				map.put("name", InstanceCacheManager.getShortName(data.domainId, data.oid));
			}
			map.put("sid", data.domainId);
			map.put("domainName", InstanceCacheManager.getShortName(data.domainId, 0));
			map.put("time", data.time);
			map.put("timeStr", DateUtil.getTimestampString(data.time));
			map.put("oid", data.oid);
			map.put("errorTypeName", errorAndMetricName[0]);
			map.put("mxidName", errorAndMetricName[1]);
			map.put("eventLevel", data.level);
			map.put("eventLevelName", EventLevelDef.names.getName(data.level));
			map.put("otype", data.otype);
			map.put("otypeName", OTypeDef.names.getName(data.otype));
			map.put("iconType", iconType);
			map.put("relevantTxId", "" + data.sourceTransactionIdOrZero);
			map.put("value", tmpVal);
			map.put("message", tmpMsg);
			// A missing detail message is sent as an empty string, so the map never holds null for
			// this key.
			map.put("detailMessage", ((data.detailMessageOrNull == null) ? "" : data.detailMessageOrNull));
			map.put("customMessage", data.customMessageOrEmpty);
			// Both notification flags are always set to true here, whatever the event data holds.
			map.put("sendAlert", true);
			map.put("sendExternalNotification", true);
			map.put("key", data.key + "");
			// The event text is built as in the error list: message with a leading space and no
			// newlines, and a value suffix only for rounded values above zero.
			map.putAll(EventRuleService.getEventText(data.applicationNameOrNull,
				(tmpMsg != null ? (" " + tmpMsg).replaceAll("\n", "") : ""),
				(tmpVal > 0 ? " value=" + tmpVal : "")));
			list.add(map);
		}
		return list;
	}

	/**
	 * Turns event-count rows into display maps. The caller's otype, not a per-row value, picks the
	 * name cache and fills "otype" and "otypeName".
	 */
	private List<Map<String, Object>> convertToMapForEventCount(byte otype, List<EventCountRowViewData> table) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (EventCountRowViewData data : table) {
			Map<String, Object> map = new HashMap<>();
			String[] errorAndMetricName = getErrorAndMetricName(data.eventType, data.errorTypeOrZero, data.metricIdOrZero);

			if (otype == 2) {
				map.put("name", BusinessCacheManager.getShortName(data.domainId, data.oid));
			} else {
				map.put("name", InstanceCacheManager.getShortName(data.domainId, data.oid));
			}

			map.put("time", data.startTime);
			map.put("domainName", InstanceCacheManager.getShortName(data.domainId, 0));
			map.put("errorTypeName", errorAndMetricName[0]);
			map.put("mxidName", errorAndMetricName[1]);
			map.put("eventLevelName", EventLevelDef.names.getName(data.level));
			map.put("count", data.count);

			map.put("otype", otype);
			map.put("otypeName", OTypeDef.names.getName(otype));

			list.add(map);
		}
		return list;
	}

	/**
	 * Returns a two-element array {error-type label, metric name}, each defaulting to "". Event
	 * types not matched by any branch keep both empty.
	 */
	private String[] getErrorAndMetricName(EventType eventType, short errorType, short mxid) {
		String[] names = new String[] { "", "" };
		// ERROR events, and LEGACY events with metric id 0, are labeled by their error-type name
		// and have no metric name.
		if (EventType.ERROR == eventType || (EventType.LEGACY == eventType && mxid == 0)) {
			names[0] = ErrorTypeDef.names.getName(errorType);
		} else if (EventType.METRIC == eventType || EventType.LEGACY == eventType) {
			names[0] = I18nManager.get("ui.label.metricsEvent");
			names[1] = MxDef.names.getName(mxid);
		} else if (EventType.METRIC_COMPARE == eventType) {
			names[0] = I18nManager.get("ui.label.metricsCompareEvent");
			names[1] = MxDef.names.getName(mxid);
		}
		return names;
	}

}
