package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.Map;

public class ActiveSqlCountAsInstanceBunchAndDomainSummaryViewData implements Serializable {
	public final CountAsElapsedTimeOrRunningTimeSecondSectionViewData countForDomain;
	public final Map<Integer, CountAsElapsedTimeOrRunningTimeSecondSectionViewData> countForInstanceBunch;

	public ActiveSqlCountAsInstanceBunchAndDomainSummaryViewData(CountAsElapsedTimeOrRunningTimeSecondSectionViewData countForDomain,
			Map<Integer, CountAsElapsedTimeOrRunningTimeSecondSectionViewData> countForInstanceBunch) {
		this.countForDomain = countForDomain;
		this.countForInstanceBunch = countForInstanceBunch;
	}
}
