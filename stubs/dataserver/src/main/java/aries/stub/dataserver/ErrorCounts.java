/* Stand-in for the data server, which is not in this repository: the error counts of the statistics analysis. */
package aries.stub.dataserver;

import com.aries.data.command.CountForOneApplication;
import com.aries.data.command.CountForOneErrorType;
import com.aries.data.command.GetErrorCountForOneApplicationRequest;
import com.aries.data.command.GetErrorCountForOneErrorTypeRequest;
import com.aries.data.command.OidFilter;
import com.aries.data.viewdata.ErrorViewData;
import com.aries.data.viewdata.PartialResponseBySession;
import com.aries.data.viewdata.TimeRangeAndOidFilter;
import com.aries.data.viewdata.TimeRangeViewData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * The error counts of StatisticsAnalysisServiceImpl, by session, from the errors of the objects in the time range (as
 * 728/1 lists them): by error type (733/3, 4), by error type for one application (733/1, 2: the errors whose application
 * is the key's text type 4) and by application name for one error type (733/5, 6).
 */
final class ErrorCounts {
	private static final byte TEXT_APPLICATION = 4;

	private final DataServerStub stub;
	private final EventTables tables;
	private final SearchSessions sessions = new SearchSessions();

	ErrorCounts(DataServerStub stub, EventTables tables) {
		this.stub = stub;
		this.tables = tables;
	}

	/** 733/3 */
	String byType(TimeRangeAndOidFilter filter) {
		return String.valueOf(sessions.open(byType(tables.errors(filter, new ArrayList<Short>()))));
	}

	/** 733/1 */
	String byTypeOfApplication(GetErrorCountForOneApplicationRequest request) {
		String application = stub.getText(TEXT_APPLICATION, request.applicationNameKey);
		List<ErrorViewData> errors = errors(request.timeRange, request.oidFilter, new ArrayList<Short>());
		errors.removeIf(error -> !Objects.equals(application, error.applicationNameOrNull));
		return String.valueOf(sessions.open(byType(errors)));
	}

	/** 733/5 */
	String byApplicationOfType(GetErrorCountForOneErrorTypeRequest request) {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (ErrorViewData error : errors(request.timeRange, request.oidFilter, Collections.singletonList(request.errorType))) {
			counts.merge(error.applicationNameOrNull, 1, Integer::sum);
		}
		List<CountForOneApplication> rows = new ArrayList<CountForOneApplication>();
		counts.forEach((application, count) -> rows.add(new CountForOneApplication(application, count)));
		return String.valueOf(sessions.open(rows));
	}

	/** 733/2, 4, 6: the one part of a session, complete (an unknown session is empty). */
	PartialResponseBySession<List<?>> part(String session) {
		return new PartialResponseBySession<List<?>>(false, 1, sessions.take(Long.parseLong(session), new ArrayList<Object>()));
	}

	private List<ErrorViewData> errors(TimeRangeViewData timeRange, OidFilter oids, List<Short> errorTypes) {
		return tables.errors(new TimeRangeAndOidFilter(timeRange, oids.otype, Collections.singletonMap((short) 0, oids.oids)),
				errorTypes);
	}

	private static List<CountForOneErrorType> byType(List<ErrorViewData> errors) {
		Map<Short, Integer> counts = new TreeMap<Short, Integer>();
		for (ErrorViewData error : errors) {
			counts.merge(error.errorType, 1, Integer::sum);
		}
		List<CountForOneErrorType> rows = new ArrayList<CountForOneErrorType>();
		counts.forEach((type, count) -> rows.add(new CountForOneErrorType(type, count)));
		return rows;
	}
}
