/* Stand-in for the data server, which is not in this repository: the service metrics of the agents' transactions. */
package aries.stub.dataserver;

import aries.def.MxDef;
import aries.stub.dataserver.DataServerStub.Agent;
import aries.stub.dataserver.DataServerStub.Upload;
import com.aries.data.viewdata.TransactionViewData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The service metrics a data server derives from the transactions the agents send (Transactions.kept, timed when
 * received), as one sample a WINDOW (aligned to it, timed at its start), once it has ended: for an instance each
 * window in which its agent sent anything (an agent reports its active services every second), for the domain (oid 0)
 * each window in which any did, from all their transactions. Counts and rates in every such window: service_count,
 * service_err_count (transactions ended with an error), service_rate and max_tps (transactions a second; the
 * statistics keep the average of the one and the maximum of the other), sql_count, externalcall_count and fetch_count
 * (their sums), service_slow_count (transactions the response rules judge slow, {@link ResponseRules}); averages only
 * in windows with transactions: service_time (response time), service_cpu, service_sql_time,
 * service_externalcall_time, service_fetch_time and service_method_time (the response time less those three) per
 * transaction, and sql_time, externalcall_time and fetch_time per SQL, external call and fetched row.
 * The Open API's realtime tps (602) and response time (603) are service_rate's and service_time's.
 */
final class TransactionMetrics {
	private static final long WINDOW = 5000;
	private static final int DOMAIN_OID = 0;
	private static final short REALTIME_TPS = 602;
	private static final short REALTIME_RESPONSE_TIME = 603;

	private final DataServerStub stub;
	private final Transactions transactions;
	private final ResponseRules rules;

	TransactionMetrics(DataServerStub stub, Transactions transactions, ResponseRules rules) {
		this.stub = stub;
		this.transactions = transactions;
		this.rules = rules;
	}

	static boolean derives(short mxid) {
		switch (mxid) {
			case MxDef.service_count:
			case MxDef.service_err_count:
			case MxDef.service_slow_count:
			case MxDef.service_rate:
			case MxDef.max_tps:
			case REALTIME_TPS:
			case MxDef.sql_count:
			case MxDef.externalcall_count:
			case MxDef.fetch_count:
			case MxDef.service_time:
			case REALTIME_RESPONSE_TIME:
			case MxDef.service_cpu:
			case MxDef.service_sql_time:
			case MxDef.service_externalcall_time:
			case MxDef.service_fetch_time:
			case MxDef.service_method_time:
			case MxDef.sql_time:
			case MxDef.externalcall_time:
			case MxDef.fetch_time:
				return true;
			default:
				return false;
		}
	}

	/** The (time, value) samples of the instance (or of the domain, oid 0) from "from" to "to", oldest first; null for another metric. */
	List<double[]> samples(short mxid, int oid, long from, long to) {
		if (!derives(mxid)) {
			return null;
		}
		long last = Math.min(to, System.currentTimeMillis() - WINDOW);
		TreeMap<Long, List<TransactionViewData>> windows = new TreeMap<>();
		for (Agent agent : stub.knownAgents()) {
			if (oid == DOMAIN_OID || agent.oid == oid) {
				for (Upload upload : stub.getTimedUploads(agent.oid)) {
					long start = upload.time / WINDOW * WINDOW;
					if (start >= from && start <= last) {
						windows.computeIfAbsent(start, time -> new ArrayList<>());
					}
				}
			}
		}
		List<double[]> samples = new ArrayList<>();
		if (windows.isEmpty()) {
			return samples;
		}
		for (TransactionViewData t : transactions.kept(windows.firstKey(), windows.lastKey() + WINDOW - 1)) {
			if (oid == DOMAIN_OID || t.instanceOid == oid) {
				windows.get(t.collectTime / WINDOW * WINDOW).add(t);
			}
		}
		for (Map.Entry<Long, List<TransactionViewData>> window : windows.entrySet()) {
			double value = value(mxid, window.getValue());
			if (!Double.isNaN(value)) {
				samples.add(new double[] { window.getKey(), value });
			}
		}
		return samples;
	}

	/** The metric's value of the window's transactions, NaN for an average without any. */
	private double value(short mxid, List<TransactionViewData> ended) {
		double count = ended.size();
		double errors = 0, slow = 0, elapsed = 0, cpu = 0, sqls = 0, sqlTime = 0, calls = 0, callTime = 0, rows = 0, fetchTime = 0;
		for (TransactionViewData t : ended) {
			errors += t.mostImportantErrorTypeOrZero != 0 ? 1 : 0;
			slow += rules.slow(ServiceTopN.APPLICATION, t.applicationName, t.elapsedTime) ? 1 : 0;
			elapsed += t.elapsedTime;
			cpu += t.cpuTime;
			sqls += t.sqlCount;
			sqlTime += t.sqlTime;
			calls += t.externalCallCount;
			callTime += t.externalCallTime;
			rows += t.fetchCount;
			fetchTime += t.fetchTime;
		}
		switch (mxid) {
			case MxDef.service_count:
				return count;
			case MxDef.service_err_count:
				return errors;
			case MxDef.service_slow_count:
				return slow;
			case MxDef.service_rate:
			case MxDef.max_tps:
			case REALTIME_TPS:
				return count * 1000 / WINDOW;
			case MxDef.sql_count:
				return sqls;
			case MxDef.externalcall_count:
				return calls;
			case MxDef.fetch_count:
				return rows;
			case MxDef.service_time:
			case REALTIME_RESPONSE_TIME:
				return per(elapsed, count);
			case MxDef.service_cpu:
				return per(cpu, count);
			case MxDef.service_sql_time:
				return per(sqlTime, count);
			case MxDef.service_externalcall_time:
				return per(callTime, count);
			case MxDef.service_fetch_time:
				return per(fetchTime, count);
			case MxDef.service_method_time:
				return per(elapsed - sqlTime - callTime - fetchTime, count);
			case MxDef.sql_time:
				return per(sqlTime, sqls);
			case MxDef.externalcall_time:
				return per(callTime, calls);
			default:
				return per(fetchTime, rows);
		}
	}

	private static double per(double sum, double count) {
		return count > 0 ? sum / count : Double.NaN;
	}
}
