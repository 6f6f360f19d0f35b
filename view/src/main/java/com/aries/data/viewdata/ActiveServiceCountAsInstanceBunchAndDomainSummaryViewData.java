package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.Map;

public class ActiveServiceCountAsInstanceBunchAndDomainSummaryViewData implements Serializable {
	public final CountAsElapsedTimeOrRunningTimeSecondSectionViewData countForDomain;
	public final Map<Integer, CountAsElapsedTimeOrRunningTimeSecondSectionViewData> countForInstanceBunch;

	public ActiveServiceCountAsInstanceBunchAndDomainSummaryViewData(CountAsElapsedTimeOrRunningTimeSecondSectionViewData countForDomain,
			Map<Integer, CountAsElapsedTimeOrRunningTimeSecondSectionViewData> countForInstanceBunch) {
		this.countForDomain = countForDomain;
		this.countForInstanceBunch = countForInstanceBunch;
	}
}
