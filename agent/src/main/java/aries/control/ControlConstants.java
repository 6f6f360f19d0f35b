/*
 * Defines four short constants and a FieldNameMap built from this class's own fields.
 */
package aries.control;

import aries.util.FieldNameMap;

public class ControlConstants {
	public static final short VALUE_ONE = 1;
	public static final short VALUE_TWO = 2;
	public static final short VALUE_THREE = 3;
	public static final short VALUE_FOUR = 4;
	
	private ControlConstants(){
		super();
	}
	
	public static final FieldNameMap fieldNameMap = FieldNameMap.toMap(ControlConstants.class);
}
