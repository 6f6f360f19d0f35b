package com.aries.data.viewdata;

import java.io.Serializable;

/** Hours of the day, start and end inclusive (0-24). */
public class OperatingHourRange implements Serializable {
	public final int start;
	public final int end;

	public OperatingHourRange(int start, int end) {
		this.start = start;
		this.end = end;
	}
}
