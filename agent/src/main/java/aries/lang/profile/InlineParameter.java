package aries.lang.profile;

import java.io.Serializable;

/** A literal taken out of an SQL text, and where it stood (char index, or -1). */
public class InlineParameter implements Serializable {
	private static final long serialVersionUID = 1L;

	public final String value;
	public final int charIndexOrN1;

	public InlineParameter(String value, int charIndexOrN1) {
		this.value = value;
		this.charIndexOrN1 = charIndexOrN1;
	}

	public String toString() {
		return value + "@" + charIndexOrN1;
	}
}
