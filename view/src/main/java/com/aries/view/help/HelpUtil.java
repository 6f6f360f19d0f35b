package com.aries.view.help;

import aries.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * HelpUtil is help util
 * 
 */
public class HelpUtil {

	/**
	 * getValue is get text between start and end 
	 * 
	 * @param data
	 * @param start
	 * @param end
	 * @return
	 */
	public static String getValue(String data, String start, String end) {
		int sx = data.indexOf(start);
		int ex = data.indexOf(end);
		if( sx >= 0 && ex > sx ) {
			return data.substring(sx+start.length(), ex);
		}
		return "";
	}	

	/**
	 * refineLinkPath is refine link path
	 * 
	 * @param data
	 * @param url
	 * @param rootPath
	 * @return
	 */
	static String refineLinkPath(String data, String url, String rootPath ) {
		ParseHelper p = new ParseHelper(data, "<link>", "</link>");
		Vector<String> keys = p.getKeys();
		Map<String,Object> map = new HashMap<>(); 
		for( String link : keys ) {
			map.put(link, conv( link, url, rootPath ));
		}
		return p.getText(map);
	}	

	/**
	 * refineIncludePath is refine include path
	 * 
	 * @param data
	 * @param rootPath
	 * @return
	 */
	static String refineIncludePath(String data, String rootPath ) {
		ParseHelper p = new ParseHelper(data, "<include>", "</include>");
		Vector<String> keys = p.getKeys();
		Map<String,Object> map = new HashMap<>(); 
		for( String link : keys ) {
			String value = link;
			if( !link.startsWith("/") ) {
				value = getCanonicalPath(rootPath+link);
			}
			map.put(link, "<include>"+value+"</include>");
		}
		return p.getText(map);
	}	
	
	/**
	 * conv is convert open link param
	 * 
	 * @param link
	 * @param url
	 * @param rootPath
	 * @return
	 */
	private static String conv( String link, String url, String rootPath ) {
		String href;
		String label;
		int x = link.indexOf("|");
		if( x > 0 ) {
			href = link.substring(0,x).trim();
			label = link.substring(x+1).trim();
		}
		else {
			href = link;
			label = link;
		}
		if( !href.startsWith("/") ) {
			href = getCanonicalPath(rootPath+href);
		}
		return "<a href='"+url+href+"'>"+label+"</a>";
	}

	/**
	 * convImg is HTML img path convert 
	 * 
	 * @param link
	 * @param url
	 * @param rootPath
	 * @return
	 */
	private static String convImg( String link, String url, String rootPath ) {
		int x = link.indexOf("src=\"");
		if( x < 0 ) {
			return "<img "+link+" >";
		}
		String orgpath = link.substring(x+"src=\"".length()).trim();
		if( !orgpath.startsWith("/") ) {
			orgpath = getCanonicalPath(rootPath+orgpath);
		}
		return "<img src=\""+url+orgpath+">";
	}
	
	/**
	 * getCanonicalPath is get canonical path
	 * 
	 * @param path
	 * @return
	 */
	private static String getCanonicalPath(String path) {
		if( !path.startsWith("/") ) {
			return path;
		}
		try {
			String ss = new File(path).getCanonicalPath().replace('\\', '/');
			if( ss.indexOf(":") <= 0 ) {
				return ss;
			}
			return ss.substring(ss.indexOf(":")+1);
		} 
		catch (IOException e) {
			return path;
		}
	}
	
	/**
	 * refineImgPath is refine HTML img Path
	 * 
	 * @param data
	 * @param url
	 * @param path
	 * @return
	 */
	static String refineImgPath(String data, String url, String path) {
		ParseHelper parse = new ParseHelper(data, "<img", ">");
		Vector<String> keys = parse.getKeys();
		Map<String,Object> map = new HashMap<>(); 
		for( String link : keys ) {
			map.put(link, convImg(link, url, path));
		}
		return parse.getText(map);		
	}

	/**
	 * getText is file data get
	 * 
	 * @param file
	 * @param enc
	 * @return
	 */
	public static String getText( File file, String enc ) {
		try (FileInputStream in = new FileInputStream(file)) {
			return new String(FileUtil.readAll(in), enc);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * getBytes is file data get
	 *
	 * @param file
	 * @return
	 */
	public static byte[] getBytes( File file ) {
		try (FileInputStream in = new FileInputStream(file)) {
			return FileUtil.readAll(in);
		} catch (Exception e) {
			return null;
		}
	}
}
