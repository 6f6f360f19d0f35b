/* Stand-in for the data server, which is not in this repository: settings and searches through the view's services. */
package aries.stub.dataserver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aries.base.ErrorSender;
import aries.control.marshal.Marshallers;
import aries.lang.BYTE;
import aries.lang.DOUBLES;
import aries.lang.INTS;
import aries.lang.LONG;
import aries.lang.LONG_STRING;
import aries.lang.STRINGS;
import aries.lang.TABLE;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.TableHelper;
import aries.lang.record.DeployEvent;
import aries.lang.record.DeployResource;
import aries.lang.record.JMXJDBCConnectionRecord;
import aries.lang.record.TextRecord;
import aries.lang.util.TypeConverter;
import aries.nio.CommandRequestSendTarget;
import aries.nio.FairPriority;
import aries.runtime.marshalldata.DBConnectionCountMarshallData;
import aries.runtime.marshalldata.StackTraceMarshallData;
import aries.runtime.recorder.active.RawDataFromAgentObject;
import com.aries.data.command.textdb.TextSearchRequest;
import com.aries.data.viewdata.PartialResponseBySession;
import com.aries.data.viewdata.StackTraceChunk;
import com.aries.data.viewdata.StackTraceSummary;
import com.aries.data.viewdata.StackTraceSummaryResponse;
import com.aries.data.viewdata.StackTraceViewData;
import com.aries.view.api.ApiV2Response;
import com.aries.view.api.JsonResponse;
import com.aries.view.api.ParentStackElementsApi;
import com.aries.view.api.TopStackElementsApi;
import com.aries.view.domain.ResponseRule;
import com.aries.view.helper.ViewFormatHelper;
import com.aries.view.service.DBConnectionPoolServiceImpl;
import com.aries.view.service.JenniferTextSearchService;
import com.aries.view.service.mng.AgentService;
import com.aries.view.service.mng.DataServerServiceImpl;
import com.aries.view.service.mng.DynamicProfileServiceImpl;
import com.aries.view.service.mng.ResponseRuleServiceImpl;
import com.aries.view.service.perf.CommandCallTimeout;
import com.aries.view.service.perf.DBSearchServiceImpl;
import com.aries.view.service.perf.DeployDataServiceImpl;
import com.aries.view.web.StackTraceSummaryMap;

