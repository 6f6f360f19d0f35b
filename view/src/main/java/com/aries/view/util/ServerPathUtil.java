package com.aries.view.util;

import com.aries.data.OperatingSystem;
import com.aries.view.Logger;
import com.aries.view.constant.ViewServerOEMCompatibility;

import java.io.File;
import java.io.IOException;

/**
 * Builds directory paths of the view server.
 * <br></br>
 * - Dev Mode :
 * The view server home environment variable is not set.
 */
public class ServerPathUtil {
	public static void createRootAbsPath(String root) {
		FileUtil.ensureDirectory(new File(getRootAbsPath(root)));
	}

	@Deprecated
	public static String getRootPath(String root) {
		String homeOrNull = ViewServerOEMCompatibility.getEnv("%s_VIEW_SERVER_HOME", null);
		if(homeOrNull != null) {
			homeOrNull = homeOrNull + File.separator +  root;
		} else {
			homeOrNull = "../view-server/null" + "/" + root;
		}
		return getMostResolvedPath(new File(homeOrNull));
	}

	/**
	 * Resolves the given path; in dev mode (outside Windows) it is placed under ../view-server/null.
	 */
	public static String getRootAbsPath(String root) {
		String path = root;
		if(checkDevEnv() && !OperatingSystem.WINDOWS) {
			if(root.startsWith("../")) root = root.substring(2);
			path = "../view-server/null" + "/" + root;
		}
		return getMostResolvedPath(new File(path));
	}

	public static boolean checkDevEnv() {
		return ViewServerOEMCompatibility.getEnvKeyValueOrNull("%s_VIEW_SERVER_HOME") == null;
	}

	private static String getMostResolvedPath(File file) {
		try {
			return file.getCanonicalPath();
		} catch (IOException e) {
			Logger.warn(e.getMessage());
			return file.getAbsolutePath();
		}
	}
}
