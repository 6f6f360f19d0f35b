/*
 * Sends an image file's raw bytes from the help directory, trying the current language's folder
 * first and then the default language's.
 */
package com.aries.view.help.http;

import com.aries.view.help.HelpConf;
import com.aries.view.help.HelpUtil;
import com.aries.view.help.HelpVO;

import java.io.File;
import java.io.IOException;

public class ImgHandler extends RequestHandler {
	@Override
	public void process(String query) throws IOException {
		File img = new File(HelpConf.getHelpRoot() + "/" + HelpConf.getLang() + "/" + query);
		if (!img.exists()) img = new File(HelpConf.getHelpRoot() + "/" + HelpConf.getDefaultLang() + "/" + query);
		String root = new File(HelpConf.getHelpRoot()).getCanonicalPath() + File.separator;
		// Canonical paths resolve ".." segments, so a query like "../x.png" that lands outside the
		// help root writes nothing; the trailing separator stops a sibling folder whose name
		// merely starts with the root's name from matching.
		if (!img.getCanonicalPath().startsWith(root)) return;
		byte[] b = HelpUtil.getBytes(img);
		if (b != null) out.write(b);
	}
	
	@Override
	public HelpVO find(String query) {
		return null;
	}
}
