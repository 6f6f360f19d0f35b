package com.aries.view.jsp;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.HttpJspPage;

/**
 * Implementation of {@link javax.servlet.jsp.HttpJspPage}
 */
public class JspPage implements HttpJspPage {

	/**
	 * Null until init runs; getServletInfo dereferences it, so it must not be called before init.
	 */
	private ServletConfig config;

	/**
	 * Hook for subclasses. This is called from <code>init()</code>
	 * after the config has been stored.
	 *
	 * @see #init
	 * @see #jspDestroy
	 */
	public void jspInit() {
	}

	/**
	 * Hook for subclasses. This is called from <code>destroy()</code> before the
	 * JSP instance is destroyed.
	 *
	 * @see #destroy
	 * @see #jspInit
	 */
	public void jspDestroy() {
	}

	public void init(ServletConfig config) throws ServletException {
		this.config = config;
		jspInit();
	}

	public ServletConfig getServletConfig() {
		return this.config;
	}

	/**
	 * A place to define service request and response handling.
	 */
	public void _jspService(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
	}

	/**
	 * Casts unconditionally, so a non-HTTP request or response throws ClassCastException before
	 * _jspService is reached.
	 */
	public void service(ServletRequest request, ServletResponse response)
			throws ServletException, IOException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;

		_jspService(httpRequest, httpResponse);
	}

	public String getServletInfo() {
		return this.config.getServletName();
	}

	public void destroy() {
		jspDestroy();
	}
}
