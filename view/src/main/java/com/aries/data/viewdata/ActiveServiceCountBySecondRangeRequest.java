package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class ActiveServiceCountBySecondRangeRequest implements Serializable {
	public final byte otype;
	public final List<SecondRange> secondRanges;

	public ActiveServiceCountBySecondRangeRequest(byte otype, List<SecondRange> secondRanges) {
		this.otype = otype;
		this.secondRanges = secondRanges;
	}
}
