/* Stand-in for the data server, which is not in this repository: the browsers (user agents) of the kept transactions. */
package aries.stub.dataserver;

import com.aries.data.viewdata.PartialResponseBySession;
import com.aries.data.viewdata.TransactionViewData;
import com.aries.data.viewdata.UserAgentSummarySearchCondition;
import com.aries.data.viewdata.UserAgentSummaryViewData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The user agent summary (731/1-2): the transactions on the instances asked (otype 1) with a browser key (the
 * User-Agent header the agent sends as a type-6 text when enable_trace_http_user_agent is on), by that key: their
 * count and response time sum, with the device, system and browser read from the header. The whole answer is found
 * when the session is created and is its one part.
 */
final class UserAgents {
	private static final String[][] BROWSERS = { { "Edge", "Edg\\w*/([\\d.]+)" }, { "Opera", "(?:OPR|Opera)/([\\d.]+)" },
			{ "Chrome", "(?:Chrome|CriOS)/([\\d.]+)" }, { "Firefox", "(?:Firefox|FxiOS)/([\\d.]+)" },
			{ "Safari", "Version/([\\d.]+).*Safari/" }, { "IE", "(?:MSIE |Trident/.*rv:)([\\d.]+)" } };
	private static final String[][] SYSTEMS = { { "Windows", "Windows NT ([\\d.]+)" }, { "iOS", "(?:iPhone|iPad).*? OS ([\\d_]+)" },
			{ "Mac OS X", "Mac OS X ([\\d_.]+)" }, { "Android", "Android ([\\d.]+)" }, { "Linux", "Linux()" } };
	/** Any other client: its first product token (e.g. "curl/8.5.0"). */
	private static final Pattern PRODUCT = Pattern.compile("^([^/\\s]+)/(\\S*)");

	private final Transactions transactions;
	private final SearchSessions sessions = new SearchSessions();

	UserAgents(Transactions transactions) {
		this.transactions = transactions;
	}

	/** 731/1: a session holding the summary. */
	String createSession(UserAgentSummarySearchCondition condition) {
		Map<Integer, long[]> sums = new LinkedHashMap<>();
		Map<Integer, String> headers = new LinkedHashMap<>();
		for (TransactionViewData t : transactions.kept(condition.timeRange.startTime, condition.timeRange.endTime)) {
			if (t.browserNameOrNull != null && condition.otype == ViewQueries.OTYPE_INSTANCE
					&& (condition.oids.isEmpty() || condition.oids.contains(t.instanceOid) || condition.oids.contains(0))) {
				long[] sum = sums.computeIfAbsent(t.browserNameKeyOrZero, key -> new long[2]);
				sum[0]++;
				sum[1] += t.elapsedTime;
				headers.put(t.browserNameKeyOrZero, t.browserNameOrNull);
			}
		}
		ArrayList<UserAgentSummaryViewData> summary = new ArrayList<>();
		sums.forEach((key, sum) -> {
			String header = headers.get(key);
			String[] system = find(SYSTEMS, header);
			String[] browser = find(BROWSERS, header);
			Matcher product = PRODUCT.matcher(header);
			if (browser == null && product.find()) {
				browser = new String[] { product.group(1), product.group(2) };
			}
			summary.add(new UserAgentSummaryViewData(key, header.matches(".*(iPad|Tablet).*") ? "Tablet"
					: header.matches(".*(Mobi|iPhone|Android).*") ? "Mobile" : "Desktop",
					system == null ? "Other" : system[0], system == null ? "" : system[1],
					browser == null ? "Other" : browser[0], browser == null ? "" : browser[1],
					new UserAgentSummaryViewData.Statistics(sum[0], sum[1])));
		});
		return String.valueOf(sessions.open(summary));
	}

	/** 731/2: the session's summary, once; an empty one after. */
	PartialResponseBySession<ArrayList<UserAgentSummaryViewData>> part(String session) {
		return new PartialResponseBySession<>(false, 1, sessions.take(Long.parseLong(session), new ArrayList<>()));
	}

	/** The first of the (name, pattern) whose pattern the header has: the name and the pattern's version, "_" as ".". */
	private static String[] find(String[][] names, String header) {
		for (String[] name : names) {
			Matcher matcher = Pattern.compile(name[1]).matcher(header);
			if (matcher.find()) {
				return new String[] { name[0], matcher.group(1).replace('_', '.') };
			}
		}
		return null;
	}
}
