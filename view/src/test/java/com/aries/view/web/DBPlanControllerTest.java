package com.aries.view.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aries.lang.TYPE_MAP;

import com.aries.view.config.ConfigValue;
import com.aries.view.dao.file.ExecutePlanDaoImpl;
import com.aries.view.db.DBConf;
import com.aries.view.plan.PlanInfo;
import com.aries.view.service.ExecutePlanServiceImpl;
import com.aries.view.service.perf.DataServerCallTimeoutMillis;
import com.aries.view.service.perf.TextDataService;

import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The plans of an SQL text the agent sent, from the PostgreSQL and MariaDB on 127.0.0.1 (database test). */
class DBPlanControllerTest {
	private static final int KEY = 1234;
	// as the agent keeps "... table_schema = 'public' AND table_name = ?" (SqlParser's '$' and ?)
	private static final String SQL = "SELECT table_name FROM information_schema.tables WHERE table_schema = '$' AND table_name = ?";
	private static final String BIND = "[{\"type\":1,\"value\":\"plan_t\",\"startCharIndexOrN1\":91,\"endCharIndexOrN1\":92}]";

	private static PlanInfo target(String name, short driver, String url, String id, String password) {
		PlanInfo info = new PlanInfo();
		info.setName(name);
		info.setDriver(driver);
		info.setUrl(url);
		info.setId(id);
		info.setPassword(password);
		return info;
	}

	private static String inline(String schema) {
		return "[{\"value\":\"" + schema + "\",\"charIndexOrN1\":71}]";
	}

	private static String names(DBPlanController controller) {
		return controller.listPlanInfo(null).stream().map(PlanInfo::getName).sorted().collect(Collectors.toList()).toString();
	}

	@Test
	void savedTargetsGiveTheDatabasesOwnPlanOrTheErrorText(@TempDir Path dir) throws Exception {
		ConfigValue.db_path = DBConf.db_path = dir.toString();
		ExecutePlanServiceImpl service = new ExecutePlanServiceImpl(new ExecutePlanDaoImpl());
		DBPlanController controller = new DBPlanController(service, new TextDataService() {
			public String getTextV2(short sid, long stime, long etime, int textKey, byte textType) {
				return textKey == KEY && textType == 2 ? SQL : String.valueOf(textKey);
			}

			public TYPE_MAP getTexts(short sid, long stime, long etime, int[] keys, byte type, DataServerCallTimeoutMillis timeout) {
				throw new UnsupportedOperationException();
			}

			public Map<Integer, String> getTextsV2(short sid, long stime, long etime, int[] keys, byte type) {
				throw new UnsupportedOperationException();
			}
		});

		assertEquals(1, controller.savePlanInfo(target("pg", (short) 6, "jdbc:postgresql://127.0.0.1:5432/test", "postgres", "")));
		assertEquals(1, controller.savePlanInfo(target("maria", (short) 4, "jdbc:mariadb://127.0.0.1:3306/test", "root", "")));
		assertEquals(-1, controller.savePlanInfo(target("bad", (short) 4, "jdbc:mariadb://127.0.0.1:3306/test", "root", "wrong")));
		assertEquals("[maria, pg]", names(controller));

		Map<String, String> built = controller.build((short) 1, KEY, 0, 1, inline("public"), BIND);
		assertEquals(SQL.replace("'$'", "'public'"), built.get("origin"));
		assertEquals(SQL.replace("'$'", "'public'").replace("?", "'plan_t'"), built.get("result"));

		String pg = controller.execV2("pg", (short) 1, KEY, 0, 1, inline("public"), BIND);
		assertTrue(pg.contains("Scan") && pg.contains("'plan_t'::name"), pg);
		String maria = controller.execV2("maria", (short) 1, KEY, 0, 1, inline("test"), BIND);
		assertTrue(maria.startsWith("id | select_type | table |") && maria.contains("| tables |"), maria);

		service.save(target("bad", (short) 4, "jdbc:mariadb://127.0.0.1:3306/test", "root", "wrong"));
		String bad = controller.execV2("bad", (short) 1, KEY, 0, 1, inline("test"), BIND);
		assertTrue(bad.startsWith("Cannot execute the plan.\n\nSQL: " + SQL.replace("'$'", "'test'").replace("?", "'plan_t'")), bad);
		assertTrue(bad.contains("Access denied for user 'root'"), bad);

		controller.removePlanInfo("maria");
		assertEquals("[bad, pg]", names(controller));
	}
}
