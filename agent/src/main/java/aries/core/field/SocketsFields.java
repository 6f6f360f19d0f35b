package aries.core.field;

import aries.util.FieldNameVector;

/** Columns of the open sockets list. */
public class SocketsFields {
	public static final String key = "key";
	public static final String time = "time";
	public static final String host = "host";
	public static final String port = "port";
	public static final String localport = "localport";
	public static final String mode = "mode";
	public static final String bytes = "bytes";
	public static final String stack = "stack";
	public static final String newstack = "newstack";
	public static final String hash = "hash";

	public static final FieldNameVector names = FieldNameVector.toMap(SocketsFields.class);

	private SocketsFields() {
	}
}
