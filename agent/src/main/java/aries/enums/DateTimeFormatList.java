package aries.enums;

/** Date/time formats (SimpleDateFormat patterns). */
public enum DateTimeFormatList {
	YYYY_MM_DD_HH_MM_SS("yyyy-MM-dd HH:mm:ss"),
	MM("MM"),
	HHMMSSSSS("HHmmssSSS");

	private final String pattern;

	DateTimeFormatList(String pattern) {
		this.pattern = pattern;
	}

	public String getPattern() {
		return pattern;
	}
}
