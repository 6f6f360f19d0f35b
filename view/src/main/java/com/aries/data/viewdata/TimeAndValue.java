package com.aries.data.viewdata;

import java.io.Serializable;

public class TimeAndValue implements Serializable {
	public final long time;
	public final double value;

	public TimeAndValue(long time, double value) {
		this.time = time;
		this.value = value;
	}
}
