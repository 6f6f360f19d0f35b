package com.aries.view.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Given to a plugin's template as "file": the address of a static file inside the plugin's jar. */
public class FilePluginManager {
	private final String readUrl;
	private final String pluginUrl;

	public FilePluginManager(String readUrl, String pluginUrl) {
		this.readUrl = readUrl;
		this.pluginUrl = pluginUrl;
	}

	/** e.g. $file.get("js/main.js") in a template */
	public String get(String name) {
		return readUrl + "?name=" + URLEncoder.encode(name, StandardCharsets.UTF_8) + "&url=" + URLEncoder.encode(pluginUrl, StandardCharsets.UTF_8);
	}
}
