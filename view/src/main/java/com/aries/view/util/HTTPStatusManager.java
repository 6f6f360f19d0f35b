package com.aries.view.util;

import com.aries.view.Logger;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public class HTTPStatusManager {

	public static boolean checkHTTPStatusCodeIn4XX(int status) {
		return status >= 400 && status < 500;
	}

	public static void sendErrorResponse(HttpServletResponse response, int status) {
		try {
			if (!response.isCommitted()) response.sendError(status);
		} catch (IOException e) {
			Logger.warn(e);
		}
	}
}
