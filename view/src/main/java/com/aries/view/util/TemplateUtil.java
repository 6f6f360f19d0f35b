/*
 * Saves, reads, checks and deletes template files in the configured template directory, by default
 * .html, with JSON files kept in a json subdirectory. Each name is resolved through templateFile,
 * which keeps paths inside the directory.
 */
package com.aries.view.util;

import com.aries.view.Logger;
import com.aries.view.config.ConfigValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class TemplateUtil {

	private static String templateDirPath = ConfigValue.template_path;

	public static void save(String filename, String data) {
		save(filename, data, "html");
	}

	/**
	 * save only creates the base directory, so the json subdirectory is created here first.
	 */
	public static void saveJSON(String filename, String object) {
		File dir = new File(templateDirPath + File.separator + "json");
		if (!dir.exists()) {
			dir.mkdirs();
		}

		save("json" + File.separator + filename, object, "json");
	}

	public static void save(String filename, String data, String ext) {
		File dir = new File(templateDirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// Write failures, including a rejected name, are logged and not rethrown, so callers
		// cannot tell whether the save succeeded.
		FileWriter fw = null;
		try {
			File file = templateFile(filename, ext);
			fw = new FileWriter(file);
			fw.write(data);
		} catch (IOException e) {
			Logger.error(e);
		} finally {
			try {
				if (fw != null) {
					fw.close();
				}
			} catch (IOException e) {
				Logger.error(e);
			}
		}
	}

	public static String read(String filename) throws IOException {
		return read(filename, "html");
	}

	public static boolean existJSON(String filename) {
		File f;
		try {
			f = templateFile("json" + File.separator + filename, "json");
		} catch (IOException e) {
			return false;
		}
		return f.exists();
	}

	public static String readJSON(String filename) throws IOException {
		String content = read("json" + File.separator + filename, "json");
		// An empty file is read as an empty JSON object.
		if (content.equals("")) {
			content = "{}";
		}
		return content;
	}

	/**
	 * Lines are joined without their line terminators.
	 */
	private static String read(String filename, String ext) throws IOException {
		try (FileReader fr = new FileReader(templateFile(filename, ext));
			 BufferedReader br = new BufferedReader(fr)) {

			String s;
			StringBuilder contents = new StringBuilder();
			while ((s = br.readLine()) != null) {
				contents.append(s);
			}

			return contents.toString();
		}

	}

	public static void delete(String filename) {
		delete(filename, "html");
	}

	public static void delete(String filename, String ext) {
		File file;
		try {
			file = templateFile(filename, ext);
		} catch (IOException e) {
			return;
		}
		file.delete();
	}

	/**
	 * The base gets a trailing separator before the prefix test, so only paths inside the
	 * directory itself pass. A name resolving elsewhere raises IOException.
	 */
	private static File templateFile(String filename, String ext) throws IOException {
		File file = new File(templateDirPath + File.separator + filename + "." + ext);
		String base = new File(templateDirPath + File.separator).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		if (!file.getCanonicalPath().startsWith(base)) {
			throw new IOException("Invalid template name: " + filename);
		}
		return file;
	}

	/**
	 * Returns true only when json exists as a directory. If a plain file has that name, it is
	 * deleted and false is returned.
	 */
	public static boolean existJsonDir() {
		String path = templateDirPath + File.separator + "json";
		File dir = new File(path);
		if (dir.exists()) {

			// a plain file in place of the json directory is removed
			if (dir.isFile()) {
				dir.delete();
				return false;
			}

			if (dir.isDirectory()) {
				return true;
			}
		}
		return false;
	}
}
