/*
 * Persists four kinds of extension records in separate property stores, each keyed by the
 * extension id: adapters, logins, plugins, and per-id property lists. Save methods build a TMAP
 * row of typed values, serialize it and put it under the id, replacing any earlier row. The list
 * methods read every entry of a store and decode each row into a plain HashMap. An id's properties
 * are one TLIST blob, so saveProperty and removeProperty read it through getProperties, rebuild it
 * and write the whole list back.
 */
package com.aries.view.dao.file;

import aries.lang.BYTE;
import aries.lang.LONG_STRING;
import aries.lang.LONG_STRINGS;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.TypeUtil;

import com.aries.data.db.PropertyDB;
import com.aries.view.dao.ExtensionDao;
import com.aries.view.db.DomainScopePropertyDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Extension Manager
 *
 */
@Repository
public class ExtensionDaoImpl implements ExtensionDao {
	
	/**
	 * The four stores differ only by name, so the same id can hold an adapter, a login and a
	 * plugin at once.
	 */
	private static final PropertyDB pdb_adapter = DomainScopePropertyDB.getInstance((short)0, "mng_ext_adapter");
	private static final PropertyDB pdb_plugin = DomainScopePropertyDB.getInstance((short)0, "mng_ext_plugin");
	private static final PropertyDB pdb_login = DomainScopePropertyDB.getInstance((short)0, "mng_ext_login");
	private static final PropertyDB pdb_property = DomainScopePropertyDB.getInstance((short)0, "mng_ext_property");
	
	@Override
	public void saveAdapter(String id, byte type, String path, String[] classes, byte status) {
		// Adapter rows go through the shared helper, which also stores the "classes" string array
		// that login and plugin rows lack.
		addBatchAndAdapter(pdb_adapter, id, type, path, classes, status);
	}

	@Override
	public void removeAdapter(String id, boolean removeProp) {
		pdb_adapter.remove(id);
		
		// Properties are keyed by id alone, so removeProp clears the list shared by any adapter,
		// login or plugin with this id.
		if (removeProp) {
			removeProperties(id);
		}
	}

	@Override
	public List<Map<String, Object>> getAdapters() {
		return getBatchAndAdapterList(pdb_adapter);
	}
	
	@Override
	public void saveLogin(String id, byte type, String path, String clazz, byte status) {
		TMAP row = new TMAP();
		
		row.put("id", new LONG_STRING(id));
		row.put("type", new BYTE(type));
		row.put("path", new LONG_STRING(path));
		row.put("class", new LONG_STRING(clazz));
		row.put("status", new BYTE(status));
		
		// put replaces any earlier row for this id, so the same call serves as both insert and
		// update.
		pdb_login.put(id, row.toBytes());
	}

	@Override
	public void removeLogin(String id, boolean removeProp) {
		pdb_login.remove(id);
		
		if (removeProp) {
			removeProperties(id);
		}
	}

	@Override
	public List<Map<String, Object>> getLogins() {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		
		Map<String, byte[]> list = pdb_login.getAll();
		
		// Result order is whatever order the map returned by getAll yields its keys in.
		for (String s : list.keySet()) {
			byte[] bytes = list.get(s);
			
			TMAP row = (TMAP)TypeUtil.next(bytes, 0);
			Map<String, Object> map = new HashMap<String, Object>();
			
			map.put("id", ((LONG_STRING)row.get("id")).value);
			// Rows stored without a "type" entry read as type 1; the other fields are cast
			// directly, so a row lacking one of them throws instead of defaulting.
			map.put("type", row.containsKey("type") ? ((BYTE)row.get("type")).value : (byte)1);
			map.put("path", ((LONG_STRING)row.get("path")).value);
			map.put("class", ((LONG_STRING)row.get("class")).value);
			map.put("status", ((BYTE)row.get("status")).value);
			
			result.add(map);
		}

		return result;
	}
	
	@Override
	public void savePlugin(String id, byte type, String path, byte status) {
		TMAP row = new TMAP();
		
		row.put("id", new LONG_STRING(id));
		row.put("type", new BYTE(type));
		row.put("path", new LONG_STRING(path));
		row.put("status", new BYTE(status));
		
		pdb_plugin.put(id, row.toBytes());
	}

	@Override
	public void removePlugin(String id, boolean removeProp) {
		pdb_plugin.remove(id);
		
		if (removeProp) {
			removeProperties(id);
		}
	}

	@Override
	public List<Map<String, Object>> getPlugins() {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		
		Map<String, byte[]> list = pdb_plugin.getAll();
		
		for (String s : list.keySet()) {
			byte[] bytes = list.get(s);
			
			// Each stored value is expected to be a TMAP row with all four fields written by
			// savePlugin.
			TMAP row = (TMAP)TypeUtil.next(bytes, 0);
			Map<String, Object> map = new HashMap<String, Object>();
			
			map.put("id", ((LONG_STRING)row.get("id")).value);
			map.put("type", ((BYTE)row.get("type")).value);
			map.put("path", ((LONG_STRING)row.get("path")).value);
			map.put("status", ((BYTE)row.get("status")).value);
			
			result.add(map);
		}

		return result;
	}
	
