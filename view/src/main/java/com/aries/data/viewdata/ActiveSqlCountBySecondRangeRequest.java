package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class ActiveSqlCountBySecondRangeRequest implements Serializable {
	public final List<SecondRange> secondRanges;

	public ActiveSqlCountBySecondRangeRequest(List<SecondRange> secondRanges) {
		this.secondRanges = secondRanges;
	}
}
