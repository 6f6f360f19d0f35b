/* Stand-in for the data server, which is not in this repository: event rules and events through the view's services. */
package aries.stub.dataserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aries.base.ErrorSender;
import aries.def.MxDef;
import aries.lang.DOUBLE;
import aries.lang.TABLE;
import aries.lang.record.TextRecord;
import aries.lang.record.RealtimeObjectRecord;
import aries.nio.CommandRequestSendTarget;
import aries.nio.FairPriority;
import com.aries.view.domain.DataServer;
import com.aries.view.helper.MetricEventRuleStatus;
import com.aries.view.helper.MetricEventRuleStatusParser;
import com.aries.view.service.DomainService;
import com.aries.view.service.mng.AgentServiceImpl;
import com.aries.view.service.mng.BusinessService;
import com.aries.view.service.mng.EventRuleService;
import com.aries.data.command.CountForOneApplication;
import com.aries.view.service.perf.CommandCallTimeout;
import com.aries.view.service.perf.DBSearchServiceImpl;
import com.aries.view.service.perf.EventServiceImpl;
import com.aries.view.service.perf.StatisticsAnalysisServiceImpl;
import com.aries.view.service.perf.TextDataServiceImpl;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StandInEventRulesTest {
	private static final short DOMAIN = 1022;
	private static final byte INSTANCE_RULES = 101;

	@Test
	void metricRuleSavedListedChangedRaisesOneEventPerBreachAndIsDeleted() throws Exception {
		try (StandInRun run = new StandInRun()) {
			run.connectView(DOMAIN);
			EventRuleService rules = eventRules();
			assertTrue(rules.metricSave(DOMAIN, rule("> 50")));
			assertEquals("> 50", metricRules().get(0).getExpression());
			assertTrue(rules.metricSave(DOMAIN, rule("> 80")));
			List<MetricEventRuleStatus> changed = metricRules();
			assertEquals(1, changed.size());
			assertEquals(MxDef.sys_cpu, changed.get(0).getMetricId());
			assertEquals("> 80", changed.get(0).getExpression());
			assertEquals(3, changed.get(0).getBase().getBase().getLevel());
			assertEquals("cpu high", changed.get(0).getBase().getCustomMessageOrEmpty());

			// a sample over the rule is an event of the instance (the DB search's event list), one under it is not
			CommandRequestSendTarget<FairPriority> agent = run.agent((short) 1);
			long now = System.currentTimeMillis();
			StandInRun.send(agent, cpu(now - 3000, 70));
			StandInRun.send(agent, cpu(now - 2000, 95));
			// the breach goes on past the push list's poll (510/46, the events EventStreamTransfer mails): one event
			Map<String, Object> pushed = rules.eventPushNotifyList(DOMAIN, (now - 60_000) + ":0");
			assertEquals(1, ((List<?>) pushed.get("list")).size());
			StandInRun.send(agent, cpu(now - 1000, 90));
			assertTrue(((List<?>) rules.eventPushNotifyList(DOMAIN, (String) pushed.get("snapshotId")).get("list")).isEmpty());
			DBSearchServiceImpl search = new DBSearchServiceImpl();
			String session = search.getSessionKeyForEventList(Collections.singletonMap(DOMAIN, Collections.singleton(1)),
					now - 60_000, now, (byte) 1, new short[0], new byte[] { 1, 3, 5 }, true, false, false, false, false);
			List<Map<String, Object>> events = (List<Map<String, Object>>) search.getEventListWithSessionKey(session).get("partialData");
			assertEquals(1, events.size());
			assertEquals(95.0, events.get(0).get("value"));
			assertEquals("sys_cpu", events.get(0).get("mxidName"));
			assertEquals("WARNING", events.get(0).get("eventLevelName"));
			assertEquals("cpu high", events.get(0).get("customMessage"));

			assertTrue(rules.metricDelete(DOMAIN, INSTANCE_RULES, MxDef.sys_cpu, (byte) 3));
			assertTrue(metricRules().isEmpty());
		}
	}

	@Test
	void newMetricRuleRaisesNoEventForABreachBeforeItIsSaved() throws Exception {
		try (StandInRun run = new StandInRun()) {
			run.connectView(DOMAIN);
			EventRuleService rules = eventRules();
			CommandRequestSendTarget<FairPriority> agent = run.agent((short) 1);
			long now = System.currentTimeMillis();
			StandInRun.send(agent, cpu(now - 2000, 95));
			assertTrue(rules.metricSave(DOMAIN, rule("> 80")));
			assertTrue(((List<?>) rules.eventPushNotifyList(DOMAIN, (now - 60_000) + ":0").get("list")).isEmpty());
			StandInRun.send(agent, cpu(now - 1000, 95));
			assertEquals(1, ((List<?>) rules.eventPushNotifyList(DOMAIN, (now - 60_000) + ":0").get("list")).size());
		}
	}

	@Test
	void errorAndEventTablesAndCountsOfTheErrorsSent() throws Exception {
		try (StandInRun run = new StandInRun()) {
			run.connectView(DOMAIN);
			CommandRequestSendTarget<FairPriority> agent = run.agent((short) 1);
			long start = System.currentTimeMillis() - 1;
			StandInRun.send(agent, TextRecord.create((byte) 4, 7, "/orders"));
			StandInRun.send(agent, TextRecord.create((byte) 4, 8, "/board"));
			StandInRun.send(agent, 14, ErrorSender.marshallError((short) 1011, 0, 0L, 7));
			StandInRun.send(agent, 14, ErrorSender.marshallError((short) 1011, 0, 0L, 7));
			StandInRun.send(agent, 14, ErrorSender.marshallError((short) 1003, 0, 0L, 8));
			long end = System.currentTimeMillis() + 1;
			DBSearchServiceImpl search = new DBSearchServiceImpl();
			TABLE top = search.findErrorTopN(DOMAIN, start, end, (byte) 1, new int[] { 1 }, new short[0], 10,
					new CommandCallTimeout());
			assertEquals("[1, 1011, 2]", Arrays.toString(top.get(0)));
			assertEquals("[1, 1003, 1]", Arrays.toString(top.get(1)));
			TABLE byType = search.findEventCountGroupByType(DOMAIN, start, end, (byte) 1, new int[] { 1 },
					new short[] { 1003, 1011 }, new byte[] { 1, 3, 5 }, false, false, false, new CommandCallTimeout());
			assertEquals("[1003, 0, 1]", Arrays.toString(byType.get(0)));
			assertEquals("[1011, 0, 2]", Arrays.toString(byType.get(1)));
			assertEquals(3, new EventServiceImpl().getAliveIconizeEvents(DOMAIN).size());

			StatisticsAnalysisServiceImpl statistics = new StatisticsAnalysisServiceImpl();
			List<CountForOneApplication> applications = (List<CountForOneApplication>) statistics
					.getErrorCountGroupForOneTypeBySession(DOMAIN, statistics.createGetErrorCountForOneTypeSession(DOMAIN,
							(byte) 1, start, end, new int[] { 1 }, (short) 1011)).get("list");
			assertEquals("/orders", applications.get(0).applicationName);
			assertEquals(2, applications.get(0).count);
			List<Map<String, Object>> types = (List<Map<String, Object>>) statistics.getErrorCountForOneApplicationBySession(
					DOMAIN, statistics.createGetErrorCountForOneApplicationSession(DOMAIN, (byte) 1, start, end, new int[] { 1 },
							8)).get("list");
			assertEquals(1, types.size());
			assertEquals((short) 1003, types.get(0).get("type"));
		}
	}

	private static EventRuleService eventRules() {
		DomainService domains = answering(DomainService.class, new DataServer(DOMAIN, "127.0.0.1", 0, "d", "d", (short) 0));
		return new EventRuleService(new AgentServiceImpl(domains), answering(BusinessService.class, Collections.emptyMap()),
				new TextDataServiceImpl(), domains);
	}

	private static List<MetricEventRuleStatus> metricRules() throws Exception {
		return MetricEventRuleStatusParser.INSTANCE.parse(EventRuleService.Companion.metricList(DOMAIN, INSTANCE_RULES));
	}

	private static String rule(String expression) {
		return "{\"groupType\":101,\"metricId\":" + MxDef.sys_cpu + ",\"eventLevel\":3,\"applied\":true,\"checkTimeRange\":60,"
				+ "\"minimumCount\":1,\"rule\":\"" + expression + "\",\"iconRecoveryTime\":0,\"scriptRunEnabled\":false,"
				+ "\"scriptFilePath\":\"\",\"customMessage\":\"cpu high\"}";
	}

	private static RealtimeObjectRecord cpu(long time, double value) {
		RealtimeObjectRecord record = new RealtimeObjectRecord((byte) 1, 0);
		record.setTime(time);
		record.putValue(MxDef.sys_cpu, new DOUBLE(value));
		return record;
	}

	private static <T> T answering(Class<T> type, Object answer) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> answer));
	}
}
