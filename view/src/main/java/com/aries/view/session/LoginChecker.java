package com.aries.view.session;

/** Tells which request paths need a logged-in user; the others are the login pages, static files and the token-checked APIs. */
public class LoginChecker {
	private static final String[] PUBLIC_PATHS = {"/login", "/logout", "/static", "/api", "/api-v2", "/restapi",
			"/plugin", "/heartbeat", "/changeLocale", "/favicon.ico"};

	public static boolean isLoginedCheckURI(String uri) {
		if (uri == null) {
			return true;
		}
		int end = uri.indexOf('?');
		String path = end >= 0 ? uri.substring(0, end) : uri;
		for (String pub : PUBLIC_PATHS) {
			// "/login" also covers "/login/setup" and "/login.do", but "/api" does not cover "/apiX"
			if (path.startsWith(pub) && (path.length() == pub.length() || !Character.isLetterOrDigit(path.charAt(pub.length()))
					|| pub.equals("/login"))) {
				return false;
			}
		}
		return true;
	}
}
