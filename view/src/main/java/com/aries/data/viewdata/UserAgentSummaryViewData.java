package com.aries.data.viewdata;

import java.io.Serializable;

public class UserAgentSummaryViewData implements Serializable {
	public final int userAgentHash;
	public final String device;
	public final String os;
	public final String osVersion;
	public final String browser;
	public final String browserVersion;
	public final Statistics statistics;

	public UserAgentSummaryViewData(int userAgentHash, String device, String os, String osVersion, String browser,
			String browserVersion, Statistics statistics) {
		this.userAgentHash = userAgentHash;
		this.device = device;
		this.os = os;
		this.osVersion = osVersion;
		this.browser = browser;
		this.browserVersion = browserVersion;
		this.statistics = statistics;
	}

	public static class Statistics implements Serializable {
		public final long hitSum;
		public final long responseTimeSum;

		public Statistics(long hitSum, long responseTimeSum) {
			this.hitSum = hitSum;
			this.responseTimeSum = responseTimeSum;
		}
	}
}
