package aries.base.config;

import aries.base.log.Logger;
import aries.lang.STRINGS;
import aries.lang.TYPE;
import aries.lang.util.TypeConverter;
import aries.util.FieldNameObjectMap;
import aries.util.FieldNameVector;
import aries.util.IntKeyHashtable;
import aries.util.SimpleProperties;
import aries.util.StringKeyHashtable;
import aries.util.StringSet;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The agent's current settings, by name. A value comes from the config file (which wins), the dot config
 * file (settings the server pushed) or the defaults of the *ConfigValueDef classes; a list value is written
 * as comma separated items, a comma inside {...} belongs to the item (e.g. "a.B method{1,2}").
 */
public class ConfigCache {
	private static final Map<String, Object> values = new ConcurrentHashMap<String, Object>();
	/** Parsed forms of values (sets, tables), dropped whenever a value changes. */
	private static final Map<String, Object> parsed = new ConcurrentHashMap<String, Object>();

	private static volatile FieldNameObjectMap agentConfigValueDef;
	private static volatile SimpleProperties configFile = new SimpleProperties();
	private static volatile SimpleProperties beforeConfigFile = new SimpleProperties();
	private static volatile SimpleProperties dotConfigFile = new SimpleProperties();
	private static final SimpleProperties embeddedConfigFile = new SimpleProperties();

	private static volatile boolean initialized = false;
	private static volatile boolean modified = false;
	private static volatile boolean modifiedConfigFile = false;

	private static volatile IntKeyHashtable nonPublic = new IntKeyHashtable();
	private static volatile String[] nonPublicClasses = new String[0];
	private static volatile String[] nonPublicMembers = new String[0];
	private static volatile String[] urlAdditionalRequestKeys = new String[0];
	private static volatile int[] urlAdditionalRequestValuesSize = new int[0];
	private static final Map<String, String> leakCheckers = new ConcurrentHashMap<String, String>();
	private static volatile List<StringKeyHashtable> staticCollectionDumpTarget = new ArrayList<StringKeyHashtable>();

	private ConfigCache() {
	}

	// ---------------------------------------------------------------- values

	public static void setAgentConfigValueDef(FieldNameObjectMap valueDef) {
		agentConfigValueDef = valueDef;
		parsed.clear();
	}

	private static Object defaultValue(String key) {
		FieldNameObjectMap defs = agentConfigValueDef != null ? agentConfigValueDef : AgentBaseConfigValueDef.names;
		return defs == null ? null : defs.get(key);
	}

	private static Object raw(String key) {
		Object v = values.get(key);
		return v != null ? v : defaultValue(key);
	}

	public static void put(String key, Object value) {
		if (key == null) {
			return;
		}
		if (value instanceof STRINGS) {
			value = ((STRINGS) value).value;
		}
		values.put(key, value == null ? "" : value);
		parsed.clear();
	}

	public static void remove(String key) {
		values.remove(key);
		parsed.clear();
	}

	public static boolean containsKey(String key) {
		return values.containsKey(key);
	}

	public static String getValue(String key) {
		return toText(raw(key));
	}

	public static String[] getValues(String key) {
		return toList(raw(key));
	}

	public static String[] getValues(String key, String[] def) {
		return values.containsKey(key) ? getValues(key) : def;
	}

	public static boolean getBoolean(String key) {
		return "true".equalsIgnoreCase(getValue(key).trim());
	}

	public static boolean getBoolean(String key, boolean def) {
		return values.containsKey(key) ? getBoolean(key) : def;
	}

	public static long getLong(String key) {
		try {
			return Long.parseLong(getValue(key).trim());
		} catch (NumberFormatException e) {
			Object def = defaultValue(key);
			return def instanceof Number ? ((Number) def).longValue() : 0L;
		}
	}

	public static long getLong(String key, long def) {
		return values.containsKey(key) ? getLong(key) : def;
	}

	public static int getInt(String key) {
		return (int) getLong(key);
	}

	public static int getInt(String key, int def) {
		return values.containsKey(key) ? getInt(key) : def;
	}

	public static short getShort(String key) {
		return (short) getLong(key);
	}

	public static byte getByte(String key) {
		return (byte) getLong(key);
	}

	public static StringSet getStringSet(String key) {
		Object v = parsed.get("set:" + key);
		if (v == null) {
			v = StringSet.createStraingSet(getValues(key));
			parsed.put("set:" + key, v);
		}
		return (StringSet) v;
	}

	public static StringSet getStringSet(String key, StringSet def) {
		return values.containsKey(key) ? getStringSet(key) : def;
	}

