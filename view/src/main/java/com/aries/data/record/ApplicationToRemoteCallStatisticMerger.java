package com.aries.data.record;

public class ApplicationToRemoteCallStatisticMerger implements Merger<ApplicationToRemoteCallStatistic> {
	public static final ApplicationToRemoteCallStatisticMerger INSTANCE = new ApplicationToRemoteCallStatisticMerger();

	public ApplicationToRemoteCallStatistic merge(ApplicationToRemoteCallStatistic a, ApplicationToRemoteCallStatistic b) {
		return new ApplicationToRemoteCallStatistic(a.applicationNameKey,
				RemoteCallStatisticMerger.INSTANCE.merge(a.remoteCallStatistic, b.remoteCallStatistic));
	}
}
