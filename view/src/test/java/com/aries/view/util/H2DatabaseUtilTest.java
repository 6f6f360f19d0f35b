package com.aries.view.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class H2DatabaseUtilTest {
	@TempDir
	Path dir;

	@Test
	void aScriptBackupOfADatabaseWithAPasswordRestoresIntoAnother() throws Exception {
		String from = "jdbc:h2:" + dir.resolve("from"), to = "jdbc:h2:" + dir.resolve("to");
		try (Connection connection = DriverManager.getConnection(from, "sa", "pw")) {
			connection.createStatement().execute("CREATE TABLE T(A INT); INSERT INTO T VALUES(7)");
		}
		String script = dir.resolve("script.zip").toString();

		H2DatabaseUtil.INSTANCE.backupScript(from, script, "sa", "pw");
		H2DatabaseUtil.INSTANCE.restoreScript(to, script, "sa", "pw");

		try (Connection connection = DriverManager.getConnection(to, "sa", "pw");
				ResultSet rows = connection.createStatement().executeQuery("SELECT A FROM T")) {
			assertTrue(rows.next());
			assertEquals(7, rows.getInt(1));
		}
	}
}
