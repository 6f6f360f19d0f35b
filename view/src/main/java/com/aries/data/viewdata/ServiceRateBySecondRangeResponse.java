package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.Map;

/** Services per second ended in each section of elapsed seconds. */
public class ServiceRateBySecondRangeResponse implements Serializable {
	public final Map<Integer, Map<SecondRange, Double>> rateByInstance;
	public final Map<SecondRange, Double> rateForDomain;

	public ServiceRateBySecondRangeResponse(Map<Integer, Map<SecondRange, Double>> rateByInstance,
			Map<SecondRange, Double> rateForDomain) {
		this.rateByInstance = rateByInstance;
		this.rateForDomain = rateForDomain;
	}
}
