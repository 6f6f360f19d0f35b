package com.aries.view.util;

import com.aries.view.domain.LoginUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

public class HttpUtils {
	private static final String JSP_REQUEST = "javax.servlet.jsp.jspRequest";

	public static LoginUser getUser(HttpServletRequest request) {
		return getUser(request, false);
	}

	/** the session's user; with create, a not yet logged-in user in the browser's language when there is none */
	public static LoginUser getUser(HttpServletRequest request, boolean create) {
		HttpSession session = request.getSession(create);
		LoginUser user = session == null ? null : (LoginUser) session.getAttribute(RequestUtils.USER_ATTRIBUTE);
		if (user == null && create) {
			user = new LoginUser(I18nManager.getBestLanguage(request), getBrowser(request));
			user.setClientIp(RequestUtils.getRemoteAddr(request));
		}
		return user;
	}

	/**
	 * With fromCurrentRequest, "?redirect=" and the current page (for a redirect to the login page; "" for the root page);
	 * otherwise the "redirect" parameter the login page was given, or "".
	 */
	public static String getRedirectParam(HttpServletRequest request, boolean fromCurrentRequest) {
		if (!fromCurrentRequest) {
			String redirect = request.getParameter("redirect");
			return redirect == null ? "" : redirect;
		}
		String uri = request.getRequestURI();
		if (uri == null || uri.equals("/") || uri.isEmpty()) return "";
		String query = request.getQueryString();
		try {
			return "?redirect=" + URLEncoder.encode(query == null ? uri : uri + "?" + query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public static boolean isAjax(Object request) {
		if (!(request instanceof HttpServletRequest)) return false;
		HttpServletRequest r = (HttpServletRequest) request;
		return "XMLHttpRequest".equals(r.getHeader("X-Requested-With")) || "true".equals(r.getParameter("ajax"));
	}

	public static boolean isPopup(Object request) {
		return request instanceof HttpServletRequest && "true".equals(((HttpServletRequest) request).getParameter("popup"));
	}

	public static boolean isPopup(PageContext pageContext) {
		return isPopup(pageContext.getAttribute(JSP_REQUEST));
	}

	/** the JSP's own path (e.g. /WEB-INF/jsp/user/setup.jsp), without the context path */
	public static String getPath(PageContext pageContext) {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		Object included = request.getAttribute("javax.servlet.include.request_uri");
		String uri = included != null ? included.toString() : request.getRequestURI();
		String context = request.getContextPath();
		return context != null && !context.isEmpty() && uri.startsWith(context) ? uri.substring(context.length()) : uri;
	}

	public static String getBrowser(HttpServletRequest request) {
		String agent = request.getHeader("User-Agent");
		if (agent == null) return "Unknown";
		if (agent.contains("Edg")) return "Edge";
		if (agent.contains("OPR") || agent.contains("Opera")) return "Opera";
		if (agent.contains("Chrome")) return "Chrome";
		if (agent.contains("Firefox")) return "Firefox";
		if (agent.contains("Safari")) return "Safari";
		if (agent.contains("MSIE") || agent.contains("Trident")) return "IE";
		return "Unknown";
	}
}
