package com.aries.view.service.mng;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import aries.lang.BOOL;
import aries.lang.BYTE;
import aries.lang.DOUBLE;
import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.SHORT;
import aries.lang.STRING;
import aries.lang.TABLE;
import aries.lang.TYPE;
import aries.lang.TYPE_MAP;

import com.aries.view.config.ConfigValue;
import com.aries.view.db.DBConf;
import com.aries.view.domain.DataServer;
import com.aries.view.service.DomainService;
import com.aries.view.service.perf.TextDataService;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EventRuleServiceTest {
	@TempDir
	static Path dir;

	@BeforeAll
	static void dbPath() {
		ConfigValue.db_path = DBConf.db_path = dir.toString();
	}

	private static <T> T unused(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> null));
	}

	@Test
	void noticesReadBackAsWrittenAndOnlyTheEnabledCurrentOneIsActive() throws InterruptedException {
		EventRuleService service = new EventRuleService(unused(AgentService.class), unused(BusinessService.class),
				unused(TextDataService.class), unused(DomainService.class));
		long now = System.currentTimeMillis();
		service.addNotice(now - 1000, now + 60_000, true, "maintenance");
		Thread.sleep(2); // MngAlarmDaoImpl keys a notice by the time it is written, in ms
		service.addNotice(1, 2, true, "past");

		List<Map<String, Object>> notices = service.getNoticeList();
		assertEquals(2, notices.size());
		assertEquals(now + 60_000, notices.get(0).get("endTime"));
		assertEquals(Boolean.TRUE, notices.get(0).get("enable"));
		assertEquals("maintenance", notices.get(0).get("subject"));

		List<Map<String, Object>> active = service.getActiveNoticeList();
		assertEquals(1, active.size());
		assertEquals("maintenance", active.get(0).get("subject"));
	}

	@Test
	void eventTextsAreAskedFromTheFirstEventsTime() throws Exception {
		List<Long> askedFrom = new ArrayList<>();
		TextDataService texts = (TextDataService) Proxy.newProxyInstance(TextDataService.class.getClassLoader(),
				new Class<?>[] { TextDataService.class }, (p, m, a) -> {
					askedFrom.add((Long) a[1]);
					return new TYPE_MAP();
				});
		DomainService domains = (DomainService) Proxy.newProxyInstance(DomainService.class.getClassLoader(),
				new Class<?>[] { DomainService.class }, (p, m, a) -> new DataServer((short) 1000, "127.0.0.1", 5000, "Stand-in", "Stand-in", (short) 0));
		EventRuleService service = new EventRuleService(unused(AgentService.class), unused(BusinessService.class), texts, domains);
		TABLE table = new TABLE(new String[] { "oid", "otype", "time", "message", "value", "relevantServiceNameHash",
				"detailMessageHash", "mxid", "errorType", "eventLevel", "relevantTxId", "sendAlert", "sendExternalNotification",
				"customMessageOrEmpty" });
		long first = System.currentTimeMillis() - 120_000;
		for (long time : new long[] { first, first + 60_000 }) {
			table.add(new TYPE[] { new INT(0), new BYTE((byte) 1), new LONG(time), new STRING("down"), new DOUBLE(-1), new INT(1),
					new INT(2), new SHORT((short) 0), new SHORT((short) 1001), new BYTE((byte) 5), new LONG(0), new BOOL(true),
					new BOOL(true), new STRING("") });
		}

		assertEquals(2, service.getEventList((short) 1000, 0, 0, table).size());
		assertEquals(List.of(first, first), askedFrom);
	}

	@Test
	void soundFileReadsBackAsUploaded() {
		EventRuleService service = new EventRuleService(unused(AgentService.class), unused(BusinessService.class),
				unused(TextDataService.class), unused(DomainService.class));
		byte[] wave = { 'R', 'I', 'F', 'F', 4, 0, 0, 0 };
		service.addSoundFile("alarm.wav", wave);

		List<Map<String, Object>> sounds = service.getSoundFiles();
		assertEquals(1, sounds.size());
		assertEquals("alarm.wav", sounds.get(0).get("name"));
		assertArrayEquals(wave, (byte[]) sounds.get(0).get("data"));
	}
}
