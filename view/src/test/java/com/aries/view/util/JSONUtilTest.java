package com.aries.view.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class JSONUtilTest {
	/** The report template's own domain-to-instances text (numbers) and the page's (quoted numbers) both read back. */
	@Test
	void domainToOidsReadsWhatConvertDomainToOidsWrites() {
		Map<Short, Set<Integer>> oids = new HashMap<>();
		oids.put((short) 1000, new HashSet<>(java.util.Arrays.asList(5, 7)));

		assertEquals(oids, JSONUtil.getDomainToOids(JSONUtil.convertDomainToOids(oids)));
		assertEquals(Collections.singletonMap((short) 1000, Collections.singleton(5)), JSONUtil.getDomainToOids("{\"1000\":[\"5\"]}"));
	}

	@Test
	void toMapReadsArraysInArrays() {
		Map<String, Object> map = JSONUtil.toMap(new JSONObject("{\"rows\":[[\"a\",1]]}"));

		assertEquals(Collections.singletonList(Arrays.asList("a", 1)), map.get("rows"));
	}
}
