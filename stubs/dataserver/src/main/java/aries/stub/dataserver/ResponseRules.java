/* Stand-in for the data server, which is not in this repository: the bad-response rules the view saves. */
package aries.stub.dataserver;

import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.TABLE;
import aries.lang.TMAP;
import aries.lang.TYPE;
import aries.util.StarPatternMatch;

import java.util.Map;
import java.util.TreeMap;

/**
 * The bad-response rules the view saves (623/12, numbered by "rowid" in the order added; a "rowid" already kept changes
 * that one) and removes (623/13), and the bad response times of every service, SQL and external call (623/14); 623/11
 * lists the rules as ResponseRule reads a row (rowid, type, pattern, responseTime) with the bad response times as the
 * table's properties (0: none), as ViewFormatHelper reads them. A service (type 1), SQL (2) or external call (3) is a
 * bad response when its response time reaches the responseTime of the first rule of its type whose pattern ("*"
 * standing for any characters) its name matches, else the bad response time of its type; none is kept at first.
 */
final class ResponseRules {
	private static final String[] HEAD = { "rowid", "type", "pattern", "responseTime" };
	private static final String[] BAD_RESPONSE_TIMES = { "bad_response_service", "bad_response_sql", "bad_response_txcall" };

	private final Map<Long, TMAP> rules = new TreeMap<Long, TMAP>();
	private volatile TMAP badResponseTimes = new TMAP();
	private long lastRowid;

	/** 623/11 */
	synchronized TABLE list() {
		TABLE table = new TABLE(HEAD);
		for (TMAP rule : rules.values()) {
			table.add(new TYPE[] { rule.get("rowid"), rule.get("type"), rule.get("pattern"), rule.get("responseTime") });
		}
		for (String time : BAD_RESPONSE_TIMES) {
			table.putProperty(time, new INT(badResponseTimes.intValue(time)));
		}
		return table;
	}

	/** 623/12 */
	synchronized byte[] save(TMAP rule) {
		long rowid = rule.longValue("rowid");
		if (rowid == 0) {
			rowid = ++lastRowid;
		} else if (!rules.containsKey(rowid)) {
			return ViewQueries.FAIL;
		}
		rule.put("rowid", new LONG(rowid));
		rules.put(rowid, rule);
		return ViewQueries.OK;
	}

	/** 623/13 */
	synchronized byte[] remove(TMAP request) {
		return rules.remove(request.longValue("rowid")) != null ? ViewQueries.OK : ViewQueries.FAIL;
	}

	/** 623/14 */
	byte[] saveBadResponseTimes(TMAP times) {
		badResponseTimes = times;
		return ViewQueries.OK;
	}

	/** Whether the service (type 1), SQL (2) or external call (3) of the name is a bad response at the response time. */
	synchronized boolean slow(byte type, String name, int responseTime) {
		int limit = badResponseTimes.intValue(BAD_RESPONSE_TIMES[type - 1]);
		for (TMAP rule : rules.values()) {
			if (rule.byteValue("type") == type && new StarPatternMatch(ViewQueries.text(rule, "pattern")).match(name)) {
				limit = rule.intValue("responseTime");
				break;
			}
		}
		return limit > 0 && responseTime >= limit;
	}
}
