/* Stand-in for the data server, which is not in this repository: the service, SQL and external call top-N through the view's service. */
package aries.stub.dataserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import aries.lang.TableHelper;
import aries.lang.profile.IpPort;
import aries.lang.profile.OutgoingRemoteCallInfoStatus;
import aries.lang.profile.PiData;
import aries.lang.profile.PiError;
import aries.lang.profile.PiExternalCall;
import aries.lang.profile.PiSql;
import aries.lang.record.TextRecord;
import aries.nio.CommandRequestSendTarget;
import aries.nio.FairPriority;
import aries.runtime.recorder.active.RawDataFromAgentObject;
import aries.runtime.tracer.service.TransactionMarshalData;
import com.aries.view.service.perf.CommandCallTimeout;
import com.aries.view.service.perf.DBSearchServiceImpl;

import org.junit.jupiter.api.Test;

class StandInServiceTopNTest {
	private static final short DOMAIN = 1025;

	@Test
	void servicesSqlsAndExternalCallsAreRankedFromTheKeptTransactionsAndProfiles() throws Exception {
		try (StandInRun run = new StandInRun()) {
			run.connectView(DOMAIN);
			CommandRequestSendTarget<FairPriority> agent = run.agent((short) 1);
			long start = System.currentTimeMillis();
			StandInRun.send(agent, Transactions.TRANSACTION, RawDataFromAgentObject.marshallTransaction(transaction(21, 77, 300, 1020)));
			StandInRun.send(agent, Transactions.TRANSACTION, RawDataFromAgentObject.marshallTransaction(transaction(22, 77, 100, 0)));
			StandInRun.send(agent, Transactions.TRANSACTION, RawDataFromAgentObject.marshallTransaction(transaction(23, 78, 500, 0)));
			// the SQL fails (error 1020 right after it), the external call does not
			PiSql failed = sql(1, 30);
			failed.outgoingRemoteCallInfo = OutgoingRemoteCallInfoStatus.createRemoteIpPortCapturingCall((byte) 30,
					new IpPort("127.0.0.1", 3306));
			PiError error = new PiError(40, 0, (short) 1020, 0);
			error.idx = 2;
			PiExternalCall call = new PiExternalCall(50, 0);
			call.namingHash = 99;
			call.time = 50;
			call.idx = 2;
			StandInRun.send(agent, Transactions.PROFILE, RawDataFromAgentObject.marshallProfileList(21, 77,
					new PiData[] { failed, error, sql(3, 10) }));
			StandInRun.send(agent, Transactions.PROFILE, RawDataFromAgentObject.marshallProfileList(22, 77,
					new PiData[] { sql(1, 10), call }));
			long end = System.currentTimeMillis() + 1;
			DBSearchServiceImpl service = new DBSearchServiceImpl();

			// /api/status/application?sort_by_metrics=calls&max_row=1: the service called most
			TableHelper services = new TableHelper(service.findServiceTopN(DOMAIN, start - 1000, end, (byte) 1, (byte) 1,
					"count", new int[] { 1 }, 1, new CommandCallTimeout()));
			assertEquals(1, services.size());
			assertEquals(77, services.intValue(0, "serviceHash"));
			assertEquals(2, services.intValue(0, "count"));
			assertEquals(400, services.longValue(0, "elapseSum"));
			assertEquals(200.0, services.doubleValue(0, "averageResponseTime"));
			assertEquals(300, services.intValue(0, "maxResponseTime"));
			assertEquals(100, services.intValue(0, "responseTimeStandardDeviation"));
			assertEquals(1, services.intValue(0, "errCount"));
			assertEquals(3, services.intValue(0, "sqlCount"));
			assertEquals(1.5, services.doubleValue(0, "averageSqlCount"));
			assertEquals(25.0, services.doubleValue(0, "averageSqlTime"));
			assertEquals(20, services.intValue(0, "averageCpuTime"));
			// sort_by_metrics=response_time: the slowest service first; other instances' transactions are not counted
			services = new TableHelper(service.findServiceTopN(DOMAIN, start - 1000, end, (byte) 1, (byte) 1,
					"averageResponseTime", new int[] { 1 }, 10, new CommandCallTimeout()));
			assertEquals(78, services.intValue(0, "serviceHash"));
			assertEquals(77, services.intValue(1, "serviceHash"));
			assertEquals(0, service.findServiceTopN(DOMAIN, start - 1000, end, (byte) 1, (byte) 1, "count", new int[] { 2 },
					10, new CommandCallTimeout()).size());

			// /api/status/sql and /api/status/external_call: the profiles' SQLs and calls by their text keys
			TableHelper sqls = new TableHelper(service.findServiceTopN(DOMAIN, start - 1000, end, (byte) 1, (byte) 2,
					"count", new int[] { 1 }, 10, new CommandCallTimeout()));
			assertEquals(1, sqls.size());
			assertEquals(88, sqls.intValue(0, "hash"));
			assertEquals(30, sqls.intValue(0, "xtype"));
			assertEquals(3, sqls.intValue(0, "count"));
			assertEquals(50, sqls.longValue(0, "elapseSum"));
			assertEquals(1, sqls.intValue(0, "errCount"));
			assertEquals(30, sqls.intValue(0, "maxResponseTime"));
			TableHelper calls = new TableHelper(service.findServiceTopN(DOMAIN, start - 1000, end, (byte) 1, (byte) 3,
					"elapseSum", new int[] { 1 }, 10, new CommandCallTimeout()));
			assertEquals(1, calls.size());
			assertEquals(99, calls.intValue(0, "hash"));
			assertEquals(50, calls.longValue(0, "elapseSum"));
			assertEquals(0, calls.intValue(0, "errCount"));
		}
	}

	private static TransactionMarshalData transaction(long txid, int serviceHash, int elapsed, int errorType) {
		TransactionMarshalData transaction = new TransactionMarshalData();
		transaction.txid = txid;
		transaction.serviceHash = serviceHash;
		transaction.endTime = System.currentTimeMillis();
		transaction.elapsedTime = elapsed;
		transaction.cpuTime = elapsed / 10;
		transaction.sqlCount = txid == 21 ? 2 : 1;
		transaction.sqlTime = txid == 21 ? 40 : 10;
		transaction.errorTypeOrZero = (short) errorType;
		return transaction;
	}

	private static PiSql sql(int idx, int time) {
		PiSql sql = new PiSql(idx * 10, 0, (byte) 1);
		sql.key = 88;
		sql.time = time;
		sql.idx = idx;
		return sql;
	}
}
