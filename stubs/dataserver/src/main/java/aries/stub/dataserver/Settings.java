/* Stand-in for the data server, which is not in this repository: the domain settings the view's pages save. */
package aries.stub.dataserver;

import aries.lang.BOOL;
import aries.lang.INT;
import aries.lang.LONG_STRING;
import aries.lang.NUMBER;
import aries.lang.STRING;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.TYPE;
import com.aries.data.command.DataManagingSetting;
import com.aries.data.viewdata.OidInclusiveProfileSaveLimit;
import com.aries.data.viewdata.OidInclusiveProfileSaveLimitAndSequence;
import com.aries.data.viewdata.PLCSettingItemViewData;
import com.aries.data.viewdata.PLCSettingUpdateViewData;
import com.aries.data.viewdata.RepetitiveCallObservationSettingViewData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The domain settings the view's pages save (630/*), kept as saved and read back:
 * <ul>
 * <li>settings named by some of their values (a {@link Kind}): the GUID and user id extraction methods, external call
 * start points and naming, API names, method profiles, service start points and service naming; read one at a time
 * and as lists with their numbers as text, the way the view's readers parse them (the API names as saved);</li>
 * <li>the URL conversions of service naming, numbered (seq) in the order added;</li>
 * <li>the profile save limits of instances and the active service limits (PLC) of instances, each numbered in the
 * order added;</li>
 * <li>the repetitive call observation setting of each instance;</li>
 * <li>single values (a TYPE or a java object by name): base naming rules, the profile filter, the domain's profile
 * storage limit, SQL parameter collection, and how long data is kept, without automatic backup: the stand-in keeps
 * what agents send in memory only and backs nothing up.</li>
 * </ul>
 */
final class Settings {
	private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();
	private final Map<Integer, TMAP> urlConversions = new TreeMap<Integer, TMAP>();
	private final Map<Integer, OidInclusiveProfileSaveLimit> profileSaveLimits = new TreeMap<Integer, OidInclusiveProfileSaveLimit>();
	private int lastUrlConversion;
	private int lastProfileSaveLimit;
	private final Map<Integer, PLCSettingItemViewData> activeServiceLimits = new TreeMap<Integer, PLCSettingItemViewData>();
	private int lastActiveServiceLimit;
	private final Map<Integer, RepetitiveCallObservationSettingViewData> repetitiveCalls =
			new TreeMap<Integer, RepetitiveCallObservationSettingViewData>();

	/** Settings of one kind (a TMAP each), each named by the values of its key fields, in the order first saved. */
	static final class Kind {
		private final String[] keyFields;
		private final Map<String, TMAP> saved = new LinkedHashMap<String, TMAP>();

		Kind(String... keyFields) {
			this.keyFields = keyFields;
		}

		/** Keeps the setting in place of the one of the same key. */
		synchronized byte[] save(byte[] body) {
			TMAP setting = ViewQueries.tmap(body);
			saved.put(key(setting, keyFields), setting);
			return ViewQueries.OK;
		}

		synchronized byte[] remove(byte[] body) {
			return saved.remove(key(ViewQueries.tmap(body), keyFields)) != null ? ViewQueries.OK : ViewQueries.FAIL;
		}

		/** The setting the request names, its numbers as text; an empty TMAP when there is none. */
		synchronized byte[] get(byte[] body) {
			TMAP setting = saved.get(key(ViewQueries.tmap(body), keyFields));
			return (setting == null ? new TMAP() : asText(setting)).toBytes();
		}

		/** The settings with the request's values of the filter fields, their numbers as text or as saved. */
		synchronized byte[] list(byte[] body, boolean numbersAsText, String... filterFields) {
			String filter = filterFields.length == 0 ? "" : key(ViewQueries.tmap(body), filterFields);
			TLIST list = new TLIST();
			for (TMAP setting : saved.values()) {
				if (key(setting, filterFields).equals(filter)) {
					list.add(numbersAsText ? asText(setting) : setting);
				}
			}
			return list.toBytes();
		}

		private static String key(TMAP setting, String[] fields) {
			StringBuilder key = new StringBuilder();
			for (String field : fields) {
				TYPE value = setting.get(field);
				key.append(value instanceof NUMBER ? String.valueOf(((NUMBER) value).longValue())
						: value == null ? "" : value.getStringValue()).append('\n');
			}
			return key.toString();
		}

		private static TMAP asText(TMAP setting) {
			TMAP text = new TMAP();
			for (String field : Collections.list(setting.keys())) {
				TYPE value = setting.get(field);
				text.put(field, value instanceof NUMBER ? new STRING(String.valueOf(((NUMBER) value).longValue())) : value);
			}
			return text;
		}
	}

	/** Keeps a single value (a TYPE or a java object) under its name. */
	byte[] keep(String name, Object value) {
		values.put(name, value);
		return ViewQueries.OK;
	}

	/** The value kept under the name, else the initial one. */
	@SuppressWarnings("unchecked")
	<T> T value(String name, T initial) {
		return (T) values.getOrDefault(name, initial);
	}

