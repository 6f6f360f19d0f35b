/*
 * Keeps a static registry of loaded extensions and answers lookups over it. The registry has two
 * parts: a list that keeps registration order and a map keyed by extension id. Lookups filter
 * entries by their mtype and stype fields and return either the first match or every match.
 * addExtensionJar hands new jar paths to the shared class loader and queues a handler;
 * releaseClassLoader later loads the jars and then runs the queued handlers. createPlugin builds a
 * PluginData from a jar's package.json or, when that file is absent, from its
 * application.properties.
 */
package com.aries.view;

import aries.version.VersionComparator;
import aries.version.VersionFromRunningJar;

import com.aries.extension.data.PluginData;
import com.aries.extension.util.ResourceUtil;
import com.aries.view.classloader.JenniferClassLoader;
import com.draredor.view.extension.Extension;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extension loader.
 */
public class ExtensionLoader {
	/**
	 * getLogin and getPlugin return the first match in this list, so list order decides which
	 * entry wins. removeExtensionJar keeps the list and the map in step.
	 */
	public static final List<Extension> extensions = new ArrayList<>();
	public static final Map<String, Extension> extensionMap = new HashMap<>();
	/**
	 * Each addExtensionJar call appends a handler, even for a jar that is already known.
	 */
	private static final List<ExtensionHandler> extensionHandlers = new ArrayList<>();


	/**
	 * Extension Jar 제거.
	 *
	 * @param id	extension Id
	 */
	public static void removeExtensionJar(String id) {
		// An unknown id does nothing.
		Extension ext = extensionMap.get(id);
		if (ext != null) {
			extensions.remove(ext);
			extensionMap.remove(id);
		}
	}

