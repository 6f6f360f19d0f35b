package aries.core.field;

import aries.util.FieldNameVector;

/** Columns of the agent log file list. */
public class AgentLogInfoFields {
	public static final String path = "path";
	public static final String name = "name";
	public static final String lastModified = "lastModified";
	public static final String length = "length";

	public static final FieldNameVector names = FieldNameVector.toMap(AgentLogInfoFields.class);

	private AgentLogInfoFields() {
	}
}
