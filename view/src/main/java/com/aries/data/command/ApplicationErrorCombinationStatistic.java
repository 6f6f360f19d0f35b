package com.aries.data.command;

import java.io.Serializable;

/** Count of one error type in one application; groupingName is the name of the group it was counted in. */
public class ApplicationErrorCombinationStatistic implements Serializable {
	private static final long serialVersionUID = 1L;

	public final String groupingName;
	public final int applicationNameKey;
	public final short errorType;
	public final int count;

	public ApplicationErrorCombinationStatistic(String groupingName, int applicationNameKey, short errorType, int count) {
		this.groupingName = groupingName;
		this.applicationNameKey = applicationNameKey;
		this.errorType = errorType;
		this.count = count;
	}
}
