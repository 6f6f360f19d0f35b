package com.aries.view.dao.file;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.aries.view.config.ConfigValue;
import com.aries.view.db.DBConf;

import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UserDefineDashboardV1DAOImplTest {
	@TempDir
	Path dir;

	@Test
	void aNewViewServerListsNoDashboardsAndKeepsTheFirstOneSaved() {
		ConfigValue.db_path = DBConf.db_path = dir.toString();
		UserDefineDashboardV1DAOImpl dao = new UserDefineDashboardV1DAOImpl();
		assertEquals(0, dao.list("ops", true).length());

		dao.save("k1", "ops", new JSONObject().put("title", "Mine"));
		JSONArray ops = dao.list("ops", false);
		assertEquals(1, ops.length());
		assertEquals("k1", ops.getJSONObject(0).getString("key"));
		assertEquals(0, dao.list("admin", false).length());
	}
}
