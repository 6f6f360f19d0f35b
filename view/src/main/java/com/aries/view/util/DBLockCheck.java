package com.aries.view.util;

import com.aries.view.config.ConfigValue;

import java.io.File;
import java.io.IOException;

/**
 * db.lock in the database folder: a running view server touches it every second, so a second
 * server started on the same folder refuses to start instead of corrupting the stores.
 */
public class DBLockCheck {
	private static final long ALIVE_MILLIS = 5000L;

	private static File lockFile() {
		return new File(ConfigValue.db_path, "db.lock");
	}

	public static void init() throws IOException {
		File lock = lockFile();
		if (lock.exists() && System.currentTimeMillis() - lock.lastModified() < ALIVE_MILLIS) {
			throw new IOException("Another view server is using the database folder: " + lock.getAbsoluteFile().getParent());
		}
		updateModifyTime();
	}

	public static void updateModifyTime() throws IOException {
		File lock = lockFile();
		File dir = lock.getAbsoluteFile().getParentFile();
		if (!dir.exists() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
		if (!lock.exists() && !lock.createNewFile()) throw new IOException("Cannot create " + lock);
		if (!lock.setLastModified(System.currentTimeMillis())) throw new IOException("Cannot touch " + lock);
	}
}
