package com.aries.view.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

class ApiV2ControllerTest {
	private final MockMvc mvc = MockMvcBuilders.standaloneSetup(new ApiV2Controller()).build();

	@Test
	void aBareFlagInTheQueryIsAnEmptyValueAndAValueKeepsItsEqualsSigns() throws Exception {
		String body = mvc.perform(get("/api-v2/test-response").with(request -> {
			request.setQueryString("verbose&key=a=b");
			return request;
		})).andReturn().getResponse().getContentAsString();

		JSONObject query = new JSONObject(body).getJSONObject("query");
		assertEquals("", query.getString("verbose"));
		assertEquals("a=b", query.getString("key"));
	}
}
