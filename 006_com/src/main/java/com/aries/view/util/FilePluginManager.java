package com.aries.view.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Given to a plugin's template as "file": the address of a static file inside the plugin's jar. */
public class FilePluginManager {
	private final String readUrl;
	private final String pluginUrl;

	public FilePluginManager(String readUrl, String pluginUrl) {
		this.readUrl = readUrl;
		this.pluginUrl = pluginUrl;
	}

	/** e.g. $file.get("js/main.js") in a template */
	public String get(String name) throws UnsupportedEncodingException {
		return readUrl + "?name=" + URLEncoder.encode(name, "UTF-8") + "&url=" + URLEncoder.encode(pluginUrl, "UTF-8");
	}
}
