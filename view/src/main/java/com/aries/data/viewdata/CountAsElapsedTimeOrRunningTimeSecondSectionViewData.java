package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.List;

/** Active counts by second of elapsed (or running) time: index 0-299 one second each, index 300 is 300 seconds and over. */
public class CountAsElapsedTimeOrRunningTimeSecondSectionViewData implements Serializable {
	public final List<Integer> countPerSecondSection;

	public CountAsElapsedTimeOrRunningTimeSecondSectionViewData(List<Integer> countPerSecondSection) {
		this.countPerSecondSection = countPerSecondSection;
	}
}
