package com.aries.view.component;

import static org.junit.jupiter.api.Assertions.assertEquals;

import aries.lang.TYPE_MAP;
import aries.util.DateUtil;

import com.aries.view.service.perf.DataServerCallTimeoutMillis;
import com.aries.view.service.perf.TextDataService;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TextInProfilesIncludeBeforeDayTest {
	private static final long COLLECT_TIME = System.currentTimeMillis();

	/** The data server's texts by text type (1 method, 2 SQL, 5 external call, 12 DB connection), each kept on one day. */
	private static final class TextsByTextType implements TextDataService {
		public Map<Integer, String> getTextsV2(short sid, long stime, long etime, int[] textKeys, byte textType) {
			Map<Integer, String> found = new HashMap<>();
			for (int key : textKeys) {
				boolean collectDay = stime == DateUtil.getDayStart(COLLECT_TIME);
				if (textType == 1 && key == 11 && collectDay) {
					found.put(key, "javax.servlet.http.HttpServlet.service(...)");
				} else if (textType == 2 && key == 22 && collectDay) {
					found.put(key, "select * from users");
				} else if (textType == 5 && key == 33 && collectDay) {
					found.put(key, "http://127.0.0.1:8080/api");
				} else if (textType == 12 && key == 44 && !collectDay) {
					found.put(key, "jdbc/users");
				}
			}
			return found;
		}

		public TYPE_MAP getTexts(short sid, long stime, long etime, int[] textKeys, byte textType, DataServerCallTimeoutMillis timeoutMillis) {
			throw new UnsupportedOperationException();
		}

		public String getTextV2(short sid, long stime, long etime, int textKey, byte textType) {
			throw new UnsupportedOperationException();
		}
	}

	/** A call tree's method, SQL and external call texts are asked by their text types; a DB connection's kept the day before is found there. */
	@Test
	void textsOfEachProfileTypeAreAskedByTheirTextType() {
		Map<Byte, List<Integer>> hashes = new HashMap<>();
		hashes.put((byte) 16, Collections.singletonList(11));
		hashes.put((byte) 48, Collections.singletonList(22));
		hashes.put((byte) 32, Collections.singletonList(33));
		hashes.put((byte) -64, Collections.singletonList(44));

		Map<Integer, String> texts = new TextInProfilesIncludeBeforeDay((short) 1000, COLLECT_TIME, new TextsByTextType(),
				new TextHashesByProfileType(hashes)).textsByType().map();

		Map<Integer, String> expected = new HashMap<>();
		expected.put(11, "javax.servlet.http.HttpServlet.service(...)");
		expected.put(22, "select * from users");
		expected.put(33, "http://127.0.0.1:8080/api");
		expected.put(44, "jdbc/users");
		assertEquals(expected, texts);
	}

	/** A call tree without method, SQL, external call or DB connection texts has no texts to show. */
	@Test
	void profilesWithoutTextsGiveNoTexts() {
		Map<Integer, String> texts = new TextInProfilesIncludeBeforeDay((short) 1000, COLLECT_TIME, new TextsByTextType(),
				new TextHashesByProfileType(Collections.<Byte, List<Integer>>emptyMap())).textsByType().map();

		assertEquals(Collections.emptyMap(), texts);
	}
}
