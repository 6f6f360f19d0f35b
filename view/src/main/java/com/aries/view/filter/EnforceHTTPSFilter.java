/*
 * Servlet filter that sends plain-HTTP page requests to the HTTPS port, but only when both listen
 * ports are set. Requests under /api, /restapi and /plugin go on down the chain whatever their
 * scheme.
 */
package com.aries.view.filter;

import com.aries.view.Main;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EnforceHTTPSFilter implements Filter {

	@Override
	public void init(FilterConfig filterConfig) {
		// nothing
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse resp = (HttpServletResponse) response;
		// These three prefixes are checked before the scheme, so they are never redirected.
		if( req.getServletPath().startsWith("/api") || req.getServletPath().startsWith("/restapi") || req.getServletPath().startsWith("/plugin")) {
			filterChain.doFilter(request, response);
		}
		else if( req.getScheme().equals("http") && Main.listenPort > 0 && Main.listenHTTPSPort > 0 ) {
			String url = "https://" +req.getServerName() + ":" + Main.listenHTTPSPort + req.getServletPath();
			if( req.getPathInfo() != null ) {
				url += req.getPathInfo();
			}
			// The chain is not continued after the redirect.
			resp.sendRedirect(url);
		} else {
			filterChain.doFilter(request, response);
		}
	}

	@Override
	public void destroy() {
		// nothing
	}
	
}
