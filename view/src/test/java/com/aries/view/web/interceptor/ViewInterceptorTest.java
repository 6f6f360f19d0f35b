package com.aries.view.web.interceptor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.aries.view.core.Perspective;
import com.aries.view.dao.file.InitialData;
import com.aries.view.domain.Group;
import com.aries.view.domain.Menu;

import java.lang.reflect.Method;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ViewInterceptorTest {
	@SuppressWarnings("unchecked")
	@Test
	void reportPagesOfThePageModelFollowTheGroupsReportMenus() throws Exception {
		Group group = new Group();
		for (Menu menu : InitialData.DefaultMenu.getMenus(Perspective.Platform.java, Menu.TYPE_REPORT)) {
			if (menu.getUrl().equals("/report/template")) group.setReport(new String[] { menu.getKey() });
		}
		Method m = ViewInterceptor.class.getDeclaredMethod("getPermissionMenuCode", Group.class);
		m.setAccessible(true);
		Map<String, Boolean> menus = (Map<String, Boolean>) m.invoke(new ViewInterceptor(null, null, null, null, null, null), group);
		assertEquals(Boolean.TRUE, menus.get("report"));
		assertEquals(Boolean.TRUE, menus.get("template"));
		assertEquals(Boolean.FALSE, menus.get("document"));
		assertEquals(Boolean.FALSE, menus.get("board"));
		assertEquals(Boolean.FALSE, menus.get("management"));
	}
}
