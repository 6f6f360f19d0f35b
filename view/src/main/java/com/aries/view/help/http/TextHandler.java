/*
 * Renders one help entry as an HTML page, building the lookup key from the query and the handler's
 * type. The entry is looked up in the current language's table and then in the default language's.
 * The entry found is rendered against the current language's table.
 */
package com.aries.view.help.http;

import com.aries.view.help.HelpConf;
import com.aries.view.help.HelpManager;
import com.aries.view.help.HelpVO;

import java.io.IOException;
import java.util.TreeMap;

public class TextHandler extends RequestHandler {
	// 1: query as is, 2: ".net" suffix, 3: ".php" suffix
	private byte type = 1;
	
	public TextHandler() {
	}
	
	public TextHandler(byte type) {
		this.type = type;
	}

	@Override
	public void process(String query) throws IOException {
		String queryTypeCheck = null;
		// For example, type 2 with query "intro" looks up "intro.net".
		if (type == 1) queryTypeCheck = query;
		else if (type == 2) queryTypeCheck = query + ".net";
		else if (type == 3) queryTypeCheck = query + ".php";
		
		startHtml(queryTypeCheck);
		HelpVO ho = find(queryTypeCheck);
		if (ho != null) {
			// This table can be null, and it is the one used even when the entry came from the
			// default language.
			TreeMap<String, HelpVO> table = HelpManager.hoTable.get(HelpConf.getLang());
			out.println(ho.getHttpText(table));
		}
		endHtml();
	}

	/**
	 * Uses the query unchanged as the key, whatever type is set.
	 */
	public void process(String query, boolean exclude) throws IOException {
		startHtml(query);
		HelpVO ho = find(query);
		if (ho != null) {
			TreeMap<String, HelpVO> table = HelpManager.hoTable.get(HelpConf.getLang());
			out.println(ho.getHttpText(table));
		}
		endHtml();
	}
	
	// Looks up the current language first, then falls back to the default language.
	@Override
	public HelpVO find(String query) {
		TreeMap<String, HelpVO> table = HelpManager.hoTable.get(HelpConf.getLang());
		if (table != null) {
			HelpVO ho = table.get(query);
			if (ho != null) return ho;
		}
		
		table = HelpManager.hoTable.get(HelpConf.getDefaultLang());
		if (table != null) {
			HelpVO ho = table.get(query);
			if (ho != null) return ho;
		}
		
		return null;
	}
}
