package com.aries.view.smtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import aries.lang.TMAP;
import aries.lang.TypeUtil;

import com.aries.view.dao.EventExternalPushDao;
import com.aries.view.dao.ExtensionDao;
import com.aries.view.dao.file.DomainDao;
import com.aries.view.dao.file.MngEventMailDaoImpl;
import com.aries.view.dao.file.SmtpDao;
import com.aries.view.db.DBConf;
import com.aries.view.db.DomainScopePropertyDB;
import com.aries.view.service.DomainService;
import com.aries.view.service.ServerInfoServiceImpl;
import com.aries.view.service.mng.EventExternalPushService;
import com.aries.view.task.EventMailSenderOnSMTPTask;
import com.aries.view.web.EventExternalPushController;
import com.aries.view.web.mng.ServerInfoController;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

class SmtpServerSettingTest {
	@TempDir
	static Path dir;

	@BeforeAll
	static void dbPath() {
		DBConf.db_path = dir.toString();
	}

	private static <T> T unused(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> null));
	}

	private static MockHttpServletRequestBuilder server(String path, int port, String password) {
		return post("/mng/serverinfo/smtp/" + path).param("sender", "aries@example.com").param("smtpHost", "127.0.0.1")
				.param("smtpPort", String.valueOf(port)).param("smtpId", "mailer").param("smtpPwd", password)
				.param("isDebug", "false").param("isAuth", "true").param("smtpProtocol", "NONE");
	}

	/** An SMTP server saved (then changed without a password) is listed without its password and carries the event mail. */
	@Test
	void savedServerSendsTheEventMailWithItsStoredLogin() throws Exception {
		SmtpDao smtpDao = new SmtpDao();
		EventExternalPushService push = new EventExternalPushService(unused(ExtensionDao.class), smtpDao, new EventExternalPushDao(), new DomainDao());
		MockMvc mvc = MockMvcBuilders.standaloneSetup(
				new ServerInfoController(new ServerInfoServiceImpl(smtpDao, new MngEventMailDaoImpl(), unused(DomainService.class))),
				new EventExternalPushController(push)).build();

		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			CompletableFuture<List<String>> received = SMTPAdapterTest.serve(listener, "250 ok");
			mvc.perform(server("save", 1, "s3cret"));
			JSONObject saved = new JSONArray(mvc.perform(get("/mng/serverinfo/smtp/list")).andReturn().getResponse().getContentAsString()).getJSONObject(0);
			String key = String.valueOf(saved.getLong("key"));
			assertEquals("", saved.getString("password"));
			mvc.perform(server("update", listener.getLocalPort(), "").param("key", key));
			mvc.perform(post("/event/external/push/smtp/set").param("key", key).param("type", "2").param("isActive", "true")
					.param("domains[]", "1000").param("receivers[]", "ops@example.com").param("contentsType", "text"));

			EventSMTPData event = new EventSMTPData((short) 1000, Collections.emptyList(), "shop", System.currentTimeMillis(), 1, "was01",
					"", "TPS", "WARNING", "TPS high", 12d, "INSTANCE", "", "", 0L, "", null, (byte) 2, null);
			new EventMailSenderOnSMTPTask(push.getSendableSMTPModels(), push.getAllRuleOnEventAdapterAndSMTP(), new EventSMTPData[] { event }).run();

			List<String> lines = received.get(5, TimeUnit.SECONDS);
			assertEquals(Base64.getEncoder().encodeToString("mailer".getBytes()), lines.get(2));
			assertEquals(Base64.getEncoder().encodeToString("s3cret".getBytes()), lines.get(3));
			assertTrue(lines.contains("RCPT TO:<ops@example.com>"), lines.toString());
		}
		mvc.perform(post("/mng/serverinfo/smtp/remove").param("key", String.valueOf(smtpDao.list().get(0).get("key"))));
		assertEquals("[]", mvc.perform(get("/mng/serverinfo/smtp/list")).andReturn().getResponse().getContentAsString());
	}

	/** The same password saved twice is stored as two texts, which only this server's own key reads. */
	@Test
	void passwordsAreStoredUnderTheServersOwnKeyEachWithItsOwnIv(@TempDir Path otherServer) {
		SmtpDao smtpDao = new SmtpDao();
		long first = smtpDao.save("aries@example.com", "127.0.0.1", 25, "mailer", "s3cret", false, true, "NONE");
		long second = smtpDao.save("aries@example.com", "127.0.0.1", 25, "mailer", "s3cret", false, true, "NONE");
		try {
			assertNotEquals(storedPassword(first), storedPassword(second));
			assertEquals("s3cret", smtpDao.get(first).get("password"));
			DBConf.db_path = otherServer.toString();
			assertEquals("", smtpDao.get(first).get("password"));
		} finally {
			DBConf.db_path = dir.toString();
			smtpDao.remove(first);
			smtpDao.remove(second);
		}
	}

	private static String storedPassword(long key) {
		return ((TMAP) TypeUtil.next(DomainScopePropertyDB.getInstance((short) 0, "smtp").get(String.valueOf(key)), 0)).stringValue("password");
	}
}
