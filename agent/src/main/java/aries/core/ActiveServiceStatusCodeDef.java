package aries.core;

import aries.util.FieldNameMap;

/** What an active service is doing (ActiveObject.activeServiceStatusCode). */
public class ActiveServiceStatusCodeDef {
	public static final int INITIALIZING = 10;
	public static final int RUNNING = 15;
	public static final int SERVICE_STARTED = 20;
	public static final int REJECTED = 21;
	public static final int PLC_REJECTED = 22;
	public static final int CREATE_STATEMENT = 52;
	public static final int PREPARE_STATEMENT = 53;
	public static final int SQL_STARTED = 54;
	public static final int SQL_EXECUTING = 55;
	public static final int FETCH_STARTED = 56;
	public static final int FETCHING = 57;
	public static final int FETCH_CLOSED = 58;
	public static final int EXTERNALCALL_STARTED = 70;
	public static final int EXTERNALCALL_ENDED = 71;
	public static final int RECURSIVE_CALL = 76;

	public static final FieldNameMap names = FieldNameMap.toMap(ActiveServiceStatusCodeDef.class);

	private ActiveServiceStatusCodeDef() {
	}
}
