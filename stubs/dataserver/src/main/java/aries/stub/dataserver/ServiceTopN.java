/* Stand-in for the data server, which is not in this repository: service, SQL and external call statistics of the kept transactions. */
package aries.stub.dataserver;

import aries.core.RemoteCallTypeDef;
import aries.core.SqlExDef;
import aries.lang.DOUBLE;
import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.STRING;
import aries.lang.TABLE;
import aries.lang.TMAP;
import aries.lang.TYPE;
import aries.lang.TypeUtil;
import com.aries.data.lang.profile.PiData;
import com.aries.data.lang.profile.PiError;
import com.aries.data.lang.profile.PiExternalCall;
import com.aries.data.lang.profile.PiMethod;
import com.aries.data.lang.profile.PiSql;
import com.aries.data.rawdata.OutgoingRemoteCallInfoRawData;
import com.aries.data.viewdata.TransactionViewData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The statistics of the services (serviceDBType 1, by application name key), SQLs (2, by SQL text key) and external
 * calls (3, by naming key) of the transactions the agents sent ({@link Transactions}) on the instances asked (otype 1;
 * no oid or oid 0: all), in the columns ViewFormatHelper reads: a service's count, elapsed, CPU, SQL, external call
 * and fetch sums and their averages a transaction, errors (a transaction with an error type), the maximum and standard
 * deviation of its response time, front-end measures and the time of its profile's outermost methods; a SQL's or
 * external call's profile items: count, elapsed sum, errors (the error 1020 or 1014 the agent adds right after the
 * SQL or inside the call) and its database or call type (the generic SQL or custom call where no item names one).
 * Bad responses (slowCount) are the services, SQLs and external calls the kept response rules ({@link ResponseRules})
 * judge slow.
 */
final class ServiceTopN {
	static final byte APPLICATION = 1;
	private static final byte SQL = 2;
	private static final byte EXTERNAL_CALL = 3;
	private static final byte TEXT_SQL = 2;
	private static final byte TEXT_SERVICE = 4;
	private static final byte TEXT_EXTERNAL_CALL = 5;
	private static final short SQL_EXCEPTION = 1020;
	private static final short EXTERNALCALL_EXCEPTION = 1014;
	private static final String[] APPLICATION_HEAD = { "serviceHash", "count", "elapseSum", "averageResponseTime",
			"maxResponseTime", "responseTimeStandardDeviation", "errCount", "slowCount", "cpuSum", "averageCpuTime",
			"sqlCount", "sqlSum", "averageSqlCount", "averageSqlTime", "txcallCount", "txcallSum", "averageTxcallCount",
			"averageTxcallTime", "fetchCount", "fetchSum", "averageFetchCount", "averageFetchTime", "frontEndMeasureCount",
			"averageFrontEndTime", "averageFrontEndNetworkTime", "averageMethodTime" };
	private static final String[] REMOTE_CALL_HEAD = { "hash", "xtype", "count", "elapseSum", "averageResponseTime",
			"maxResponseTime", "responseTimeStandardDeviation", "errCount", "slowCount" };
	private static final long MINUTE = 60000L;

	private final DataServerStub stub;
	private final Transactions transactions;
	private final ResponseRules rules;

	ServiceTopN(DataServerStub stub, Transactions transactions, ResponseRules rules) {
		this.stub = stub;
		this.transactions = transactions;
		this.rules = rules;
	}

	/** The sums of one service, SQL or external call. */
	static final class Group {
		final int hash;
		byte xtype;
		int count, errors, slow, max, frontEndCount;
		long elapsed, squares, cpu, sqlCount, sqlTime, callCount, callTime, fetchCount, fetchTime, frontEnd, network,
				methodTime;

		Group(int hash) {
			this.hash = hash;
		}

		void add(int elapsedTime, boolean error, boolean bad) {
			count++;
			elapsed += elapsedTime;
			squares += (long) elapsedTime * elapsedTime;
			max = Math.max(max, elapsedTime);
			errors += error ? 1 : 0;
			slow += bad ? 1 : 0;
		}

