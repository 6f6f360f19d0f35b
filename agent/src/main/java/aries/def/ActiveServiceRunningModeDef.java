package aries.def;

import aries.util.FieldNameMap;

/** What the running part of an active service is (runningMode). */
public class ActiveServiceRunningModeDef {
	public static final byte METHOD = 0;
	public static final byte SQL = 1;
	public static final byte EXTERNAL_CALL = 2;

	public static final FieldNameMap names = FieldNameMap.toMap(ActiveServiceRunningModeDef.class);

	private ActiveServiceRunningModeDef() {
	}
}
