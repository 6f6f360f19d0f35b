package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class StackTraceSummaryResponse implements Serializable {
	public final List<StackTraceSummary> summaries;
	public final StackTraceSummaryCollectConfig config;

	public StackTraceSummaryResponse(List<StackTraceSummary> summaries, StackTraceSummaryCollectConfig config) {
		this.summaries = summaries;
		this.config = config;
	}
}
