/* Stand-in for the data server, which is not in this repository: the service, SQL and external call top-N through the view's service. */
package aries.stub.dataserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aries.lang.TABLE;
import aries.lang.TYPE_MAP;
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
import com.aries.data.def.StatisticGroupingTypeDef;
import com.aries.data.viewdata.PartialResponseBySession;
import com.aries.view.service.perf.CommandCallTimeout;
import com.aries.view.helper.ViewFormatHelper;
import com.aries.view.service.perf.DBSearchServiceImpl;
import com.aries.view.service.perf.StatisticsAnalysisServiceImpl;
import com.aries.view.service.perf.TextDataServiceImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class StandInServiceTopNTest {
	private static final short DOMAIN = 1025;

	@Test
	void servicesSqlsAndExternalCallsAreRankedFromTheKeptTransactionsAndProfiles() throws Exception {
		try (StandInRun run = new StandInRun()) {
			run.connectView(DOMAIN);
			CommandRequestSendTarget<FairPriority> agent = run.agent((short) 1);
			long start = System.currentTimeMillis();
			sendTransactions(agent);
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
			StandInRun.send(agent, TextRecord.create((byte) 4, 77, "/orders"));
			StandInRun.send(agent, TextRecord.create((byte) 2, 88, "select * from ORDERS"));
			long from = start - 1000;
			long end = System.currentTimeMillis() + 1;

			// /api/status/application?sort_by_metrics=calls&max_row=1: the service called most, read as the Open API reads it
			List<Map<String, Object>> services = applications(from, end, "count", new int[] { 1 }, 1);
			assertEquals(1, services.size());
			Map<String, Object> orders = services.get(0);
			assertEquals(Arrays.asList("/orders", 2, 400L, 200.0, 300, 100, 1, 20),
					values(orders, "name", "count", "elapseSum", "averageResponseTime", "maxResponseTime",
							"responseTimeStandardDeviation", "errCount", "averageCpuTime"));
			assertEquals(Arrays.asList(3, 50L, 1.5, 25.0),
					values(orders, "sqlCount", "sqlSum", "averageSqlCount", "averageSqlTime"));
			// sort_by_metrics=response_time: the slowest service first; other instances' transactions are not counted
			assertEquals(Arrays.asList("78", "77"), applications(from, end, "averageResponseTime", new int[] { 1 }, 10).stream()
					.map(service -> service.get("serviceHash")).collect(Collectors.toList()));
			assertTrue(applications(from, end, "count", new int[] { 2 }, 10).isEmpty());

			// /api/status/sql and /api/status/external_call: the profiles' SQLs and calls by their text keys
			TABLE table = service.findServiceTopN(DOMAIN, from, end, (byte) 1, (byte) 2, "count", new int[] { 1 }, 10,
					new CommandCallTimeout());
			List<Map<String, Object>> sqls = new ViewFormatHelper().formatSqlTxToList(DOMAIN, texts.getTexts(DOMAIN, from, end,
					ViewFormatHelper.getHashes(table, "hash"), (byte) 2, new CommandCallTimeout()), new TYPE_MAP(), table, true);
			assertEquals(1, sqls.size());
			assertEquals(Arrays.asList("select * from ORDERS", "MARIADB", 3, 50L, 1, 30),
					values(sqls.get(0), "name", "xtype", "count", "elapseSum", "errCount", "maxResponseTime"));
			TableHelper calls = new TableHelper(service.findServiceTopN(DOMAIN, from, end, (byte) 1, (byte) 3,
					"elapseSum", new int[] { 1 }, 10, new CommandCallTimeout()));
			assertEquals(1, calls.size());
			assertEquals(99, calls.intValue(0, "hash"));
			assertEquals(50, calls.longValue(0, "elapseSum"));
			assertEquals(0, calls.intValue(0, "errCount"));
		}
	}

	@Test
	void applicationStatisticsAreTheTransactionsSummedByApplication() throws Exception {
		try (StandInRun run = new StandInRun()) {
			run.connectView(DOMAIN);
			CommandRequestSendTarget<FairPriority> agent = run.agent((short) 1);
			long from = System.currentTimeMillis() - 1000;
			sendTransactions(agent);
			StandInRun.send(agent, TextRecord.create((byte) 4, 77, "/orders"));
			StandInRun.send(agent, TextRecord.create((byte) 4, 78, "/admin"));

			// POST /analysis/service/application/key, then /data until the last part
			StatisticsAnalysisServiceImpl statistics = new StatisticsAnalysisServiceImpl();
			String key = statistics.getSessionKeyForApplication(Collections.singletonMap(DOMAIN, Collections.singleton(1)),
					from, System.currentTimeMillis() + 1, (byte) 1, null, StatisticGroupingTypeDef.APPLICATION_NAME);
			PartialResponseBySession<List<Map<String, Object>>> part;
			do {
				part = statistics.getApplicationWithSessionKey(key);
			} while (part.hasNext);
			List<Map<String, Object>> rows = part.partialData;
			rows.sort(Comparator.comparing(row -> (String) row.get("name")));
			assertEquals(Arrays.asList("/admin", 1, 500L, 0, 1, 10L),
					values(rows.get(0), "name", "count", "elapseSum", "errCount", "sqlCount", "sqlSum"));
			assertEquals(Arrays.asList("/orders", 2, 400L, 1, 3, 50L, 200.0, 300),
					values(rows.get(1), "name", "count", "elapseSum", "errCount", "sqlCount", "sqlSum", "averageResponseTime",
							"maxResponseTime"));
		}
	}

	private final DBSearchServiceImpl service = new DBSearchServiceImpl();
	private final TextDataServiceImpl texts = new TextDataServiceImpl();

	private List<Map<String, Object>> applications(long from, long end, String orderFieldName, int[] oids, int count)
			throws Exception {
		TABLE table = service.findServiceTopN(DOMAIN, from, end, (byte) 1, (byte) 1, orderFieldName, oids, count,
				new CommandCallTimeout());
		return new ViewFormatHelper().formatApplicationToList(DOMAIN, texts.getTexts(DOMAIN, from, end,
				ViewFormatHelper.getHashes(table, "serviceHash"), (byte) 4, new CommandCallTimeout()), table);
	}

	private static List<Object> values(Map<String, Object> row, String... keys) {
		return Arrays.stream(keys).map(row::get).collect(Collectors.toList());
	}

	/** Two transactions of service 77 (one failed) and one of 78. */
	private static void sendTransactions(CommandRequestSendTarget<FairPriority> agent) throws Exception {
		for (TransactionMarshalData transaction : new TransactionMarshalData[] { transaction(21, 77, 300, 1020),
				transaction(22, 77, 100, 0), transaction(23, 78, 500, 0) }) {
			StandInRun.send(agent, Transactions.TRANSACTION, RawDataFromAgentObject.marshallTransaction(transaction));
		}
	}

	static TransactionMarshalData transaction(long txid, int serviceHash, int elapsed, int errorType) {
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
