package aries.core.field;

import aries.util.FieldNameVector;

/** Columns of the open files list. */
public class FileFields {
	public static final String key = "key";
	public static final String time = "time";
	public static final String name = "name";
	public static final String mode = "mode";
	public static final String size = "size";
	public static final String clazz = "clazz";
	public static final String usingApplicationName = "usingApplicationName";
	public static final String hash = "hash";

	public static final FieldNameVector names = FieldNameVector.toMap(FileFields.class);

	private FileFields() {
	}
}
