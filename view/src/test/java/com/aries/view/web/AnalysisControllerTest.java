package com.aries.view.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.aries.view.domain.Group;
import com.aries.view.domain.LoginUser;
import com.aries.view.service.agent.AgentControlService;
import com.aries.view.service.agent.JvmTiJniService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

class AnalysisControllerTest {
	@Test
	void onlyAUserWithDumpRightsDeletesDumpFiles() throws Exception {
		List<String> deleted = new ArrayList<>();
		AgentControlService agentControl = (AgentControlService) Proxy.newProxyInstance(AgentControlService.class.getClassLoader(),
				new Class<?>[] { AgentControlService.class }, (proxy, method, args) -> {
					if (method.getName().equals("serviceDumpDelete")) deleted.add((String) args[2]);
					return true;
				});
		Group viewers = new Group();
		viewers.setId("viewer");
		Group operators = new Group();
		operators.setId("operator");
		operators.setPermission(new short[] { 3 });
		MockMvc mvc = MockMvcBuilders.standaloneSetup(new AnalysisController(null, null, null, null, null, agentControl, null, null)).build();

		String refused = mvc.perform(post("/analysis/servicedump/delete").param("format", "json").param("sid", "1000")
				.param("agent", "1").param("fileNames[]", "a.dump").sessionAttr("ariesuser", new LoginUser("kim", viewers, null, "en")))
				.andReturn().getResponse().getContentAsString();
		String done = mvc.perform(post("/analysis/servicedump/delete").param("format", "json").param("sid", "1000")
				.param("agent", "1").param("fileNames[]", "b.dump").sessionAttr("ariesuser", new LoginUser("lee", operators, null, "en")))
				.andReturn().getResponse().getContentAsString();

		assertEquals("{\"status\":\"N\"}", refused);
		assertEquals("{\"status\":\"Y\"}", done);
		assertEquals("[b.dump]", deleted.toString());
	}

	@Test
	void theLoadedClassTotalsOfAHeapOverTwoGigabytesAreNotCutToAnInt() throws Exception {
		JvmTiJniService heap = (JvmTiJniService) Proxy.newProxyInstance(JvmTiJniService.class.getClassLoader(),
				new Class<?>[] { JvmTiJniService.class }, (proxy, method, args) ->
						"[{\"className\":\"[B\",\"count\":10,\"size\":1500000000},{\"className\":\"[C\",\"count\":30,\"size\":1500000000}]");
		MockMvc mvc = MockMvcBuilders.standaloneSetup(new JvmTiJniController(heap)).build();

		JSONObject list = new JSONObject(mvc.perform(get("/heap/topLoadedClass/list").param("format", "json").param("sid", "1000")
				.param("agent", "1")).andReturn().getResponse().getContentAsString());

		assertEquals(3000000000L, list.getLong("totalLoadedClassSizeLong32Value"));
		assertEquals("1,500,000,000(50%)", list.getJSONArray("loadedClassList").getJSONObject(0).getString("formattedSize"));
	}
}
