package com.aries.data.record;

import java.io.Serializable;

/** Statistic of the calls to one SQL or external call name made by one application. */
public class ApplicationToRemoteCallStatistic implements Serializable {
	private static final long serialVersionUID = 1L;

	public final int applicationNameKey;
	public final RemoteCallStatistic remoteCallStatistic;

	public ApplicationToRemoteCallStatistic(int applicationNameKey, RemoteCallStatistic remoteCallStatistic) {
		this.applicationNameKey = applicationNameKey;
		this.remoteCallStatistic = remoteCallStatistic;
	}
}
