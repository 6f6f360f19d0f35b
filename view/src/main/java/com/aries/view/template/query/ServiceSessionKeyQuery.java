/*
 * Opens statistic search sessions for applications, SQL and external calls and returns the session
 * key from MultiDomainSearch. Each method builds the same time range and object-type filter over
 * the domain-to-oid map. It then wraps the optional hashes with the grouping period in a filter
 * and submits that filter inside a GroupingServiceStatisticFilter. No operating hour range is
 * attached to these requests.
 */
package com.aries.view.template.query;

import com.aries.data.command.service.GroupingServiceStatisticFilter;
import com.aries.data.def.StatisticGroupingTypeDef;
import com.aries.data.viewdata.ApplicationStatisticFilter;
import com.aries.data.viewdata.RemoteCallStatisticFilter;
import com.aries.data.viewdata.TimeRangeAndOidFilter;
import com.aries.data.viewdata.TimeRangeAndOidSupportingSearchRequest;
import com.aries.data.viewdata.TimeRangeViewData;
import com.aries.view.service.MultiDomainSearch;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

@SuppressWarnings("unused")
public class ServiceSessionKeyQuery {
	
	public static String createForApplication(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype, int[] hashes, StatisticGroupingTypeDef period) {
		
		TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(
				new TimeRangeViewData(stime, etime),
				otype,
				domainToOids);

		ApplicationStatisticFilter filter = new ApplicationStatisticFilter(
				hashes == null ? Collections.emptyList() : Arrays.asList(ArrayUtils.toObject(hashes)),
				period);
		
		// Only the application search also passes period to GroupingServiceStatisticFilter; the
		// SQL and external call searches pass the filter alone.
		return MultiDomainSearch.GET_APPLICATION_STATISTIC.createSession(new TimeRangeAndOidSupportingSearchRequest<GroupingServiceStatisticFilter> (
				new GroupingServiceStatisticFilter (
						filter,
						period),
						timeRangeAndOidFilter));
	}
	
	public static String createForSQL(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype, int[] hashes, StatisticGroupingTypeDef period) {
		
		TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(
				new TimeRangeViewData(stime, etime),
				otype,
				domainToOids);
		
		// The SQL and external call methods share RemoteCallStatisticFilter and differ only in the
		// search kind they submit to.
		RemoteCallStatisticFilter filter = new RemoteCallStatisticFilter(
				hashes == null ? Collections.emptyList() : Arrays.asList(ArrayUtils.toObject(hashes)),
				period);
		
		return MultiDomainSearch.GET_SQL_STATISTIC.createSession(new TimeRangeAndOidSupportingSearchRequest<GroupingServiceStatisticFilter> (
				new GroupingServiceStatisticFilter (
						filter),
						timeRangeAndOidFilter));
	}
	
	public static String createForExternalCall(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype, int[] hashes, StatisticGroupingTypeDef period) {
		
		TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(
				new TimeRangeViewData(stime, etime),
				otype,
				domainToOids);
		
		RemoteCallStatisticFilter filter = new RemoteCallStatisticFilter(
				hashes == null ? Collections.emptyList() : Arrays.asList(ArrayUtils.toObject(hashes)),
				period);
		
		return MultiDomainSearch.GET_EXTERNAL_CALL_STATISTIC.createSession(new TimeRangeAndOidSupportingSearchRequest<GroupingServiceStatisticFilter> (
				new GroupingServiceStatisticFilter (
						filter),
						timeRangeAndOidFilter));
	}
}
