package com.aries.view.help;

import com.aries.view.config.ConfigValue;
import com.aries.view.constant.ViewServerOEMCompatibility;

/**
 * HelpConf is help configuration class 
 * 
 */
public class HelpConf {

	/**
	 * link URL
	 */
	public static String URL = "/help?key=";
	
	
	/**
	 * img URL 
	 */
	static String URL_IMG = "/help?img=";
	
	/**
	 * java agent name
	 */
	private static final String JAVA_AGENT = "java";
	/**
	 * net agent name
	 */
	private static final String NET_AGENT = "net";
	/**
	 * php agent name
	 */
	private static final String PHP_AGENT = "php";

	/**
	 * lang is Default Language(ISO_639)
	 */
	private static String lang = "ko";

	/**
	 * get help contents path
	 *  
	 * @return
	 */
	public static String getHelpRoot() {
		// Falls back to ConfigValue.help_path when the property is absent.
		return ViewServerOEMCompatibility.getProperty("%s.help",ConfigValue.help_path);
	}

	/**
	 * get Agent String
	 * @param otype
	 * @return
	 */
	public static String getAgent( byte otype ) {
		// Only 0x01 and 0x02 are mapped; every other type value yields the php name.
		if( 0x01 == otype ) {
			return JAVA_AGENT;
		}
		else if( 0x02 == otype ) {
			return NET_AGENT;
		}
		return PHP_AGENT;
	}

	public static String getLang() {
		return HelpConf.lang;
	}

	public static String getDefaultLang() {
		return "en";
	}

	/**
	 * Static, so the language set here applies to every caller.
	 */
	public static void setLang(String lang) {
		HelpConf.lang = lang;
	}
	
	
}
