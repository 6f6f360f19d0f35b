package com.aries.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aries.view.dao.file.DomainDao;
import com.aries.view.dao.file.UserDaoImpl;
import com.aries.view.domain.User;
import com.aries.view.service.UserServiceImpl;
import com.aries.view.util.Password;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdminUtilTest {
	@TempDir
	static Path dir;

	@BeforeAll
	static void configure() throws Exception {
		Path conf = dir.resolve("server_view.conf");
		Files.write(conf, ("db_path=" + dir.resolve("db").toString().replace('\\', '/') + "\n").getBytes(StandardCharsets.UTF_8));
		System.setProperty("jennifer.viewserver.config", conf.toString());
		AdminUtil.main(new String[0]);
	}

	private static User saveUser(String id, String password, int failures, boolean locked) {
		User user = new User();
		user.setId(id);
		user.setName(id);
		user.setGroupId("guest");
		user.setPassword(Password.encryptString(password));
		user.setLoginFailCnt(failures);
		user.setLoginLock(locked);
		new UserDaoImpl().save(user);
		return user;
	}

	@Test
	void resetSetsThePasswordToTheIdAndUnlocks() {
		saveUser("bob", "secret", 5, true);
		AdminUtil.main(new String[] { "-userReset", "bob" });

		User bob = new UserDaoImpl().find("bob");
		assertEquals(0, bob.getLoginFailCnt());
		assertFalse(bob.isLoginLock());
		UserServiceImpl users = new UserServiceImpl(new UserDaoImpl());
		assertNotNull(users.authenticate("bob", "bob"));
		assertNull(users.authenticate("bob", "secret"));
	}

	@Test
	void lockUnlockAndDelete() {
		saveUser("carol", "pw", 0, false);
		AdminUtil.main(new String[] { "-userLock", "carol" });
		assertTrue(new UserDaoImpl().find("carol").isLoginLock());

		AdminUtil.main(new String[] { "-userUnlock", "carol" });
		assertFalse(new UserDaoImpl().find("carol").isLoginLock());

		AdminUtil.main(new String[] { "-userDelete", "carol" });
		assertNull(new UserDaoImpl().find("carol"));
	}

	@Test
	void anUnknownAccountIsNotCreated() {
		AdminUtil.main(new String[] { "-userReset", "nobody", "-userLock", "nobody" });
		assertNull(new UserDaoImpl().find("nobody"));
	}

	@Test
	void domainsAddKeepsAnExistingDomain() throws Exception {
		Path json = dir.resolve("domains.json");
		Files.write(json, ("[{\"domainId\":1000,\"domainName\":\"first\",\"dataserverIp\":\"127.0.0.1\",\"dataserverPort\":5000,\"comment\":\"\"},"
				+ "{\"domainId\":1000,\"domainName\":\"again\",\"dataserverIp\":\"127.0.0.2\",\"dataserverPort\":5001,\"comment\":\"\"}]")
				.getBytes(StandardCharsets.UTF_8));
		AdminUtil.main(new String[] { "-domainsAdd", json.toString() });

		assertEquals("127.0.0.1", new DomainDao().get((short) 1000).getIp());
		assertEquals(5000, new DomainDao().get((short) 1000).getPort());
	}
}
