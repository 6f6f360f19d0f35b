package com.aries.view.dao.file;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.aries.view.config.ConfigValue;
import com.aries.view.dao.json.Model;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TemplateDaoImplTest {
	@TempDir
	static Path dir;

	@BeforeAll
	static void dbPath() {
		ConfigValue.db_path = dir.toString();
	}

	private static Model template(String key) {
		Model m = new Model();
		m.set("key", key);
		m.set("title", key);
		m.set("buildDist", "");
		return m;
	}

	/** A DAO of a new start (its list not read yet) adds to the saved templates instead of writing over them. */
	@Test
	void aSaveAfterARestartKeepsTheSavedTemplates() {
		new TemplateDaoImpl().saveModel(template("first"));

		TemplateDaoImpl restarted = new TemplateDaoImpl();
		restarted.saveModel(template("second"));
		Model dist = template("first");
		dist.set("buildDist", "2,3");
		new TemplateDaoImpl().setAutoBuildDist(dist);

		assertEquals(2, restarted.list().count());
		assertEquals("2,3", restarted.list().findOne(m -> m.s("key").equals("first")).s("buildDist"));
	}
}
