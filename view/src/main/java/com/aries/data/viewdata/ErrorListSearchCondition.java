package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.List;

/** An empty errorTypes list means all types. */
public class ErrorListSearchCondition implements Serializable {
	public final List<Short> errorTypes;
	public final Integer applicationNameKeyOrNull;
	public final boolean includeOnlyAlive;

	public ErrorListSearchCondition(List<Short> errorTypes, Integer applicationNameKeyOrNull,
			boolean includeOnlyAlive) {
		this.errorTypes = errorTypes;
		this.applicationNameKeyOrNull = applicationNameKeyOrNull;
		this.includeOnlyAlive = includeOnlyAlive;
	}
}
