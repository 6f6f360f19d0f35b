package com.aries.view.session;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LoginCheckerTest {
	@Test
	void onlyLoginPagesStaticFilesAndTokenApisAreOpen() {
		assertFalse(LoginChecker.isLoginedCheckURI("/login"));
		assertFalse(LoginChecker.isLoginedCheckURI("/login/setup?x=1"));
		assertFalse(LoginChecker.isLoginedCheckURI("/static/js/app.js"));
		assertFalse(LoginChecker.isLoginedCheckURI("/api-v2/domain"));
		assertFalse(LoginChecker.isLoginedCheckURI("/restapi/token"));

		assertTrue(LoginChecker.isLoginedCheckURI("/"));
		assertTrue(LoginChecker.isLoginedCheckURI("/dashboard/realtimeAdmin"));
		assertTrue(LoginChecker.isLoginedCheckURI("/apiKeys"));
		assertTrue(LoginChecker.isLoginedCheckURI("/user/save"));
	}
}
