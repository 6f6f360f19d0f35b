/*
 * Creates the websocket endpoint for each upgrade request. It picks a handler class from the last
 * segment of the request path and passes it the servlet context and the logged-in user taken from
 * the HTTP session.
 */
package com.aries.view.websocket;

import com.aries.view.domain.LoginUser;

import java.net.URI;

import javax.servlet.ServletContext;

import org.eclipse.jetty.websocket.servlet.ServletUpgradeRequest;
import org.eclipse.jetty.websocket.servlet.ServletUpgradeResponse;
import org.eclipse.jetty.websocket.servlet.WebSocketCreator;

public class WebSocketDispatcher implements WebSocketCreator
{
	private ServletContext servletContext;
	
	WebSocketDispatcher(ServletContext servletContext)
	{
		this.servletContext = servletContext;
	}

	@Override
	public Object createWebSocket(ServletUpgradeRequest servletUpgradeRequest,
			ServletUpgradeResponse servletUpgradeResponse) {
		
		// The user is read from the ariesuser session attribute and handed to the handler as is,
		// which is null when the attribute is absent.
		LoginUser user = (LoginUser)servletUpgradeRequest.getSession().getAttribute("ariesuser");

		URI requestURI = servletUpgradeRequest.getRequestURI();
		
		// Takes the text after the last slash, e.g. a path ending in /ws/topology gives topology;
		// a trailing slash gives an empty string.
		int index = requestURI.getPath().lastIndexOf("/");
		String type = requestURI.getPath().substring(index+1);
		
		switch (type)
		{
			case "bigdata":
				return new BigDataHandler(servletContext, user);
			case "realtime":
				return new RealtimeHandler(servletContext, user);
			case "push":
				return new PushHandler(servletContext, user);
			case "topology":
				return new TopologyHandler(servletContext, user);
			// Any unmatched segment, including an empty one, gets a RealtimeHandler.
			default : //RealTime
				return new RealtimeHandler(servletContext, user);
		}
	}

}
