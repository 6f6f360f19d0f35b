package com.aries.view;

import com.aries.view.config.ConfigValue;
import com.aries.view.util.HTTPStatusManager;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ErrorHandler;
import org.eclipse.jetty.util.thread.ThreadPool;

/**
 * The server used when http_status_code_4xx_redirect_code is set: a 4xx error that Jetty answers itself, outside the
 * web application's error pages (CommonErrorController), gets the same treatment: the configured status code, then the
 * redirect url or an empty page when they are set.
 */
public class ServerExtends extends Server {

	public ServerExtends(ThreadPool pool) {
		super(pool);
		setErrorHandler(new ErrorHandler() {
			@Override
			public void doError(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException {
				if (HTTPStatusManager.checkHTTPStatusCodeIn4XX(response.getStatus())) {
					try {
						response.setStatus(ConfigValue.http_status_code_4xx_redirect_code);
					} catch (IllegalArgumentException ignored) {
						// an invalid code leaves the status as it was
					}
					String url = ConfigValue.http_status_code_4xx_redirect_url;
					if (url != null && !url.isEmpty()) {
						response.sendRedirect(url);
						baseRequest.setHandled(true);
						return;
					}
					if (ConfigValue.use_http_status_code_4xx_empty_page) {
						baseRequest.setHandled(true);
						return;
					}
				}
				super.doError(target, baseRequest, request, response);
			}
		});
	}
}
