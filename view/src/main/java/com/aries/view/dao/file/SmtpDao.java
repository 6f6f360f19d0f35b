package com.aries.view.dao.file;

import aries.lang.BOOL;
import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.STRING;
import aries.lang.TMAP;
import aries.lang.TypeUtil;

import com.aries.data.db.PropertyDB;
import com.aries.view.Logger;
import com.aries.view.db.DomainScopePropertyDB;
import com.aries.view.util.CryptUtil;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * The SMTP servers the view sends mail through, each under a numeric key; the password is kept
 * encrypted. Maps have "key", "sender", "host", "port", "id", "password", "debug", "useAuth", "protocol".
 */
@Repository
public class SmtpDao {
	private static final PropertyDB SMTP_DB = DomainScopePropertyDB.getInstance((short) 0, "smtp");

	public synchronized long save(String sender, String host, int port, String id, String password, boolean debug, boolean useAuth, String protocol) {
		long key = System.currentTimeMillis();
		while (SMTP_DB.get(String.valueOf(key)) != null) key++;
		update(key, sender, host, port, id, password, debug, useAuth, protocol);
		return key;
	}

	public void update(long key, String sender, String host, int port, String id, String password, boolean debug, boolean useAuth, String protocol) {
		TMAP row = new TMAP();
		row.put("key", new LONG(key));
		row.put("sender", new STRING(sender));
		row.put("host", new STRING(host));
		row.put("port", new INT(port));
		row.put("id", new STRING(id));
		row.put("password", new STRING(encrypt(password)));
		row.put("debug", new BOOL(debug));
		row.put("useAuth", new BOOL(useAuth));
		row.put("protocol", new STRING(protocol));
		SMTP_DB.put(String.valueOf(key), row.toBytes());
	}

	/** the server's settings, or null */
	public Map<String, Object> get(long key) {
		byte[] bytes = SMTP_DB.get(String.valueOf(key));
		return bytes == null ? null : toMap((TMAP) TypeUtil.next(bytes, 0));
	}

	public void remove(long key) {
		SMTP_DB.remove(String.valueOf(key));
	}

	/** all servers, oldest first */
	public List<Map<String, Object>> list() {
		List<Map<String, Object>> list = new ArrayList<>();
		for (byte[] bytes : SMTP_DB.getAll().values()) {
			list.add(toMap((TMAP) TypeUtil.next(bytes, 0)));
		}
		list.sort(Comparator.comparingLong(m -> (Long) m.get("key")));
		return list;
	}

	private static Map<String, Object> toMap(TMAP row) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("key", row.longValue("key"));
		map.put("sender", row.stringValue("sender"));
		map.put("host", row.stringValue("host"));
		map.put("port", row.intValue("port"));
		map.put("id", row.stringValue("id"));
		map.put("password", decrypt(row.stringValue("password")));
		map.put("debug", row.boolValue("debug"));
		map.put("useAuth", row.boolValue("useAuth"));
		map.put("protocol", row.stringValue("protocol"));
		return map;
	}

	private static String encrypt(String password) {
		try {
			return CryptUtil.encrypt(password == null ? "" : password);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decrypt(String encrypted) {
		try {
			return encrypted == null || encrypted.isEmpty() ? "" : CryptUtil.decrypt(encrypted);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			Logger.warn("Cannot read a stored SMTP password: " + e);
			return "";
		}
	}
}