		TYPE[] row(byte serviceType) {
			double average = average(elapsed);
			int deviation = (int) Math.sqrt(Math.max(0, average(squares) - average * average));
			if (serviceType != APPLICATION) {
				return new TYPE[] { new INT(hash), new INT(xtype), new INT(count), new LONG(elapsed), new DOUBLE(average),
						new INT(max), new INT(deviation), new INT(errors), new INT(slow) };
			}
			return new TYPE[] { new INT(hash), new INT(count), new LONG(elapsed), new DOUBLE(average), new INT(max),
					new INT(deviation), new INT(errors), new INT(slow), new LONG(cpu), new INT((int) average(cpu)),
					new INT((int) sqlCount), new LONG(sqlTime), new DOUBLE(average(sqlCount)), new DOUBLE(average(sqlTime)),
					new INT((int) callCount), new LONG(callTime), new DOUBLE(average(callCount)),
					new DOUBLE(average(callTime)), new INT((int) fetchCount), new LONG(fetchTime),
					new DOUBLE(average(fetchCount)), new DOUBLE(average(fetchTime)), new LONG(frontEndCount),
					new LONG(frontEndCount == 0 ? 0 : frontEnd / frontEndCount),
					new LONG(frontEndCount == 0 ? 0 : network / frontEndCount), new INT((int) average(methodTime)) };
		}

		private double average(long sum) {
			return count == 0 ? 0 : (double) sum / count;
		}
	}

	/**
	 * 650/54: the groups of the "serviceDBType" from "stime" to "etime" ordered by the "orderFieldName" column (the
	 * count when it names none), highest first, at most "countLimit".
	 */
	TABLE topN(TMAP request) {
		byte serviceType = request.byteValue("serviceDBType");
		return table(serviceType, ordered(groups(serviceType, request.longValue("stime"), request.longValue("etime"),
				onInstances(request)).values(), serviceType, request.stringValue("orderFieldName"), request.intValue("countLimit")));
	}

	/** 650/21 (services), 22 (SQLs), 23 (external calls): every group from "stime" to "etime", by count. */
	TABLE all(TMAP request, byte serviceType) {
		return table(serviceType, ordered(groups(serviceType, request.longValue("stime"), request.longValue("etime"),
				onInstances(request)).values(), serviceType, "count", Integer.MAX_VALUE));
	}

	/**
	 * 650/41: for each interval of "intervalInMinute" from "stime" (from the "startIntervalIndex"th, at most
	 * "intervalCountLimit", up to "etime"), a row for each of the "nameHashList" in its order, of count 0 where none.
	 */
	TABLE byInterval(TMAP request) {
		byte serviceType = request.byteValue("serviceDBType");
		long interval = Math.max(1, request.longValue("intervalInMinute")) * MINUTE;
		long from = request.longValue("stime") + request.intValue("startIntervalIndex") * interval;
		List<TYPE[]> rows = new ArrayList<TYPE[]>();
		for (int i = 0; i < request.intValue("intervalCountLimit") && from < request.longValue("etime"); i++, from += interval) {
			Map<Integer, Group> groups = groups(serviceType, from, Math.min(from + interval, request.longValue("etime")) - 1,
					onInstances(request));
			for (int hash : ViewQueries.ints(request, "nameHashList")) {
				rows.add(groups.getOrDefault(hash, new Group(hash)).row(serviceType));
			}
		}
		return table(serviceType, rows);
	}

	/**
	 * 650/40: the keys and names of the groups from "stime" to "etime": the "hash" (when not 0), else those whose name
	 * has the "name".
	 */
	TABLE names(TMAP request) {
		byte serviceType = request.byteValue("serviceDBType");
		String name = ViewQueries.text(request, "name");
		TABLE table = new TABLE(new String[] { "hash", "text" });
		for (int hash : groups(serviceType, request.longValue("stime"), request.longValue("etime"), t -> true).keySet()) {
			String text = stub.getText(serviceType == APPLICATION ? TEXT_SERVICE
					: serviceType == SQL ? TEXT_SQL : TEXT_EXTERNAL_CALL, hash);
			if (request.intValue("hash") != 0 ? request.intValue("hash") == hash : text != null && text.contains(name)) {
				table.add(new TYPE[] { new INT(hash), new STRING(text == null ? "" : text) });
			}
		}
		return table;
	}

	/** Whether a transaction is of the request's instances ("otype" 1, "oids"; none or oid 0: all). */
	static Predicate<TransactionViewData> onInstances(TMAP request) {
		int[] oids = ViewQueries.ints(request, "oids");
		return t -> request.byteValue("otype") == ViewQueries.OTYPE_INSTANCE
				&& (oids.length == 0 || Arrays.stream(oids).anyMatch(oid -> oid == 0 || oid == t.instanceOid));
	}

