package com.aries.view.web;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.aries.view.api.SpringContext;
import com.aries.view.service.DomainService;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kotlin.jvm.functions.Function1;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.StaticApplicationContext;

class DomainGroupHierarchyGetSessionTest {
	private static Map<String, Object> row(String index, int sid, String title) {
		Map<String, Object> row = new HashMap<>();
		row.put("index", index);
		row.put("sid", (short) sid);
		row.put("title", title);
		return row;
	}

	@Test
	void aDomainGetsTheTitlesOfItsGroupsFromTheTop() {
		List<Map<String, Object>> groups = Arrays.asList(row("1", -1, "Seoul"), row("1.0", -1, "Web"),
				row("1.0.0", 7, "shop"), row("2", -1, "Busan"), row("2.0", 8, "batch"));
		DomainService domains = (DomainService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{DomainService.class}, (proxy, method, args) -> method.getName().equals("getDomainGroups") ? groups : null);
		StaticApplicationContext context = new StaticApplicationContext();
		context.getBeanFactory().registerSingleton("domainService", domains);
		context.refresh();
		SpringContext.INSTANCE.setApplicationContext(context);

		Function1<Short, List<String>> hierarchy = DomainGroupHierarchyGetSession.INSTANCE.create();
		assertEquals(Arrays.asList("Seoul", "Web"), hierarchy.invoke((short) 7));
		assertEquals(Collections.singletonList("Busan"), hierarchy.invoke((short) 8));
		assertEquals(Collections.emptyList(), hierarchy.invoke((short) 9));
	}
}