	/**
	 * The items "class method{order}" as a table: "class method" to "order" ("" when there are no braces).
	 */
	public static StringKeyHashtable getHashtableForValues(String key) {
		Object v = parsed.get("table:" + key);
		if (v == null) {
			StringKeyHashtable table = new StringKeyHashtable();
			for (String item : getValues(key)) {
				int open = item.indexOf('{');
				if (open > 0 && item.endsWith("}")) {
					table.put(item.substring(0, open).trim(), item.substring(open + 1, item.length() - 1).trim());
				} else {
					table.put(item, "");
				}
			}
			parsed.put("table:" + key, table);
			v = table;
		}
		return (StringKeyHashtable) v;
	}

	/** The groups "maxCount:pattern|pattern..." of a priority-limited-concurrency setting. */
	public static List<PLCObject> getPlcGroup(String key) {
		List<PLCObject> list = new CopyOnWriteArrayList<PLCObject>();
		for (String item : getValues(key)) {
			PLCObject plc = PLCObject.parseOrNull(item);
			if (plc != null) {
				list.add(plc);
			} else {
				Logger.info("I009", "please check " + key + " : " + item);
			}
		}
		return list;
	}

	/** Every current setting as a list of texts. */
	public static Map<String, TYPE> getCurrentAppliedConfig() {
		Map<String, TYPE> map = new TreeMap<String, TYPE>();
		for (String key : values.keySet()) {
			map.put(key, TypeConverter.toSTRINGS(getValues(key)));
		}
		return map;
	}

	static String toText(Object v) {
		if (v == null) {
			return "";
		}
		if (v instanceof String) {
			return (String) v;
		}
		if (v instanceof StringSet || v instanceof Collection || v.getClass().isArray()) {
			StringBuilder sb = new StringBuilder();
			for (String item : toList(v)) {
				sb.append(sb.length() > 0 ? "," : "").append(item);
			}
			return sb.toString();
		}
		return v.toString();
	}

	/** A copy: callers may change it. */
	static String[] toList(Object v) {
		if (v instanceof StringSet) {
			return ((StringSet) v).toStrings();
		}
		if (v instanceof Collection) {
			return toList(((Collection<?>) v).toArray());
		}
		if (v != null && v.getClass().isArray()) {
			String[] list = new String[Array.getLength(v)];
			for (int i = 0; i < list.length; i++) {
				list[i] = String.valueOf(Array.get(v, i));
			}
			return list;
		}
		return split(toText(v));
	}

	/** The trimmed, non-empty comma separated items; commas inside {...} do not separate. */
	static String[] split(String text) {
		List<String> items = new ArrayList<String>();
		int depth = 0;
		int start = 0;
		for (int i = 0; i <= text.length(); i++) {
			char c = i < text.length() ? text.charAt(i) : ',';
			if (c == '{') {
				depth++;
			} else if (c == '}' && depth > 0) {
				depth--;
			} else if (c == ',' && (depth == 0 || i == text.length())) {
				String item = text.substring(start, i).trim();
				if (item.length() > 0) {
					items.add(item);
				}
				start = i + 1;
			}
		}
		return items.toArray(new String[0]);
	}

	// ---------------------------------------------------------------- loading

	/** Keeps the properties just read from the config file; the former ones become the "before" ones. */
	public static void storeConfigProperties(SimpleProperties properties) {
		beforeConfigFile = configFile;
		configFile = properties;
		modifiedConfigFile = true;
	}

	public static void storeDotConfigProperties(SimpleProperties properties) {
		dotConfigFile = properties;
	}

	public static SimpleProperties getConfigFile() {
		return configFile;
	}

	public static SimpleProperties getBeforeConfigFile() {
		return beforeConfigFile;
	}

	public static SimpleProperties getDotConfigFile() {
		return dotConfigFile;
	}

	public static SimpleProperties getEmbeddedConfigFile() {
		return embeddedConfigFile;
	}

	public static boolean containsKeyFromConfigFile(String key) {
		return configFile.containsKey(key);
	}

	public static boolean containsKeyFromDotConfig(String key) {
		return dotConfigFile.containsKey(key);
	}

	/**
	 * Takes the known settings of the properties.
	 *
	 * @param useDefaults the properties name settings to reset: each gets its default value
	 * @param logChanges  log each value that changes (after the first load)
	 */
	public static void loadCacheForConfigFile(SimpleProperties properties, FieldNameVector names,
			FieldNameObjectMap valueDef, boolean useDefaults, boolean logChanges) {
		for (Enumeration<?> e = properties.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (names.hasName(key)) {
				load(key, useDefaults ? valueDef.get(key) : properties.get(key), logChanges);
			}
		}
	}

