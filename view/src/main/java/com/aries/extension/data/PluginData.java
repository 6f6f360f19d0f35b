package com.aries.extension.data;

import com.draredor.view.adapter.JenniferPlugin;

/** A plugin loaded from a jar: the JenniferPlugin page parts plus where it was loaded from and its built files. */
public class PluginData extends JenniferPlugin {
	private String jarPath;
	private String outputCss;
	private String outputJs;
	private boolean webpackMode;

	public String getJarPath() {
		return jarPath;
	}

	public void setJarPath(String jarPath) {
		this.jarPath = jarPath;
	}

	/** The comma-separated aries.output.css entry as its paths, null when none. */
	public String[] getOutputCss() {
		return outputCss == null ? null : outputCss.split(",");
	}

	public void setOutputCss(String outputCss) {
		this.outputCss = outputCss;
	}

	public String[] getOutputJs() {
		return outputJs == null ? null : outputJs.split(",");
	}

	public void setOutputJs(String outputJs) {
		this.outputJs = outputJs;
	}

	public boolean isWebpackMode() {
		return webpackMode;
	}

	public void setWebpackMode(boolean webpackMode) {
		this.webpackMode = webpackMode;
	}
}
