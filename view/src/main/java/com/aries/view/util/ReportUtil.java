/*
 * Saves, reads and deletes .htm report files in the configured report directory, resolving each
 * name through reportFile so that only paths inside that directory are used.
 */
package com.aries.view.util;

import com.aries.view.config.ConfigValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class ReportUtil {

	private static String reportDirPath = ConfigValue.report_path;

	public static void save(String filename, String data) throws IOException {
		File dir = new File(reportDirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File file = reportFile(filename);

		try (FileWriter fw = new FileWriter(file)) {
			fw.write(data);
		}
	}

	/**
	 * Lines are joined without their line terminators.
	 */
	public static String read(String filename) throws IOException {
		try (FileReader fr = new FileReader(reportFile(filename));
			BufferedReader br = new BufferedReader(fr);) {

			String s;
			StringBuilder contents = new StringBuilder();
			while ((s = br.readLine()) != null) {
				contents.append(s);
			}

			return contents.toString();
		}
	}

	/**
	 * A rejected name returns silently, and the result of File.delete is not checked.
	 */
	public static void delete(String filename) {
		File file;
		try {
			file = reportFile(filename);
		} catch (IOException e) {
			return;
		}
		file.delete();
	}

	/**
	 * Appends .htm and compares canonical paths. The base gets a trailing separator so that, with
	 * base /data/reports, a path such as /data/reports2/x is not accepted as a prefix match. A
	 * name resolving outside the directory raises IOException.
	 */
	private static File reportFile(String filename) throws IOException {
		File file = new File(reportDirPath + "/" + filename + ".htm");
		String base = new File(reportDirPath + "/").getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		if (!file.getCanonicalPath().startsWith(base)) {
			throw new IOException("Invalid report name: " + filename);
		}
		return file;
	}
}
