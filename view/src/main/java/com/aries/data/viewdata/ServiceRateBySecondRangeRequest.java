package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class ServiceRateBySecondRangeRequest implements Serializable {
	public final List<SecondRange> secondRanges;

	public ServiceRateBySecondRangeRequest(List<SecondRange> secondRanges) {
		this.secondRanges = secondRanges;
	}
}