	/**
	 * Extension Jar 존재 여부.
	 *
	 * @param path	Extension Jar 경로
	 * @return boolean		<code>true</code> 존재 여부
	 */
	private static boolean existExtensionJar(String path) {
		for (Extension ext : extensions) {
			// The paths must match exactly, so two different spellings of the same file count as
			// two jars.
			if (ext.path.equals(path)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Extension Jar 유효 여부.
	 *
	 * @param path	Extension Jar 경로
	 * @return boolean		<code>true</code> 유효 여부
	 */
	static boolean validExtensionJar(String path) {
		// The suffix check is case-sensitive, so "x.JAR" is rejected.
		return path.endsWith(".jar") && new File(path).exists();
	}

	/**
	 * Extension Jar 등록.
	 *
	 * @param path	   Extension Jar 경로
	 * @param handler  Extension handle
	 */
	static void addExtensionJar(String path, ExtensionHandler handler) {
		// The class loader gets the file only when no registered extension has this path. The
		// handler is queued in either case.
		if (!existExtensionJar(path)) {
			JenniferClassLoader loader = JenniferClassLoader.getInstance();
			loader.addFile(path);
		}
		extensionHandlers.add(handler);
	}

	/**
	 * Extension 제작.
	 *
	 * @param className  class 이름
	 * @return Object		제작된 Object
	 */
	static Object createExtension(String className) {
		// Returns null when the class cannot be defined or instantiated, so callers must check for
		// null.
		Object adapter = null;
		try {
			JenniferClassLoader loader = JenniferClassLoader.getInstance();
			Constructor<?> cs = loader.getConstructor(className);
			adapter = cs.newInstance();
		} catch (NoClassDefFoundError | InstantiationException | IllegalAccessException |
				InvocationTargetException e) {
			Logger.error(e);
		}
		return adapter;
	}

	static PluginData createPlugin(URL u) {
		PluginData plugin = new PluginData();
		plugin.setJarPath(u.getPath());
		// Whether package.json is present decides which descriptor format is read. If it is
		// absent, the else branch reads application.properties.
		byte[] datas = ResourceUtil.getBytes(u.getPath(), "package.json");
		if (datas != null) {
			try {
				// new String(bytes) decodes with the platform default charset, while the
				// properties branch converts its text with UTF-8.
				JSONObject info = new JSONObject(new String(datas));
				// getString throws a JSONException for a missing key, which goes to the catch at
				// the end. The plugin is then returned with only its jar path set.
				String title = info.getString("title");
				String description = info.getString("description");
				String version = info.getString("version");
				String mainUrl = info.getString("mainUrl");
				if (title != null && description != null && version != null && mainUrl != null) {
					plugin.setTitle(title);
					plugin.setDescription(description);
					plugin.setVersion(version);
					plugin.setMainUrl(mainUrl);
					plugin.setOutputCss(null);
					plugin.setOutputJs(null);
					plugin.setMenuType("labs");
				} else {
					try {
						throw new NullPointerException("Enter all the settings of the plugin (package.json)");
					} catch (Exception e) {
						Logger.error(e);
					}
				}
				// A template path that cannot be read leaves an empty string.
				if (info.has("mainTpl")) {
					String mainTpl = info.getString("mainTpl");
					if (mainTpl != null) {
						byte[] bytes = ResourceUtil.getBytes(u.getPath(), mainTpl);
						plugin.setMainTpl(bytes != null ? new String(bytes) : "");
					}
				}
				if (info.has("styles")) {
					JSONArray styles = info.getJSONArray("styles");
					// Each readable style is stored under its path inside the jar. Unreadable
					// paths are skipped without a log entry.
					for (int i = 0; i < styles.length(); i++) {
						String path = styles.getString(i);
						byte[] pathData = ResourceUtil.getBytes(u.getPath(), path);
						if (pathData != null) {
							plugin.addStyle(path, new String(pathData));
						}
					}
				}
				if (info.has("thumbnails")) {
					JSONArray thumbnails = info.getJSONArray("thumbnails");
					for (int i = 0; i < thumbnails.length(); i++) {
						String path = thumbnails.getString(i);
						byte[] pathData = ResourceUtil.getBytes(u.getPath(), path);
						if (pathData != null) {
							plugin.addThumbnail(path, pathData);
						}
					}
				}
				if (info.has("resources")) {
					JSONArray resources = info.getJSONArray("resources");
					for (int i = 0; i < resources.length(); i++) {
						String path = resources.getString(i);
						byte[] pathData = ResourceUtil.getBytes(u.getPath(), path);
						if (pathData != null) {
							// Only .js and .css resources are kept; e.g. "a.svg" is ignored.
							if (path.endsWith(".js")) {
								plugin.addJsFile(new String(pathData));
							} else if (path.endsWith(".css")) {
								plugin.addCssFile(new String(pathData));
							}
						}
					}
				}
				if (info.has("i18n")) {
					JSONArray i18n = info.getJSONArray("i18n");
					for (int i = 0; i < i18n.length(); i++) {
						String path = i18n.getString(i);
						byte[] pathData = ResourceUtil.getBytes(u.getPath(), path);
						// Keyed by the full path, while the properties branch keys by language
						// code.
						if (pathData != null && path.endsWith(".properties")) {
							plugin.addI18n(path, pathData);
						}
					}
				}
			} catch (JSONException e) {
				// The parse error is replaced by a fixed message, so the log does not show where
				// parsing failed.
				try {
					throw new JSONException("'package.json' the file format is invalid");
				} catch (Exception ex) {
					Logger.error(ex);
				}
			}
		} else {
			String propStr = ResourceUtil.getTexts(u.getPath(), "application.properties");
			if (propStr != null) {
				try {
					InputStream is = new ByteArrayInputStream(propStr.getBytes(StandardCharsets.UTF_8));
					Properties prop = new Properties();
					prop.load(is);
					// Defaults: menu type "labs", empty title and description, and null URLs and
					// outputs.
					plugin.setMenuType(prop.getProperty("aries.menu.type", "labs"));
					plugin.setMainUrl(prop.getProperty("aries.main.url", null));
					plugin.setTitle(prop.getProperty("aries.title", ""));
					plugin.setDescription(prop.getProperty("aries.description", ""));
					plugin.setOutputCss(prop.getProperty("aries.output.css", null));
					plugin.setOutputJs(prop.getProperty("aries.output.js", null));
					// True only for the exact value "webpack".
					plugin.setWebpackMode(prop.getProperty("aries.output.bundler", "").equals("webpack"));
					String mainTpl = prop.getProperty("aries.main.tpl", null);
					if (mainTpl != null) {
						plugin.setMainTpl(ResourceUtil.getTexts(u.getPath(), mainTpl));
					}
					String pathI18n = prop.getProperty("aries.directory.i18n", null);
					if (pathI18n != null) {
						// Looks for four fixed language files under the directory and skips any
						// that are missing.
						byte[] dataKo = ResourceUtil.getBytes(u.getPath(), pathI18n + "/message_ko.properties");
						if (dataKo != null) {
							plugin.addI18n("ko", dataKo);
						}
						byte[] dataEn = ResourceUtil.getBytes(u.getPath(), pathI18n + "/message_en.properties");
						if (dataEn != null) {
							plugin.addI18n("en", dataEn);
						}
						byte[] dataJa = ResourceUtil.getBytes(u.getPath(), pathI18n + "/message_ja.properties");
						if (dataJa != null) {
							plugin.addI18n("ja", dataJa);
						}
						byte[] dataZh = ResourceUtil.getBytes(u.getPath(), pathI18n + "/message_zh.properties");
						if (dataZh != null) {
							plugin.addI18n("zh", dataZh);
						}
					}
					String pathThumb = prop.getProperty("aries.directory.thumbnail", null);
					if (pathThumb != null) {
						// Only two fixed thumbnail names are read.
						byte[] dataClassic = ResourceUtil.getBytes(u.getPath(), pathThumb + "/classic.png");
						if (dataClassic != null) {
							plugin.addThumbnail("classic.png", dataClassic);
						}
						byte[] dataDark = ResourceUtil.getBytes(u.getPath(), pathThumb + "/dark.png");
						if (dataDark != null) {
							plugin.addThumbnail("dark.png", dataDark);
						}
					}
				} catch (IOException e) {
					Logger.error(e);
				}
			}
		}
		// A PluginData is returned even when neither descriptor was found; then only its jar path
		// is set.
		return plugin;
	}

	public static List<PluginData> getPlugins(byte stype) {
		List<PluginData> plugins = new ArrayList<>();
		for (Extension ext : extensions) {
			// Takes only mtype 2 entries of the requested stype, and casts the first element of
			// their classes array to PluginData.
			if (ext.mtype != 2 || ext.stype != stype) {
				continue;
			}
			plugins.add((PluginData) ext.classes[0]);
		}
		return plugins;
	}

	public static PluginData getPlugin(String url) {
		PluginData plugin = null;
		for (Extension ext : extensions) {
			if (ext.mtype != 2) {
				continue;
			}
			PluginData tmpPlugin = (PluginData) ext.classes[0];
			String mainUrl = tmpPlugin.getMainUrl();
			if (mainUrl != null) {
				// Prefix match, and the first entry in list order wins, e.g. mainUrl "/p/a" also
				// matches "/p/abc".
				if (url.startsWith(mainUrl)) {
					plugin = tmpPlugin;
					break;
				}
			}
		}
		return plugin;
	}

	static boolean checkPluginVersion(String pluginVersion) {
		String serverVersion = VersionFromRunningJar.getVersionNumberOrNull();
		// An unknown server or plugin version is accepted.
		if (serverVersion == null || pluginVersion == null) {
			return true;
		}
		// True when the server version is not lower than the plugin version, so a plugin that
		// needs a newer server gets false.
		return VersionComparator.compare(serverVersion, pluginVersion) >= 0;
	}

	/**
	 * 로그인 Extension Get.
	 *
	 * @return Extension		로그인 Extension
	 */
	public static Extension getLogin() {
		Extension loginExtension = null;
		for (Extension ext : extensions) {
			// The first mtype 3 entry wins; null when there is none.
			if (ext.mtype == 3) {
				loginExtension = ext;
				break;
			}
		}
		return loginExtension;
	}

	/**
	 * Adapter Get.
	 *
	 * @param stype	서비스 타입
	 * @return List&lt;Object&gt;	Adapter list
	 */
	public static List<Object> getAdapters(byte stype) {
		List<Object> adapters = new ArrayList<>();
		for (Extension ext : extensions) {
			if (ext.mtype == 1 && ext.stype == stype) {
				// All objects of every matching extension go into one flat list.
				Collections.addAll(adapters, ext.classes);
			}
		}
		return adapters;
	}

	/**
	 * Adapter Map Get.
	 *
	 * @param stype 서비스 타입
	 * @return Map&lt;String, Object&gt;	Adapter String Map
	 */
	public static Map<String, Object> getAdapterMap(byte stype) {
		Map<String, Object> adapterMap = new HashMap<>();
		for (String key : extensionMap.keySet()) {
			Extension ext = extensionMap.get(key);
			if (ext.mtype == 1 && ext.stype == stype) {
				for (Object cls : ext.classes) {
					// Every object of an extension goes under the same key, so only the last one
					// remains, e.g. classes [A, B] leaves the key mapped to B.
					adapterMap.put(key, cls);
				}
			}
		}
		return adapterMap;
	}

	/**
	 * ClassLoader 해제.
	 */
	static void releaseClassLoader() {
		JenniferClassLoader loader = JenniferClassLoader.getInstance();
		// The jars are loaded before any handler runs. Handlers then run in the order they were
		// added.
		loader.loadJarFiles();
		for (ExtensionHandler handler : extensionHandlers) {
			handler.postHandle();
		}
	}

}
