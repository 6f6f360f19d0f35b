/* Stand-in for the data server, which is not in this repository: active service and active SQL counts. */
package aries.stub.dataserver;

import aries.def.MxDef;
import aries.stub.dataserver.DataServerStub.Agent;
import aries.stub.dataserver.DataServerStub.Upload;
import com.aries.data.viewdata.ActiveServiceCountBySecondRangeRequest;
import com.aries.data.viewdata.ActiveServiceCountBySecondRangeResponse;
import com.aries.data.viewdata.ActiveSqlCountBySecondRangeRequest;
import com.aries.data.viewdata.ActiveSqlCountBySecondRangeResponse;
import com.aries.data.viewdata.SecondRange;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * The active services each agent reports every second (raw data root type 5, as ActiveServiceSummary sends them: a
 * list of services, each a list whose 2nd field is its elapsed time, the 11th its running mode, 1 SQL or 2 external
 * call, and the 13th how long that has run, in ms). An agent's active services now are those of its report of the
 * last LATEST_AGE, none without one. 735/3 counts them by the sections of elapsed seconds asked, 736/2 the running
 * SQLs by their running seconds, each instance's and the domain's in every section asked, in the order asked; asked for
 * businesses (otype 2), the services of each business the view saved (Businesses: by the application name of their
 * key, the 1st field, a text of type 4). Each report is also a sample of the realtime metrics active_service,
 * max_active_service, active_sql and active_externalcall of its instance; the domain's (oid 0) are the sums of the
 * instances' by second.
 */
final class ActiveServices {
	private static final long LATEST_AGE = 3000;
	private static final int SERVICE_HASH = 0;
	private static final int ELAPSED_TIME = 1;
	private static final int RUNNING_MODE = 10;
	private static final int RUNNING_TIME = 12;
	private static final byte RUNNING_SQL = 1;
	private static final byte RUNNING_EXTERNAL_CALL = 2;
	private static final int DOMAIN_OID = 0;
	private static final byte OTYPE_BUSINESS = 2;
	private static final byte TEXT_SERVICE = 4;

	private final DataServerStub stub;
	private final Businesses businesses;

	ActiveServices(DataServerStub stub, Businesses businesses) {
		this.stub = stub;
		this.businesses = businesses;
	}

	/** 735/3 */
	ActiveServiceCountBySecondRangeResponse count(ActiveServiceCountBySecondRangeRequest request) {
		Map<Integer, Map<SecondRange, Integer>> byInstance = new TreeMap<>();
		Map<Integer, Map<SecondRange, Integer>> byBusiness = new TreeMap<>();
		Map<SecondRange, Integer> forDomain = zeros(request.secondRanges);
		List<Upload> latest = new ArrayList<>();
		for (Agent agent : stub.knownAgents()) {
			if (agent.connection.isConnected() && request.otype == ViewQueries.OTYPE_INSTANCE) {
				byInstance.put(agent.oid, count(latest(agent.oid), request.secondRanges, (byte) 0, ELAPSED_TIME, forDomain,
						service -> true));
			} else if (agent.connection.isConnected()) {
				latest.addAll(latest(agent.oid));
			}
		}
		for (int bizId : request.otype == OTYPE_BUSINESS ? businesses.ids() : new ArrayList<Integer>()) {
			byBusiness.put(bizId, count(latest, request.secondRanges, (byte) 0, ELAPSED_TIME, zeros(request.secondRanges),
					service -> businesses.has(bizId,
							stub.getText(TEXT_SERVICE, (int) RawData.number(service.get(SERVICE_HASH))))));
		}
		return new ActiveServiceCountBySecondRangeResponse(byInstance, byBusiness, forDomain);
	}

