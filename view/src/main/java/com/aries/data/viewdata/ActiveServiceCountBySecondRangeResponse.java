package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

/** Active service counts by section; a missing map reads as empty. */
public class ActiveServiceCountBySecondRangeResponse implements Serializable {
	public final Map<Integer, Map<SecondRange, Integer>> countByInstance;
	public final Map<Integer, Map<SecondRange, Integer>> countByBusiness;
	public final Map<SecondRange, Integer> countForDomain;

	public ActiveServiceCountBySecondRangeResponse(Map<Integer, Map<SecondRange, Integer>> countByInstance,
			Map<Integer, Map<SecondRange, Integer>> countByBusiness, Map<SecondRange, Integer> countForDomain) {
		this.countByInstance = countByInstance;
		this.countByBusiness = countByBusiness;
		this.countForDomain = countForDomain;
	}

	public Map<Integer, Map<SecondRange, Integer>> getCountByInstanceOrEmpty() {
		return countByInstance == null ? Collections.<Integer, Map<SecondRange, Integer>>emptyMap() : countByInstance;
	}

	public Map<Integer, Map<SecondRange, Integer>> getCountByBusinessOrEmpty() {
		return countByBusiness == null ? Collections.<Integer, Map<SecondRange, Integer>>emptyMap() : countByBusiness;
	}

	public Map<SecondRange, Integer> getCountForDomainOrEmpty() {
		return countForDomain == null ? Collections.<SecondRange, Integer>emptyMap() : countForDomain;
	}
}
