/* Stand-in for the data server, which is not in this repository: the application statistics searched by session. */
package aries.stub.dataserver;

import aries.stub.dataserver.DataServerStub.Agent;
import com.aries.data.command.service.GroupingServiceStatisticFilter;
import com.aries.data.record.ApplicationStatistic;
import com.aries.data.viewdata.ApplicationStatisticFilter;
import com.aries.data.viewdata.NameAndStatistic;
import com.aries.data.viewdata.PartialResponseBySession;
import com.aries.data.viewdata.TimeRangeAndOidFilter;
import com.aries.data.viewdata.TimeRangeAndOidSupportingSearchRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The statistics of the applications (739/1 opens the search and gives its key, 739/2 answers it in one complete
 * part): ServiceTopN's sums of the transactions received in the time range on the instances asked (otype 1, by the
 * domain of each agent), of the application name keys asked (none: all), one NameAndStatistic an application, named
 * by its key as the view's name grouping reads it; its bad responses are those the response rules judge slow.
 */
final class ApplicationStatistics {
	private static final PartialResponseBySession<List<NameAndStatistic>> NONE = new PartialResponseBySession<>(false, 1,
			new ArrayList<>());

	private final DataServerStub stub;
	private final ServiceTopN services;
	private final SearchSessions sessions = new SearchSessions();

	ApplicationStatistics(DataServerStub stub, ServiceTopN services) {
		this.stub = stub;
		this.services = services;
	}

	String open(TimeRangeAndOidSupportingSearchRequest<GroupingServiceStatisticFilter> request) {
		TimeRangeAndOidFilter asked = request.timeRangeAndOidFilter;
		List<Integer> keys = ((ApplicationStatisticFilter) request.request.filter).applicationNameKeys;
		Set<Integer> oids = new HashSet<>();
		for (Agent agent : stub.knownAgents()) {
			if (asked.otype == ViewQueries.OTYPE_INSTANCE && asked.domainOidPairs
					.getOrDefault(agent.info.shortValue("domainId"), Collections.emptySet()).contains(agent.oid)) {
				oids.add(agent.oid);
			}
		}
		ArrayList<NameAndStatistic> found = new ArrayList<>();
		for (ServiceTopN.Group g : services.groups(ServiceTopN.APPLICATION, asked.timeRange.startTime,
				asked.timeRange.endTime, t -> oids.contains(t.instanceOid)
						&& (keys.isEmpty() || keys.contains(t.applicationNameKey))).values()) {
			found.add(new NameAndStatistic(String.valueOf(g.hash), new ApplicationStatistic(g.hash, g.count, g.errors, g.slow,
					g.elapsed, g.squares, g.max, g.cpu, (int) g.sqlCount, g.sqlTime, (int) g.fetchCount, g.fetchTime,
					(int) g.callCount, g.callTime, g.frontEndCount, g.frontEnd, g.network)));
		}
		return String.valueOf(sessions.open(new PartialResponseBySession<>(false, 1, found)));
	}

	PartialResponseBySession<List<NameAndStatistic>> part(String key) {
		return sessions.take(Long.parseLong(key), NONE);
	}
}
