package com.aries.view.util;

import com.aries.view.Logger;
import com.aries.view.config.ConfigValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

/** Files of the view's work folder (profiles, must-get results) and file downloads. */
public class FileUtil {

	public static void ensureDirectory(File dir) {
		if (!dir.exists()) dir.mkdirs();
	}

	/**
	 * The files of a folder under the work folder, newest first, as maps of "name", "time" (last
	 * modified), "size" and "directory"; time and size -1 take all, otherwise only the file with both.
	 */
	public static List<Map<String, Object>> getWorkFiles(String dir, long time, long size, boolean withDirectories) {
		List<Map<String, Object>> result = new ArrayList<>();
		File[] files = new File(ServerPathUtil.getRootAbsPath(ConfigValue.work_path), dir).listFiles();
		if (files == null) return result;
		for (File f : files) {
			if (f.isDirectory() && !withDirectories) continue;
			long length = f.isDirectory() ? 0 : f.length();
			if (time != -1 && f.lastModified() != time) continue;
			if (size != -1 && length != size) continue;
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("name", f.getName());
			row.put("time", f.lastModified());
			row.put("size", length);
			row.put("directory", f.isDirectory());
			result.add(row);
		}
		result.sort(Comparator.comparing((Map<String, Object> m) -> (Long) m.get("time")).reversed());
		return result;
	}

	public static void downloadLocalFile(String path, HttpServletResponse response) throws IOException {
		File file = new File(path);
		String encoded = URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20");
		response.setContentType("application/octet-stream");
		response.setHeader("Content-Disposition", "attachment; filename=\"" + encoded + "\"; filename*=UTF-8''" + encoded);
		response.setContentLengthLong(file.length());
		try (InputStream in = new FileInputStream(file)) {
			copy(in, response.getOutputStream());
		}
	}

	/** packs the folder into FOLDER.zip beside it */
	public static File downloadLocalDirectory(String path) throws IOException {
		Path dir = new File(path).toPath();
		File zip = new File(path + ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)); Stream<Path> walk = Files.walk(dir)) {
			for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
				out.putNextEntry(new ZipEntry(dir.getFileName() + "/" + dir.relativize(p).toString().replace(File.separatorChar, '/')));
				Files.copy(p, out);
				out.closeEntry();
			}
		}
		return zip;
	}

	/** the whole stream as UTF-8 text (the stream is closed; what was read before a failure) */
	public static String read(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream input = in) {
			copy(input, out);
		} catch (IOException e) {
			Logger.warn("Cannot read the whole stream: " + e);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		out.flush();
	}
}
