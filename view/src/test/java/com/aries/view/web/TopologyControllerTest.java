package com.aries.view.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.aries.view.dao.file.TopologyDaoImpl;
import com.aries.view.db.DBConf;
import com.aries.view.domain.LoginUser;
import com.aries.view.service.perf.TopologyServiceImpl;

import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

class TopologyControllerTest {
	@TempDir
	Path dir;

	private final MockMvc mvc = MockMvcBuilders.standaloneSetup(new TopologyController(new TopologyServiceImpl(new TopologyDaoImpl()))).build();

	private String call(MockHttpServletRequestBuilder request) throws Exception {
		return mvc.perform(request.sessionAttr("ariesuser", new LoginUser("admin", "Admin", true))).andReturn().getResponse().getContentAsString();
	}

	private void save(String title) throws Exception {
		call(post("/topology/save").param("title", title).param("sids", "1000").param("nodeScale", "1.5")
				.param("isDefaultDisplayName", "true").param("locationInfo", "{\"n1\":{\"x\":10}}"));
	}

	@Test
	void savedViewsAreListedByTitleReadBackByKeyAndDeleted() throws Exception {
		DBConf.db_path = dir.toString();
		save("web");
		Thread.sleep(2);
		save("batch");

		JSONObject list = new JSONObject(call(get("/topology/saveList")));
		assertEquals(2, list.length());
		JSONObject web = new JSONObject(call(get("/topology/read").param("key", list.getString("web"))));
		assertEquals("web", web.getString("title"));
		assertEquals(10, web.getJSONObject("locationInfo").getJSONObject("n1").getInt("x"));

		call(post("/topology/delete").param("key", list.getString("batch")));
		assertEquals("[web]", new JSONObject(call(get("/topology/saveList"))).keySet().toString());
	}
}
