/* Stand-in for the data server, which is not in this repository: the DB search's tables of errors and events. */
package aries.stub.dataserver;

import aries.lang.BYTE;
import aries.lang.BYTES;
import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.SHORT;
import aries.lang.SHORTS;
import aries.lang.TABLE;
import aries.lang.TMAP;
import aries.lang.TYPE;
import com.aries.data.viewdata.ErrorListSearchCondition;
import com.aries.data.viewdata.ErrorViewData;
import com.aries.data.viewdata.EventCountRowViewData;
import com.aries.data.viewdata.EventCountSearchCondition;
import com.aries.data.viewdata.EventListSearchCondition;
import com.aries.data.viewdata.TimeRangeAndOidFilter;
import com.aries.data.viewdata.TimeRangeAndOidSupportingSearchRequest;
import com.aries.data.viewdata.TimeRangeViewData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.ToIntFunction;

/**
 * The counts of the errors (650/43-46, as 728/1 lists them) and events (650/48, 50-53, as 730/3 counts them) of the
 * objects asked ("otype", "oids"; no oid: every instance) from "stime" to "etime", of the error types (and event
 * levels, metric events) asked, in the columns DBSearchController reads, then the count: by interval (the start of
 * each "intervalInMinute" from stime), by object, by error type (and metric), by level, or the top "countLimit" objects
 * and types, the most counted first.
 */
final class EventTables {
	private final Events events;

	EventTables(Events events) {
		this.events = events;
	}

	/** 650/43 */
	TABLE errorsByInterval(TMAP request) {
		long start = request.longValue("stime");
		long interval = Math.max(1, request.longValue("intervalInMinute")) * 60000L;
		return counted(errors(request), error -> new TYPE[] { new LONG(start + (error.time - start) / interval * interval) },
				error -> 1, 0, "time");
	}

	/** 650/44 */
	TABLE errorsByObject(TMAP request) {
		return counted(errors(request), error -> new TYPE[] { new INT(error.oid) }, error -> 1, 0, "oid");
	}

	/** 650/45 */
	TABLE errorsByType(TMAP request) {
		return counted(errors(request), error -> new TYPE[] { new SHORT(error.errorType) }, error -> 1, 0, "errorType");
	}

	/** 650/46 */
	TABLE errorTopN(TMAP request) {
		return counted(errors(request), error -> new TYPE[] { new INT(error.oid), new SHORT(error.errorType) }, error -> 1,
				request.intValue("countLimit"), "oid", "errorType");
	}

	/** 650/48 */
	TABLE eventsByInterval(TMAP request) {
		return counted(events(request), row -> new TYPE[] { new LONG(row.startTime) }, row -> row.count, 0, "time");
	}

	/** 650/50 */
	TABLE eventsByObject(TMAP request) {
		return counted(events(request), row -> new TYPE[] { new INT(row.oid) }, row -> row.count, 0, "oid");
	}

	/** 650/51 */
	TABLE eventsByType(TMAP request) {
		return counted(events(request), row -> new TYPE[] { new SHORT(row.errorTypeOrZero), new SHORT(row.metricIdOrZero) },
				row -> row.count, 0, "errorType", "mxid");
	}

	/** 650/52 */
	TABLE eventsByLevel(TMAP request) {
		return counted(events(request), row -> new TYPE[] { new BYTE(row.level) }, row -> row.count, 0, "eventLevel");
	}

	/** 650/53 */
	TABLE eventTopN(TMAP request) {
		return counted(events(request), row -> new TYPE[] { new INT(row.oid), new SHORT(row.errorTypeOrZero),
				new SHORT(row.metricIdOrZero), new BYTE(row.level) }, row -> row.count, request.intValue("countLimit"),
				"oid", "errorType", "mxid", "eventLevel");
	}

	/** The errors of the objects in the time range, of the error types (none: all), as 728/1 lists them. */
	@SuppressWarnings("unchecked")
	List<ErrorViewData> errors(TimeRangeAndOidFilter filter, List<Short> errorTypes) {
		return (List<ErrorViewData>) events.part(events.errorListSession(new TimeRangeAndOidSupportingSearchRequest<>(
				new ErrorListSearchCondition(errorTypes, null, false), filter))).partialData;
	}

	private List<ErrorViewData> errors(TMAP request) {
		return errors(filter(request), shorts(request, "errorTypes"));
	}

	@SuppressWarnings("unchecked")
	private List<EventCountRowViewData> events(TMAP request) {
		List<Byte> levels = new ArrayList<Byte>();
		for (byte level : ((BYTES) request.get("eventLevelList")).value) {
			levels.add(level);
		}
		EventListSearchCondition condition = new EventListSearchCondition(shorts(request, "errorTypeList"),
				request.boolValue("includeMetricEvent"), levels, request.boolValue("filterByShowAlertFlag"),
				request.boolValue("sendExternalNotificationFlag"), false);
		return (List<EventCountRowViewData>) events.part(events.eventCountSession(new TimeRangeAndOidSupportingSearchRequest<>(
				new EventCountSearchCondition(condition, request.longValue("intervalInMinute"), false), filter(request))))
				.partialData;
	}

	private static TimeRangeAndOidFilter filter(TMAP request) {
		Set<Integer> oids = new HashSet<Integer>();
		for (int oid : ViewQueries.ints(request, "oids")) {
			oids.add(oid);
		}
		return new TimeRangeAndOidFilter(new TimeRangeViewData(request.longValue("stime"), request.longValue("etime")),
				request.byteValue("otype"), Collections.singletonMap((short) 0, oids));
	}

	private static List<Short> shorts(TMAP request, String key) {
		List<Short> values = new ArrayList<Short>();
		for (short value : ((SHORTS) request.get(key)).value) {
			values.add(value);
		}
		return values;
	}

	/** A row for each key (its columns, then its items' count): in key order, or the top limit (> 0), the most counted first. */
	private static <T> TABLE counted(List<T> items, Function<T, TYPE[]> key, ToIntFunction<T> count, int limit,
			String... head) {
		Map<List<TYPE>, Integer> counts = new TreeMap<List<TYPE>, Integer>(EventTables::compare);
		for (T item : items) {
			counts.merge(Arrays.asList(key.apply(item)), count.applyAsInt(item), Integer::sum);
		}
		List<Map.Entry<List<TYPE>, Integer>> rows = new ArrayList<Map.Entry<List<TYPE>, Integer>>(counts.entrySet());
		if (limit > 0) {
			rows.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
			rows = rows.subList(0, Math.min(limit, rows.size()));
		}
		TABLE table = new TABLE(Arrays.copyOf(head, head.length + 1));
		table.setHead(head.length, "count");
		for (Map.Entry<List<TYPE>, Integer> row : rows) {
			List<TYPE> columns = new ArrayList<TYPE>(row.getKey());
			columns.add(new INT(row.getValue()));
			table.add(columns.toArray(new TYPE[0]));
		}
		return table;
	}

	private static int compare(List<TYPE> a, List<TYPE> b) {
		for (int i = 0; i < a.size(); i++) {
			int compared = a.get(i).compareTo(b.get(i));
			if (compared != 0) {
				return compared;
			}
		}
		return 0;
	}
}
