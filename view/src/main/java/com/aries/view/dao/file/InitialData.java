package com.aries.view.dao.file;

import aries.lang.STRING;
import aries.lang.TMAP;
import aries.lang.TypeUtil;
import aries.version.VersionFromRunningJar;

import com.aries.data.db.PropertyDB;
import com.aries.view.Logger;
import com.aries.view.core.Perspective.Platform;
import com.aries.view.db.DomainScopePropertyDB;
import com.aries.view.domain.DataServer;
import com.aries.view.domain.Group;
import com.aries.view.domain.LoginUser;
import com.aries.view.domain.Menu;
import com.aries.view.domain.PermissionDef;
import com.aries.view.util.I18nManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The data a view server needs before its first page: the 'admin' and 'guest' user groups, the menus a group may open
 * and the functional authorities a new group gets. The first administrator is made on the /login/setup page.
 */
public class InitialData {
	private static final String ADMIN = "admin";
	private static final String GUEST = "guest";
	private static final String MENU_VERSION = "menuVersion";

	public static void settingData() {
		PropertyDB groupDB = DomainScopePropertyDB.getInstance((short) 0, "group_v1");
		if (groupDB.get("data") == null) {
			groupDB.put("data", new TMAP().toBytes());
		}
		GroupV1DaoImpl groupDao = new GroupV1DaoImpl();

		String menuVersion = String.valueOf(System.getProperty("aries.viewserver.dev.menu.version", getJarVersionOrJVMPropertyVersionForDevMenu()));
		byte[] savedVersion = groupDB.get(MENU_VERSION);
		boolean newMenus = savedVersion == null || !menuVersion.equals(TypeUtil.cstring(TypeUtil.next(savedVersion, 0)));

		Group admin = groupDao.find(ADMIN);
		if (admin == null) {
			admin = newGroup(ADMIN, "Administrator", true);
			newMenus = true;
		}
		if (newMenus) {
			for (String type : new String[] { Menu.TYPE_DASHBOARD, Menu.TYPE_REALTIME, Menu.TYPE_ANALYSIS, Menu.TYPE_STATISTICS, Menu.TYPE_REPORT, Menu.TYPE_MANAGEMENT }) {
				setMenus(admin, type, admin.getAccessibleMenus(type, null));
			}
			admin.setUserDefine(true);
		}
		addAllDomains(admin);
		groupDao.save(admin);

		if (groupDao.find(GUEST) == null) {
			Group guest = newGroup(GUEST, "Guest", false);
			for (String type : new String[] { Menu.TYPE_DASHBOARD, Menu.TYPE_REALTIME, Menu.TYPE_STATISTICS, Menu.TYPE_REPORT }) {
				setMenus(guest, type, new String[0]);
			}
			groupDao.save(guest);
		}
		groupDB.put(MENU_VERSION, new STRING(menuVersion).toBytes());
		Logger.info("Initial data checked. menu version=" + menuVersion);
	}

	/** the running jar's version, else -Daries.viewserver.dev.version (running in an IDE), else null */
	public static String getJarVersionOrJVMPropertyVersionForDevMenu() {
		String version = VersionFromRunningJar.getVersionNumberOrNull();
		return version != null ? version : System.getProperty("aries.viewserver.dev.version");
	}

	private static Group newGroup(String id, String name, boolean allAuthorities) {
		Group group = new Group();
		group.setId(id);
		group.setName(name);
		group.setTarget(new JSONObject().toString());
		for (DefaultFunctionalAuthority authority : DefaultFunctionalAuthority.values()) {
			group.getFunctionalAuthority().put(authority.getKey(), allAuthorities || authority.isAuthority());
		}
		return group;
	}

