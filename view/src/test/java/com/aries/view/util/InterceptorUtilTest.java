package com.aries.view.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aries.view.cache.AuthenticationManager;
import com.aries.view.util.jwt.JWTTypeDef;
import com.aries.view.util.jwt.JWTUtil;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class InterceptorUtilTest {
	private static String refused(JWTTypeDef type, String key, String jwt) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		assertFalse(InterceptorUtil.isTokenCheck(type, key, jwt, new MockHttpServletRequest(), response));
		assertEquals(401, response.getStatus());
		return response.getContentAsString();
	}

	@Test
	void openApiTokenIsCheckedByTypeAndUses() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		assertNull(InterceptorUtil.getTokenKey(request));
		request.addHeader("Authorization", "Bearer key-1");
		String key = InterceptorUtil.getTokenKey(request);
		assertEquals("key-1", key);

		String jwt = JWTUtil.createJWT(JWTTypeDef.OPEN_API.name(), "admin", "", 60000L);
		AuthenticationManager.putTokenCountMap(key, new int[] { 1, 1 });
		assertEquals("{\"exception\":\"INVALID_TOKEN_TYPE\"}", refused(JWTTypeDef.PLUGIN_API, key, jwt));
		assertTrue(InterceptorUtil.isTokenCheck(JWTTypeDef.OPEN_API, key, jwt, request, new MockHttpServletResponse()));
		assertTrue(refused(JWTTypeDef.OPEN_API, key, jwt).contains("DEPLETED_USING_TOKENS"));

		assertTrue(refused(JWTTypeDef.OPEN_API, null, null).contains("REQUIRED_TOKEN_PARAMETER"));
		assertTrue(refused(JWTTypeDef.OPEN_API, "key-2", null).contains("NON_EXISTENT_TOKEN"));
		assertTrue(refused(JWTTypeDef.OPEN_API, key, jwt.substring(0, jwt.length() - 2)).contains("UNCHECKED_SIGNATURE"));
	}
}
