package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

/** Active SQL counts by section; a missing map reads as empty. */
public class ActiveSqlCountBySecondRangeResponse implements Serializable {
	public final Map<Integer, Map<SecondRange, Integer>> countByInstance;
	public final Map<SecondRange, Integer> countForDomain;

	public ActiveSqlCountBySecondRangeResponse(Map<Integer, Map<SecondRange, Integer>> countByInstance,
			Map<SecondRange, Integer> countForDomain) {
		this.countByInstance = countByInstance;
		this.countForDomain = countForDomain;
	}

	public Map<Integer, Map<SecondRange, Integer>> getCountByInstanceOrEmpty() {
		return countByInstance == null ? Collections.<Integer, Map<SecondRange, Integer>>emptyMap() : countByInstance;
	}

	public Map<SecondRange, Integer> getCountForDomainOrEmpty() {
		return countForDomain == null ? Collections.<SecondRange, Integer>emptyMap() : countForDomain;
	}
}
