/*
 * Lets users view and edit front-end theme files. It parses LESS variable files and JavaScript
 * chart theme files into key/value lists, writes edited contents back, and runs external build and
 * copy scripts. It also restores saved theme sets from a history directory and returns posted
 * contents as a download. All paths come from helpers keyed on the "user.dir" property: when the
 * working directory contains "view-server" they are Windows-style paths under it, otherwise
 * relative Unix-style paths. Most read and write endpoints pass the resolved path through
 * isInsideRoot first and return an empty list or false when it falls outside the theme root.
 */
package com.aries.view.web;

import com.aries.view.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/themeTool")
public class ThemeToolController extends BaseController {
	/**
	 * Chunk size in bytes used when streaming downloadThemeFile's contents to the response.
	 */
	private static final int FILE_BUFFER_SIZE = 10240;
	private static final String USER_DIR = "user.dir";

	/**
	 * Turns each line starting with "@" into a map with key, value and index, where index is the
	 * entry's position in the returned list, starting at 0. A read failure is logged, and the
	 * entries gathered so far are returned.
	 */
	@SuppressWarnings("rawtypes")
	private List<Map<String, Object>> parsingLessFiles(String path) {
		List<Map<String, Object>> list = new ArrayList<>();

		try (BufferedReader in = new BufferedReader(new FileReader(path));) {
			String s;

			while ((s = in.readLine()) != null) {
				if (!s.startsWith("@")) {
					continue;
				}

				Map<String, Object> props = new HashMap<>();
				// For "@main-color: #fff;" the parts are "@main-color" and "#fff;", which gives
				// value "#fff" once the semicolon is cut.
				String tmpArr[] = s.split(":");
				// Lines that start with "@" but hold no colon produce no entry.
				if (tmpArr.length > 1) {
					String key = tmpArr[0].trim();
					String value = tmpArr[1].trim();
					// Exactly three parts are joined back together, so "@font: a:b;" keeps "a:b";
					// with more colons, any text after the second colon is dropped.
					if (tmpArr.length == 3) {
						value += ":" + tmpArr[2].trim();
					}
					if (value.endsWith(";")) {
						value = value.substring(0, value.length() - 1);
					}

					props.put("key", key);
					props.put("value", value);
					props.put("index", list.size());
					list.add(props);
				}
			}
		} catch (IOException e) {
			Logger.error(e);
		}

		return list;
	}

	/**
	 * Turns each line containing a colon into a key/value/index map and keeps only the text
	 * between the first and second colon as the value. For example, backgroundColor : "#ffffff",
	 * gives key "backgroundColor" and value "#ffffff".
	 */
	@SuppressWarnings("rawtypes")
	private List<Map<String, Object>> parsingChartFiles(String path) {
		List<Map<String, Object>> list = new ArrayList<>();

		try (BufferedReader in = new BufferedReader(new FileReader(path));) {
			String s;

			while ((s = in.readLine()) != null) {
				if (!s.contains(":")) {
					continue;
				}

				Map<String, Object> props = new HashMap<>();
				String tmpArr[] = s.split(":");

				String key = tmpArr[0].trim();
				String value = tmpArr[1].trim();
				// The trailing comma is cut before the quote check, so a quoted value followed by
				// a comma still loses its quotes.
				if (value.endsWith(",")) {
					value = value.substring(0, value.length() - 1);
				}
				if (value.startsWith("\"") && value.endsWith("\"")) {
					value = value.substring(1, value.length() - 1);
				}

				props.put("key", key);
				props.put("value", value);
				props.put("index", list.size());
				list.add(props);
			}
		} catch (IOException e) {
			Logger.error(e);
		}

		return list;
	}

	@RequestMapping("/lessProps")
	@ResponseBody
	public List<Map<String, Object>> getLessProperties(@RequestParam String theme, @RequestParam String layout) {
		// theme and layout come from the request, so the built path is checked against the less
		// theme root before anything is read.
		String path = getLessPath(theme, layout);
		if (!isInsideRoot(getRootDirPath("less"), path)) {
			return new ArrayList<>();
		}
		return parsingLessFiles(path);

	}

