package com.aries.view.plan.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SqlParserTest {
	private static Map<String, Object> param(Object... keyValues) {
		Map<String, Object> map = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	@Test
	void putsInlineAndBoundValuesBack() {
		// as the agent keeps "SELECT * FROM T WHERE A = 'it''s' AND B = 10 AND C = ? AND D = ?"
		String sql = "SELECT * FROM T WHERE A = '$' AND B = # AND C = ? AND D = ?";
		List<Map<String, Object>> inline = Arrays.asList(param("value", "it's", "charIndex", 27), param("value", "10", "charIndex", 38));
		List<Map<String, Object>> bound = Arrays.asList(
				param("type", 1, "value", "x'y", "charIndex", 48, "endCharIndex", 49),
				param("type", 2, "value", "3.5", "charIndex", 58, "endCharIndex", 59));

		assertEquals("SELECT * FROM T WHERE A = 'it''s' AND B = 10 AND C = 'x''y' AND D = 3.5", new SqlParser(sql).run(inline, bound));
		assertEquals("SELECT * FROM T WHERE A = 'it''s' AND B = 10 AND C = ? AND D = ?", new SqlParser(sql).run(inline, null));
	}

	@Test
	void leavesTextAloneWhereAnIndexDoesNotPointAtAPlaceholder() {
		String sql = "SELECT ? FROM T";
		List<Map<String, Object>> bound = Arrays.asList(param("type", 1, "value", "null", "charIndex", 7),
				param("type", 1, "value", "z", "charIndex", 2), param("type", 1, "value", "w", "charIndex", 99));

		assertEquals("SELECT NULL FROM T", new SqlParser(sql).run(null, bound));
	}
}
