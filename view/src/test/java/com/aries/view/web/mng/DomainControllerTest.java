package com.aries.view.web.mng;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.aries.view.dao.file.DomainDao;
import com.aries.view.dao.file.DomainGroupDao;
import com.aries.view.dao.file.DomainGroupOptionsDao;
import com.aries.view.dao.file.DomainOrderDao;
import com.aries.view.dao.file.RealTimeXViewConfigDao;
import com.aries.view.db.DBConf;
import com.aries.view.domain.DataServer;
import com.aries.view.service.DomainServiceImpl;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

class DomainControllerTest {
	@TempDir
	Path dir;

	@Test
	void savedGroupsHoldTheirDomainsAndLeadThePageDataOnceUsed() throws Exception {
		DBConf.db_path = dir.toString();
		DomainServiceImpl service = new DomainServiceImpl(new DomainDao(), new DomainOrderDao(), new DomainGroupDao(),
				new DomainGroupOptionsDao(), new RealTimeXViewConfigDao());
		for (short sid = 1000; sid <= 1002; sid++) {
			service.saveDomain(new DataServer(sid, "127.0.0.1", 5000, "d" + sid, "", (short) -1));
		}
		MockMvc mvc = MockMvcBuilders.standaloneSetup(new DomainController(service)).build();
		MockHttpServletRequestBuilder set = post("/mng/domain/group/set");
		String[][] rows = { { "1", "-1", "Seoul" }, { "1.0", "1000", "shop" }, { "2", "-1", "Busan" }, { "2.0", "1001", "batch" } };
		for (String[] row : rows) {
			set.param("group[]", row[0]).param("domains[]", row[1]).param("items[]", row[2]);
		}
		assertEquals("true", mvc.perform(set).andReturn().getResponse().getContentAsString());
		mvc.perform(post("/mng/domain/group/permitUsage").param("use", "true"));

		JSONArray groups = new JSONArray(mvc.perform(get("/mng/domain/group/list")).andReturn().getResponse().getContentAsString());
		assertEquals(4, groups.length());
		assertEquals("Busan", groups.getJSONObject(2).getString("title"));
		assertEquals(1001, groups.getJSONObject(3).getInt("sid"));
		assertEquals("true", mvc.perform(get("/mng/domain/group/isUsage")).andReturn().getResponse().getContentAsString());

		List<String> page = new ArrayList<>();
		for (Map<String, Object> row : service.getDomainGroupsWithUncategory(new short[] { 1000, 1001, 1002 })) {
			page.add(row.get("index") + ":" + row.get("sid"));
		}
		assertEquals("[1:-1, 1.0:1000, 2:-1, 2.0:1001, 3:-1, 3.0:1002]", page.toString());
	}
}
