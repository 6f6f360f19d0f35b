/* Stand-in for the data server, which is not in this repository: user agents, CRUD and disk use through the view's services. */
package aries.stub.dataserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import aries.control.marshal.Marshallers;
import aries.control.resource.ResourceKey;
import aries.lang.profile.PiData;
import aries.lang.profile.PiSql;
import aries.lang.record.TextRecord;
import aries.nio.CommandRequestSendTarget;
import aries.nio.FairPriority;
import aries.runtime.recorder.active.RawDataFromAgentObject;
import aries.runtime.tracer.service.TransactionMarshalData;
import com.aries.view.helper.ViewFormatHelper;
import com.aries.view.service.AnalysisServiceImpl;
import com.aries.view.service.agent.AgentDiskService;
import com.aries.view.service.agent.db.AgentDiskOrPartitionDB.AgentDistInfo;
import com.aries.view.service.perf.StatisticsAnalysisServiceImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class StandInAnalysisTest {
	private static final short DOMAIN = 1030;

	@Test
	@SuppressWarnings("unchecked")
	void userAgentsAndCrudComeFromTheKeptTransactionsProfilesAndTexts() throws Exception {
		try (StandInRun run = new StandInRun()) {
			run.connectView(DOMAIN);
			CommandRequestSendTarget<FairPriority> agent = run.agent((short) 1);
			long start = System.currentTimeMillis();
			StandInRun.send(agent, TextRecord.create((byte) 6, 61, "Mozilla/5.0 (Windows NT 10.0; Win64; x64) "
					+ "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"));
			StandInRun.send(agent, TextRecord.create((byte) 6, 62, "Mozilla/5.0 (X11; Linux x86_64; rv:121.0) Gecko/20100101 Firefox/121.0"));
			StandInRun.send(agent, TextRecord.create((byte) 4, 77, "/orders"));
			StandInRun.send(agent, TextRecord.create((byte) 2, 81, "insert into ORDERS (id) select id from CART where id = ?"));
			StandInRun.send(agent, TextRecord.create((byte) 2, 82, "update CART set n = ? where id in (select id from ORDERS)"));
			for (int txid = 1; txid <= 3; txid++) {
				TransactionMarshalData transaction = new TransactionMarshalData();
				transaction.txid = txid;
				transaction.serviceHash = 77;
				transaction.elapsedTime = 100 * txid;
				transaction.browserHash = txid == 2 ? 62 : 61;
				StandInRun.send(agent, Transactions.TRANSACTION, RawDataFromAgentObject.marshallTransaction(transaction));
			}
			StandInRun.send(agent, Transactions.PROFILE, RawDataFromAgentObject.marshallProfileList(1, 77,
					new PiData[] { sql(81), sql(82) }));
			long end = System.currentTimeMillis() + 1;

			// /analysis/userAgent/session, then /list: hits and response time by browser, read from the header
			AnalysisServiceImpl analysis = new AnalysisServiceImpl();
			String session = analysis.createUserAgentSummarySession(DOMAIN, start - 1000, end, (byte) 1, new int[] { 1 });
			List<Map<String, Object>> agents = (List<Map<String, Object>>) analysis.getUserAgentSummaryBySession(DOMAIN, session).get("list");
			assertEquals(Arrays.asList(Arrays.asList(61, "Desktop", "Windows", "10.0", "Chrome", "120.0.0.0", 2L, 400L),
					Arrays.asList(62, "Desktop", "Linux", "", "Firefox", "121.0", 1L, 200L)), agents.stream()
					.map(row -> Arrays.asList(row.get("hash"), row.get("device"), row.get("os"), row.get("osVersion"),
							row.get("browser"), row.get("browserVersion"), row.get("hit"), row.get("responseTime")))
					.collect(Collectors.toList()));

			// /analysis/crud: the tables the service's SQLs create, read and update
			Map<String, Object> crud = new ViewFormatHelper().formatCrudToList(new StatisticsAnalysisServiceImpl().crud(DOMAIN,
					start - 1000, end, (byte) 1, new int[] { 1 }, ""));
			Map<String, String[]> tables = (Map<String, String[]>) ((Map<String, Map<String, Object>>) crud.get("applications"))
					.get("/orders").get("tableToOperationSet");
			assertEquals(Arrays.asList("C", "R"), Arrays.asList(tables.get("ORDERS")));
			assertEquals(Arrays.asList("R", "U"), Arrays.asList(tables.get("CART")));
		}
	}

	@Test
	void diskUseComesFromTheReportedFileStores() throws Exception {
		try (StandInRun run = new StandInRun()) {
			long start = System.currentTimeMillis();
			run.connectView(DOMAIN);
			StandInRun.send(run.agent((short) 1), 22, Marshallers.marshallStats(new ResourceKey[] { new ResourceKey("/ (/dev/sda1)", 1000, 250, 200),
					new ResourceKey("/data (/dev/sdb1)", 4000, 3000, 2800) }));
			long end = System.currentTimeMillis() + 1;

			// the report's disk usage table: the partitions listed, then one's use
			AgentDiskService disks = new AgentDiskService();
			assertEquals(Arrays.asList("/ (/dev/sda1)", "/data (/dev/sdb1)"),
					disks.getPartitionList(DOMAIN, (short) 1, start - 1000, end).stream().sorted().collect(Collectors.toList()));
			AgentDistInfo root = disks.getDiskInfoList(DOMAIN, (short) 1, start - 1000, end,
					Collections.singletonList("/ (/dev/sda1)"), true).get("/ (/dev/sda1)").get(0);
			assertEquals(Arrays.asList(1000L, 250L, 200L, 750L, 75f), Arrays.asList(root.getTotalSpace(),
					root.getUnallocatedSpace(), root.getUsableSpace(), root.getUsedSpace(), root.getUsedSpaceRate()));
		}
	}

	private static PiSql sql(int key) {
		PiSql sql = new PiSql(10, 0, (byte) 1);
		sql.key = key;
		sql.idx = key - 80;
		return sql;
	}
}
