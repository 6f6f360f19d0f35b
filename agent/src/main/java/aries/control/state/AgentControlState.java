package aries.control.state;

import aries.base.config.ConfigCache;
import aries.config.AgentConfigRedefineDef;
import aries.config.AgentConfigValueDef;
import aries.control.AgentBootstrap;
import aries.control.pointcut.PointCutConfigurer;
import aries.lang.STRINGS;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Advanced agent options sent by the server at run time. They are staged (putValues, putStrings, putRaw),
 * then applied to the settings, reloading the point cut of each setting that names classes. Applied
 * options stay pending until the server reports it holds no pending options any more.
 */
public class AgentControlState {
	private static final Map<String, String[]> staged = new LinkedHashMap<String, String[]>();
	private static final Map<String, byte[]> raw = new LinkedHashMap<String, byte[]>();
	private static final Map<String, String[]> pending = new LinkedHashMap<String, String[]>();

	private AgentControlState() {
	}

	public static boolean isActive() {
		return AgentBootstrap.getInstance().isActive();
	}

	/** Keeps a command body as received (e.g. "service_guid_raw"). */
	public static synchronized void putRaw(String key, byte[] body) {
		raw.put(key, body);
	}

	public static synchronized void putValues(String key, String[] values) {
		staged.put(key, values);
	}

	public static synchronized void putStrings(String key, STRINGS values) {
		staged.put(key, values.value);
	}

	/**
	 * Applies the staged options to the settings.
	 *
	 * @return whether any option was applied
	 */
	public static synchronized boolean applyChanges() {
		boolean applied = !staged.isEmpty();
		for (Map.Entry<String, String[]> option : staged.entrySet()) {
			String key = option.getKey();
			ConfigCache.put(key, option.getValue());
			pending.put(key, option.getValue());
			Integer pointCut = (Integer) AgentConfigRedefineDef.names.get(key);
			if (pointCut != null) {
				PointCutConfigurer.dispatchConfig(pointCut, key, true);
			}
			if (key.endsWith("_for_plc_group")) {
				updatePlcGroup(key);
			}
		}
		staged.clear();
		return applied;
	}

	/**
	 * Applies what is staged.
	 *
	 * @return whether options are pending
	 */
	public static synchronized boolean checkPendingOptions() {
		applyChanges();
		return !pending.isEmpty();
	}

	public static synchronized void clearPendingOptions() {
		pending.clear();
		raw.clear();
	}

	/**
	 * Reloads a priority group setting into the list the runtime module reads (the list is also the
	 * setting's default, so an unset setting means no groups).
	 */
	@SuppressWarnings("unchecked")
	public static void updatePlcGroup(String key) {
		List groups = "high_priority_url_for_plc_group".equals(key) ? AgentConfigValueDef.high_priority_url_for_plc_group
				: AgentConfigValueDef.low_priority_url_for_plc_group;
		List fresh = ConfigCache.containsKey(key) ? ConfigCache.getPlcGroup(key) : Collections.emptyList();
		groups.clear();
		groups.addAll(fresh);
	}

	public static synchronized void reset() {
		staged.clear();
		raw.clear();
		pending.clear();
	}
}
