package aries.def;

import aries.util.FieldNameMap;

/** Languages (platforms) of agents. */
public class LanguageTypeDef {
	public static final byte JAVA = 1;
	public static final byte NET = 2;
	public static final byte PHP = 3;

	public static final FieldNameMap names = FieldNameMap.toMap(LanguageTypeDef.class);

	private LanguageTypeDef() {
	}
}
