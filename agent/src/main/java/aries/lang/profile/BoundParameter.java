package aries.lang.profile;

import java.io.Serializable;

/** A value bound to an SQL statement: its key (index or name), value, type and place in the text. */
public class BoundParameter implements Serializable {
	private static final long serialVersionUID = 1L;

	public final String key;
	public final String value;
	public final byte type;
	public final int startCharIndexOrN1;
	public final int endCharIndexOrN1;

	public BoundParameter(String key, String value, byte type, int startCharIndexOrN1, int endCharIndexOrN1) {
		this.key = key;
		this.value = value;
		this.type = type;
		this.startCharIndexOrN1 = startCharIndexOrN1;
		this.endCharIndexOrN1 = endCharIndexOrN1;
	}

	public String toString() {
		return key + ":" + value + "(type=" + type + ")";
	}
}
