/*
 * Renders an HTML page that links every help entry key for one language. A non-null query switches
 * the shared current language before its table is looked up.
 */
package com.aries.view.help.http;

import com.aries.view.help.HelpConf;
import com.aries.view.help.HelpManager;
import com.aries.view.help.HelpVO;

import java.io.IOException;
import java.util.TreeMap;
import java.util.Vector;

public class ListHandler extends RequestHandler {
	@Override
	public void process(String query) throws IOException {
		String prevLang = HelpConf.getLang();
		if (query != null) HelpConf.setLang(query);
		
		startHtml("LIST");
		out.println("<h1>" + HelpConf.getLang() + "</h1>\n");

		TreeMap<String, HelpVO> table = HelpManager.hoTable.get(HelpConf.getLang());
		// If the requested language has no table, the earlier language is restored; otherwise the
		// switch remains for later HelpConf.getLang() calls.
		if (table == null && query != null) HelpConf.setLang(prevLang);
		// Keys come from a TreeMap, so the links appear in sorted order; a missing table gives an
		// empty page body.
		Vector<String> list = table == null ? new Vector<String>() : new Vector<String>(table.keySet());

		for (String aList : list) {
			out.println(" <a href='" + HelpConf.URL + aList + "'>" + aList + "</a><br>");
		}
		
		endHtml();
	}

	@Override
	public HelpVO find(String query) {
		return null;
	}
}
