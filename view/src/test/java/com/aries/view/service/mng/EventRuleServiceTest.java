package com.aries.view.service.mng;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.aries.view.config.ConfigValue;
import com.aries.view.db.DBConf;
import com.aries.view.service.DomainService;
import com.aries.view.service.perf.TextDataService;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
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
}
