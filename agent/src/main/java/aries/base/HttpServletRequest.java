/*
 * Request abstraction that uses the servlet API's method names, covering URI, headers, parameters,
 * attributes, content type, method, query string, remote address and character encoding.
 */
package aries.base;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;

public interface HttpServletRequest {
	public String getRequestURI();

	public String getHeader(String key);

	public Enumeration<String> getHeaderNames();

	public String getParameter(String key);

	public Enumeration getParameterNames();

	public String[] getParameterValues(String key);

	public Object getAttribute(String key);

	public String getContentType();

	public String getMethod();

	public String getQueryString();

	public String getRemoteAddr();

	public void setAttribute(String key, Object obj);

	public void setCharacterEncoding(String enc) throws UnsupportedEncodingException;
}
