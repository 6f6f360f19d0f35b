package com.aries.data.db;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * File key/value store: one file (path + ".pdb") holding every key of the store.
 * Instances over the same path share one in-memory copy; each change rewrites the file
 * (written aside, then moved over it) and a change made by another process is read again.
 */
public class PropertyDB {
	private static final int DEFAULT_KEY_LENGTH = 256;
	private static final ConcurrentHashMap<String, Store> STORES = new ConcurrentHashMap<String, Store>();

	private final Store store;
	private final int keyLength;

	public PropertyDB(String filePathWithoutExtension) {
		this(filePathWithoutExtension, DEFAULT_KEY_LENGTH);
	}

	public PropertyDB(String filePathWithoutExtension, int keyLength) {
		File file = new File(filePathWithoutExtension + ".pdb").getAbsoluteFile();
		this.store = STORES.computeIfAbsent(file.getPath(), path -> new Store(file));
		this.keyLength = keyLength;
	}

	public boolean exists() {
		return store.file.exists();
	}

	public byte[] get(String key) {
		synchronized (store) {
			return key == null ? null : store.load().get(key);
		}
	}

	public void put(String key, byte[] value) {
		if (key.getBytes(StandardCharsets.UTF_8).length > keyLength) {
			throw new IllegalArgumentException("key longer than " + keyLength + " bytes: " + key);
		}
		if (value == null) {
			throw new IllegalArgumentException("null value for key " + key);
		}
		synchronized (store) {
			store.load().put(key, value);
			store.save();
		}
	}

	public void remove(String key) {
		remove(Collections.singleton(key));
	}

	public void remove(Collection<String> keys) {
		synchronized (store) {
			Map<String, byte[]> map = store.load();
			boolean changed = false;
			for (String key : new ArrayList<String>(keys)) {
				changed |= map.remove(key) != null;
			}
			if (changed) {
				store.save();
			}
		}
	}

	public Map<String, byte[]> getAll() {
		synchronized (store) {
			return new TreeMap<String, byte[]>(store.load());
		}
	}

	public List<String> getKeys() {
		synchronized (store) {
			return new ArrayList<String>(store.load().keySet());
		}
	}

	private static class Store {
		final File file;
		TreeMap<String, byte[]> map;
		long modified;
		long length;

		Store(File file) {
			this.file = file;
		}

		TreeMap<String, byte[]> load() {
			long m = file.lastModified();
			long l = file.length();
			if (map != null && m == modified && l == length) {
				return map;
			}
			TreeMap<String, byte[]> loaded = new TreeMap<String, byte[]>();
			if (file.exists()) {
				try (DataInputStream in = new DataInputStream(Files.newInputStream(file.toPath()))) {
					int count = in.readInt();
					for (int i = 0; i < count; i++) {
						String key = in.readUTF();
						byte[] value = new byte[in.readInt()];
						in.readFully(value);
						loaded.put(key, value);
					}
				} catch (IOException e) {
					throw new IllegalStateException("cannot read " + file, e);
				}
			}
			map = loaded;
			modified = m;
			length = l;
			return map;
		}

		void save() {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				DataOutputStream out = new DataOutputStream(bytes);
				out.writeInt(map.size());
				for (Map.Entry<String, byte[]> e : map.entrySet()) {
					out.writeUTF(e.getKey());
					out.writeInt(e.getValue().length);
					out.write(e.getValue());
				}
				out.flush();
				File dir = file.getParentFile();
				if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
					throw new IOException("cannot create " + dir);
				}
				File tmp = new File(file.getPath() + ".tmp");
				Files.write(tmp.toPath(), bytes.toByteArray());
				Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} catch (IOException e) {
				throw new IllegalStateException("cannot write " + file, e);
			}
			modified = file.lastModified();
			length = file.length();
		}
	}
}
