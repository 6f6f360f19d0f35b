package com.aries.view.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.aries.view.dao.json.Model;
import com.aries.view.domain.Group;
import com.aries.view.domain.LoginUser;
import com.aries.view.service.TemplateService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

class TemplateControllerTest {
	@Test
	void aUserDeletesTheTemplatesOfHisOwnGroupOnly() throws Exception {
		List<String> deleted = new ArrayList<>();
		TemplateService templates = (TemplateService) Proxy.newProxyInstance(TemplateService.class.getClassLoader(),
				new Class<?>[] { TemplateService.class }, (proxy, method, args) -> {
					if (method.getName().equals("read")) return new Model().set("groupId", args[0].equals("daily") ? "dev" : "ops");
					if (method.getName().equals("delete")) deleted.add((String) args[0]);
					return null;
				});
		Group group = new Group();
		group.setId("dev");
		MockMvc mvc = MockMvcBuilders.standaloneSetup(new TemplateController(templates)).build();

		mvc.perform(post("/template/document/delete").param("keys", "daily", "weekly")
				.sessionAttr("ariesuser", new LoginUser("kim", group, null, "en")));

		assertEquals("[daily]", deleted.toString());
	}
}