	/** grants the group every default menu of the type besides the ones it has */
	private static void setMenus(Group group, String type, String[] granted) {
		Set<String> keys = new LinkedHashSet<>(Arrays.asList(granted));
		for (DefaultMenu menu : DefaultMenu.values()) {
			if (menu.type.equals(type)) keys.add(menu.key);
		}
		String[] menus = keys.toArray(new String[0]);
		switch (type) {
			case Menu.TYPE_DASHBOARD: group.setDashboard(menus); break;
			case Menu.TYPE_REALTIME: group.setRealtime(menus); break;
			case Menu.TYPE_ANALYSIS: group.setAnalysis(menus); break;
			case Menu.TYPE_STATISTICS: group.setStatistics(menus); break;
			case Menu.TYPE_REPORT: group.setReport(menus); break;
			default: group.setManagement(menus);
		}
	}

	/** every registered domain (with all its instances) is a target of the admin group */
	private static void addAllDomains(Group admin) {
		JSONObject target = new JSONObject(admin.getTarget().isEmpty() ? "{}" : admin.getTarget());
		for (DataServer domain : new DomainDao().list()) {
			String sid = String.valueOf(domain.getSid());
			if (!target.has(sid)) target.put(sid, new JSONArray());
		}
		admin.setTarget(target.toString());
	}

	/** The view's menus; a group names the keys of the ones it may open (a report menu's key is its path, as ViewInterceptor reads it). */
	public enum DefaultMenu {
		REALTIME_ADMIN("D01", Menu.TYPE_DASHBOARD, "ui.menu.realtimeAdmin", "/dashboard/realtimeAdmin", Platform.java),
		REALTIME_ADMIN_RESOURCE("D02", Menu.TYPE_DASHBOARD, "ui.menu.realtimeAdminResource", "/dashboard/realtimeAdmin_resource", Platform.java),
		REALTIME_ADMIN_PHP("D03", Menu.TYPE_DASHBOARD, "ui.menu.realtimeAdmin", "/dashboard/realtimeAdmin_php", Platform.php),
		REALTIME_ADMIN_NET("D04", Menu.TYPE_DASHBOARD, "ui.menu.realtimeAdmin", "/dashboard/realtimeAdmin_net", Platform.net),
		DASHBOARD_XVIEW("D05", Menu.TYPE_DASHBOARD, "ui.menu.xview", "/dashboard/xview"),
		TOPOLOGY("D06", Menu.TYPE_DASHBOARD, "ui.menu.topology", "/dashboard/topology"),
		ACTIVE_SERVICE("R01", Menu.TYPE_REALTIME, "ui.menu.activeService", "/realtime/activeService"),
		EVENT("R02", Menu.TYPE_REALTIME, "ui.menu.event", "/realtime/event"),
		XVIEW_ANALYSIS("A01", Menu.TYPE_ANALYSIS, "ui.menu.xviewAnalysis", "/analysis/xview"),
		PERFORMANCE("A02", Menu.TYPE_ANALYSIS, "ui.menu.performance", "/analysis/performance"),
		SOCKET("A03", Menu.TYPE_ANALYSIS, "ui.menu.socket", "/analysis/socket"),
		FILE("A04", Menu.TYPE_ANALYSIS, "ui.menu.file", "/analysis/file"),
		LOADED_CLASSES("A05", Menu.TYPE_ANALYSIS, "ui.menu.loadedClasses", "/analysis/loadedClasses"),
		ENV("A06", Menu.TYPE_ANALYSIS, "ui.menu.env", "/analysis/env"),
		SERVICE_DUMP("A07", Menu.TYPE_ANALYSIS, "ui.menu.serviceDump", "/analysis/servicedump"),
		DAILY_SYSTEM("S01", Menu.TYPE_STATISTICS, "ui.menu.dailySystem", "/statistics/dailySystem"),
		MONTHLY_SYSTEM("S02", Menu.TYPE_STATISTICS, "ui.menu.monthlySystem", "/statistics/monthlySystem"),
		APPLICATION("S03", Menu.TYPE_STATISTICS, "ui.label.application", "/statistics/application"),
		ERROR("S04", Menu.TYPE_STATISTICS, "ui.label.errorType", "/statistics/error"),
		DOCUMENT("/report/document", Menu.TYPE_REPORT, "ui.label.document.box", "/report/document"),
		TEMPLATE("/report/template", Menu.TYPE_REPORT, "ui.label.template", "/report/template"),
		BOARD("/report/board", Menu.TYPE_REPORT, "ui.title.board", "/report/board"),
		USER_DEFINE_DASHBOARD("U01", Menu.TYPE_USERDEFINE, "ui.menu.userDefineDashboard", "/userdefine/dashboard"),
		MANAGEMENT("M01", Menu.TYPE_MANAGEMENT, "ui.menu.management", "/mng/index");

