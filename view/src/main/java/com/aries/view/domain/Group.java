package com.aries.view.domain;

import aries.lang.BOOL;
import aries.lang.SHORTS;
import aries.lang.STRING;
import aries.lang.STRINGS;
import aries.lang.TMAP;
import aries.lang.TYPE;

import com.aries.view.helper.field.GroupFields;

import java.util.LinkedHashMap;
import java.util.Map;

/** A user group: the menus of each type its users may open, its target domains (JSON) and its functional authorities. */
public class Group {
	private static final String[] NONE = new String[0];

	private String id;
	private String name;
	private String target = "";
	private String[] dashboard = NONE;
	private String[] realtime = NONE;
	private String[] analysis = NONE;
	private String[] statistics = NONE;
	private String[] report = NONE;
	private String[] management = NONE;
	private boolean userDefine;
	private Map<Short, Object> functionalAuthority = new LinkedHashMap<>();

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getTarget() { return target; }
	public void setTarget(String target) { this.target = target == null ? "" : target; }
	public String[] getDashboard() { return dashboard; }
	public void setDashboard(String[] dashboard) { this.dashboard = orNone(dashboard); }
	public String[] getRealtime() { return realtime; }
	public void setRealtime(String[] realtime) { this.realtime = orNone(realtime); }
	public String[] getAnalysis() { return analysis; }
	public void setAnalysis(String[] analysis) { this.analysis = orNone(analysis); }
	public String[] getStatistics() { return statistics; }
	public void setStatistics(String[] statistics) { this.statistics = orNone(statistics); }
	public String[] getReport() { return report; }
	public void setReport(String[] report) { this.report = orNone(report); }
	public String[] getManagement() { return management; }
	public void setManagement(String[] management) { this.management = orNone(management); }
	public boolean getUserDefine() { return userDefine; }
	public void setUserDefine(boolean userDefine) { this.userDefine = userDefine; }

	/** authority key (PermissionDef) to Boolean */
	public Map<Short, Object> getFunctionalAuthority() { return functionalAuthority; }

	/** Grants exactly the given authorities; the other known ones are withdrawn. */
	public void setPermission(short[] permission) {
		for (Map.Entry<Short, Object> e : functionalAuthority.entrySet()) e.setValue(Boolean.FALSE);
		for (short key : permission) functionalAuthority.put(key, Boolean.TRUE);
	}

	/** The menu keys of one menu type (Menu.TYPE_*) this group may open. */
	public String[] getAccessibleMenus(String type, String platform) {
		switch (type) {
			case Menu.TYPE_DASHBOARD: return dashboard;
			case Menu.TYPE_REALTIME: return realtime;
			case Menu.TYPE_ANALYSIS: return analysis;
			case Menu.TYPE_STATISTICS: return statistics;
			case Menu.TYPE_REPORT: return report;
			case Menu.TYPE_MANAGEMENT: return management;
			default: return NONE;
		}
	}

	private static String[] orNone(String[] menus) {
		return menus == null ? NONE : menus;
	}

	public TMAP toMap() {
		TMAP map = new TMAP();
		map.put(GroupFields.id, new STRING(id));
		map.put(GroupFields.name, new STRING(name));
		map.put(GroupFields.target, new STRING(target));
		map.put(GroupFields.dashboard, new STRINGS(dashboard));
		map.put(GroupFields.realtime, new STRINGS(realtime));
		map.put(GroupFields.analysis, new STRINGS(analysis));
		map.put(GroupFields.statistics, new STRINGS(statistics));
		map.put(GroupFields.report, new STRINGS(report));
		map.put(GroupFields.management, new STRINGS(management));
		map.put(GroupFields.userdefine, new BOOL(userDefine));
		TMAP authority = new TMAP();
		for (Map.Entry<Short, Object> e : functionalAuthority.entrySet()) authority.put(String.valueOf(e.getKey()), new BOOL(Boolean.TRUE.equals(e.getValue())));
		map.put(GroupFields.functionalAuthority, authority);
		return map;
	}

	public void fromMap(TMAP map) {
		id = map.stringValue(GroupFields.id);
		name = map.stringValue(GroupFields.name);
		setTarget(map.stringValue(GroupFields.target));
		dashboard = strings(map, GroupFields.dashboard);
		realtime = strings(map, GroupFields.realtime);
		analysis = strings(map, GroupFields.analysis);
		statistics = strings(map, GroupFields.statistics);
		report = strings(map, GroupFields.report);
		management = strings(map, GroupFields.management);
		userDefine = map.boolValue(GroupFields.userdefine);
		functionalAuthority = new LinkedHashMap<>();
		TYPE authority = map.get(GroupFields.functionalAuthority);
		if (authority instanceof TMAP) {
			for (Map.Entry<String, Object> e : ((TMAP) authority).toMap().entrySet()) functionalAuthority.put(Short.valueOf(e.getKey()), ((TMAP) authority).boolValue(e.getKey()));
		} else if (map.get(GroupFields.permission) instanceof SHORTS) {
			for (short key : ((SHORTS) map.get(GroupFields.permission)).value) functionalAuthority.put(key, Boolean.TRUE);
		}
	}

	private static String[] strings(TMAP map, String key) {
		TYPE t = map.get(key);
		return t instanceof STRINGS ? ((STRINGS) t).value : NONE;
	}
}
