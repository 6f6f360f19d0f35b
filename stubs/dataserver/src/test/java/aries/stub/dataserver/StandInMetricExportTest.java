/* Stand-in for the data server, which is not in this repository: the RDB exporter's metric columns through the view's exporter. */
package aries.stub.dataserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import aries.base.ErrorSender;
import aries.lang.TLIST;
import aries.nio.CommandRequestSendTarget;
import aries.nio.FairPriority;
import aries.runtime.recorder.active.ActiveServiceReports;
import aries.runtime.recorder.active.RawDataFromAgentObject;
import aries.runtime.tracer.service.TransactionMarshalData;
import com.aries.data.db.StoreKey;
import com.aries.view.export.DomainMetricExporter;
import com.aries.view.service.perf.CommandCallTimeout;
import com.aries.view.service.perf.RealtimeDataServiceImpl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class StandInMetricExportTest {
	private static final short DOMAIN = 1025;
	private static final long WINDOW = 5000;

	/**
	 * The exporter asks for its columns by the metric ids of its own column list; the stand-in keeps the active services
	 * and errors the agents report under MxDef's active_service, max_active_service and error_count (an error is also an event).
	 */
	@Test
	void domainRowCarriesTheActiveServicesAndErrorsTheAgentsReported() throws Exception {
		Path file = Files.createTempFile("export", ".sqlite");
		try (StandInRun run = new StandInRun(); Connection db = DriverManager.getConnection("jdbc:sqlite:" + file)) {
			run.connectView(DOMAIN);
			CommandRequestSendTarget<FairPriority> first = run.agent((short) 1);
			CommandRequestSendTarget<FairPriority> second = run.agent((short) 2);
			StandInRun.send(first, 5, ActiveServiceReports.of(new int[] { 500, 0, 0 }, new int[] { 4000, 1, 3500 }));
			StandInRun.send(second, 14, ErrorSender.marshallError((short) 1003, 0, 0L, 0));

			DomainMetricExporter.INSTANCE.export1DayUnit(db, LocalDate.now(), Collections.singleton(DOMAIN));

			try (ResultSet row = db.createStatement().executeQuery(
					"SELECT active_service, max_active_service, error_count, event_count FROM domain_metric_1day WHERE domain_id = " + DOMAIN)) {
				row.next();
				assertEquals(2.0, row.getDouble("active_service"));
				assertEquals(2.0, row.getDouble("max_active_service"));
				assertEquals(1, row.getLong("error_count"));
				assertEquals(1, row.getLong("event_count"));
			}
		} finally {
			Files.deleteIfExists(file);
		}
	}

	/**
	 * The transaction columns come from the transactions the agents sent: the domain's counts and sums over both
	 * instances, its tps the transactions a second, its averages per transaction, SQL, external call and fetched row.
	 */
	@Test
	void domainRowCarriesTheServiceMetricsOfTheTransactionsTheAgentsSent() throws Exception {
		Path file = Files.createTempFile("export", ".sqlite");
		try (StandInRun run = new StandInRun(); Connection db = DriverManager.getConnection("jdbc:sqlite:" + file)) {
			run.connectView((short) (DOMAIN + 1));
			CommandRequestSendTarget<FairPriority> first = run.agent((short) 1);
			CommandRequestSendTarget<FairPriority> second = run.agent((short) 2);
			if (WINDOW - System.currentTimeMillis() % WINDOW < 1000) {
				Thread.sleep(WINDOW - System.currentTimeMillis() % WINDOW);
			}
			long sent = System.currentTimeMillis();
			StandInRun.send(first, Transactions.TRANSACTION, RawDataFromAgentObject.marshallTransaction(
					transaction(100, 2, 40, 1, 20, 10, 10, (short) 0)));
			StandInRun.send(first, Transactions.TRANSACTION, RawDataFromAgentObject.marshallTransaction(
					transaction(300, 0, 0, 0, 0, 0, 0, (short) 1011)));
			StandInRun.send(second, Transactions.TRANSACTION, RawDataFromAgentObject.marshallTransaction(
					transaction(200, 0, 0, 0, 0, 0, 0, (short) 0)));
			StandInRun.send(second, 14, ErrorSender.marshallError((short) 1011, 0, 0L, 0));
			Thread.sleep(sent / WINDOW * WINDOW + WINDOW + 50 - System.currentTimeMillis());

			DomainMetricExporter.INSTANCE.export1DayUnit(db, LocalDate.now(), Collections.singleton((short) (DOMAIN + 1)));

			try (ResultSet row = db.createStatement().executeQuery("SELECT * FROM domain_metric_1day")) {
				row.next();
				assertEquals(3, row.getLong("transaction_count"));
				assertEquals(1, row.getLong("failed_transaction_count"));
				assertEquals(0.6, row.getDouble("tps"), 1e-9);
				assertEquals(0.6, row.getDouble("max_tps"), 1e-9);
				assertEquals(200.0, row.getDouble("response_time"), 1e-9);
				assertEquals(40.0 / 3, row.getDouble("sql_time_per_transaction"), 1e-9);
				assertEquals((30.0 + 300 + 200) / 3, row.getDouble("method_time_per_transaction"), 1e-9);
				assertEquals(2, row.getLong("sql_count"));
				assertEquals(20.0, row.getDouble("sql_time"), 1e-9);
				assertEquals(1, row.getLong("external_call_count"));
				assertEquals(1.0, row.getDouble("fetch_time"), 1e-9);
				assertEquals(1, row.getLong("warning_event_count"));
				assertEquals(0, row.getLong("fatal_event_count"));
			}
			// the Open API's realtime domain: its tps (602) and response time (603) of the same windows
			TLIST last = new RealtimeDataServiceImpl().getLast((short) (DOMAIN + 1), new Vector<>(Arrays.asList(
					new StoreKey((byte) 1, (short) 602, 0), new StoreKey((byte) 1, (short) 603, 0))), new CommandCallTimeout());
			assertEquals(0.6, last.get(0).getNumberValue(), 1e-6);
			assertEquals(200.0, last.get(1).getNumberValue(), 1e-6);
		} finally {
			Files.deleteIfExists(file);
		}
	}

	private static TransactionMarshalData transaction(int elapsed, int sqls, int sqlTime, int calls, int callTime, int rows,
			int fetchTime, short errorType) {
		TransactionMarshalData transaction = new TransactionMarshalData();
		transaction.endTime = System.currentTimeMillis();
		transaction.elapsedTime = elapsed;
		transaction.sqlCount = sqls;
		transaction.sqlTime = sqlTime;
		transaction.externalCallCount = calls;
		transaction.externalCallTime = callTime;
		transaction.fetchCount = rows;
		transaction.fetchTime = fetchTime;
		transaction.setErrorType(errorType);
		return transaction;
	}
}