		private final String key;
		private final String type;
		private final String i18code;
		private final String url;
		private final Platform[] platforms;

		DefaultMenu(String key, String type, String i18code, String url, Platform... platforms) {
			this.key = key;
			this.type = type;
			this.i18code = i18code;
			this.url = url;
			this.platforms = platforms;
		}

		/** new Menu objects (callers rename them) of the type that the platform shows */
		public static List<Menu> getMenus(Platform platform, String type) {
			List<Menu> menus = new ArrayList<>();
			for (DefaultMenu menu : values()) {
				if (menu.type.equals(type) && (menu.platforms.length == 0 || Arrays.asList(menu.platforms).contains(platform))) {
					menus.add(new Menu(menu.key, menu.type, menu.i18code, menu.url, ""));
				}
			}
			return menus;
		}

		/** the message code of the menu at the uri, or "" */
		public static String findCode(String uri) {
			for (DefaultMenu menu : values()) {
				if (!menu.type.equals(Menu.TYPE_USERDEFINE) && (uri.equals(menu.url) || uri.startsWith(menu.url + "?"))) return menu.i18code;
			}
			return "";
		}

		/** the name, in the user's language, of the menu whose page is at the path name (WebpackUtil.getPathName), or "" */
		public static String findName(LoginUser user, String pathName) {
			for (DefaultMenu menu : values()) {
				if (!pathName.isEmpty() && (menu.url.endsWith(pathName) || (menu.url + "/list").endsWith(pathName))) return I18nManager.get(user, menu.i18code);
			}
			return "";
		}
	}

	/** The functional authorities (PermissionDef) and whether a new group gets each one. */
	public enum DefaultFunctionalAuthority {
		THREAD_CONTROL(PermissionDef.THREAD_CONTROL, false),
		GC(PermissionDef.GC, false),
		ACTIVE_SERVICE_DUMP(PermissionDef.ACTIVE_SERVICE_DUMP, false),
		DISASSEMBLE_CODE(PermissionDef.DISASSEMBLE_CODE, false),
		SQL_BIND_VARIABLE(PermissionDef.SQL_BIND_VARIABLE, false),
		DECOMPILE_CODE(PermissionDef.DECOMPILE_CODE, false),
		VIEW_ALL_USERDEFINE_DASHBOARD(PermissionDef.VIEW_ALL_USERDEFINE_DASHBOARD, false),
		PRODUCT_LABS(PermissionDef.PRODUCT_LABS, false),
		MUST_GET(PermissionDef.MUST_GET, false),
		SHOW_DEPLOY_IN_XVIEW(PermissionDef.SHOW_DEPLOY_IN_XVIEW, true),
		SHOW_PROFILE_IN_XVIEW(PermissionDef.SHOW_PROFILE_IN_XVIEW, true),
		NOTICE_SYSTEM_EVENT_SCREEN(PermissionDef.NOTICE_SYSTEM_EVENT_SCREEN, true),
		SQL_VARIABLE(PermissionDef.SQL_VARIABLE, false),
		SQL_EXECUTION_PLAN(PermissionDef.SQL_EXECUTION_PLAN, false),
		SQL_BUILDER(PermissionDef.SQL_BUILDER, false),
		ACTIVE_MEMORY_DUMP(PermissionDef.ACTIVE_MEMORY_DUMP, false);

		private final short key;
		private final boolean authority;

		DefaultFunctionalAuthority(short key, boolean authority) {
			this.key = key;
			this.authority = authority;
		}

		public short getKey() {
			return key;
		}

		public boolean isAuthority() {
			return authority;
		}
	}
}
