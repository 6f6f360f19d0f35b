/*
 * Builds an HTML search results page. It uses the current language's table, falling back to the
 * default language's and then to an empty table. For each entry it finds the first content line
 * containing the query, then prints a link to the entry followed by that line with the query
 * highlighted.
 */
package com.aries.view.help.http;

import com.aries.view.help.HelpConf;
import com.aries.view.help.HelpManager;
import com.aries.view.help.HelpVO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.TreeMap;
import java.util.Vector;

public class SearchHander extends RequestHandler {
	@Override
	public void process(String query) throws IOException {
		startHtml("Search");
		out.println("<h1>" + HelpConf.getLang() + "</h1>\n");

		TreeMap<String, HelpVO> table = HelpManager.hoTable.get(HelpConf.getLang());
		if (table == null) {
			table = HelpManager.hoTable.get(HelpConf.getDefaultLang());
		}
		if (table == null) {
			table = new TreeMap<String, HelpVO>();
		}
		// Results follow the TreeMap's sorted key order.
		Vector<String> list = new Vector<String>(table.keySet());

		for (String aList : list) {
			HelpVO ho = table.get(aList);
			String cont = ho.getOrginalContents();
			String line = getContLine(cont, query);
			if (line != null) {
				line = toHttp(line);
				// String.replace wraps every occurrence of the query in the line, not only the
				// first.
				line = line.replace(query, "<font color=red>" + query + "</font>");
				line = to8859(line);
				out.println("<a href='" + HelpConf.URL + aList + "'>" + aList + "</a> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + line + "<br>");				
			}
		}
		endHtml();
	}
	
	// Returns the first trimmed line of cont containing query, or null.
	private String getContLine(String cont, String query) {
		// A null cont or query throws inside this try block and is returned as no match.
		try {
			BufferedReader r = new BufferedReader(new StringReader(cont));
			String ln;
			while ((ln = r.readLine()) != null) {
				if(ln.contains(query)) {
					return ln.trim();
				}
			}
		} catch(Exception e) {
			return null;
		}
		return null;
	}
	
	@Override
	public HelpVO find(String query) {
		return null;
	}
}
