package com.aries.view.util;

import com.aries.view.Logger;
import com.aries.view.cache.AuthenticationManager;
import com.aries.view.util.jwt.JWTClaims;
import com.aries.view.util.jwt.JWTStatusDef;
import com.aries.view.util.jwt.JWTTypeDef;
import com.aries.view.util.jwt.JWTUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/** The token check of the Open API and the token plugins. */
public class InterceptorUtil {

	/** the token key: the "token" parameter, else the Authorization header ("Bearer KEY" or "KEY"); null when none */
	public static String getTokenKey(HttpServletRequest request) {
		String key = request.getParameter("token");
		if (key == null) {
			String header = request.getHeader("Authorization");
			if (header != null) key = header.startsWith("Bearer ") ? header.substring(7).trim() : header.trim();
		}
		return key == null || key.isEmpty() ? null : key;
	}

	/** true when the token is a valid one of the type with uses left (one use is spent); otherwise answers 401 with the reason */
	public static boolean isTokenCheck(JWTTypeDef type, String key, String jwt, HttpServletRequest request, HttpServletResponse response) {
		JWTStatusDef status;
		if (key == null) {
			status = JWTStatusDef.REQUIRED_TOKEN_PARAMETER;
		} else if (jwt == null) {
			status = JWTStatusDef.NON_EXISTENT_TOKEN;
		} else {
			JWTClaims data = JWTUtil.parseJWT(jwt);
			if (data == null) {
				status = JWTStatusDef.UNKNOWN_STRING;
			} else if (data.status != JWTStatusDef.SUCCESS) {
				status = data.status;
			} else if (!type.name().equals(data.id)) {
				status = JWTStatusDef.INVALID_TOKEN_TYPE;
			} else if (!AuthenticationManager.isValidTokenCount(key)) {
				status = JWTStatusDef.DEPLETED_USING_TOKENS;
			} else {
				AuthenticationManager.decreaseTokenCount(key);
				return true;
			}
		}
		response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		print(status.name(), request, response);
		return false;
	}

	/** writes {"exception": message} as the JSON answer */
	public static void print(String message, HttpServletRequest request, HttpServletResponse response) {
		response.setContentType("application/json;charset=UTF-8");
		try {
			response.getWriter().write(new JSONObject().put("exception", message == null ? "" : message).toString());
		} catch (IOException e) {
			Logger.warn(e);
		}
	}
}
