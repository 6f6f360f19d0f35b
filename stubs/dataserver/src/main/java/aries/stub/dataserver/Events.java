/* Stand-in for the data server, which is not in this repository: event rules, errors and events. */
package aries.stub.dataserver;

import aries.core.EventLevelDef;
import aries.def.ErrorTypeDef;
import aries.def.MxDef;
import aries.lang.BOOL;
import aries.lang.BYTE;
import aries.lang.DOUBLE;
import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.LONG_STRING;
import aries.lang.NULL;
import aries.lang.SHORT;
import aries.lang.SHORTS;
import aries.lang.STRING;
import aries.lang.TABLE;
import aries.lang.TMAP;
import aries.lang.TYPE;
import aries.stub.dataserver.DataServerStub.Agent;
import aries.stub.dataserver.DataServerStub.Upload;
import com.aries.data.mng.EventType;
import com.aries.data.mng.MetricCompareEventRuleKey;
import com.aries.data.viewdata.CommonMetricCompareEventRuleV2;
import com.aries.data.viewdata.ErrorCountRowViewData;
import com.aries.data.viewdata.ErrorCountSearchCondition;
import com.aries.data.viewdata.ErrorListSearchCondition;
import com.aries.data.viewdata.ErrorViewData;
import com.aries.data.viewdata.EventCountRowViewData;
import com.aries.data.viewdata.EventCountSearchCondition;
import com.aries.data.viewdata.EventListSearchCondition;
import com.aries.data.viewdata.EventViewData;
import com.aries.data.viewdata.OTypeOidPairViewData;
import com.aries.data.viewdata.PartialResponseBySession;
import com.aries.data.viewdata.RecoveryEventsRequest;
import com.aries.data.viewdata.TimeRangeAndOidFilter;
import com.aries.data.viewdata.TimeRangeAndOidSupportingSearchRequest;
import com.aries.data.viewdata.TimeRangeViewData;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Event rules as the view saves them (621/*), and the errors and events computed from what the agents sent.
 * Errors are the agents' error raw data (root type 14: transaction id, application key, error type and message
 * key), timed when received. An error is an event when its type's common rule is applied (each type's rule is
 * applied at WARNING until the view saves one) and no individual rule for the instance says otherwise, with at least
 * minimumCount errors of the type within checkTimeRange seconds. An instance metric rule (group type 101) checks each
 * sample of the metric that arrives after it is saved, once and in order, against its expression ("> 80", ">= 1.5",
 * ...), and raises an event, kept from then on, at the sample that makes minimumCount in a row meet it: a breach is
 * one event in every answer, however its samples are queried or age out. Rules of other group types and comparing
 * rules are kept and listed but raise no events. Events the view recovers (730/7, 730/10) are left out of the alive
 * ones.
 */
final class Events {
	private static final byte OTYPE_INSTANCE = 1;
	private static final byte LEVEL_WARNING = 3;
	private static final int GROUP_INSTANCE = 101;
	private static final int MAX_METRIC_EVENTS = 10000;
	private static final short TEXT_ERROR_MESSAGE = 3;
	private static final short TEXT_APPLICATION = 4;
	private static final String[] METRIC_RULE_HEAD = { "groupType", "metricId", "eventLevel", "applied", "checkTimeRange",
			"minimumCount", "rule", "iconRecoveryTime", "scriptRunEnabled", "scriptFilePathOrEmpty", "customMessageOrEmpty",
			"individualSetCount" };
	private static final String[] METRIC_TARGET_HEAD = { "oid", "rule", "applied", "scriptRunEnabled", "scriptFilePathOrEmpty" };
	private static final String[] ERROR_RULE_HEAD = { "errorType", "eventLevel", "applied", "iconRecoveryTime",
			"checkTimeRange", "minimumCount", "scriptRunEnabled", "scriptFilePathOrEmpty", "customMessageOrEmpty",
			"individualSetCount" };
	private static final String[] ERROR_TARGET_HEAD = { "instanceOid", "applied" };
	private static final String[] NOTIFY_HEAD = { "oid", "otype", "time", "message", "value", "relevantServiceNameHash",
			"detailMessageHash", "mxid", "errorType", "eventLevel", "relevantTxId", "sendAlert", "sendExternalNotification",
			"customMessageOrEmpty" };
	private static final ErrorListSearchCondition ALL_ERRORS = new ErrorListSearchCondition(allErrorTypes(), null, false);
	private static final Pattern EXPRESSION = Pattern.compile("(>=|<=|==|!=|>|<|=)\\s*(-?[0-9]+(\\.[0-9]+)?)");

	private final DataServerStub stub;
	private final ViewQueries queries;
	private final SearchSessions sessions = new SearchSessions();
	/** Metric rules by "groupType:metricId:eventLevel", as saved (621/2), and their individual rules by oid (621/5). */
	private final Map<String, TMAP> metricRules = new ConcurrentHashMap<String, TMAP>();
	private final Map<String, Map<Integer, TMAP>> metricTargets = new ConcurrentHashMap<String, Map<Integer, TMAP>>();
	/** Common error rules by error type, as saved (621/26), and the individual ones by instance oid (621/27). */
	private final Map<Integer, TMAP> errorRules = new ConcurrentHashMap<Integer, TMAP>();
	private final Map<Integer, Map<Integer, Boolean>> errorTargets = new ConcurrentHashMap<Integer, Map<Integer, Boolean>>();
	private final Map<String, CommonMetricCompareEventRuleV2> compareRules = new ConcurrentHashMap<String, CommonMetricCompareEventRuleV2>();
	private final Set<Long> recoveredKeys = ConcurrentHashMap.newKeySet();
	private final Map<Integer, Long> recoveredUntil = new ConcurrentHashMap<Integer, Long>();
	/** The metric events raised, and by "rule key:oid" the time of the last sample checked and how many in a row met the rule. */
	private final Deque<Event> raised = new ArrayDeque<Event>();
	private final Map<String, long[]> checked = new HashMap<String, long[]>();

	Events(DataServerStub stub, ViewQueries queries) {
		this.stub = stub;
		this.queries = queries;
	}

	/** One error or event, with the text keys of its message and application. */
	private static final class Event {
		long key;
		int oid;
		long time;
		EventType type;
		byte level;
		short errorType;
		short metricId;
		double value = -1;
		String message;
		int messageKey;
		int applicationKey;
		long transactionId;
		String customMessage = "";
	}

	// rules

	/** 621/1: the metric rules of the group type. */
	TABLE metricRules(TMAP request) {
		TABLE table = new TABLE(METRIC_RULE_HEAD);
		for (Map.Entry<String, TMAP> rule : new TreeMap<String, TMAP>(metricRules).entrySet()) {
			if (rule.getValue().intValue("groupType") == request.intValue("groupType")) {
				table.add(row(rule.getValue(), METRIC_RULE_HEAD, new INT(targets(metricTargets, rule.getKey()).size())));
			}
		}
		return table;
	}

	/**
	 * 621/2 saves a metric rule (a new one, or the one of the same group type, metric and level changed), checked from
	 * the samples that arrive after it: those each instance holds are taken as checked.
	 */
	synchronized byte[] saveMetricRule(TMAP rule) {
		metricRules.put(metricRuleKey(rule), rule);
		for (int oid : instances(null)) {
			List<double[]> held = queries.samples(ViewQueries.storeKey(OTYPE_INSTANCE, rule.shortValue("metricId"), oid),
					Long.MIN_VALUE, Long.MAX_VALUE);
			checked.put(metricRuleKey(rule) + ":" + oid,
					new long[] { held.isEmpty() ? Long.MIN_VALUE : (long) held.get(held.size() - 1)[0], 0 });
		}
		return ViewQueries.OK;
	}

	/** 621/3 removes a metric rule and its individual rules. */
	byte[] removeMetricRule(TMAP key) {
		metricTargets.remove(metricRuleKey(key));
		return metricRules.remove(metricRuleKey(key)) != null ? ViewQueries.OK : ViewQueries.FAIL;
	}

	/** 621/4: the individual rules of a metric rule. */
	TABLE metricTargets(TMAP key) {
		TABLE table = new TABLE(METRIC_TARGET_HEAD);
		for (TMAP target : new TreeMap<Integer, TMAP>(targets(metricTargets, metricRuleKey(key))).values()) {
			table.add(row(target, METRIC_TARGET_HEAD));
		}
		return table;
	}

	/** 621/5 saves an individual rule of a metric rule that exists. */
	byte[] saveMetricTarget(TMAP target) {
		if (!metricRules.containsKey(metricRuleKey(target))) {
			return ViewQueries.FAIL;
		}
		metricTargets.computeIfAbsent(metricRuleKey(target), key -> new ConcurrentHashMap<Integer, TMAP>())
				.put(target.intValue("oid"), target);
		return ViewQueries.OK;
	}

	byte[] removeMetricTarget(TMAP target) {
		return targets(metricTargets, metricRuleKey(target)).remove(target.intValue("oid")) != null ? ViewQueries.OK
				: ViewQueries.FAIL;
	}

	/** 621/25: the common rule of each asked error type. */
	TABLE errorRules(TMAP request) {
		TABLE table = new TABLE(ERROR_RULE_HEAD);
		for (short errorType : ((SHORTS) request.get("errorTypes")).value) {
			table.add(row(errorRule(errorType), ERROR_RULE_HEAD, new INT(targets(errorTargets, (int) errorType).size())));
		}
		return table;
	}

	byte[] saveErrorRule(TMAP rule) {
		errorRules.put(rule.intValue("errorType"), rule);
		return ViewQueries.OK;
	}

	/** 621/29: the individual rules of an error type. */
	TABLE errorTargets(TMAP request) {
		TABLE table = new TABLE(ERROR_TARGET_HEAD);
		for (Map.Entry<Integer, Boolean> target : new TreeMap<Integer, Boolean>(
				targets(errorTargets, request.intValue("errorType"))).entrySet()) {
			table.add(new TYPE[] { new INT(target.getKey()), new BOOL(target.getValue()) });
		}
		return table;
	}

	byte[] saveErrorTarget(TMAP target) {
		errorTargets.computeIfAbsent(target.intValue("errorType"), key -> new ConcurrentHashMap<Integer, Boolean>())
				.put(target.intValue("instanceOid"), target.boolValue("applied"));
		return ViewQueries.OK;
	}

	byte[] removeErrorTarget(TMAP target) {
		return targets(errorTargets, target.intValue("errorType")).remove(target.intValue("instanceOid")) != null
				? ViewQueries.OK : ViewQueries.FAIL;
	}

	/** 621/33: the comparing rules of the group type. */
	List<CommonMetricCompareEventRuleV2> compareRules(Byte groupType) {
		List<CommonMetricCompareEventRuleV2> rules = new ArrayList<CommonMetricCompareEventRuleV2>();
		for (CommonMetricCompareEventRuleV2 rule : compareRules.values()) {
			if (rule.groupType == groupType) {
				rules.add(rule);
			}
		}
		rules.sort(Comparator.comparing(rule -> compareRuleKey(rule.groupType, rule.metricId, rule.eventLevel,
				rule.metricComparator, rule.metricBeforePosition, rule.metricIdForAdditionalComparing)));
		return rules;
	}

	byte[] saveCompareRule(CommonMetricCompareEventRuleV2 rule) {
		compareRules.put(compareRuleKey(rule.groupType, rule.metricId, rule.eventLevel, rule.metricComparator,
				rule.metricBeforePosition, rule.metricIdForAdditionalComparing), rule);
		return ViewQueries.OK;
	}

	byte[] removeCompareRule(MetricCompareEventRuleKey key) {
		return compareRules.remove(compareRuleKey(key.key.gtype, key.key.metricId, key.key.eventLevel, key.comparator,
				key.position, key.metricIdForAdditionalComparing)) != null ? ViewQueries.OK : ViewQueries.FAIL;
	}

	// errors and events

	/** 728/1: a session for the errors found (728/2). */
	String errorListSession(TimeRangeAndOidSupportingSearchRequest<ErrorListSearchCondition> request) {
		TimeRangeAndOidFilter filter = request.timeRangeAndOidFilter;
		return session(filter, (domain, oids) -> {
			List<ErrorViewData> found = new ArrayList<ErrorViewData>();
			for (Event error : errors(filter, oids, request.request)) {
				found.add(errorViewData(domain, error));
			}
			return found;
		});
	}

	/** 728/5: the errors of the transaction (XViewServiceImpl.getXViewErrorList), the oldest first. */
	List<ErrorViewData> transactionErrors(TMAP request) {
		List<ErrorViewData> found = new ArrayList<ErrorViewData>();
		for (int oid : instances(null)) {
			for (Event error : errorsOf(oid, Long.MIN_VALUE, Long.MAX_VALUE)) {
				if (error.transactionId == request.longValue("txid")) {
					found.add(errorViewData(domainOf(oid), error));
				}
			}
		}
		return found;
	}

	private ErrorViewData errorViewData(short domain, Event error) {
		return new ErrorViewData(domain, OTYPE_INSTANCE, error.oid, error.time, error.errorType, -1f,
				text(TEXT_APPLICATION, error.applicationKey), text(TEXT_ERROR_MESSAGE, error.messageKey),
				error.transactionId, -1);
	}

	private short domainOf(int oid) {
		Agent agent = stub.knownAgentOrNull(oid);
		return agent == null ? 0 : agent.info.shortValue("domainId");
	}

	/** 728/3: a session for the count of the errors found, by instance, interval and error type (728/4). */
	String errorCountSession(TimeRangeAndOidSupportingSearchRequest<ErrorCountSearchCondition> request) {
		TimeRangeAndOidFilter filter = request.timeRangeAndOidFilter;
		return session(filter, (domain, oids) -> count(errors(filter, oids, request.request.listCondition), filter.timeRange,
				request.request.intervalInMinute, (error, start) -> Arrays.asList((long) error.oid, start, (long) error.errorType),
				(key, count) -> new ErrorCountRowViewData(domain, key.get(0).intValue(), key.get(1), key.get(2).shortValue(), count)));
	}

	/** 730/1: a session for the events found (730/2). */
	String eventListSession(TimeRangeAndOidSupportingSearchRequest<EventListSearchCondition> request) {
		TimeRangeAndOidFilter filter = request.timeRangeAndOidFilter;
		return session(filter, (domain, oids) -> {
			List<EventViewData> found = new ArrayList<EventViewData>();
			for (Event event : events(filter, oids, request.request)) {
				found.add(viewData(domain, event));
			}
			return found;
		});
	}

	/** 730/8, 730/9: the alive events of every known instance until now, the oldest first. */
	List<EventViewData> alive() {
		List<EventViewData> found = new ArrayList<EventViewData>();
		for (Event event : aliveEventsOfAll(0, System.currentTimeMillis())) {
			found.add(viewData(domainOf(event.oid), event));
		}
		return found;
	}

	private EventViewData viewData(short domain, Event event) {
		return new EventViewData(event.key, domain, OTYPE_INSTANCE, event.oid, event.time, event.type, event.level,
				event.errorType, event.metricId, event.value, event.message, text(TEXT_ERROR_MESSAGE, event.messageKey),
				event.customMessage, text(TEXT_APPLICATION, event.applicationKey), event.transactionId);
	}

	/** 730/3: a session for the count of the events found, by instance, interval, type, level, error and metric (730/4). */
	String eventCountSession(TimeRangeAndOidSupportingSearchRequest<EventCountSearchCondition> request) {
		TimeRangeAndOidFilter filter = request.timeRangeAndOidFilter;
		return session(filter, (domain, oids) -> count(events(filter, oids, request.request.listCondition), filter.timeRange,
				request.request.intervalInMinute, (event, start) -> Arrays.asList((long) event.oid, start,
						(long) event.type.ordinal(), (long) event.level, (long) event.errorType, (long) event.metricId),
				(key, count) -> new EventCountRowViewData(domain, key.get(0).intValue(), key.get(1),
						EventType.values()[key.get(2).intValue()], key.get(3).byteValue(), key.get(4).shortValue(),
						key.get(5).shortValue(), count)));
	}

	/** A session for the rows found in each domain of the filter (by domain id and its instances' oids). */
	private String session(TimeRangeAndOidFilter filter, BiFunction<Short, Set<Integer>, List<?>> rows) {
		List<Object> found = new ArrayList<Object>();
		for (Map.Entry<Short, Set<Integer>> domain : filter.domainOidPairs.entrySet()) {
			found.addAll(rows.apply(domain.getKey(), domain.getValue()));
		}
		return String.valueOf(sessions.open(found));
	}

	/** A row for each key (made of the event and the start of its interval) with the count of its events, in key order. */
	private static <R> List<R> count(List<Event> events, TimeRangeViewData range, long intervalInMinute,
			BiFunction<Event, Long, List<Long>> key, BiFunction<List<Long>, Integer, R> row) {
		long interval = Math.max(1, intervalInMinute) * 60000L;
		Map<List<Long>, Integer> counts = new TreeMap<List<Long>, Integer>(Events::compareLists);
		for (Event event : events) {
			counts.merge(key.apply(event, range.startTime + (event.time - range.startTime) / interval * interval), 1, Integer::sum);
		}
		List<R> rows = new ArrayList<R>();
		for (Map.Entry<List<Long>, Integer> count : counts.entrySet()) {
			rows.add(row.apply(count.getKey(), count.getValue()));
		}
		return rows;
	}

	/** 728/2, 728/4, 730/2, 730/4: the one part of a session, complete (an unknown session is empty). */
	PartialResponseBySession<List<?>> part(String session) {
		return new PartialResponseBySession<List<?>>(false, 1, sessions.take(Long.parseLong(session), new ArrayList<Object>()));
	}

	/** 510/43: the snapshot of the event push list: now, no event yet. */
	STRING snapshot() {
		return new STRING(System.currentTimeMillis() + ":0");
	}

	/** 510/45: the latest alive events of every instance within maxAge, at most maxCount, the latest first. */
	TABLE notifyList(TMAP request) {
		long now = System.currentTimeMillis();
		List<Event> events = aliveEventsOfAll(now - request.longValue("maxAge"), now);
		events.sort(Comparator.comparingLong((Event event) -> event.time).reversed());
		return notifyTable(events.subList(0, Math.min(events.size(), Math.max(0, request.intValue("maxCount")))));
	}

	/**
	 * 510/46: the alive events of every instance after the snapshot ("time:count", the time of the last event sent;
	 * none yet: from now), with the new snapshot.
	 */
	TMAP pushList(TMAP request) {
		String snapshot = ViewQueries.text(request, "snapshotId");
		long now = System.currentTimeMillis();
		long after = snapshot.indexOf(':') > 0 ? Long.parseLong(snapshot.substring(0, snapshot.indexOf(':'))) : now;
		List<Event> events = aliveEventsOfAll(after + 1, now);
		events.sort(Comparator.comparingLong(event -> event.time));
		TMAP answer = new TMAP();
		answer.put("snapshotId", new STRING(events.isEmpty() ? after + ":0"
				: events.get(events.size() - 1).time + ":" + events.size()));
		answer.put("table", notifyTable(events));
		return answer;
	}

	/** 730/7: the events of these instances until now are recovered. */
	byte[] recoverInstances(List<OTypeOidPairViewData> instances) {
		for (OTypeOidPairViewData instance : instances) {
			recoveredUntil.put(instance.oid, System.currentTimeMillis());
		}
		return ViewQueries.OK;
	}

	/** 730/10: these events are recovered. */
	byte[] recoverEvents(List<RecoveryEventsRequest> requests) {
		for (RecoveryEventsRequest request : requests) {
			recoveredKeys.addAll(request.eventKeys);
		}
		return ViewQueries.OK;
	}

	private List<Event> aliveEventsOfAll(long from, long to) {
		return events(new TimeRangeAndOidFilter(new TimeRangeViewData(from, to), OTYPE_INSTANCE, null), null,
				allEvents(true));
	}

	/**
	 * The times of the instance's errors (MxDef.error_count), events (MxDef.event_count) or events of a level
	 * (event_normal_count, event_warning_count, event_fatal_count) from "from" to "to", the oldest first; null for
	 * another metric.
	 */
	List<Long> countedTimes(int oid, short mxid, long from, long to) {
		byte level = mxid == MxDef.event_normal_count ? EventLevelDef.NORMAL : mxid == MxDef.event_warning_count
				? EventLevelDef.WARNING : mxid == MxDef.event_fatal_count ? EventLevelDef.FATAL : 0;
		if (mxid != MxDef.error_count && mxid != MxDef.event_count && level == 0) {
			return null;
		}
		TimeRangeAndOidFilter filter = new TimeRangeAndOidFilter(new TimeRangeViewData(from, to), OTYPE_INSTANCE, null);
		List<Long> times = new ArrayList<Long>();
		for (Event event : mxid == MxDef.error_count ? errors(filter, Arrays.asList(oid), ALL_ERRORS)
				: events(filter, Arrays.asList(oid), level == 0 ? allEvents(false) : new EventListSearchCondition(
						ALL_ERRORS.errorTypes, true, Arrays.asList(level), false, false, false))) {
			times.add(event.time);
		}
		return times;
	}

	private static EventListSearchCondition allEvents(boolean onlyAlive) {
		return new EventListSearchCondition(ALL_ERRORS.errorTypes, true, new ArrayList<Byte>(), false, false, onlyAlive);
	}

	private TABLE notifyTable(List<Event> events) {
		TABLE table = new TABLE(NOTIFY_HEAD);
		for (Event event : events) {
			table.add(new TYPE[] { new INT(event.oid), new BYTE(OTYPE_INSTANCE), new LONG(event.time),
					new STRING(event.message), new DOUBLE(event.value), new INT(event.applicationKey),
					new INT(event.messageKey), new SHORT(event.metricId), new SHORT(event.errorType), new BYTE(event.level),
					new LONG(event.transactionId), new BOOL(true), new BOOL(true), new STRING(event.customMessage) });
		}
		return table;
	}

	/** The errors of the instances (every known one when none is named) in the time range, of the condition's types. */
	private List<Event> errors(TimeRangeAndOidFilter filter, Collection<Integer> oids, ErrorListSearchCondition condition) {
		List<Event> errors = new ArrayList<Event>();
		if (filter.otype != OTYPE_INSTANCE) {
			return errors;
		}
		for (int oid : instances(oids)) {
			for (Event error : errorsOf(oid, filter.timeRange.startTime, filter.timeRange.endTime)) {
				if (condition.errorTypes.isEmpty() || condition.errorTypes.contains(error.errorType)) {
					errors.add(error);
				}
			}
		}
		errors.sort(Comparator.comparingLong(error -> error.time));
		return errors;
	}

	private List<Event> errorsOf(int oid, long from, long to) {
		List<Event> errors = new ArrayList<Event>();
		for (Upload upload : RawData.of(stub, oid, RawData.ERROR)) {
			if (upload.time < from || upload.time > to) {
				continue;
			}
			List<byte[]> fields = RawData.list(RawData.content(upload));
			List<byte[]> detail = RawData.list(fields.get(2));
			Event error = new Event();
			error.oid = oid;
			error.time = upload.time;
			error.type = EventType.ERROR;
			error.transactionId = RawData.number(fields.get(0));
			error.applicationKey = (int) RawData.number(fields.get(1));
			error.errorType = (short) RawData.number(detail.get(0));
			error.messageKey = (int) RawData.number(detail.get(1));
			String message = stub.getText((byte) TEXT_ERROR_MESSAGE, error.messageKey);
			error.message = message != null ? message : ErrorTypeDef.names.getName(error.errorType);
			errors.add(error);
		}
		return errors;
	}

	/** The events of the instances in the time range that meet the condition, the oldest first. */
	private List<Event> events(TimeRangeAndOidFilter filter, Collection<Integer> oids, EventListSearchCondition condition) {
		List<Event> events = new ArrayList<Event>();
		if (filter.otype != OTYPE_INSTANCE) {
			return events;
		}
		long from = filter.timeRange.startTime;
		long to = filter.timeRange.endTime;
		for (int oid : instances(oids)) {
			if (!condition.errorTypes.isEmpty()) {
				events.addAll(errorEvents(oid, from, to, condition.errorTypes));
			}
			if (condition.includeMetricEvent) {
				events.addAll(metricEvents(oid, from, to));
			}
		}
		List<Event> kept = new ArrayList<Event>();
		for (Event event : events) {
			boolean recovered = recoveredKeys.contains(event.key) || event.time <= recoveredUntil.getOrDefault(event.oid, 0L);
			if ((condition.eventLevels.isEmpty() || condition.eventLevels.contains(event.level))
					&& !(condition.includeOnlyAlive && recovered)) {
				kept.add(event);
			}
		}
		kept.sort(Comparator.comparingLong(event -> event.time));
		return kept;
	}

	private List<Event> errorEvents(int oid, long from, long to, List<Short> errorTypes) {
		List<Event> events = new ArrayList<Event>();
		Map<Short, Deque<Long>> times = new TreeMap<Short, Deque<Long>>();
		for (Event error : errorsOf(oid, 0, to)) {
			TMAP rule = errorRule(error.errorType);
			Boolean individual = targets(errorTargets, (int) error.errorType).get(oid);
			Deque<Long> within = times.computeIfAbsent(error.errorType, type -> new ArrayDeque<Long>());
			within.addLast(error.time);
			while (!within.isEmpty() && within.peekFirst() < error.time - rule.intValue("checkTimeRange") * 1000L) {
				within.removeFirst();
			}
			if (error.time >= from && errorTypes.contains(error.errorType) && (individual != null ? individual
					: rule.boolValue("applied")) && within.size() >= rule.intValue("minimumCount")) {
				error.level = rule.byteValue("eventLevel");
				error.customMessage = ViewQueries.text(rule, "customMessageOrEmpty");
				error.key = eventKey(error);
				events.add(error);
			}
		}
		return events;
	}

	private synchronized List<Event> metricEvents(int oid, long from, long to) {
		for (Map.Entry<String, TMAP> entry : metricRules.entrySet()) {
			TMAP rule = entry.getValue();
			TMAP individual = targets(metricTargets, entry.getKey()).get(oid);
			if (rule.intValue("groupType") != GROUP_INSTANCE
					|| !(individual != null ? individual.boolValue("applied") : rule.boolValue("applied"))) {
				continue;
			}
			String expression = ViewQueries.text(individual != null ? individual : rule, "rule");
			short metricId = rule.shortValue("metricId");
			long[] last = checked.computeIfAbsent(entry.getKey() + ":" + oid, key -> new long[] { Long.MIN_VALUE, 0 });
			for (double[] sample : queries.samples(ViewQueries.storeKey(OTYPE_INSTANCE, metricId, oid), last[0] + 1,
					Long.MAX_VALUE)) {
				last[0] = (long) sample[0];
				last[1] = meets(expression, sample[1]) ? last[1] + 1 : 0;
				if (last[1] == Math.max(1, rule.intValue("minimumCount"))) {
					Event event = new Event();
					event.oid = oid;
					event.time = (long) sample[0];
					event.type = EventType.METRIC;
					event.level = rule.byteValue("eventLevel");
					event.metricId = metricId;
					event.value = sample[1];
					event.message = MxDef.names.getName(metricId) + " " + expression;
					event.customMessage = ViewQueries.text(rule, "customMessageOrEmpty");
					event.key = eventKey(event);
					raised.addLast(event);
					if (raised.size() > MAX_METRIC_EVENTS) {
						raised.removeFirst();
					}
				}
			}
		}
		List<Event> events = new ArrayList<Event>();
		for (Event event : raised) {
			if (event.oid == oid && event.time >= from && event.time <= to) {
				events.add(event);
			}
		}
		return events;
	}

	private static List<Short> allErrorTypes() {
		List<Short> types = new ArrayList<Short>();
		for (int type : ErrorTypeDef.names.keyArray()) {
			types.add((short) type);
		}
		return types;
	}

	private static boolean meets(String expression, double value) {
		Matcher matcher = EXPRESSION.matcher(expression);
		if (!matcher.find()) {
			return false;
		}
		double base = Double.parseDouble(matcher.group(2));
		switch (matcher.group(1)) {
		case ">":
			return value > base;
		case ">=":
			return value >= base;
		case "<":
			return value < base;
		case "<=":
			return value <= base;
		case "!=":
			return value != base;
		default:
			return value == base;
		}
	}

	private static long eventKey(Event event) {
		return event.time * 31 * 31 * 31 + ((event.oid * 31L + event.errorType) * 31 + event.metricId) * 31 + event.level;
	}

	private List<Integer> instances(Collection<Integer> oids) {
		List<Integer> instances = new ArrayList<Integer>();
		if (oids == null || oids.isEmpty()) {
			for (Agent agent : stub.knownAgents()) {
				instances.add(agent.oid);
			}
		} else {
			instances.addAll(oids);
		}
		return instances;
	}

	private TMAP errorRule(short errorType) {
		TMAP rule = errorRules.get((int) errorType);
		if (rule == null) {
			rule = new TMAP();
			rule.put("errorType", new SHORT(errorType));
			rule.put("eventLevel", new BYTE(LEVEL_WARNING));
			rule.put("applied", new BOOL(true));
			rule.put("iconRecoveryTime", new INT(0));
			rule.put("checkTimeRange", new INT(0));
			rule.put("minimumCount", new INT(1));
			rule.put("scriptRunEnabled", new BOOL(false));
			rule.put("scriptFilePathOrEmpty", new LONG_STRING(""));
			rule.put("customMessageOrEmpty", new LONG_STRING(""));
		}
		return rule;
	}

	private String text(short type, int key) {
		return key == 0 ? null : stub.getText((byte) type, key);
	}

	private static String metricRuleKey(TMAP rule) {
		return rule.intValue("groupType") + ":" + rule.intValue("metricId") + ":" + rule.intValue("eventLevel");
	}

	private static String compareRuleKey(byte groupType, short metricId, byte eventLevel, Object comparator, Object position,
			short additionalMetricId) {
		return groupType + ":" + metricId + ":" + eventLevel + ":" + comparator + ":" + position + ":" + additionalMetricId;
	}

	private static <K, V> Map<Integer, V> targets(Map<K, Map<Integer, V>> targets, K key) {
		Map<Integer, V> found = targets.get(key);
		return found == null ? new ConcurrentHashMap<Integer, V>() : found;
	}

	private static TYPE[] row(TMAP saved, String[] head, TYPE... more) {
		TYPE[] row = new TYPE[head.length];
		for (int i = 0; i < head.length; i++) {
			TYPE value = i < head.length - more.length ? saved.get(head[i]) : more[i - (head.length - more.length)];
			row[i] = value == null ? new NULL() : value;
		}
		return row;
	}

	private static int compareLists(List<Long> a, List<Long> b) {
		for (int i = 0; i < a.size(); i++) {
			int compared = Long.compare(a.get(i), b.get(i));
			if (compared != 0) {
				return compared;
			}
		}
		return 0;
	}
}
