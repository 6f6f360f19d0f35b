package com.aries.data.viewdata;

import java.io.Serializable;

/** CPU usage rates (0-1). */
public class CpuUsageViewData implements Serializable {
	public final double total;
	public final Separated separatedOrNull;

	public CpuUsageViewData(double total, Separated separatedOrNull) {
		this.total = total;
		this.separatedOrNull = separatedOrNull;
	}

	public static class Separated implements Serializable {
		public final double user;
		public final double sys;
		public final double nice;
		public final double wait;

		public Separated(double user, double sys, double nice, double wait) {
			this.user = user;
			this.sys = sys;
			this.nice = nice;
			this.wait = wait;
		}
	}
}
