package com.aries.data.viewdata;

import java.io.Serializable;

public class ErrorCountSearchCondition implements Serializable {
	public final ErrorListSearchCondition listCondition;
	public final long intervalInMinute;

	public ErrorCountSearchCondition(ErrorListSearchCondition listCondition, long intervalInMinute) {
		this.listCondition = listCondition;
		this.intervalInMinute = intervalInMinute;
	}
}
