package com.aries.view.util;

import com.aries.view.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DownloadUtils {
	private static final byte[] UTF8_BOM = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};

	/** sends the text as a CSV attachment (UTF-8 with a BOM so that spreadsheets read it as UTF-8) */
	public static void downloadCsv(String fileName, String csv, HttpServletRequest request, HttpServletResponse response) {
		try {
			String encoded = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
			response.setContentType("text/csv;charset=UTF-8");
			response.setHeader("Content-Disposition", "attachment; filename=\"" + encoded + "\"; filename*=UTF-8''" + encoded);
			byte[] body = (csv == null ? "" : csv).getBytes(StandardCharsets.UTF_8);
			response.setContentLength(UTF8_BOM.length + body.length);
			OutputStream out = response.getOutputStream();
			out.write(UTF8_BOM);
			out.write(body);
			out.flush();
		} catch (IOException e) {
			Logger.warn(e);
		}
	}
}
