package com.aries.view.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aries.view.config.ConfigValue;
import com.aries.view.dao.file.UserDaoImpl;
import com.aries.view.dao.file.UserDefineDashboardV1DAOImpl;
import com.aries.view.db.DBConf;
import com.aries.view.domain.LoginUser;
import com.aries.view.service.UserServiceImpl;
import com.aries.view.service.userdefine.DashboardServiceImpl;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;

class UserControllerTest {
	@Test
	void aUserDefinedDashboardIsBookmarkedByItsKeyAndTitleAndLeavesWithIt(@TempDir Path dir) throws Exception {
		ConfigValue.db_path = DBConf.db_path = dir.toString();
		UserServiceImpl users = new UserServiceImpl(new UserDaoImpl());
		DashboardServiceImpl dashboards = new DashboardServiceImpl(new UserDefineDashboardV1DAOImpl());
		dashboards.save("k1", "admin", new JSONObject().put("title", "Mine"));
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.getSession().setAttribute("ariesuser", new LoginUser("admin", "Admin", true));
		UserController controller = new UserController(users, dashboards);

		assertTrue(controller.addBookmarkStatus(request, "/userdefine/dashboard", "k1"));
		assertTrue(controller.addBookmarkStatus(request, "/dashboard/xview", null));
		List<Map<String, Object>> bookmarks = controller.getBookmarkList(request);
		assertEquals("Mine", bookmarks.get(0).get("menuCode"));
		assertEquals("/userdefine/dashboard?key=k1", bookmarks.get(0).get("menuUrl"));
		assertEquals("ui.menu.xview", bookmarks.get(1).get("menuCode"));

		users.removeBookmarkByUserDefineDashboard("k1");
		assertNull(controller.getBookmarkList(request).get(0));
	}
}
