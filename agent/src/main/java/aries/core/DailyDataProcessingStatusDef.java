package aries.core;

import aries.util.FieldNameMap;

/** States of the daily backup or restore job of the data server. */
public class DailyDataProcessingStatusDef {
	public static final byte NONE = 0;
	public static final byte WAITING = 1;
	public static final byte RUNNING = 2;
	public static final byte DONE = 3;
	public static final byte FAILED = 4;

	public static final FieldNameMap names = FieldNameMap.toMap(DailyDataProcessingStatusDef.class);

	private DailyDataProcessingStatusDef() {
	}
}
