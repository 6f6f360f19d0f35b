package com.aries.view.filter;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.Test;

class FrontFilterTest {

	@Test
	void shippedConfigPassesPagesAndSocketsWithASessionUser() throws Exception {
		Server server = new Server();
		LocalConnector connector = new LocalConnector(server);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setResourceBase(Paths.get("src/main/webapp").toRealPath().toString());
		FilterHolder front = context.addFilter(FrontFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		front.setInitParameter("configLocation", "WEB-INF/front-filter.xml");
		context.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
				response.getWriter().print("user=" + (request.getSession().getAttribute("ariesuser") != null));
			}
		}), "/");
		server.setHandler(context);
		server.start();
		try {
			for (String path : new String[] { "/login", "/dashboard/realtimeAdmin", "/websocket/realtime", "/api/domain" }) {
				String response = connector.getResponse("GET " + path + " HTTP/1.0\r\n\r\n");
				assertTrue(response.contains("user=true"), path + ": " + response);
			}
		} finally {
			server.stop();
		}
	}
}
