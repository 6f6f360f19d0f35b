/*
 * Keeps one shared IProfileXMLParser that times no parsing: both start methods return null and
 * both end methods ignore their arguments.
 */
package aries.base.profile.dummy;

import aries.base.profile.IProfileXMLParser;

public class ProfileXMLParserDummy implements IProfileXMLParser {
	private static ProfileXMLParserDummy instance = new ProfileXMLParserDummy();
	/**
	 * newInstance creates nothing; it returns the same shared object on every call.
	 */
	public static ProfileXMLParserDummy newInstance() { return instance; }
	
	public Object domParserStart(Object domParser, Object xmlFileOrName) {return null;}
	public void domParserEnd(Object domParser, Object stat, Throwable t){}	
	public Object saxParserStart(Object saxParser, Object xmlFileOrName) {return null;}
	public void saxParserEnd(Object saxParser, Object stat, Throwable t) {}
}