	/**
	 * Takes the known, not ignored settings of the dot config properties that the config file does not set.
	 *
	 * @param useDefaults a setting without a value gets its default value
	 */
	public static void loadCacheForDotConfig(SimpleProperties properties, FieldNameVector names,
			FieldNameVector ignoreNames, FieldNameObjectMap valueDef, boolean useDefaults, boolean logChanges) {
		for (Enumeration<?> e = properties.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (!names.hasName(key) || (ignoreNames != null && ignoreNames.hasName(key)) || containsKeyFromConfigFile(key)) {
				continue;
			}
			Object value = properties.get(key);
			if (useDefaults && toText(value).length() == 0) {
				value = valueDef.get(key);
			}
			load(key, value, logChanges);
		}
	}

	/** With no dot config file: every known, not ignored setting the config file does not set gets its default. */
	public static void loadCacheForDotConfig(FieldNameVector names, FieldNameObjectMap valueDef,
			FieldNameVector ignoreNames) {
		for (int i = 0; i < names.size(); i++) {
			String key = names.get(i);
			if (!ignoreNames.hasName(key) && !containsKeyFromConfigFile(key) && !values.containsKey(key)) {
				put(key, valueDef.get(key));
			}
		}
	}

	private static void load(String key, Object value, boolean logChanges) {
		if (logChanges && values.containsKey(key)) {
			String before = getValue(key);
			String after = toText(value);
			if (!before.equals(after)) {
				Logger.info("I022", "changed option value : " + key + ", before = " + before + ", after = " + after);
			}
		}
		put(key, value instanceof String ? ((String) value).trim() : value);
	}

	public static void initialize() {
		initialized = true;
	}

	public static boolean isInitialize() {
		return initialized;
	}

	public static void setModified(boolean value) {
		modified = value;
	}

	public static boolean isModified() {
		return modified;
	}

	/** Whether a config file was read since the last setModifiedConfigFile(false). */
	public static boolean modifiedConfigFile() {
		return modifiedConfigFile;
	}

	public static void setModifiedConfigFile(boolean value) {
		modifiedConfigFile = value;
	}

	// ---------------------------------------------------------------- parsed settings

	/** Classes ("class") whose non-public methods are profiled too. */
	public static void setNonPublicClass(String[] classes) {
		nonPublicClasses = classes == null ? new String[0] : classes;
		buildNonPublic();
	}

	/** Single non-public members ("class member") that are profiled. */
	public static void setNonPublicMethod(String[] members) {
		nonPublicMembers = members == null ? new String[0] : members;
		buildNonPublic();
	}

	private static void buildNonPublic() {
		IntKeyHashtable table = new IntKeyHashtable();
		for (String className : nonPublicClasses) {
			nonPublicSet(table, className.trim());
		}
		for (String member : nonPublicMembers) {
			String[] spec = member.trim().split("\\s+", 2);
			StringSet set = nonPublicSet(table, spec[0]);
			if (spec.length > 1) {
				set.put(spec[1]);
			}
		}
		nonPublic = table;
	}

	private static StringSet nonPublicSet(IntKeyHashtable table, String className) {
		StringSet set = (StringSet) table.get(className.hashCode());
		if (set == null) {
			set = new StringSet();
			table.put(className.hashCode(), set);
		}
		return set;
	}

	/** Class name hash code to the set of its non-public members to profile. */
	public static IntKeyHashtable getNonPublic() {
		return nonPublic;
	}

	public static void setUrlAdditionalRequest(String[] keys, int[] valuesSize) {
		urlAdditionalRequestKeys = keys == null ? new String[0] : keys;
		urlAdditionalRequestValuesSize = valuesSize == null ? new int[0] : valuesSize;
	}

	public static String[] getUrlAdditionalRequestKeys() {
		return urlAdditionalRequestKeys;
	}

	public static int[] getUrlAdditionalRequestValuesSize() {
		return urlAdditionalRequestValuesSize;
	}

	/**
	 * Registers leak checkers: targets[i] ("class method" or "class method(desc)") is checked under id ids[i].
	 */
	public static void setLeakChecker(String[] targets, String[] ids) {
		for (int i = 0; i < targets.length && i < ids.length; i++) {
			if (targets[i] != null && ids[i] != null) {
				leakCheckers.put(targets[i].trim(), ids[i].trim());
			}
		}
	}

	/** The leak checker id for "class nameAndDescriptor", null when no checker names that method. */
	public static String getLeakCheckerIdOrNull(String classMethodWithDesc) {
		String id = leakCheckers.get(classMethodWithDesc);
		if (id != null) {
			return id;
		}
		int paren = classMethodWithDesc.indexOf('(');
		return paren > 0 ? leakCheckers.get(classMethodWithDesc.substring(0, paren)) : null;
	}

	public static void setStaticCollectionDumpTarget(List<StringKeyHashtable> targets) {
		staticCollectionDumpTarget = targets == null ? new ArrayList<StringKeyHashtable>() : targets;
	}

	public static List<StringKeyHashtable> getStaticCollectionDumpTarget() {
		return staticCollectionDumpTarget;
	}
}
