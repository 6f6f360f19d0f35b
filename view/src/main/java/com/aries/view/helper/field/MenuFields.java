/*
 * Property-name keys for a menu entry: its key, name, type, URLs, order, enable and default flags,
 * and platforms. No name collection is built here.
 */
package com.aries.view.helper.field;

public class MenuFields {

	public static final String key = "key" ;
	public static final String name = "name" ;
	public static final String i18code = "i18code" ;
	public static final String type = "type";
	public static final String url = "url" ;
	public static final String imageUrl = "imageUrl" ;
	public static final String order = "order" ;
	public static final String enable = "enable" ;
	public static final String platforms = "platforms" ;
	public static final String defaultMenu = "defaultMenu" ;
}