	@RequestMapping("/chartProps")
	@ResponseBody
	public List<Map<String, Object>> getChartProperties(@RequestParam String theme) {
		return parsingChartFiles(getChartPath(theme));

	}

	@RequestMapping("/lessProps/jui")
	@ResponseBody
	public List<Map<String, Object>> getJUILessProperties(@RequestParam String theme) {
		String path = getJUILessPath(theme);
		return isInsideRoot(getJUIRootDirPath("less"), path) ? parsingLessFiles(path) : new ArrayList<>();

	}

	@RequestMapping("/chartProps/jui")
	@ResponseBody
	public List<Map<String, Object>> getJUIChartProperties(@RequestParam String theme) {
		String path = getJUIChartPath(theme);
		return isInsideRoot(getJUIRootDirPath("chart"), path) ? parsingChartFiles(path) : new ArrayList<>();

	}

	/**
	 * Runs the build_theme script, waits for it, then runs copy_theme through copyLessFiles. The
	 * result is false only when starting or waiting fails. The script's exit status is not
	 * examined, and copy failures are only logged.
	 */
	@RequestMapping("/buildAndCopy")
	@ResponseBody
	public boolean buildLessFiles() {
		boolean isSuccess = true;
		Process p = null;
		String cmd = getScriptPath("build_theme");

		try {
			// Splitting on whitespace turns "cmd /c start ..." into separate arguments, and
			// inheritIO sends the script's output to this server's own console.
			p = new ProcessBuilder(cmd.split("\\s+")).inheritIO().start();
			p.getErrorStream();
			p.waitFor();

			Logger.info("Build files was successful.");

			copyLessFiles();
		} catch (IOException e) {
			Logger.error(e);
			isSuccess = false;
		} catch (InterruptedException e) {
			Logger.error(e);
			isSuccess = false;
			// Restores the interrupt flag after catching InterruptedException so callers further
			// up can still see it.
			Thread.currentThread().interrupt();
		} finally {
			if (p != null) {
				// The process is destroyed on every path, including after waitFor returned
				// normally.
				p.destroy();
			}
		}
		return isSuccess;
	}

	/**
	 * Writes contents as UTF-8, creating the file or replacing its previous contents, and returns
	 * false if the file cannot be opened or written.
	 */
	private boolean writeLessAndChartFile(String path, String contents) {
		boolean isSuccess = true;

		try (PrintWriter pw = new PrintWriter(new File(path), "UTF-8");) {
			pw.write(contents);
		} catch (IOException e) {
			Logger.error(e);
			isSuccess = false;
		}
		return isSuccess;
	}

	@RequestMapping(value = "/saveThemeFile", method = RequestMethod.POST)
	@ResponseBody
	public boolean saveThemeFile(@RequestParam String theme, @RequestParam String layout, @RequestParam String contents) {
		String path = getLessPath(theme, layout);
		if (!isInsideRoot(getRootDirPath("less"), path)) {
			return false;
		}
		return writeLessAndChartFile(path, contents);
	}

	@RequestMapping(value = "/saveChartFile", method = RequestMethod.POST)
	@ResponseBody
	public boolean saveChartFile(@RequestParam String theme, @RequestParam String contents) {
		return writeLessAndChartFile(getChartPath(theme), contents);
	}

	@RequestMapping(value = "/saveThemeFile/jui", method = RequestMethod.POST)
	@ResponseBody
	public boolean saveJUIThemeFile(@RequestParam String theme, @RequestParam String contents) {
		String path = getJUILessPath(theme);
		// The && short-circuits, so nothing is written when the path lies outside the jui less
		// root.
		return isInsideRoot(getJUIRootDirPath("less"), path) && writeLessAndChartFile(path, contents);
	}

