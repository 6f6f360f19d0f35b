package com.aries.view.util;

import com.aries.view.domain.LoginUser;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.context.request.WebRequest;

public class RequestUtils {
	/** session attribute that holds the LoginUser */
	public static final String USER_ATTRIBUTE = "ariesuser";

	public static HttpServletRequest getRequest(WebRequest request) {
		return ((ServletWebRequest) request).getRequest();
	}

	public static HttpSession getSession(WebRequest request) {
		return getRequest(request).getSession();
	}

	public static LoginUser getUser(WebRequest request) {
		return (LoginUser) getSession(request).getAttribute(USER_ATTRIBUTE);
	}

	public static String getRemoteAddr(WebRequest request) {
		return getRemoteAddr(getRequest(request));
	}

	/** the client's address, the first X-Forwarded-For entry when a proxy set one */
	public static String getRemoteAddr(HttpServletRequest request) {
		String forwarded = request.getHeader("X-Forwarded-For");
		if (forwarded != null && !forwarded.trim().isEmpty() && !"unknown".equalsIgnoreCase(forwarded.trim())) {
			return forwarded.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}

	/** the value of the named cookie, or null */
	public static String getCookie(WebRequest request, String name) {
		Cookie[] cookies = getRequest(request).getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (cookie.getName().equals(name)) return cookie.getValue();
			}
		}
		return null;
	}
}
