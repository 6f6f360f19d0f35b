/* Stand-in for the data server, which is not in this repository: the tables each service's SQL reads and writes. */
package aries.stub.dataserver;

import aries.lang.BYTE;
import aries.lang.DOUBLE;
import aries.lang.STRING;
import aries.lang.STRINGS;
import aries.lang.TMAP;
import com.aries.data.lang.profile.PiData;
import com.aries.data.lang.profile.PiSql;
import com.aries.data.viewdata.TransactionViewData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The CRUD matrix (726/1): for each service (by name) of the transactions from "stime" to "etime" on the instances
 * asked, the tables its profiles' SQLs (type-2 texts) create (INSERT, MERGE), read (FROM, JOIN), update (UPDATE, MERGE)
 * and delete from, as "CRUD" letters, and the procedures they call (CALL, EXEC); the whole answer in one part.
 */
final class Crud {
	private static final byte TEXT_SQL = 2;
	private static final Pattern OPERATION = Pattern.compile("(?i)\\b(insert\\s+into|(?<!for\\s)update|delete\\s+from"
			+ "|merge\\s+into|from|join|call|exec(?:ute)?)\\s+([\\w.$\"`\\[\\]]+)");

	private final DataServerStub stub;
	private final Transactions transactions;

	Crud(DataServerStub stub, Transactions transactions) {
		this.stub = stub;
		this.transactions = transactions;
	}

	TMAP crud(TMAP request) {
		Map<Long, List<PiData>> profiles = transactions.profiles();
		Predicate<TransactionViewData> on = ServiceTopN.onInstances(request);
		Map<String, Map<String, String>> tables = new TreeMap<>();
		Map<String, Set<String>> functions = new TreeMap<>();
		for (TransactionViewData t : transactions.kept(request.longValue("stime"), request.longValue("etime"))) {
			for (PiData p : profiles.getOrDefault(t.id, new ArrayList<>())) {
				String sql = p instanceof PiSql && on.test(t) ? stub.getText(TEXT_SQL, ((PiSql) p).key) : null;
				Matcher matcher = OPERATION.matcher(sql == null ? "" : sql);
				while (matcher.find()) {
					String keyword = matcher.group(1).toUpperCase();
					String name = matcher.group(2).replaceAll("[\"`\\[\\]]", "");
					Set<String> called = functions.computeIfAbsent(t.applicationName, app -> new TreeSet<>());
					if (keyword.startsWith("CALL") || keyword.startsWith("EXEC")) {
						called.add(name);
					} else {
						String letters = keyword.startsWith("INSERT") ? "C" : keyword.startsWith("MERGE") ? "CU"
								: keyword.startsWith("UPDATE") ? "U" : keyword.startsWith("DELETE") ? "D" : "R";
						tables.computeIfAbsent(t.applicationName, app -> new TreeMap<>()).merge(name, letters,
								(a, b) -> "CRUD".replaceAll("[^" + a + b + "]", ""));
					}
				}
			}
		}
		TMAP applications = new TMAP();
		functions.forEach((app, names) -> {
			TMAP operations = new TMAP();
			tables.getOrDefault(app, new TreeMap<>()).forEach((table, letters) -> operations.put(table, new STRING(letters)));
			TMAP row = new TMAP();
			row.put("tableToOperationSet", operations);
			row.put("functionSet", new STRINGS(names.toArray(new String[0])));
			applications.put(app, row);
		});
		TMAP answer = new TMAP();
		answer.put("nextSearchKeyOrEmpty", new STRING(""));
		answer.put("progress", new DOUBLE(1));
		answer.put("resultCode", new BYTE((byte) 0));
		answer.put("applications", applications);
		return answer;
	}
}