	@RequestMapping(value = "/saveChartFile/jui", method = RequestMethod.POST)
	@ResponseBody
	public boolean saveJUIChartFile(@RequestParam String theme, @RequestParam String contents) {
		String path = getJUIChartPath(theme);
		return isInsideRoot(getJUIRootDirPath("chart"), path) && writeLessAndChartFile(path, contents);
	}

	/**
	 * Copies the history set named by name over the four live theme directories: style, chart, jui
	 * style and jui chart. copyDirectory merges, so files that exist only in a live directory
	 * stay. The copies run in order and stop at the first failure, which leaves the earlier
	 * directories already overwritten and returns false.
	 */
	@RequestMapping(value = "/changeThemeFiles", method = RequestMethod.POST)
	@ResponseBody
	public boolean changeThemeFile(@RequestParam String name) {
		File fromStyle = new File(getHistoryPath(name, "style"));
		File toStyle = new File(getRootDirPath("less"));

		File fromChart = new File(getHistoryPath(name, "chart"));
		File toChart = new File(getRootDirPath("chart"));

		File fromJUIStyle = new File(getHistoryPath(name, "jui.style"));
		File toJUIStyle = new File(getJUIRootDirPath("less"));

		File fromJUIChart = new File(getHistoryPath(name, "jui.chart"));
		File toJUIChart = new File(getJUIRootDirPath("chart"));

		try {
			FileUtils.copyDirectory(fromStyle, toStyle);
			FileUtils.copyDirectory(fromChart, toChart);
			FileUtils.copyDirectory(fromJUIStyle, toJUIStyle);
			FileUtils.copyDirectory(fromJUIChart, toJUIChart);
		} catch (IOException e) {
			Logger.error(e);
			return false;
		}

		return true;
	}

