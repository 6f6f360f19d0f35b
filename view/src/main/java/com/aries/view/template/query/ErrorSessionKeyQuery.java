/*
 * Opens multi-domain search sessions for error and event data and returns the session key string
 * that MultiDomainSearch hands back. Each method turns its type codes into a list condition or an
 * event condition. It pairs that condition with a time range and object-type filter over the
 * domain-to-oid map, adds the operating hour range, and submits the request to one search kind.
 * The count methods wrap the same list condition with intervalInMinute, so a list and a count
 * built from the same inputs filter alike.
 */
package com.aries.view.template.query;

import com.aries.data.db.TypeConverter;
import com.aries.data.viewdata.ErrorCountSearchCondition;
import com.aries.data.viewdata.ErrorListSearchCondition;
import com.aries.data.viewdata.EventCountSearchCondition;
import com.aries.data.viewdata.EventListSearchCondition;
import com.aries.data.viewdata.OperatingHourRange;
import com.aries.data.viewdata.TimeRangeAndOidFilter;
import com.aries.data.viewdata.TimeRangeAndOidSupportingSearchRequest;
import com.aries.data.viewdata.TimeRangeViewData;
import com.aries.view.service.MultiDomainSearch;

import java.util.Map;
import java.util.Set;

/**
 * 에러/이벤트 관련 세션키 생성 쿼리
 */
@SuppressWarnings("unused")
public class ErrorSessionKeyQuery {
	
	/**
	 * This row cap is passed only to the error list session; the count and event searches are
	 * created without a limit argument.
	 */
	private static final int ERROR_LIMIT_COUNT = 1_000_000;
	
	/**
	 * 에러 목록 검색
	 */
	public static String createForErrorList(Map<Short, Set<Integer>> domainToOids, byte otype, long stime, long etime, int shour, int ehour, short[] types) {
		
		ErrorListSearchCondition param = new ErrorListSearchCondition(TypeConverter.toList(types), null, false);
		
		TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(
				new TimeRangeViewData(stime, etime),
				otype,
				domainToOids);
		
		return MultiDomainSearch.GET_ERROR_LIST.createSession(new TimeRangeAndOidSupportingSearchRequest<ErrorListSearchCondition> (
				param,
				timeRangeAndOidFilter,
				new OperatingHourRange(shour, ehour)),
				ERROR_LIMIT_COUNT);
	}
	
	/**
	 * 에러 건수 검색
	 */
	public static String createForErrorCount(Map<Short, Set<Integer>> domainToOids, byte otype, long stime, long etime, int shour, int ehour, short[] types, int intervalInMinute) {
		
		ErrorListSearchCondition listCond = new ErrorListSearchCondition(TypeConverter.toList(types), null, false);
		// The count condition reuses the error list condition unchanged and adds only the
		// interval.
		ErrorCountSearchCondition param = new ErrorCountSearchCondition(listCond, intervalInMinute);
		
		TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(
				new TimeRangeViewData(stime, etime),
				otype,
				domainToOids);
		
		return MultiDomainSearch.GET_ERROR_COUNT.createSession(new TimeRangeAndOidSupportingSearchRequest<ErrorCountSearchCondition> (
				param,
				timeRangeAndOidFilter,
				new OperatingHourRange(shour, ehour)));
	}
	
	/**
	 * 에러/이벤트 목록 검색
	 */
	public static String createForEventList(Map<Short, Set<Integer>> domainToOids, byte otype, long stime, long etime, int shour, int ehour, short[] types, byte[] levels) {
		
		// The metrics flag is derived from the codes themselves: any code below 1 sets it, e.g.
		// types {0, 5} give true and {3, 5} give false.
		EventListSearchCondition param = new EventListSearchCondition(
				TypeConverter.toList(types),
				includeMetricsEvent(types),
				TypeConverter.toList(levels),
				false,
				false,
				false);
		
		TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(
				new TimeRangeViewData(stime, etime),
				otype,
				domainToOids);
		
		return MultiDomainSearch.GET_EVENT_LIST.createSession(new TimeRangeAndOidSupportingSearchRequest<EventListSearchCondition> (
				param,
				timeRangeAndOidFilter,
				new OperatingHourRange(shour, ehour)));
	}
	
	public static String createForEventCount(Map<Short, Set<Integer>> domainToOids, byte otype, long stime, long etime, int shour, int ehour, short[] types, byte[] levels, int intervalInMinute) {
		
		EventListSearchCondition listCond = new EventListSearchCondition(
				TypeConverter.toList(types),
				includeMetricsEvent(types),
				TypeConverter.toList(levels),
				false,
				false,
				false);
		// This is the same event condition as in createForEventList, wrapped with the interval and
		// a false flag.
		EventCountSearchCondition param = new EventCountSearchCondition(listCond, intervalInMinute, false);
		
		TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(
				new TimeRangeViewData(stime, etime),
				otype,
				domainToOids);
		
		return MultiDomainSearch.GET_EVENT_COUNT.createSession(new TimeRangeAndOidSupportingSearchRequest<EventCountSearchCondition> (
				param,
				timeRangeAndOidFilter,
				new OperatingHourRange(shour, ehour)));
	}
	
	/**
	 * 메트릭스 이벤트가 포함되었는지 체크하는 코드
	 * @param types 검색 이벤트 코드
	 * @return 메트릭스 이벤트 포함 여부
	 */
	private static boolean includeMetricsEvent(short[] types) {
		// Returns on the first code below 1; an empty array yields false.
		for(short type: types) {
			if(type < 1) {
				return true;
			}
		}
		return false;
	}
}