	/** 630/48 keeps how long data is kept; automatic backup stays off. */
	byte[] keepDataManaging(DataManagingSetting setting) {
		if (setting.autoBackup) {
			DataServerStub.log("automatic backup refused: data is kept in memory only");
		}
		return keep("dataManaging", new DataManagingSetting(setting.keepingDayCountForStatisticData,
				setting.keepingDayCountForRealtimeData, setting.keepingDayCountForXViewData, false,
				setting.autoBackupTimeOffsetFromDayStart, setting.autoBackupTargetDayOffSetFromToday));
	}

	/** 630/85 adds a URL conversion (630/86 with its "seq" changes it). */
	synchronized byte[] saveUrlConversion(byte[] body) {
		TMAP conversion = ViewQueries.tmap(body);
		int seq = conversion.containsKey("seq") ? conversion.intValue("seq") : ++lastUrlConversion;
		conversion.put("seq", new INT(seq));
		urlConversions.put(seq, conversion);
		return ViewQueries.OK;
	}

	/** 630/87 */
	synchronized byte[] removeUrlConversion(byte[] body) {
		return urlConversions.remove(ViewQueries.tmap(body).intValue("seq")) != null ? ViewQueries.OK : ViewQueries.FAIL;
	}

	/**
	 * 630/88: the URL conversions as ProfileServiceImpl reads them: the base text (empty when there is none) and
	 * whether to include it, the front and rear texts as LONG_STRINGs where given, the type, the instances and seq.
	 */
	synchronized TLIST urlConversions() {
		TLIST list = new TLIST();
		for (TMAP saved : urlConversions.values()) {
			TMAP conversion = new TMAP();
			conversion.put("seq", saved.get("seq"));
			conversion.put("oids", saved.get("oids"));
			conversion.put("urlConvertingType", saved.get("urlConvertingType"));
			conversion.put("baseText", new STRING(ViewQueries.text(saved, "baseText")));
			conversion.put("includeBaseTextOrFalse", new BOOL(saved.boolValue("includeBaseTextOrFalse")));
			for (String text : new String[] { "frontText", "rearText" }) {
				if (saved.containsKey(text)) {
					conversion.put(text, new LONG_STRING(ViewQueries.text(saved, text)));
				}
			}
			list.add(conversion);
		}
		return list;
	}

	/** 630/-22 adds a profile save limit; no instance fails. */
	synchronized List<Integer> addProfileSaveLimit(OidInclusiveProfileSaveLimit limit) {
		profileSaveLimits.put(++lastProfileSaveLimit, limit);
		return new ArrayList<Integer>();
	}

	/** 630/-23 changes a profile save limit; all its instances fail when there is no such one. */
	synchronized List<Integer> updateProfileSaveLimit(OidInclusiveProfileSaveLimitAndSequence limit) {
		if (profileSaveLimits.replace(limit.sequence, limit.oidInclusiveSetting) == null) {
			return new ArrayList<Integer>(limit.oidInclusiveSetting.oids);
		}
		return new ArrayList<Integer>();
	}

	/** 630/-24 */
	synchronized Boolean removeProfileSaveLimit(Integer sequence) {
		return profileSaveLimits.remove(sequence) != null;
	}

	/** 630/-21 */
	synchronized List<OidInclusiveProfileSaveLimitAndSequence> profileSaveLimits() {
		List<OidInclusiveProfileSaveLimitAndSequence> list = new ArrayList<OidInclusiveProfileSaveLimitAndSequence>();
		for (Map.Entry<Integer, OidInclusiveProfileSaveLimit> limit : profileSaveLimits.entrySet()) {
			list.add(new OidInclusiveProfileSaveLimitAndSequence(limit.getKey(), limit.getValue()));
		}
		return list;
	}

	/** 630/99 adds an active service limit. */
	synchronized Boolean addActiveServiceLimit(PLCSettingItemViewData limit) {
		activeServiceLimits.put(++lastActiveServiceLimit, limit);
		return true;
	}

	/** 630/100 changes an active service limit; false when there is no such one. */
	synchronized Boolean updateActiveServiceLimit(PLCSettingUpdateViewData limit) {
		return activeServiceLimits.replace(limit.sequence, limit.setting) != null;
	}

	/** 630/101 */
	synchronized Boolean removeActiveServiceLimit(Integer sequence) {
		return activeServiceLimits.remove(sequence) != null;
	}

	/** 630/98: the active service limits by their numbers. */
	synchronized Map<Integer, PLCSettingItemViewData> activeServiceLimits() {
		return new TreeMap<Integer, PLCSettingItemViewData>(activeServiceLimits);
	}

	/** 630/3 keeps the instance's repetitive call observation setting. */
	synchronized byte[] saveRepetitiveCall(RepetitiveCallObservationSettingViewData setting) {
		repetitiveCalls.put(setting.settingExcludingIpAddress.getInstanceOid(), setting);
		return ViewQueries.OK;
	}

	/** 630/4 */
	synchronized byte[] removeRepetitiveCall(Integer oid) {
		return repetitiveCalls.remove(oid) != null ? ViewQueries.OK : ViewQueries.FAIL;
	}

	/** 630/1: the instances' repetitive call observation settings, by oid. */
	synchronized List<RepetitiveCallObservationSettingViewData> repetitiveCalls() {
		return new ArrayList<RepetitiveCallObservationSettingViewData>(repetitiveCalls.values());
	}
}
