/* Stand-in for the data server, which is not in this repository: the businesses' transactions. */
package aries.stub.dataserver;

import aries.lang.FLOATS;
import aries.lang.TABLE;
import aries.lang.TableHelper;
import aries.util.StarPatternMatch;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * The businesses the view saved (624/21): a business has the transactions and active services whose application name
 * matches one of its rules (its "ruleList", rules separated by "|", "*" standing for any characters). 520/30 answers
 * a business's (otype 2) service rates (metric 621: transactions, errors and bad responses a second) or times (622:
 * response, SQL and external call time a transaction) of ServiceTopN's sums of the transactions received in the last
 * WINDOW, the bad responses those the response rules judge slow ({@link ResponseRules}).
 */
final class Businesses {
	private static final long WINDOW = 5000;
	private static final short SERVICE_RATES = 621;

	private final ServiceTopN services;
	private final Supplier<TABLE> saved;

	Businesses(ServiceTopN services, Supplier<TABLE> saved) {
		this.services = services;
		this.saved = saved;
	}

	List<Integer> ids() {
		TableHelper kept = new TableHelper(saved.get());
		List<Integer> ids = new ArrayList<>();
		for (int row = 0; row < kept.size(); row++) {
			ids.add(kept.intValue(row, "bizId"));
		}
		return ids;
	}

	/** Whether the application name matches a rule of the business. */
	boolean has(int bizId, String applicationName) {
		TableHelper kept = new TableHelper(saved.get());
		for (int row = 0; row < kept.size(); row++) {
			String[] rules = kept.intValue(row, "bizId") == bizId ? kept.stringValue(row, "ruleList").split("\\|") : new String[0];
			for (String rule : rules) {
				if (!rule.trim().isEmpty() && new StarPatternMatch(rule.trim()).match(applicationName)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The businesses whose rules the application name matches. */
	int[] of(String applicationName) {
		return ids().stream().filter(bizId -> has(bizId, applicationName)).mapToInt(Integer::intValue).toArray();
	}

	/** 520/30 */
	FLOATS detail(long storeKey) {
		int bizId = (int) storeKey;
		long now = System.currentTimeMillis();
		float count = 0, errors = 0, slow = 0, elapsed = 0, sqlTime = 0, callTime = 0;
		for (ServiceTopN.Group g : services.groups(ServiceTopN.APPLICATION, now - WINDOW, now,
				t -> has(bizId, t.applicationName)).values()) {
			count += g.count;
			errors += g.errors;
			slow += g.slow;
			elapsed += g.elapsed;
			sqlTime += g.sqlTime;
			callTime += g.callTime;
		}
		float seconds = WINDOW / 1000f;
		float per = Math.max(1, count);
		return (short) (storeKey >>> 32) == SERVICE_RATES ? new FLOATS(new float[] { count / seconds, errors / seconds, slow / seconds })
				: new FLOATS(new float[] { elapsed / per, sqlTime / per, callTime / per });
	}
}
