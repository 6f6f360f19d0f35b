package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.Map;

public class GcTimeByMemoryArea implements Serializable {
	public final Map<String, Long> memoryAreaNameGcTimePair;

	public GcTimeByMemoryArea(Map<String, Long> memoryAreaNameGcTimePair) {
		this.memoryAreaNameGcTimePair = memoryAreaNameGcTimePair;
	}
}
