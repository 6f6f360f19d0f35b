package com.aries.view.push;

import com.aries.view.domain.User;
import com.aries.view.websocket.ConnectionWithDataCheck;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

/** A logged-in user's open push websocket; all open ones are kept by their hash code. */
public class PushUser {
	public static final Map<Integer, PushUser> pushWebSocketMap = new ConcurrentHashMap<>();

	private User user;
	private String session;
	private ServletContext servletContext;
	private ConnectionWithDataCheck socket;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public ServletContext getServletContext() {
		return servletContext;
	}

	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	public ConnectionWithDataCheck getSocket() {
		return socket;
	}

	public void setSocket(ConnectionWithDataCheck socket) {
		this.socket = socket;
	}
}