	/** 736/2 */
	ActiveSqlCountBySecondRangeResponse countSql(ActiveSqlCountBySecondRangeRequest request) {
		Map<Integer, Map<SecondRange, Integer>> byInstance = new TreeMap<>();
		Map<SecondRange, Integer> forDomain = zeros(request.secondRanges);
		for (Agent agent : stub.knownAgents()) {
			if (agent.connection.isConnected()) {
				byInstance.put(agent.oid, count(latest(agent.oid), request.secondRanges, RUNNING_SQL, RUNNING_TIME, forDomain,
						service -> true));
			}
		}
		return new ActiveSqlCountBySecondRangeResponse(byInstance, forDomain);
	}

	/**
	 * The (time, value) samples of the instance (or of the domain, oid 0) from "from" to "to" for active_service,
	 * max_active_service, active_sql and active_externalcall, oldest first; null for another metric.
	 */
	List<double[]> samples(short mxid, int oid, long from, long to) {
		if (!counts(mxid)) {
			return null;
		}
		byte mode = mxid == MxDef.active_sql ? RUNNING_SQL : mxid == MxDef.active_externalcall ? RUNNING_EXTERNAL_CALL : 0;
		Map<Long, Double> byTime = new TreeMap<>();
		for (Agent agent : stub.knownAgents()) {
			if (oid != DOMAIN_OID && agent.oid != oid) {
				continue;
			}
			for (Upload report : RawData.of(stub, agent.oid, RawData.ACTIVE_SERVICES)) {
				if (report.time >= from && report.time <= to) {
					long time = oid == DOMAIN_OID ? report.time / 1000 * 1000 : report.time;
					byTime.merge(time, (double) running(report, mode).size(), Double::sum);
				}
			}
		}
		List<double[]> samples = new ArrayList<>();
		for (Map.Entry<Long, Double> sample : byTime.entrySet()) {
			samples.add(new double[] { sample.getKey(), sample.getValue() });
		}
		return samples;
	}

	/** Whether the metric is one it samples (active_service, max_active_service, active_sql, active_externalcall). */
	static boolean counts(short mxid) {
		return mxid == MxDef.active_service || mxid == MxDef.max_active_service || mxid == MxDef.active_sql
				|| mxid == MxDef.active_externalcall;
	}

	private List<Upload> latest(int oid) {
		List<Upload> reports = RawData.of(stub, oid, RawData.ACTIVE_SERVICES);
		Upload last = reports.isEmpty() ? null : reports.get(reports.size() - 1);
		List<Upload> latest = new ArrayList<>();
		if (last != null && last.time >= System.currentTimeMillis() - LATEST_AGE) {
			latest.add(last);
		}
		return latest;
	}

	/** The services of the report running in the mode (0: all), each as its fields. */
	private static List<List<byte[]>> running(Upload report, byte mode) {
		List<List<byte[]>> services = new ArrayList<>();
		for (byte[] service : RawData.list(RawData.content(report))) {
			List<byte[]> fields = RawData.list(service);
			if (mode == 0 || RawData.number(fields.get(RUNNING_MODE)) == mode) {
				services.add(fields);
			}
		}
		return services;
	}

	/** The services of the reports that are "which" in each section of the seconds of their field (ms), added to the domain's. */
	private static Map<SecondRange, Integer> count(List<Upload> reports, List<SecondRange> ranges, byte mode, int timeField,
			Map<SecondRange, Integer> forDomain, Predicate<List<byte[]>> which) {
		Map<SecondRange, Integer> counts = zeros(ranges);
		for (Upload report : reports) {
			for (List<byte[]> service : running(report, mode)) {
				long seconds = RawData.number(service.get(timeField)) / 1000;
				for (SecondRange range : ranges) {
					if (which.test(service) && seconds >= range.start && seconds < range.end) {
						counts.merge(range, 1, Integer::sum);
						forDomain.merge(range, 1, Integer::sum);
					}
				}
			}
		}
		return counts;
	}

	private static Map<SecondRange, Integer> zeros(List<SecondRange> ranges) {
		Map<SecondRange, Integer> counts = new LinkedHashMap<>();
		for (SecondRange range : ranges) {
			counts.put(range, 0);
		}
		return counts;
	}
}