	@Override
	public void saveProperty(String id, String key, String value, boolean secret) {
		// The whole list is re-read and rebuilt in stored order, so an existing key is replaced in
		// place rather than appended: with [a=1, b=2], saving b=3 gives [a=1, b=3], while saving
		// c=4 gives [a=1, b=2, c=4].
		List<Map<String, String>> result = getProperties(id);
		TLIST list = new TLIST();
		
		boolean isUpdate = false;
		
		for (Map<String, String> map : result) {
			TMAP row = new TMAP();
			
			String oldKey = map.get("key");
			
			if (oldKey.equals(key)) {
				row.put("id", new LONG_STRING(id));
				row.put("key", new LONG_STRING(key));
				row.put("value", new LONG_STRING(value));
				// The secret flag is kept as the text "true" or "false", matching the default that
				// getProperties supplies for rows without it.
				row.put("secret", new LONG_STRING(secret ? "true" : "false"));
				
				isUpdate = true;
			} else {
				row.put("id", new LONG_STRING(map.get("id")));
				row.put("key", new LONG_STRING(map.get("key")));
				row.put("value", new LONG_STRING(map.get("value")));
				row.put("secret", new LONG_STRING(map.get("secret")));
			}
			
			list.add(row);
		}
		
		// A new row is appended only when no existing row had the key.
		if (!isUpdate) {
			TMAP row = new TMAP();
			
			row.put("id", new LONG_STRING(id));
			row.put("key", new LONG_STRING(key));
			row.put("value", new LONG_STRING(value));
			row.put("secret", new LONG_STRING(secret ? "true" : "false"));
			
			list.add(row);
		}
		
		pdb_property.put(id, list.toBytes());
	}

	@Override
	public void removeProperty(String id, String key) {
		// Rows whose key matches are dropped and the rest are rewritten. An absent key rewrites
		// the list unchanged, and removing the last key stores an empty list rather than deleting
		// the entry.
		List<Map<String, String>> result = getProperties(id);
		TLIST list = new TLIST();
		
		for (Map<String, String> map : result) {
			TMAP row = new TMAP();
			
			String oldKey = map.get("key");
			
			if (!oldKey.equals(key)) {
				row.put("id", new LONG_STRING(map.get("id")));
				row.put("key", new LONG_STRING(map.get("key")));
				row.put("value", new LONG_STRING(map.get("value")));
				row.put("secret", new LONG_STRING(map.get("secret")));
				
				list.add(row);
			}
		}
		
		pdb_property.put(id, list.toBytes());
	}

	@Override
	public void removeProperties(String id) {
		pdb_property.remove(id);
	}
	
	@Override
	public String getProperty(String id, String key) {
		List<Map<String, String>> props = getProperties(id);
		
		// Linear scan that returns the first matching row's value; it returns null when the id has
		// no list or the key is absent.
		for (Map<String, String> prop : props) {
			if (prop.get("key").equals(key)) {
				return prop.get("value");
			}
		}
		
		return null;
	}

	@Override
	public List<Map<String, String>> getProperties(String id) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		
		byte[] bytes = pdb_property.get(id);
		
		// No stored bytes yields an empty list, which lets saveProperty start a fresh list for a
		// new id.
		if (bytes != null) {
			TLIST list = (TLIST)TypeUtil.next(bytes, 0);
		
			for (int i = 0; i < list.size(); i++) {
				TMAP row = (TMAP)list.get(i);

				Map<String, String> map = new HashMap<String, String>();
			
				map.put("id", ((LONG_STRING)row.get("id")).value);
				map.put("key", ((LONG_STRING)row.get("key")).value);
				map.put("value", ((LONG_STRING)row.get("value")).value);
				// Rows stored without "secret" read as "false".
				map.put("secret", row.containsKey("secret") ? ((LONG_STRING)row.get("secret")).value : "false");

				result.add(map);
			}
		}
		
		return result;
	}

	/**
	 * Shared encoder for adapter rows; the target store is passed in, so the write goes to
	 * whichever store the caller gives.
	 */
	private void addBatchAndAdapter(PropertyDB pdb, String id, byte type, String path, String[] classes, byte status) {
		TMAP row = new TMAP();
		
		row.put("id", new LONG_STRING(id));
		row.put("type", new BYTE(type));
		row.put("path", new LONG_STRING(path));
		row.put("classes", new LONG_STRINGS(classes));
		row.put("status", new BYTE(status));
		
		pdb.put(id, row.toBytes());
	}
	
	/**
	 * Decoder matching addBatchAndAdapter; "classes" comes back as the LONG_STRINGS value.
	 */
	private List<Map<String, Object>> getBatchAndAdapterList(PropertyDB pdb) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		
		Map<String, byte[]> list = pdb.getAll();
		
		for (String s : list.keySet()) {
			byte[] bytes = list.get(s);
			
			TMAP row = (TMAP)TypeUtil.next(bytes, 0);
			Map<String, Object> map = new HashMap<String, Object>();
			
			map.put("id", ((LONG_STRING)row.get("id")).value);
			map.put("type", ((BYTE)row.get("type")).value);
			map.put("path", ((LONG_STRING)row.get("path")).value);
			map.put("classes", ((LONG_STRINGS)row.get("classes")).value);
			map.put("status", ((BYTE)row.get("status")).value);
			
			result.add(map);
		}
		
		return result;
	}

}
