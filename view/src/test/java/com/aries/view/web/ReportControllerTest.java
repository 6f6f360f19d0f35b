package com.aries.view.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.aries.view.domain.Group;
import com.aries.view.domain.LoginUser;
import com.aries.view.service.BoardService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

class ReportControllerTest {
	private final List<String> calls = new ArrayList<>();
	private MockMvc mvc;
	private LoginUser kim;

	@BeforeEach
	void controller() {
		BoardService board = (BoardService) Proxy.newProxyInstance(BoardService.class.getClassLoader(),
				new Class<?>[] { BoardService.class }, (proxy, method, args) -> {
					switch (method.getName()) {
						case "isCommentWriter":
							return "kim".equals(args[1]) && "c-kim".equals(args[0]);
						case "isOtherWritersFile":
							return !"f-kim".equals(args[0]);
						case "comments":
							return Collections.emptyList();
						case "saveFile":
							calls.add("saveFile");
							return "f-new";
						default:
							calls.add(method.getName() + " " + args[0]);
							return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
					}
				});
		mvc = MockMvcBuilders.standaloneSetup(new ReportController(null, null, board, null, null, null)).build();
		Group group = new Group();
		group.setId("dev");
		kim = new LoginUser("kim", group, null, "en");
	}

	@Test
	void aUserDeletesHisOwnCommentsAndFilesOnly() throws Exception {
		mvc.perform(post("/report/comment/delete").param("location", "a1").param("key", "c-kim").sessionAttr("ariesuser", kim));
		mvc.perform(post("/report/comment/delete").param("location", "a1").param("key", "c-lee").sessionAttr("ariesuser", kim));
		mvc.perform(post("/report/board/delete_file").param("file_list", "f-kim.png,f-lee.png").sessionAttr("ariesuser", kim));

		assertEquals("[deleteComment c-kim, deleteFile f-kim.png]", calls.toString());
	}

	@Test
	void aFileOfAnAllowedTypeIsNotKeptUnderAnotherExtension() throws Exception {
		String body = mvc.perform(multipart("/report/board/upload")
				.file(new MockMultipartFile("file", "start.bat", "text/plain", "echo on".getBytes())))
				.andReturn().getResponse().getContentAsString();

		assertEquals("", body);
		assertEquals("[]", calls.toString());
	}
}
