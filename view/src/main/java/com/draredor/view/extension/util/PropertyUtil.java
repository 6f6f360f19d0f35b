/*
 * Reads an extension's properties through one shared ExtensionDao, where each property is a map
 * with "key" and "value" entries.
 */
package com.draredor.view.extension.util;

import com.aries.view.dao.ExtensionDao;
import com.aries.view.dao.file.ExtensionDaoImpl;

import java.util.List;
import java.util.Map;

public class PropertyUtil {
	private static final ExtensionDao extDao = new ExtensionDaoImpl();	

	/**
	 * Scans in list order and returns the first entry whose "key" matches, or null if none does;
	 * an entry without "key" throws NullPointerException.
	 */
	public static String getValue(String id, String key) {
		List<Map<String, String>> list = getValues(id);

		for(Map<String, String> map : list) {
			String oldKey = map.get("key");
			
			if(oldKey.equals(key)) {
				return map.get("value");
			}
		}
		
		return null;
	}
	
	public static String getValue(String id, String key, String defaultValue) {
		String value = getValue(id, key);
		
		// A value stored as null also falls back to the default.
		if(value == null) {
			return defaultValue;
		}
		
		return value;
	}
	
	public static List<Map<String, String>> getValues(String id) {
		return extDao.getProperties(id);
	}	
}
