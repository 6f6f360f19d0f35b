package com.aries.view.help.http;

import com.aries.view.help.HelpVO;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * One help page request. The page is written as UTF-8 bytes through an ISO-8859-1 stream:
 * texts are turned into that form by {@link #to8859(String)} (HelpVO.getHttpText does the same).
 */
public abstract class RequestHandler {
	protected PrintStream out;

	public void setOutput(OutputStream output) {
		try {
			this.out = new PrintStream(output, true, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public abstract void process(String query) throws IOException;

	public abstract HelpVO find(String query);

	protected void startHtml(String title) {
		out.println("<html><head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'>");
		out.println("<title>" + to8859(toHttp(title == null ? "" : title)) + "</title></head><body>");
	}

	protected void endHtml() {
		out.println("</body></html>");
		out.flush();
	}

	protected String toHttp(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	protected String to8859(String text) {
		return new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
	}
}
