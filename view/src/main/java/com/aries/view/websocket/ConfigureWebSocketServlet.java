/*
 * Jetty servlet that hands each WebSocket upgrade to a WebSocketDispatcher built with this
 * servlet's context.
 */
package com.aries.view.websocket;

import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class ConfigureWebSocketServlet extends WebSocketServlet {

	@Override
	public void configure(WebSocketServletFactory webSocketServletFactory) {
		webSocketServletFactory.setCreator(new WebSocketDispatcher(getServletContext()));
	}
}
