package aries.core.field;

import aries.util.FieldNameVector;

/** Columns of the method stack trace list. */
public class MethodStackFields {
	public static final String key = "key";
	public static final String time = "time";
	public static final String name = "name";
	public static final String classLoader = "classLoader";
	public static final String stack = "stack";
	public static final String newStack = "newStack";

	public static final FieldNameVector names = FieldNameVector.toMap(MethodStackFields.class);

	private MethodStackFields() {
	}
}
