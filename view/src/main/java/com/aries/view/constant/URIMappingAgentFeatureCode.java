/*
 * Maps a request URI to an agent feature code: analysis URIs whose last segment matches an
 * Analysis url get that constant's code, and every other URI gets 1.
 */
package com.aries.view.constant;

public class URIMappingAgentFeatureCode {
	public enum Analysis {

		SEARCH_CLASS_USAGE((short) 25, "searchclass"),
		
		SEARCH_MODIFIED_FILES((short) 24, "modifyfile"),

		DYNAMIC_STACK_TRACE((short) 27, "methodStacktrace");

		private short code;
		private String[] urls;

		private Analysis(short code, String... urls) {
			this.code = code;
			this.urls = urls;
		}

		public String[] getUrls() {
			return urls;
		}

		public short getCode() {
			return code;
		}
	}

	public static short get(String uri) {
		short code;
		String[] types = null;

		code = (short) 1;
		types = uri.split("/");

		// Needs exactly three segments: "/analysis/searchclass?q=x" splits into "", "analysis",
		// "searchclass?q=x", the query is cut off, and the result is 25.
		if (types.length == 3 && types[1].equals("analysis")) {
			String[] subTypes = null;
			subTypes = types[2].split("\\?");

			for (Analysis analysis : Analysis.values()) {
				String[] urls = analysis.getUrls();
				for (int i = 0; i < urls.length; i++) {
					if (subTypes[0].equals(urls[i])) {
						return analysis.getCode();
					}
				}
			}
		}

		return code;
	}
}