	@RequestMapping(value = "/downloadThemeFile", method = RequestMethod.POST)
	public void downloadThemeFile(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The name joins three parameters, so theme "dark", layout "main" and ext "less" give
		// "dark.main.less"; its extension decides the MIME type below.
		String name = request.getParameter("theme") + "." + request.getParameter("layout") + "." + request.getParameter("ext");
		// The file body is the posted contents themselves, encoded as UTF-8; nothing is read from
		// disk.
		byte[] data = request.getParameter("contents").getBytes(StandardCharsets.UTF_8);

		ServletContext context = request.getSession().getServletContext();

		response.setContentType(context.getMimeType(name));
		response.setContentLength(data.length);

		response.setHeader("Content-Disposition", String.format("attachment; filename=\"%s\"", name));

		try (InputStream inputStream = new ByteArrayInputStream(data);
				OutputStream outStream = response.getOutputStream();) {

			byte[] buffer = new byte[FILE_BUFFER_SIZE];
			int bytesRead;
			// Copies in FILE_BUFFER_SIZE chunks until read returns -1, and try-with-resources
			// closes the response stream afterwards.
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, bytesRead);
			}
		}
	}

	@RequestMapping(value = "/loadThemeList", method = RequestMethod.GET)
	@ResponseBody
	public List<String> loadThemeList(@RequestParam String filter) {
		List<String> list = new ArrayList<>();
		// An empty name and type make getHistoryPath return the history base directory itself.
		String path = getHistoryPath("", "");
		File root = new File(path);

		File[] fileList = root.listFiles();
		// listFiles returns null when the directory is missing or unreadable, and requireNonNull
		// turns that into a NullPointerException.
		for (File f : Objects.requireNonNull(fileList)) {
			// An empty filter matches every directory name.
			if (f.isDirectory() && f.getName().startsWith(filter)) {
				list.add(f.getName());
			}
		}

		// Sorting ascending and then reversing gives descending name order, so "a1","b2" become
		// "b2","a1".
		list.sort(Comparator.naturalOrder());
		Collections.reverse(list);

		return list;
	}

	//-----------------------------------------------------------------------------------------------------------------
	//
	// Private Methods
	// 
	private void copyLessFiles() {
		Process p = null;
		String cmd = getScriptPath("copy_theme");

		try {
			p = new ProcessBuilder(cmd.split("\\s+")).inheritIO().start();
			p.getErrorStream();
			p.waitFor();

			Logger.info("Copy files was successful.");
		} catch (IOException e) {
			Logger.error(e);
		} catch (InterruptedException e) {
			Logger.error(e);
			Thread.currentThread().interrupt();
		} finally {
			if (p != null) {
				p.destroy();
			}
		}
	}

	/**
	 * With user.dir "C:\dev\view-server" and name "build_theme" this returns "cmd /c start
	 * C:\dev\view-server\src\bin\develop\build_theme.bat". Otherwise it returns
	 * "./develop/build_theme.sh", resolved against the working directory.
	 */
	private String getScriptPath(String name) {
		String path = System.getProperty(USER_DIR);

		if (path.contains("view-server")) {
			return "cmd /c start " + path + "\\src\\bin\\develop\\" + name + ".bat";
		} else {
			return "./develop/" + name + ".sh";
		}
	}

	/**
	 * For type "less" outside a view-server directory this gives
	 * "../../server.view.js/src/less/themes/"; the trailing separator lets callers append names
	 * directly.
	 */
	private String getRootDirPath(String type) {
		String path = System.getProperty(USER_DIR);

		if (path.contains("view-server")) {
			return path + "\\..\\view-server.js\\src\\" + type + "\\themes\\";
		} else {
			return "../../server.view.js/src/" + type + "/themes/";
		}
	}

	/**
	 * Theme "dark" and layout "main" give ".../less/themes/dark/main.less", using the separator
	 * that matches the chosen root.
	 */
	private String getLessPath(String theme, String layout) {
		String path = System.getProperty(USER_DIR);

		if (path.contains("view-server")) {
			return getRootDirPath("less") + theme + "\\" + layout + ".less";
		} else {
			return getRootDirPath("less") + theme + "/" + layout + ".less";
		}
	}

	/**
	 * Compares canonical paths, which resolves ".." segments and symbolic links. The path must
	 * have the root plus a separator as its prefix, so neither a sibling such as "themes2" nor the
	 * root itself counts as inside. Any IOException counts as outside.
	 */
	private boolean isInsideRoot(String root, String path) {
		try {
			return new File(path).getCanonicalPath().startsWith(new File(root).getCanonicalPath() + File.separator);
		} catch (IOException e) {
			Logger.error(e);
			return false;
		}
	}

	/**
	 * Chart theme files are named "chart.themes.<theme>.js" in the chart root.
	 */
	private String getChartPath(String theme) {
		return getRootDirPath("chart") + "chart.themes." + theme + ".js";
	}

	private String getJUIRootDirPath(String type) {
		String path = System.getProperty(USER_DIR);

		if (path.contains("view-server")) {
			return path + "\\..\\view-server.js\\src\\jui\\" + type + "\\themes\\";
		} else {
			return "../../server.view.js/src/jui/" + type + "/themes/";
		}
	}

	/**
	 * jui less files sit directly under the jui less root as "<theme>.less".
	 */
	private String getJUILessPath(String theme) {
		@SuppressWarnings("unused")
		String path = System.getProperty(USER_DIR);
		return getJUIRootDirPath("less") + theme + ".less";
	}

	private String getJUIChartPath(String theme) {
		return getJUIRootDirPath("chart") + theme + ".js";
	}

	/**
	 * Returns the history base directory unless both name and type are non-empty. For example,
	 * name "t1" and type "chart" give "../../less.history/t1/chart/themes/" in the Unix-style
	 * layout.
	 */
	private String getHistoryPath(String name, String type) {
		String path = System.getProperty(USER_DIR);
		boolean isChild = !name.equals("") && !type.equals("");
		String fullPath;

		if (path.contains("view-server")) {
			fullPath = path + "\\..\\less.history\\";

			if (isChild) {
				fullPath += name + "\\" + type + "\\themes\\";
			}
		} else {
			fullPath = "../../less.history/";

			if (isChild) {
				fullPath += name + "/" + type + "/themes/";
			}
		}

		return fullPath;
	}

}
