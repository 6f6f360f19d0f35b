package com.aries.view.dao.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aries.view.config.ConfigValue;
import com.aries.view.core.Perspective;
import com.aries.view.db.DBConf;
import com.aries.view.domain.DataServer;
import com.aries.view.domain.Group;
import com.aries.view.domain.LoginUser;
import com.aries.view.domain.Menu;
import com.aries.view.domain.PermissionDef;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InitialDataTest {
	static final Path JSP = Paths.get("src/main/webapp/WEB-INF/jsp");
	static final String[] TYPES = { Menu.TYPE_DASHBOARD, Menu.TYPE_REALTIME, Menu.TYPE_ANALYSIS, Menu.TYPE_STATISTICS,
			Menu.TYPE_REPORT, Menu.TYPE_USERDEFINE, Menu.TYPE_MANAGEMENT };

	@TempDir
	static Path dir;

	@BeforeAll
	static void firstStart() {
		ConfigValue.db_path = DBConf.db_path = dir.toString();
		new DomainDao().save(new DataServer((short) 7, "127.0.0.1", 5000, "seven", "", (short) -1));
		InitialData.settingData();
	}

	@Test
	void firstStartMakesTheAdminAndGuestGroups() {
		Group admin = new GroupV1DaoImpl().find("admin");
		assertEquals(InitialData.DefaultMenu.getMenus(Perspective.Platform.php, Menu.TYPE_ANALYSIS).size(), admin.getAnalysis().length);
		assertTrue(admin.getManagement().length > 0);
		assertTrue(admin.getUserDefine());
		assertEquals(Boolean.TRUE, admin.getFunctionalAuthority().get(PermissionDef.THREAD_CONTROL));
		assertTrue(new JSONObject(admin.getTarget()).getJSONArray("7").isEmpty());

		Group guest = new GroupV1DaoImpl().find("guest");
		assertEquals(0, guest.getAnalysis().length);
		assertEquals(0, guest.getManagement().length);
		assertTrue(guest.getDashboard().length > 0);
		assertEquals(Boolean.FALSE, guest.getFunctionalAuthority().get(PermissionDef.THREAD_CONTROL));
		assertEquals(Boolean.TRUE, guest.getFunctionalAuthority().get(PermissionDef.SHOW_PROFILE_IN_XVIEW));
		assertEquals("{}", guest.getTarget());
	}

	@Test
	void aRestartOfTheSameVersionKeepsTheGroupsAsEdited() {
		GroupV1DaoImpl groups = new GroupV1DaoImpl();
		Group admin = groups.find("admin");
		admin.setDashboard(new String[] { admin.getDashboard()[0] });
		groups.save(admin);

		InitialData.settingData();
		assertEquals(1, groups.find("admin").getDashboard().length);
		assertEquals(2, groups.list().size());
	}

	@Test
	void everyMenuPageHasAJsp() {
		for (Perspective.Platform platform : Perspective.ALL) {
			for (String type : TYPES) {
				for (Menu menu : InitialData.DefaultMenu.getMenus(platform, type)) {
					String url = menu.getUrl();
					assertTrue(Files.isRegularFile(JSP.resolve(url.substring(1) + ".jsp")) || Files.isRegularFile(JSP.resolve(url.substring(1) + "/list.jsp")), url);
				}
			}
		}
	}

	@Test
	void menusFollowThePlatformAndNamesTheirPages() {
		List<Menu> php = InitialData.DefaultMenu.getMenus(Perspective.Platform.php, Menu.TYPE_DASHBOARD);
		assertTrue(php.stream().anyMatch(m -> m.getUrl().equals("/dashboard/realtimeAdmin_php")));
		assertFalse(php.stream().anyMatch(m -> m.getUrl().equals("/dashboard/realtimeAdmin")));

		assertEquals("Board", InitialData.DefaultMenu.findName(null, "/board"));
		assertEquals("Documents", InitialData.DefaultMenu.findName(new LoginUser("en", "Chrome"), "/document/list"));
		assertEquals("", InitialData.DefaultMenu.findName(null, "/user/setup"));
		assertEquals("ui.title.board", InitialData.DefaultMenu.findCode("/report/board"));
		assertEquals("", InitialData.DefaultMenu.findCode("/report/document/list"));
	}

	@Test
	void aNewGroupGetsOnlyTheHarmlessAuthorities() {
		for (InitialData.DefaultFunctionalAuthority authority : InitialData.DefaultFunctionalAuthority.values()) {
			boolean control = Arrays.asList(PermissionDef.THREAD_CONTROL, PermissionDef.GC, PermissionDef.ACTIVE_MEMORY_DUMP, PermissionDef.DECOMPILE_CODE).contains(authority.getKey());
			assertFalse(control && authority.isAuthority(), authority.name());
		}
	}
}