import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StandInSettingsAndSearchesTest {
	private static final short DOMAIN = 1023;
	private static StandInRun run;
	private static CommandRequestSendTarget<FairPriority> agent;

	@BeforeAll
	static void standInWithViewAndAgent() throws Exception {
		run = new StandInRun();
		run.connectView(DOMAIN);
		agent = run.agent((short) 1);
	}

	@AfterAll
	static void stop() throws Exception {
		run.close();
	}

	@Test
	void profileJmxAndAutoStackTraceSettingsAreKeptPerInstance() throws Exception {
		Map<String, Object> instance = new HashMap<>();
		instance.put("oid", 1);
		List<Map<String, Object>> instances = new ArrayList<>(Collections.singletonList(instance));
		DynamicProfileServiceImpl service = new DynamicProfileServiceImpl((AgentService) Proxy.newProxyInstance(
				AgentService.class.getClassLoader(), new Class<?>[] { AgentService.class }, (p, m, a) -> instances));

		assertTrue(service.saveCollection(DOMAIN, 1, true));
		TLIST collections = service.collectionList(DOMAIN, new int[] { 1, 2 });
		assertEquals(2, collections.size());
		assertTrue(((BYTE) collections.get(0)).isTrue());
		assertFalse(((BYTE) collections.get(1)).isTrue());

		assertTrue(service.saveJmx(DOMAIN, 2, (byte) 3, 9999, "db-host", "jmx", "secret", "server1"));
		TLIST jmx = service.jmxList(DOMAIN, new int[] { 1, 2 });
		assertEquals(-1, ((TMAP) jmx.get(0)).intValue("portOrN1"));
		assertEquals(9999, ((TMAP) jmx.get(1)).intValue("portOrN1"));
		assertEquals("db-host", TypeConverter.toSTRING((TMAP) jmx.get(1), "hostOrEmpty").value);
		assertEquals("server1", ((LONG_STRING) ((TMAP) jmx.get(1)).get("jmxServerNameOrEmpty")).value);

		service.saveAutoStacktrace(DOMAIN, 1, 3000, 500, 7);
		assertEquals(7, service.getAutoStacktraceList(DOMAIN, (short) 47).get(0).get("autoStacktraceCount"));
		service.removeAutoStacktrace(DOMAIN, 1);
		assertTrue(service.getAutoStacktraceList(DOMAIN, (short) 47).isEmpty());
		assertTrue(service.saveAutoStacktraceLimitDomain(DOMAIN, 5000, 1000, 3));
		assertEquals(5000L, service.getAutoStacktraceLimit(DOMAIN).get("autoStacktraceLimit"));
		assertTrue(service.removeAutoStacktraceLimit(DOMAIN));
		assertEquals(0L, service.getAutoStacktraceLimit(DOMAIN).get("autoStacktraceLimit"));
	}

	@Test
	void poolsTheAgentReportsOverJmxOrCountsItself() throws Exception {
		long start = System.currentTimeMillis() - 1;
		TLIST dataSources = new TLIST();
		dataSources.add(new STRINGS(new String[] { "jdbc/orders", "ctx", "20", "4", "6", "16", "10" }));
		StandInRun.send(agent, new JMXJDBCConnectionRecord(1, dataSources.toBytes()));
		StandInRun.send(agent, 13, RawDataFromAgentObject.marshallDBConnectionCounts(
				new DBConnectionCountMarshallData[] { new DBConnectionCountMarshallData("HikariPool-1", 5, 2) }));
		long end = System.currentTimeMillis() + 1;

		DBConnectionPoolServiceImpl service = new DBConnectionPoolServiceImpl();
		Map<String, Object> names = service.getAlivePoolNames(DOMAIN, 1, start, end, new CommandCallTimeout());
		assertArrayEquals(new String[] { "HikariPool-1", "jdbc/orders" }, (String[]) names.get("list"));
		assertArrayEquals(new byte[] { 1, 0 }, (byte[]) names.get("jmxList"));

		TLIST query = new TLIST();
		TMAP range = new TMAP();
		range.put("oids", new INTS(new int[] { 1 }));
		range.put("stime", new LONG(start));
		range.put("etime", new LONG(end));
		query.add(range);
		TMAP byPool = (TMAP) ((TMAP) ((TLIST) service.getIndividualMetrics(DOMAIN, query, new CommandCallTimeout())
				.get("list")).get(0)).get("1");
		assertArrayEquals(new double[] { 4, 6, 20, 4 }, ((DOUBLES) byPool.get("jdbc/orders")).value);
		assertArrayEquals(new double[] { 2, 3, 5, 2 }, ((DOUBLES) byPool.get("HikariPool-1")).value);
		assertArrayEquals(new double[] { 6, 9, 25, 6 }, ((DOUBLES) ((TLIST) service.getMergedMetrics(DOMAIN, query,
				new CommandCallTimeout()).get("list")).get(0)).value);
	}

	@Test
	void textsFoundBySession() throws Exception {
		StandInRun.send(agent, TextRecord.create((byte) 2, 77, "select * from orders"));
		JenniferTextSearchService search = new JenniferTextSearchService();
		String session = search.createSession(Collections.singletonList(DOMAIN),
				new TextSearchRequest(0, System.currentTimeMillis(), Arrays.asList(77, 78), (byte) 2));
		PartialResponseBySession<Map<Integer, String>> found = search.get(session);
		assertEquals(Collections.singletonMap(77, "select * from orders"), found.partialData);
		assertFalse(found.hasNext);
		// TextBySessionController asks for every text of the type
		String all = search.createSession(Collections.singletonList(DOMAIN),
				new TextSearchRequest(0, System.currentTimeMillis(), Collections.emptyList(), (byte) 2));
		assertEquals(Collections.singletonMap(77, "select * from orders"), search.get(all).partialData);
	}

	@Test
	void backupStatusForEachAskedDate() throws Exception {
		Map<String, Map<String, Object>> status = new DataServerServiceImpl().getBackupAndRestoreStatus(DOMAIN, "20240101",
				"20240103");
		assertEquals(3, status.size());
		assertEquals("NONE", status.get("20240102").get("statusName"));
	}

	@Test
	void topStackElementsAndTheirCallersFromTheSampledStacks() throws Exception {
		long now = System.currentTimeMillis();
		StandInRun.send(agent, TextRecord.create((byte) 11, 100, "java.net.SocketInputStream.read"));
		for (Integer[] stack : new Integer[][] { { 100, 200, 300 }, { 100, 201, 300 }, { 101, 200, 300 } }) {
			StandInRun.send(agent, 20, RawDataFromAgentObject.STACK_TRACE_V2.marshall(
					new StackTraceMarshallData(5L, 0, stack, 0, (byte) 1, now)));
		}
		Map<String, String> query = new HashMap<>();
		query.put("domainId", String.valueOf(DOMAIN));
		query.put("startTime", String.valueOf(now - 1000));
		query.put("endTime", String.valueOf(now + 1000));
		query.put("oids", "1");
		List<StackTraceSummary> top = elements(TopStackElementsApi.INSTANCE::process, query);
		assertEquals(2, top.size());
		assertEquals(100L, top.get(0).getKey());
		assertEquals("java.net.SocketInputStream.read", top.get(0).getMethodName());
		assertEquals(2, top.get(0).getCallCount());

		query.put("methodHash", "200");
		List<StackTraceSummary> callers = elements(ParentStackElementsApi.INSTANCE::process, query);
		assertEquals(1, callers.size());
		assertEquals(300L, callers.get(0).getKey());
		assertEquals(2, callers.get(0).getCallCount());
	}

	@Test
	void aTransactionsStackSamplesListedGroupedAndMerged() throws Exception {
		long now = System.currentTimeMillis();
		StandInRun.send(agent, TextRecord.create((byte) 11, 400, "Main.run"));
		Integer[][] stacks = { { 402, 401, 400 }, { 402, 401, 400 }, { 403, 400 } };
		for (int i = 0; i < stacks.length; i++) {
			StandInRun.send(agent, 20, RawDataFromAgentObject.STACK_TRACE_V2.marshall(
					new StackTraceMarshallData(9L, 0, stacks[i], 0, (byte) 1, now + i * 1000)));
		}
		StandInRun.send(agent, 20, RawDataFromAgentObject.STACK_TRACE_V2.marshall(
				new StackTraceMarshallData(10L, 0, stacks[2], 0, (byte) 1, now)));
		DynamicProfileServiceImpl service = new DynamicProfileServiceImpl(null);
		List<StackTraceViewData> samples = service.getAutoStacktraceContents(DOMAIN, 1, 9L, now + 3000);
		assertEquals(3, samples.size());
		assertEquals(1000, samples.get(2).intervalAtCollected);
		assertArrayEquals(new int[] { 403, 400 }, samples.get(2).stackTraceHashes);
		List<StackTraceChunk> chunks = service.getAutoStacktraceGroupedContents(DOMAIN, 1, 9L, now + 3000);
		assertEquals(2, chunks.size());
		assertEquals(2, chunks.get(0).getStackTraces().size());

		StackTraceSummaryResponse summary = service.getStackTraceSummary(DOMAIN, 1, 9L, now + 3000);
		assertEquals(4, summary.summaries.size());
		StackTraceSummary root = summary.summaries.get(0);
		assertEquals("Main.run", root.getMethodName());
		assertEquals(0L, root.getParentKey());
		assertEquals(3, root.getCallCount());
		assertEquals(3000L, root.getElapsedTime());
		assertEquals(2000L, summary.summaries.get(2).getSelfTime());
		assertEquals(3, summary.config.maxCollectCount);
		assertEquals(3, new StackTraceSummaryMap(summary).topDown().get("collectCount"));
		assertEquals(0, new StackTraceSummaryMap(service.getStackTraceSummary(DOMAIN, 1, 99L, now)).bottomUp().get("collectCount"));
	}

	@Test
	void deployEventsTheirFilesAndTheWatchedFolders() throws Exception {
		long start = System.currentTimeMillis() - 1;
		for (long key : new long[] { 31, 32 }) {
			StandInRun.send(agent, 9, Marshallers.deployEventMarshaller.marshall(
					new DeployEvent(key, start, start, "/app/conf", 100, start, (byte) 2)));
			StandInRun.send(agent, 10, Marshallers.deployResourceMarshaller.marshall(
					new DeployResource(key, "/app/conf/a.properties", "a=" + key, start + key, (byte) 3, 4)));
		}
		long end = System.currentTimeMillis() + 1;
		Map<String, Object> instance = new HashMap<>();
		instance.put("oid", 1);
		DeployDataServiceImpl deploys = new DeployDataServiceImpl((AgentService) Proxy.newProxyInstance(
				AgentService.class.getClassLoader(), new Class<?>[] { AgentService.class },
				(p, m, a) -> Collections.singletonList(instance)));
		List<Map<String, Object>> list = deploys.searchRangeDeployList(DOMAIN, start, end, new ArrayList<>(), null,
				new ArrayList<>());
		assertEquals(2, list.size());
		assertEquals("32", list.get(1).get("key"));
		assertEquals("/app/conf", list.get(1).get("fileName"));
		assertEquals("a=32", deploys.searchModifiedResource(DOMAIN, 0, 32).get(0).get("contents"));
		LocalDate today = LocalDate.now();
		assertEquals(Collections.singletonList(2), new ArrayList<>(deploys.searchMonthlyDeployCount(DOMAIN, today.getYear(),
				today.getMonthValue(), Collections.singletonList(1)).values()));

		assertTrue(deploys.saveResourceModifiedDirectory(DOMAIN, 1, 3, 60000, true, Arrays.asList("/app/conf"),
				Arrays.asList("properties"), new ArrayList<>()));
		assertEquals(Arrays.asList("/app/conf"), deploys.getResourceModifiedDirectories(DOMAIN).get(0).get("configuredDirList"));
		assertTrue(deploys.removeResourceModifiedDirectory(DOMAIN, 1));
	}

	@Test
	void domainGroupErrorListAndCount() throws Exception {
		long start = System.currentTimeMillis() - 1;
		StandInRun.send(agent, TextRecord.create((byte) 3, 55, "Deadlock found"));
		StandInRun.send(agent, 14, ErrorSender.marshallError((short) 1011, 55, 0L, 0));
		StandInRun.send(agent, 14, ErrorSender.marshallError((short) 1003, 0, 0L, 0));
		long end = System.currentTimeMillis() + 1;
		DBSearchServiceImpl search = new DBSearchServiceImpl();
		Map<Short, Set<Integer>> group = Collections.singletonMap(DOMAIN, Collections.singleton(1));

		List<Map<String, Object>> errors = (List<Map<String, Object>>) search.getErrorListWithSessionKey(
				search.getSessionKeyForErrorList(group, start, end, (byte) 1, new short[] { 1011 }, -1)).get("partialData");
		assertEquals(1, errors.size());
		assertEquals("DEADLOCK", errors.get(0).get("errorTypeName"));
		assertEquals("Deadlock found", errors.get(0).get("detailMessage"));

		List<Map<String, Object>> counts = (List<Map<String, Object>>) search.getErrorCountWithSessionKey((byte) 1, false,
				search.getSessionKeyForErrorCount(group, start, end, (byte) 1, new short[0], 60, -1)).get("partialData");
		assertEquals(2, counts.size());
		assertEquals(1, counts.get(0).get("count"));
	}

	@Test
	void aServiceSlowerThanItsResponseRuleIsABadResponse() throws Exception {
		long start = System.currentTimeMillis() - 1;
		ResponseRule rule = new ResponseRule();
		rule.setType((byte) 1);
		rule.setPattern("/pay*");
		rule.setResponseTime(200);
		ResponseRuleServiceImpl rules = new ResponseRuleServiceImpl(null);
		assertTrue(rules.save(DOMAIN, rule));
		rules.saveConfig(DOMAIN, 1000, 0, 0);
		TABLE kept = rules.list(DOMAIN);
		assertEquals("/pay*", new ResponseRule(kept.get(0)).getPattern());
		assertEquals("1000", new ViewFormatHelper().formatResponseRulePropertyToList(kept).get("badResponseService"));

		StandInRun.send(agent, TextRecord.create((byte) 4, 91, "/payments"));
		for (int elapsed : new int[] { 300, 100 }) {
			StandInRun.send(agent, Transactions.TRANSACTION, RawDataFromAgentObject.marshallTransaction(
					StandInServiceTopNTest.transaction(elapsed, 91, elapsed, 0)));
		}
		TableHelper topN = new TableHelper(new DBSearchServiceImpl().findServiceTopN(DOMAIN, start,
				System.currentTimeMillis() + 1, (byte) 1, (byte) 1, "count", new int[] { 1 }, 10, new CommandCallTimeout()));
		assertEquals(1, topN.intValue(0, "slowCount"));
		assertTrue(rules.remove(DOMAIN, new ResponseRule(kept.get(0)).getRowid()));
		assertEquals(0, rules.list(DOMAIN).size());
	}

	@Test
	void repetitiveCallAndActiveServiceLimitSettingsAndTheBlockedClients() throws Exception {
		Map<String, Object> instance = new HashMap<>();
		instance.put("oid", 1);
		ResponseRuleServiceImpl service = new ResponseRuleServiceImpl((AgentService) Proxy.newProxyInstance(
				AgentService.class.getClassLoader(), new Class<?>[] { AgentService.class },
				(p, m, a) -> new ArrayList<>(Collections.singletonList(instance))));
		service.saveRepetitiveCallSetting(DOMAIN, 1, 10, 5, (byte) 1, false, true, "too many", "", new String[0],
				new String[] { "10.0.0.7" });
		assertEquals(5, service.getRepetitiveCallSettings(DOMAIN).get(0).get("callCount"));
		service.removeRepetitiveCallSetting(DOMAIN, 1);
		assertTrue(service.getRepetitiveCallSettings(DOMAIN).isEmpty());

		assertTrue(service.addPlcDataV2(DOMAIN, new int[] { 1 }, 50, (byte) 1, "busy", "", new int[] { 10 },
				new String[] { "/pay*|/order*" }, null, null));
		int seq = (Integer) service.getPlcListV2(DOMAIN).get(0).get("seq");
		assertArrayEquals(new Object[] { "/pay*", "/order*" },
				(Object[]) service.getPlcGroupV2(DOMAIN, seq).get("high").get(0).get("patterns"));
		assertTrue(service.updatePlcDataV2(DOMAIN, new int[] { 1 }, seq, 80, (byte) 1, "busy", "", null, null, null, null));
		assertEquals(80, service.getPlcListV2(DOMAIN).get(0).get("activeLimit"));
		service.removePlcDataV2(DOMAIN, seq);
		assertTrue(service.getPlcListV2(DOMAIN).isEmpty());

		StandInRun.send(agent, TextRecord.create((byte) 3, 66, "url=/login, ip=10.0.0.9"));
		StandInRun.send(agent, 14, ErrorSender.marshallError((short) 1023, 66, 0L, 0));
		List<Map<String, Object>> blocked = service.getBlockedIpList(DOMAIN, 1);
		assertEquals("10.0.0.9", blocked.get(0).get("ip"));
		assertEquals("/login", blocked.get(0).get("blockingUrl"));
	}

	/** The session, then its data, of a stack element API. */
	@SuppressWarnings("unchecked")
	private static List<StackTraceSummary> elements(BiFunction<List<String>, Map<String, String>, ApiV2Response> api,
			Map<String, String> query) {
		Map<String, String> data = new HashMap<>();
		data.put("domainId", String.valueOf(DOMAIN));
		data.put("sessionId", ((Map<String, String>) ((JsonResponse) api.apply(Arrays.asList("session"), query)).getData())
				.get("sessionId"));
		return (List<StackTraceSummary>) ((Map<String, Object>) ((JsonResponse) api.apply(Arrays.asList("data"), data))
				.getData()).get("list");
	}
}
