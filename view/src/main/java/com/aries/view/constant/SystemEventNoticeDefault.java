/*
 * Builds default notification settings for system events, one row per code, taking screen rows
 * from SystemEventConstantsOnScreen.names and email rows from SystemEventConstantsOnEmail.names.
 */
package com.aries.view.constant;

import aries.util.IntEnumeration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SystemEventNoticeDefault {
	public static final boolean DEFAULT_ALL_SCREEN = true;
	public static final boolean DEFAULT_ALL_EMAIL = false;
	
	/**
	 * Built once at class load and wrapped read-only at the top level only; the inner row maps and
	 * their lists stay mutable HashMap and ArrayList instances.
	 */
	public static final Map<Short, Map<String, Object>> DEFAULT_SETTINGS_SCREEN = Collections.unmodifiableMap(createDefaultSettingsOnScreen());
	public static final Map<Short, Map<String, Object>> DEFAULT_SETTINGS_EMAIL = Collections.unmodifiableMap(createDefaultSettingsOnEmail());

	/**
	 * Each call returns a new, mutable map keyed by event code; for PENDING_AGENT_OPTION the entry
	 * is 11 → {isActive: true, inactiveDataserverList: []}.
	 */
	public static Map<Short, Map<String, Object>> createDefaultSettingsOnScreen() {
		Map<Short, Map<String, Object>> map = new HashMap<Short, Map<String, Object>>();

		IntEnumeration keys = SystemEventConstantsOnScreen.names.keys();
		while (keys.hasMoreInt()) {
			// Converts the enumerated int key to its field name and back to a short, so the map
			// key is the constant's short value.
			String key = SystemEventConstantsOnScreen.names.getName(keys.nextInt());
			short value = SystemEventConstantsOnScreen.names.getShortKey(key);

			Map<String, Object> row = new HashMap<String, Object>();
			row.put("isActive", DEFAULT_ALL_SCREEN);
			// Screen rows carry inactiveDataserverList while email rows carry
			// activeDataserverList, so code reading a row must use the key that matches its map.
			row.put("inactiveDataserverList", new ArrayList<Integer>());

			map.put(value, row);
		}

		return map;
	}

	public static Map<Short, Map<String, Object>> createDefaultSettingsOnEmail() {
		Map<Short, Map<String, Object>> map = new HashMap<Short, Map<String, Object>>();

		IntEnumeration keys = SystemEventConstantsOnEmail.names.keys();
		while (keys.hasMoreInt()) {
			String key = SystemEventConstantsOnEmail.names.getName(keys.nextInt());
			short value = SystemEventConstantsOnEmail.names.getShortKey(key);

			Map<String, Object> row = new HashMap<String, Object>();
			row.put("isActive", true);
			row.put("activeDataserverList", new ArrayList<Integer>());

			map.put(value, row);
		}

		return map;
	}
}
