package aries.core;

import aries.util.FieldNameMap;

/** Event levels. */
public class EventLevelDef {
	public static final byte NORMAL = 1;
	public static final byte WARNING = 3;
	public static final byte FATAL = 5;

	public static final FieldNameMap names = FieldNameMap.toMap(EventLevelDef.class);

	private EventLevelDef() {
	}
}
