package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.List;

/** The conditions of an X-View search session; an empty filter list does not filter. */
public class CreateXViewSearchSessionViewData implements Serializable {
	public final long startTime;
	public final long endTime;
	public final boolean profileMode;
	public final int minResponseTime;
	public final boolean excludeBot;
	public final List<Integer> instanceOidFilter;
	public final List<Integer> businessOidFilter;
	public final List<String> excludedApplicationNameFilter;
	public final List<String> applicationNameFilter;
	public final List<String> sqlFilter;
	public final List<String> sqlParameterFilter;
	public final List<String> externalCallFilter;
	public final List<Long> txIdFilter;
	public final List<String> guidFilter;
	public final List<String> ipFilter;
	public final List<String> methodFilter;
	public final List<String> fileFilter;
	public final List<String> messageFilter;
	public final List<String> userIdFilter;

	public CreateXViewSearchSessionViewData(long startTime, long endTime, boolean profileMode,
			int minResponseTime, boolean excludeBot, List<Integer> instanceOidFilter,
			List<Integer> businessOidFilter, List<String> excludedApplicationNameFilter,
			List<String> applicationNameFilter, List<String> sqlFilter, List<String> sqlParameterFilter,
			List<String> externalCallFilter, List<Long> txIdFilter, List<String> guidFilter,
			List<String> ipFilter, List<String> methodFilter, List<String> fileFilter, List<String> messageFilter,
			List<String> userIdFilter) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.profileMode = profileMode;
		this.minResponseTime = minResponseTime;
		this.excludeBot = excludeBot;
		this.instanceOidFilter = instanceOidFilter;
		this.businessOidFilter = businessOidFilter;
		this.excludedApplicationNameFilter = excludedApplicationNameFilter;
		this.applicationNameFilter = applicationNameFilter;
		this.sqlFilter = sqlFilter;
		this.sqlParameterFilter = sqlParameterFilter;
		this.externalCallFilter = externalCallFilter;
		this.txIdFilter = txIdFilter;
		this.guidFilter = guidFilter;
		this.ipFilter = ipFilter;
		this.methodFilter = methodFilter;
		this.fileFilter = fileFilter;
		this.messageFilter = messageFilter;
		this.userIdFilter = userIdFilter;
	}

	public CreateXViewSearchSessionViewData(long startTime, long endTime, boolean profileMode, int minResponseTime,
			List<Integer> instanceOidFilter, List<Integer> businessOidFilter, List<String> applicationNameFilter,
			List<String> excludedApplicationNameFilter, List<String> sqlFilter, List<String> sqlParameterFilter,
			List<String> externalCallFilter, List<Long> txIdFilter, List<String> guidFilter, List<String> ipFilter,
			List<String> methodFilter, List<String> fileFilter, List<String> messageFilter, List<String> userIdFilter) {
		this(startTime, endTime, profileMode, minResponseTime, false, instanceOidFilter, businessOidFilter,
				excludedApplicationNameFilter, applicationNameFilter, sqlFilter, sqlParameterFilter, externalCallFilter,
				txIdFilter, guidFilter, ipFilter, methodFilter, fileFilter, messageFilter, userIdFilter);
	}
}
