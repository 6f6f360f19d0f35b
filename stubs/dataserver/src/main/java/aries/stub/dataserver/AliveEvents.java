/* Stand-in for the data server, which is not in this repository: the alive events of the dashboard. */
package aries.stub.dataserver;

import aries.core.EventLevelDef;
import aries.core.SystemOidFactory;
import com.aries.data.viewdata.AliveEventCountByLevelViewData;
import com.aries.data.viewdata.EventViewData;
import com.aries.data.viewdata.GetAliveEventsOnCacheSearchCondition;
import com.aries.data.viewdata.OTypeOidPairViewData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The events of Events not recovered yet, for the objects the view asks about: an instance (otype 1) has its own, the
 * domain (otype 1, the domain oid) those of all its instances, a business (otype 2) none, as Events raises no event
 * for a business.
 */
final class AliveEvents {
	private final Events events;

	AliveEvents(Events events) {
		this.events = events;
	}

	/** 730/8: the latest alive events of the objects, at most countLimit, the latest first. */
	List<EventViewData> list(GetAliveEventsOnCacheSearchCondition condition) {
		List<EventViewData> found = new ArrayList<EventViewData>();
		for (EventViewData event : events.alive()) {
			if (concerns(condition.ariesObjects, event)) {
				found.add(event);
			}
		}
		Collections.reverse(found);
		return new ArrayList<EventViewData>(found.subList(0, Math.min(found.size(), Math.max(0, condition.countLimit))));
	}

	/** 730/9: the count of alive events of each object by level, zero where none. */
	Map<OTypeOidPairViewData, AliveEventCountByLevelViewData> count(List<OTypeOidPairViewData> objects) {
		List<EventViewData> alive = events.alive();
		Map<OTypeOidPairViewData, AliveEventCountByLevelViewData> counts = new HashMap<>();
		for (OTypeOidPairViewData object : objects) {
			counts.put(object, new AliveEventCountByLevelViewData(count(alive, object, EventLevelDef.NORMAL),
					count(alive, object, EventLevelDef.WARNING), count(alive, object, EventLevelDef.FATAL)));
		}
		return counts;
	}

	private static int count(List<EventViewData> alive, OTypeOidPairViewData object, byte level) {
		int count = 0;
		for (EventViewData event : alive) {
			if (event.level == level && concerns(Collections.singletonList(object), event)) {
				count++;
			}
		}
		return count;
	}

	private static boolean concerns(List<OTypeOidPairViewData> objects, EventViewData event) {
		for (OTypeOidPairViewData object : objects) {
			if (object.oType == event.otype && (object.oid == event.oid || object.oid == SystemOidFactory.getDomainOid())) {
				return true;
			}
		}
		return false;
	}
}