	private static List<TYPE[]> ordered(Collection<Group> groups, byte serviceType, String orderFieldName, int limit) {
		List<String> head = Arrays.asList(serviceType == APPLICATION ? APPLICATION_HEAD : REMOTE_CALL_HEAD);
		int column = head.contains(orderFieldName) ? head.indexOf(orderFieldName) : head.indexOf("count");
		List<TYPE[]> rows = new ArrayList<TYPE[]>();
		groups.forEach(group -> rows.add(group.row(serviceType)));
		rows.sort((a, b) -> Double.compare(TypeUtil.cdouble(b[column]), TypeUtil.cdouble(a[column])));
		return rows.subList(0, Math.min(Math.max(0, limit), rows.size()));
	}

	private static TABLE table(byte serviceType, List<TYPE[]> rows) {
		TABLE table = new TABLE(serviceType == APPLICATION ? APPLICATION_HEAD : REMOTE_CALL_HEAD);
		rows.forEach(table::add);
		return table;
	}

	/** The groups of the transactions received in [from, to] that are "on", by key in order of appearance. */
	Map<Integer, Group> groups(byte serviceType, long from, long to, Predicate<TransactionViewData> on) {
		Map<Long, List<PiData>> profiles = transactions.profiles();
		Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
		for (TransactionViewData t : transactions.kept(from, to)) {
			if (!on.test(t)) {
				continue;
			}
			List<PiData> profile = profiles.getOrDefault(t.id, new ArrayList<PiData>());
			if (serviceType == APPLICATION) {
				Group group = groups.computeIfAbsent(t.applicationNameKey, Group::new);
				group.add(t.elapsedTime, t.mostImportantErrorTypeOrZero != 0,
						rules.slow(APPLICATION, t.applicationName, t.elapsedTime));
				group.cpu += t.cpuTime;
				group.sqlCount += t.sqlCount;
				group.sqlTime += t.sqlTime;
				group.callCount += t.externalCallCount;
				group.callTime += t.externalCallTime;
				group.fetchCount += t.fetchCount;
				group.fetchTime += t.fetchTime;
				group.frontEndCount += t.frontEndElapsedTimeOrZero > 0 ? 1 : 0;
				group.frontEnd += t.frontEndElapsedTimeOrZero;
				group.network += t.networkTimeOrZero;
				group.methodTime += outermostMethodTime(profile);
			} else {
				addCalls(groups, profile, serviceType == SQL);
			}
		}
		return groups;
	}

	private void addCalls(Map<Integer, Group> groups, List<PiData> profile, boolean sql) {
		List<Integer> failed = new ArrayList<Integer>();
		for (PiData p : profile) {
			if (p instanceof PiError && ((PiError) p).detail.type == (sql ? SQL_EXCEPTION : EXTERNALCALL_EXCEPTION)) {
				failed.add(p.idx - 1);
				failed.add(p.pidx);
			}
		}
		for (PiData p : profile) {
			if (sql && p instanceof PiSql || !sql && p instanceof PiExternalCall) {
				int hash = sql ? ((PiSql) p).key : ((PiExternalCall) p).namingHash;
				OutgoingRemoteCallInfoRawData outgoing = sql ? ((PiSql) p).outgoingRemoteCallInfo
						: ((PiExternalCall) p).outgoingRemoteCallInfo;
				Group group = groups.computeIfAbsent(hash, Group::new);
				if (outgoing != null || group.xtype == 0) {
					group.xtype = outgoing != null ? outgoing.remoteCallType : sql ? SqlExDef.SQL : RemoteCallTypeDef.CUSTOM;
				}
				int time = sql ? ((PiSql) p).time : ((PiExternalCall) p).time;
				group.add(time, failed.contains(p.idx), rules.slow(sql ? SQL : EXTERNAL_CALL,
						stub.getText(sql ? TEXT_SQL : TEXT_EXTERNAL_CALL, hash), time));
			}
		}
	}

	/** The time of the profile's methods that no other method of it encloses. */
	private static long outermostMethodTime(List<PiData> profile) {
		Map<Integer, PiData> byIndex = new HashMap<Integer, PiData>();
		profile.forEach(p -> byIndex.put(p.idx, p));
		long time = 0;
		for (PiData p : profile) {
			PiData parent = p instanceof PiMethod ? byIndex.get(p.pidx) : null;
			for (int depth = 0; parent != null && !(parent instanceof PiMethod) && depth < profile.size(); depth++) {
				parent = byIndex.get(parent.pidx);
			}
			time += p instanceof PiMethod && parent == null ? ((PiMethod) p).time : 0;
		}
		return time;
	}
}
