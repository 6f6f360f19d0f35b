package com.aries.data.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aries.view.db.DBConf;
import com.aries.view.db.DomainScopePropertyDB;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertyDBTest {
	@TempDir
	Path dir;

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	void keepsReadsOverwritesAndRemovesThroughTheDomainStoreAcrossReopen() {
		DBConf.db_path = dir.toString();
		PropertyDB users = DomainScopePropertyDB.getInstance((short) 0, "User");
		assertFalse(users.exists());
		users.put("admin", bytes("first"));
		users.put("guest", bytes("guest"));
		users.put("admin", bytes("second"));

		assertTrue(new File(dir.toFile(), "0/property/user.pdb").isFile());
		PropertyDB reopened = DomainScopePropertyDB.getInstance((short) 0, "user");
		assertArrayEquals(bytes("second"), reopened.get("admin"));
		assertEquals(Arrays.asList("admin", "guest"), reopened.getKeys());

		reopened.remove("guest");
		assertNull(DomainScopePropertyDB.getInstance((short) 0, "user").get("guest"));
		assertEquals(1, DomainScopePropertyDB.getInstance((short) 0, "user").getAll().size());
	}

	@Test
	void readsAgainWhatAnotherProcessWroteToTheFile() throws Exception {
		PropertyDB db = new PropertyDB(dir.resolve("a").toString());
		db.put("k", bytes("mine"));
		Path other = dir.resolve("other");
		PropertyDB otherProcess = new PropertyDB(other.toString());
		otherProcess.put("k", bytes("theirs"));
		otherProcess.put("more", bytes("x"));
		Path file = dir.resolve("a.pdb");
		Files.copy(other.resolveSibling("other.pdb"), file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		file.toFile().setLastModified(file.toFile().lastModified() + 2000);

		assertArrayEquals(bytes("theirs"), db.get("k"));
		assertEquals(2, db.getAll().size());
	}

	@Test
	void removesSeveralKeysAndRefusesTooLongKeys() {
		PropertyDB db = new PropertyDB(dir.resolve("b").toString(), 4);
		db.put("1", bytes("a"));
		db.put("2", bytes("b"));
		db.remove(db.getAll().keySet());
		assertTrue(db.getKeys().isEmpty());
		assertThrows(IllegalArgumentException.class, () -> db.put("12345", bytes("c")));
		assertNull(db.get("12345"));
	}
}
