/*
 * Response abstraction that uses the servlet API's method names for commit state, writer, content
 * type, headers, redirects and encoding.
 */
package aries.base;

import java.io.IOException;
import java.io.PrintWriter;

public interface HttpServletResponse {

	public boolean isCommitted();

	public PrintWriter getWriter() throws IOException;

	public String getContentType();

	public void addHeader(String headerName, String headerValue);

	public void sendRedirect(String location) throws IOException;

	public void setCharacterEncoding(String charset);
}
