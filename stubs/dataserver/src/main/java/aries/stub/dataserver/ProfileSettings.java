/* Stand-in for the data server, which is not in this repository: dynamic profile and JMX settings per instance. */
package aries.stub.dataserver;

import aries.lang.BOOL;
import aries.lang.BYTE;
import aries.lang.INT;
import aries.lang.LONG_STRING;
import aries.lang.STRING;
import aries.lang.TLIST;
import aries.lang.TMAP;
import com.aries.data.mng.AutoStackTraceSettingPolicy;
import com.aries.data.viewdata.AutoProfileSetting;
import com.aries.data.viewdata.AutoStackTraceSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The settings the view saves for each instance and reads back: dynamic profile collection on or off (630/76, 77),
 * the JMX connection (630/79, 80), the auto stack trace collection of an instance (630/114-116) and of the domain
 * (630/117-119), the auto profile setting of an instance (734/1-4). An instance the view set nothing for has
 * collection off, no JMX connection, no auto stack trace setting and auto profiling off (all its times 0); the domain's
 * auto stack trace setting is off (threshold 0) until the view saves one.
 */
final class ProfileSettings {
	private static final AutoStackTraceSetting DOMAIN_OFF = new AutoStackTraceSetting(-1, 0, 0, 0,
			AutoStackTraceSettingPolicy.DOMAIN);

	private final Map<Integer, Boolean> collections = new ConcurrentHashMap<Integer, Boolean>();
	private final Map<Integer, TMAP> jmxConnections = new ConcurrentHashMap<Integer, TMAP>();
	private final Map<Integer, AutoStackTraceSetting> autoStackTraces = new ConcurrentHashMap<Integer, AutoStackTraceSetting>();
	private final Map<Integer, AutoProfileSetting> autoProfiles = new ConcurrentHashMap<Integer, AutoProfileSetting>();
	private volatile AutoStackTraceSetting domainAutoStackTrace = DOMAIN_OFF;

	/** 630/76: collection on or off (BYTE) for each of the "oids", in their order. */
	TLIST collections(TMAP request) {
		TLIST answer = new TLIST();
		for (int oid : ViewQueries.ints(request, "oids")) {
			answer.add(new BOOL(collections.getOrDefault(oid, false)));
		}
		return answer;
	}

	/** 630/77: keeps collection "on" for the "oid"; BYTE true when kept. */
	BYTE saveCollection(TMAP request) {
		collections.put(request.intValue("oid"), request.boolValue("on"));
		return new BOOL(true);
	}

	/**
	 * 630/79: the JMX connection of each of the "oidList", in their order: as saved (the host as a STRING, the way
	 * DynamicProfileController reads it), else none.
	 */
	TLIST jmxConnections(TMAP request) {
		TLIST answer = new TLIST();
		for (int oid : ViewQueries.ints(request, "oidList")) {
			TMAP saved = jmxConnections.get(oid);
			TMAP connection = new TMAP();
			connection.put("oid", new INT(oid));
			connection.put("jmxTypeOrZero", new BYTE(saved == null ? 0 : saved.byteValue("jmxTypeOrZero")));
			connection.put("portOrN1", new INT(saved == null ? -1 : saved.intValue("portOrN1")));
			connection.put("hostOrEmpty", new STRING(saved == null ? "" : ViewQueries.text(saved, "hostOrEmpty")));
			for (String key : new String[] { "urlOrEmpty", "idOrEmpty", "passwordOrEmpty", "jmxServerNameOrEmpty" }) {
				connection.put(key, new LONG_STRING(saved == null ? "" : ViewQueries.text(saved, key)));
			}
			answer.add(connection);
		}
		return answer;
	}

	/** 630/80 keeps the JMX connection of the "oid". */
	byte[] saveJmxConnection(TMAP request) {
		jmxConnections.put(request.intValue("oid"), request);
		return ViewQueries.OK;
	}

	/** 630/114 keeps an instance's auto stack trace setting. */
	byte[] saveAutoStackTrace(AutoStackTraceSetting setting) {
		autoStackTraces.put(setting.instanceOidOrN1, setting);
		return ViewQueries.OK;
	}

	/** 630/115 removes the instance's auto stack trace setting. */
	byte[] removeAutoStackTrace(Integer oid) {
		autoStackTraces.remove(oid);
		return ViewQueries.OK;
	}

	/** 630/116: the instances' auto stack trace settings, by oid. */
	List<AutoStackTraceSetting> autoStackTraces() {
		return new ArrayList<AutoStackTraceSetting>(new TreeMap<Integer, AutoStackTraceSetting>(autoStackTraces).values());
	}

	/** 630/117 keeps the domain's auto stack trace setting. */
	byte[] saveDomainAutoStackTrace(AutoStackTraceSetting setting) {
		domainAutoStackTrace = setting;
		return ViewQueries.OK;
	}

	/** 630/118: the domain's auto stack trace setting. */
	AutoStackTraceSetting domainAutoStackTrace() {
		return domainAutoStackTrace;
	}

	/** 630/119: the domain's auto stack trace setting is off again. */
	byte[] removeDomainAutoStackTrace() {
		domainAutoStackTrace = DOMAIN_OFF;
		return ViewQueries.OK;
	}

	/** 734/1: the instances' auto profile settings, by oid. */
	List<AutoProfileSetting> autoProfiles() {
		return new ArrayList<AutoProfileSetting>(new TreeMap<Integer, AutoProfileSetting>(autoProfiles).values());
	}

	/** 734/2: the instance's auto profile setting, off when none is kept. */
	AutoProfileSetting autoProfile(Integer oid) {
		return autoProfiles.getOrDefault(oid, new AutoProfileSetting(oid, false, 0, 0, 0));
	}

	/** 734/3 keeps an instance's auto profile setting. */
	byte[] saveAutoProfile(AutoProfileSetting setting) {
		autoProfiles.put(setting.instanceOid, setting);
		return ViewQueries.OK;
	}

	/** 734/4 removes the instance's auto profile setting. */
	byte[] removeAutoProfile(Integer oid) {
		autoProfiles.remove(oid);
		return ViewQueries.OK;
	}
}
