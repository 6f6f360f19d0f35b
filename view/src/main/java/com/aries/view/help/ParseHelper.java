package com.aries.view.help;

import java.util.Map;
import java.util.Vector;

/**
 * ParseHelper is parse class
 * 
 */
public class ParseHelper {

	/**
	 * Param is defined constant
	 *
	 */
	public static class Param {
		/*
		 * key is defined param
		 */
		protected String key;

		/**
		 * Initialize class
		 * 
		 * @param s
		 */
		public Param(String s) {
			key = s;
		}

		@Override
		public String toString() {
			return key;
		}
	}

	
	/*
	 * 파싱한 텍스트가 저장된 Vector, 
	 * Param 객체나 텍스트가 저장 된다. 
	 */
	private Vector<Object> parsedText;

	/*
	 * Parsing된 파라미터의 이름들.
	 */
	private Vector<String> keys;

	/*
	 * delimiter
	 */
	private String 
	sdelim, edelim;

	/**
	 * 주어진 String을 delimiter로 parsing 한다. 
	 * delimiter로 parsing된 영역은 이름을 가진 Param 객체로 저장하고 
	 * 나머지 영역은 String으로 저장한다. 
	 */
	ParseHelper(String argString, String sdelim, String edelim) {
		this.sdelim = sdelim;
		this.edelim = edelim;
		parsedText = new Vector<>();
		keys = new Vector<>();

		String s = argString;
		if (s != null) {
			while (s.length() > 0) {
				int start = s.indexOf(sdelim);
				if (start == -1) { //남은 텍스트. 
					parsedText.add(s);
					break;
				} 
				else if (start == 0) {
					int end = s.indexOf(edelim, start);
					if( end < 0 ) {
						break;
					}
					String argName = s.substring(start + sdelim.length(), end).trim();
					keys.add(argName);
					parsedText.add(new Param(argName));
					s = s.substring(end + edelim.length());
				}
				else {
					parsedText.add(s.substring(0, start));
					s = s.substring(start);
				}
			}
		}
	}

	/**
	 * parsing된 String을 주어진 배열의 값들로 순서대로 치환하여
	 * 값을 리턴한다.
	 */
	public String getText(Object[] inArg) {
		if (inArg == null) {
			return this.toString();
		}

		StringBuilder contents = new StringBuilder();

		int idx = 0;
		for( Object o : parsedText ) {
			if (o instanceof Param) {
				contents.append( inArg[ idx ] );
				// Values are used in order and the last one is reused once they run out, e.g.
				// three params with {A, B} give A, B, B.
				if( idx < inArg.length - 1 ) idx++;
			} else {
				contents.append( o );
			}
		}

		return contents.toString();
	}

	/**
	 * parsing된 String의 모든 파라미터를 주어진 값으로 치환하여
	 * 값을 리턴한다.
	 */
	public String getText(Object inArg) {

		StringBuilder contents = new StringBuilder();
		for( Object o : parsedText ) {
			contents.append( o instanceof Param ?  inArg : o );
		}

		return contents.toString();
	}

	/**
	 * parsing된 String을 주어진 Map에 포함된 값들로 치환하여
	 * 값을 리턴한다.
	 */
	public String getText(Map<String,Object> inArg) {
		if (inArg == null) {
			return this.toString();
		}

		StringBuilder contents = new StringBuilder();

		for( Object o : parsedText ) {
			if (o instanceof Param) {
				Param o2 = (Param) o;
				// A name missing from the map appends "null", since StringBuilder prints a null
				// object that way.
				Object s = inArg.get( o2.toString() );				
				contents.append( s );
			} else {
				contents.append( o );
			}
		}

		return contents.toString();
	}

	/**
	 * parsing된 String을 문자열로 리턴한다.
	 */
	public String toString() {
		StringBuilder contents = new StringBuilder();

		for( Object o : parsedText ) {
			// Delimiters are put back around the trimmed name, so spaces inside a tag are not
			// restored.
			contents.append( o instanceof Param ?  
					sdelim + o.toString() + edelim : (String)o);
		}

		return contents.toString();
	}

	/**
	 * parsing된 String을 문자열로 리턴한다.
	 */
	public String toString(String from, String to) {
		StringBuilder contents = new StringBuilder();

		for( Object o : parsedText ) {
			// Replacement touches only the text between params, never the delimited parts.
			contents.append( o instanceof Param ?  
					sdelim + o.toString() + edelim : ((String)o).replace(from, to));
		}

		return contents.toString();
	}
	
	/**
	 * return Parsing된 String들 
	 */
	public Vector<String> getKeys() { return keys; }
	
	
}
