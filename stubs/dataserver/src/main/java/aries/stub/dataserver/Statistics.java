/* Stand-in for the data server, which is not in this repository: statistics of the kept metrics. */
package aries.stub.dataserver;

import aries.def.MxDef;
import aries.lang.BYTES;
import aries.lang.DOUBLE;
import aries.lang.DOUBLES;
import aries.lang.INT;
import aries.lang.INTS;
import aries.lang.LONG;
import aries.lang.TABLE;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.TYPE;
import aries.lang.record.RealtimeObjectRecord;
import aries.stub.dataserver.DataServerStub.Agent;
import aries.util.DateConvertor;
import com.aries.data.viewdata.DailyObjectStatisticKey;
import com.aries.handler.perf.MetricValueMerger;
import com.aries.handler.perf.MetricValueMergerFactory;
import com.aries.handler.perf.SafeMetricValueMerger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The statistics (550/*) of the realtime metrics the agents sent (722/1 RealtimeObjectRecord): a minute's value is
 * the metric's own merge (MetricValueMergerFactory: sum of counts, maximum of "max_" metrics, else average) of the
 * samples kept in that minute, a longer interval merges its minutes the same way, and the domain (instance oid 0)
 * merges its instances' values. Samples are kept for a bounded time (DataServerStub.MAX_UPLOADS_PER_KIND), so each
 * minute's value is kept (MinuteValues) once it has closed, for KEPT, and read instead of its samples; no row function
 * but the metric's own merge is known. The error and event counts (MxDef.error_count, event_count,
 * event_normal/warning/fatal_count) of a minute are those of the errors and events (Events), which are bounded too, so
 * they are kept the same way.
 */
final class Statistics {
	private static final long MINUTE = 60000L;
	private static final int MINUTES_A_DAY = 24 * 60;
	private static final byte OTYPE_INSTANCE = 1;
	private static final String[] SUMMARY_HEAD = { "oid", "intervalStartTime" };
	/** Two days: the view compares a day with the day before. */
	private static final long KEPT = 2 * MINUTES_A_DAY * MINUTE;
	/** How long after its end a minute's samples are all there: the agents send every second. */
	private static final long CLOSING = 10000L;

	private final DataServerStub stub;
	private final ViewQueries queries;
	private final Events events;
	private long keptUntil;

	Statistics(DataServerStub stub, ViewQueries queries, Events events) {
		this.stub = stub;
		this.queries = queries;
		this.events = events;
	}

	/** 550/65: the day's value of each minute, -1 where none. */
	double[] oneDay(DailyObjectStatisticKey key) {
		return minutes(key.oTypeOidPair.oType, key.oTypeOidPair.oid, key.metricId,
				DateConvertor.getDateFormat(key.date).getTime(), MINUTES_A_DAY);
	}

	/** 550/10, 20, 30: the day ("date") of the store key ("skey") in slots of the given minutes, 0 where none. */
	DOUBLES daySlots(TMAP request, int slotMinutes) {
		long key = request.longValue("skey");
		long day = DateConvertor.getDateFormat(request.stringValue("date")).getTime();
		return new DOUBLES(zeroWhereNone(slots(minutes((byte) (key >>> 48), (int) key, (short) (key >>> 32), day,
				MINUTES_A_DAY), slotMinutes, (short) (key >>> 32))));
	}

	/**
	 * 550/60: for each query (otype, oids, mxid, rowFunctions), for each oid, for each row function, the values of
	 * the intervals from startTime (rows startRow.., at most rowLimit, up to endTime), 0 where none.
	 */
	TLIST metricsData(TMAP request) {
		long start = request.longValue("startTime");
		long interval = Math.max(1, request.longValue("intervalInMinute")) * MINUTE;
		long rows = Math.min((long) request.intValue("rowLimit"), Math.max(0,
				(request.longValue("endTime") - start + interval - 1) / interval - request.intValue("startRow")));
		long from = start + request.intValue("startRow") * interval;
		int minutes = (int) ((Math.min(request.longValue("endTime"), from + rows * interval) - from + MINUTE - 1) / MINUTE);
		TLIST answer = new TLIST();
		TLIST queryList = (TLIST) request.get("queryList");
		for (int q = 0; q < queryList.size(); q++) {
			TMAP query = (TMAP) queryList.get(q);
			TYPE functions = query.get("rowFunctions");
			TLIST byOid = new TLIST();
			for (int oid : ViewQueries.ints(query, "oids")) {
				double[] values = zeroWhereNone(slots(minutes(query.byteValue("otype"), oid, query.shortValue("mxid"), from,
						Math.max(0, minutes)), (int) (interval / MINUTE), query.shortValue("mxid")));
				TLIST byFunction = new TLIST();
				for (int f = 0; f < (functions instanceof BYTES ? ((BYTES) functions).value.length : 1); f++) {
					byFunction.add(new DOUBLES(values));
				}
				byOid.add(byFunction);
			}
			answer.add(byOid);
		}
		return answer;
	}

	/** 550/61: the values of the oids merged, one DOUBLE an interval from stime to etime, 0 where none. */
	TLIST mergedByInterval(TMAP request) {
		short mxid = request.shortValue("mxid");
		int slotMinutes = (int) Math.max(1, request.longValue("intervalInMinute"));
		double[] values = zeroWhereNone(slots(merged(request.byteValue("otype"), ViewQueries.ints(request, "oids"),
				mxid, request.longValue("stime"), request.longValue("etime")), slotMinutes, mxid));
		TLIST answer = new TLIST();
		for (double value : values) {
			answer.add(new DOUBLE(value));
		}
		return answer;
	}

	/** 550/62: the oids ranked by their value from stime to etime, highest first, at most countLimit. */
	INTS topN(TMAP request) {
		short mxid = request.shortValue("mxid");
		List<double[]> ranked = new ArrayList<double[]>();
		for (int oid : ViewQueries.ints(request, "oids")) {
			double[] values = merged(request.byteValue("otype"), new int[] { oid }, mxid, request.longValue("stime"),
					request.longValue("etime"));
			ranked.add(new double[] { oid, SafeMetricValueMerger.wrap(MetricValueMergerFactory.get(mxid)).merge(values, 0, values.length) });
		}
		ranked.sort((a, b) -> Double.compare(b[1], a[1]));
		int[] oids = new int[Math.min(Math.max(0, request.intValue("countLimit")), ranked.size())];
		for (int i = 0; i < oids.length; i++) {
			oids[i] = (int) ranked.get(i)[0];
		}
		return new INTS(oids);
	}

	/**
	 * 550/63: for each date from sdate to edate, each oid and each interval from startTimeInDay to endTimeInDay, a
	 * row (oid, intervalStartTime, the value of each column's metric, 0 where none).
	 */
	TABLE summary(TMAP request) {
		TLIST columns = (TLIST) request.get("columnList");
		String[] head = Arrays.copyOf(SUMMARY_HEAD, SUMMARY_HEAD.length + columns.size());
		for (int c = 0; c < columns.size(); c++) {
			head[SUMMARY_HEAD.length + c] = "col" + c;
		}
		TABLE table = new TABLE(head);
		int slotMinutes = (int) Math.max(1, request.longValue("intervalInMinute"));
		Calendar day = Calendar.getInstance();
		day.setTime(DateConvertor.getDateFormat(request.stringValue("sdate")));
		long lastDay = DateConvertor.getDateFormat(request.stringValue("edate")).getTime();
		for (; day.getTimeInMillis() <= lastDay; day.add(Calendar.DATE, 1)) {
			long from = day.getTimeInMillis() + request.longValue("startTimeInDay");
			int minutes = (int) Math.max(0, (day.getTimeInMillis() + request.longValue("endTimeInDay") - from + MINUTE - 1) / MINUTE);
			for (int oid : ViewQueries.ints(request, "oids")) {
				double[][] byColumn = new double[columns.size()][];
				for (int c = 0; c < byColumn.length; c++) {
					short mxid = ((TMAP) columns.get(c)).shortValue("mxid");
					byColumn[c] = zeroWhereNone(slots(minutes(request.byteValue("otype"), oid, mxid, from, minutes), slotMinutes, mxid));
				}
				for (int slot = 0; slot < (minutes + slotMinutes - 1) / slotMinutes; slot++) {
					TYPE[] row = new TYPE[head.length];
					row[0] = new INT(oid);
					row[1] = new LONG(from + slot * slotMinutes * MINUTE);
					for (int c = 0; c < byColumn.length; c++) {
						row[SUMMARY_HEAD.length + c] = new DOUBLE(byColumn[c][slot]);
					}
					table.add(row);
				}
			}
		}
		return table;
	}

	/**
	 * Keeps the value of each minute closed since the last call (or within KEPT), of every metric the agents' samples
	 * carry, for each agent and the domain (oid 0), and forgets those older than KEPT; on the stand-in's timer.
	 */
	synchronized void keepClosedMinutes(long now) {
		long to = (now - CLOSING) / MINUTE * MINUTE;
		long from = Math.max(keptUntil, to - KEPT);
		if (from >= to) {
			return;
		}
		List<Integer> oids = new ArrayList<Integer>(Arrays.asList(0));
		for (Agent agent : stub.knownAgents()) {
			oids.add(agent.oid);
		}
		for (int oid : oids) {
			Set<Short> mxids = new TreeSet<Short>();
			for (short mxid : MxDef.names.shortKeys()) {
				mxids.add(mxid);
			}
			for (RealtimeObjectRecord record : stub.getMetrics(oid)) {
				for (RealtimeObjectRecord.Entry value = record.getFirst(); value != null; value = value.getNext()) {
					mxids.add(value.getKey());
				}
			}
			for (short mxid : mxids) {
				long key = ViewQueries.storeKey(OTYPE_INSTANCE, mxid, oid);
				stub.minuteValues.keep(key, from, sampled(key, mxid, from, (int) ((to - from) / MINUTE)));
			}
		}
		stub.minuteValues.forget(0, to - KEPT);
		keptUntil = to;
	}

	/** The oids' values merged minute by minute from "from" to "to". */
	private double[] merged(byte otype, int[] oids, short mxid, long from, long to) {
		int count = (int) Math.max(0, (to - from + MINUTE - 1) / MINUTE);
		double[][] byOid = new double[oids.length][];
		for (int i = 0; i < oids.length; i++) {
			byOid[i] = minutes(otype, oids[i], mxid, from, count);
		}
		return acrossObjects(byOid, count, mxid);
	}

	/**
	 * A value for each minute from "from" (count minutes): the one kept when it closed, else the count of the errors or
	 * events, or the metric's merge of the samples, kept in it, -1 where none; the domain (instance oid 0) merges its
	 * instances' minutes, but for the metrics sampled for the domain from all its instances' data (active services,
	 * transactions); no other object type has metrics kept.
	 */
	private double[] minutes(byte otype, int oid, short mxid, long from, int count) {
		double[] values = new double[count];
		Arrays.fill(values, -1);
		if (otype != OTYPE_INSTANCE) {
			return values;
		}
		if (oid == 0 && !ActiveServices.counts(mxid) && !TransactionMetrics.derives(mxid)) {
			List<Agent> agents = stub.knownAgents();
			double[][] byAgent = new double[agents.size()][];
			for (int i = 0; i < byAgent.length; i++) {
				byAgent[i] = minutes(otype, agents.get(i).oid, mxid, from, count);
			}
			return acrossObjects(byAgent, count, mxid);
		}
		long key = ViewQueries.storeKey(otype, mxid, oid);
		values = sampled(key, mxid, from, count);
		stub.minuteValues.read(key, from, values);
		return values;
	}

	/**
	 * The count of the errors or events (Events.countedTimes) of the store key's instance, else the metric's merge of
	 * the samples of the store key, in each minute from "from" (count minutes), -1 where none.
	 */
	private double[] sampled(long key, short mxid, long from, int count) {
		double[] values = new double[count];
		Arrays.fill(values, -1);
		List<Long> counted = events.countedTimes((int) key, mxid, from, from + count * MINUTE - 1);
		if (counted != null) {
			for (long time : counted) {
				values[(int) ((time - from) / MINUTE)] = Math.max(0, values[(int) ((time - from) / MINUTE)]) + 1;
			}
			return values;
		}
		MetricValueMerger merger = MetricValueMergerFactory.get(mxid);
		List<double[]> samples = queries.samples(key, from, from + count * MINUTE - 1);
		double[] sampleValues = new double[samples.size()];
		int runStart = 0;
		for (int i = 0; i < samples.size(); i++) {
			sampleValues[i] = samples.get(i)[1];
			int minute = minute(samples.get(i), from);
			if (i + 1 == samples.size() || minute(samples.get(i + 1), from) != minute) {
				values[minute] = merger.merge(sampleValues, runStart, i + 1);
				runStart = i + 1;
			}
		}
		return values;
	}

	private static int minute(double[] sample, long from) {
		return (int) (((long) sample[0] - from) / MINUTE);
	}

	private static double[] acrossObjects(double[][] byObject, int count, short mxid) {
		MetricValueMerger merger = SafeMetricValueMerger.wrap(MetricValueMergerFactory.get(mxid));
		double[] merged = new double[count];
		double[] column = new double[byObject.length];
		for (int minute = 0; minute < count; minute++) {
			for (int i = 0; i < byObject.length; i++) {
				column[i] = byObject[i][minute];
			}
			merged[minute] = merger.merge(column, 0, column.length);
		}
		return merged;
	}

	/** The minutes merged into slots of slotMinutes (the last one may be shorter), -1 where none. */
	private static double[] slots(double[] minutes, int slotMinutes, short mxid) {
		MetricValueMerger merger = SafeMetricValueMerger.wrap(MetricValueMergerFactory.get(mxid));
		double[] slots = new double[(minutes.length + slotMinutes - 1) / slotMinutes];
		for (int i = 0; i < slots.length; i++) {
			slots[i] = merger.merge(minutes, i * slotMinutes, (i + 1) * slotMinutes);
		}
		return slots;
	}

	private static double[] zeroWhereNone(double[] values) {
		for (int i = 0; i < values.length; i++) {
			values[i] = Math.max(0, values[i]);
		}
		return values;
	}
}
