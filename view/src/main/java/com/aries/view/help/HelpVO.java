package com.aries.view.help;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * HelpVO is help value object
 * 
 * 
 */
public class HelpVO {

	/**
	 * path is help contents location path
	 */
	public String path;
	
	/**
	 * name is help contents name
	 */
	public String name;
	
	private File file;

	/**
	 * Initialize class
	 * 
	 * @param path
	 * @param name
	 * @param file
	 */
	HelpVO( String path, String name, File file ) {
		// With a null file, path and name stay null and isValid() rejects the object.
		if( file != null ) {
			this.path = path;
			this.name = name;
			this.file = file;
		}
	}

	/**
	 * isValid is contents validate
	 * 
	 * @return
	 */
	public boolean isValid() {
		return path != null && name != null;  
	}
	
	/**
	 * getKey is get contents name
	 * 
	 * @return
	 */
	public String getKey() {
		return path + name;
	}

	@Override
	public String toString() {
		if( file == null ) {
			return getKey() +"(null)";
		}
		return getKey() +"("+ file.length() + ")";
	}

	/**
	 * getHttpText is get HTML contents 
	 * 
	 * @param table
	 * @return
	 */
	public String getHttpText(TreeMap<String,HelpVO> table) {
		// Each UTF-8 byte becomes one ISO-8859-1 char, so "é" turns into two chars; writing the
		// result as ISO-8859-1 gives back the UTF-8 bytes.
		return new String(getContents(table,2).getBytes(StandardCharsets.UTF_8),StandardCharsets.ISO_8859_1);
	}	

	/**
	 * getContents is get HTML contents 
	 * 
	 * @param table
	 * @param level
	 * @return
	 */
	private String getContents(TreeMap<String,HelpVO> table, int level) {
		String data = HelpUtil.getText(file, "utf-8");
		// The title becomes a heading whose depth grows by one per include, so the top page uses
		// h2 and a page included in it uses h3.
		data = data.replace("<title>","<h"+level+">");
		data = data.replace("</title>","</h"+level+">");
		data = HelpUtil.refineLinkPath(data, HelpConf.URL, path);
		data = HelpUtil.refineImgPath(data, HelpConf.URL_IMG, path);
		data = HelpUtil.refineIncludePath(data, path);
		// Blank lines outside code blocks become spacer paragraphs; text inside code blocks is
		// left as is.
		data = new ParseHelper(data, "<code>", "</code>").toString("\n\n","<p>&nbsp;</p>");
		// Include tags, which bring the included page with its title, are resolved before insert
		// tags, which bring only the body.
		data = getInclude(table, level, data, true);
		data = getInclude(table, level, data, false);
		return data.trim();
	}

	/**
	 * getContentsBody is get contents body data
	 * 
	 * @param table
	 * @param level
	 * @return
	 */
	private String getContentsBody(TreeMap<String,HelpVO> table, int level) {
		String data = HelpUtil.getText(file, "utf-8");
		// Drops every title element, so an inserted page shows its body with no heading.
		data = new ParseHelper(data, "<title>","</title>").getText("");

		data = HelpUtil.refineLinkPath(data, HelpConf.URL, path);
		data = HelpUtil.refineImgPath(data, HelpConf.URL_IMG, path);
		data = HelpUtil.refineIncludePath(data, path);
		
		data = new ParseHelper(data, "<code>", "</code>").toString("\n\n", "<p>&nbsp;</p>");

		data = getInclude(table, level, data, true);
		data = getInclude(table, level, data, false);
		
		return data.trim();
	}
	
	/**
	 * getInclude is get file 
	 * 
	 * @param table
	 * @param level
	 * @param data
	 * @param title
	 * @return
	 */
	private String getInclude(TreeMap<String,HelpVO> table, int level, String data, boolean title) {
		final ParseHelper body;
		if( title ) {
			body = new ParseHelper(data, "<include>", "</include>");
		}
		else {
			body = new ParseHelper(data, "<insert>", "</insert>");			
		}
		if( body.getKeys().size() == 0 ) {
			return data;
		}

		Vector<String> keys = body.getKeys();
		Map<String,Object> param = new HashMap<>(); 
		for( String o : keys ) {
			HelpVO ho = table.get(o);
			if( ho != null ) {
				if( title ) {
					param.put(o, ho.getContents(table, level+1));
				}
				else {
					param.put(o, ho.getContentsBody(table, level+1));
				}
			}
			else {
				// Keys with no help page keep their original tag, so the text survives unchanged.
				if( title ) {
					param.put(o, "<include>"+o+"</include>");
				}
				else {
					param.put(o, "<insert>"+o+"</insert>");
				}
			}
		}
		return body.getText(param);		
	}

	/**
	 * getOrginalContents is get file contents
	 * 
	 * @return
	 */
	public String getOrginalContents() {
		return HelpUtil.getText(file, "UTF-8");
	}	

}
