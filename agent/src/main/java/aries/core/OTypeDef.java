package aries.core;

import aries.util.FieldNameMap;

/** Kinds of monitored objects (oType of records, events and metrics); the domain itself counts as an instance. */
public class OTypeDef {
	public static final byte INSTANCE = 1;
	public static final byte BUSINESS = 2;

	public static final FieldNameMap names = FieldNameMap.toMap(OTypeDef.class);

	private OTypeDef() {
	}
}
