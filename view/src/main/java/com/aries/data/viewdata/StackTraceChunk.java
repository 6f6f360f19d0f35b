package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class StackTraceChunk implements Serializable {
	private final long key;
	private final List<StackTraceViewData> stackTraces;

	public StackTraceChunk(long key, List<StackTraceViewData> stackTraces) {
		this.key = key;
		this.stackTraces = stackTraces;
	}

	public long getKey() {
		return key;
	}

	public List<StackTraceViewData> getStackTraces() {
		return stackTraces;
	}
}
