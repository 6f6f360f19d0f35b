package aries.core.field;

import aries.util.FieldNameVector;

/** Columns of the traced collections list. */
public class CollectionsFields {
	public static final String key = "key";
	public static final String time = "time";
	public static final String name = "name";
	public static final String size = "size";
	public static final String application = "application";
	public static final String hash = "hash";
	public static final String stack = "stack";
	public static final String newstack = "newstack";
	public static final String elementTypeOrEmpty = "elementTypeOrEmpty";

	public static final FieldNameVector names = FieldNameVector.toMap(CollectionsFields.class);

	private CollectionsFields() {
	}
}
