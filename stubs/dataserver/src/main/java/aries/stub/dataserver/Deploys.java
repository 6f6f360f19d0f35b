/* Stand-in for the data server, which is not in this repository: deploy events, their files and the watched folders. */
package aries.stub.dataserver;

import aries.stub.dataserver.DataServerStub.Agent;
import aries.stub.dataserver.DataServerStub.Upload;
import com.aries.data.viewdata.DeployEventKeyAndCollectTime;
import com.aries.data.viewdata.DeployEventSearchViewData;
import com.aries.data.viewdata.DeployEventViewData;
import com.aries.data.viewdata.DeployResource;
import com.aries.data.viewdata.DeployResourceExcludingContentsAndBinaryResource;
import com.aries.data.viewdata.MonthlyDeployEventSearchViewData;
import com.aries.data.viewdata.ResourceModificationByDirectorySettingItemViewData;
import com.aries.data.viewdata.ResourceModificationByDirectorySettingViewData;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The deploy events agents sent (raw data 9, as aries.control.marshal.Marshallers writes them: key, start and end time,
 * file name, size and last modified, event type; timed when received) and their files (raw data 10: event key, name,
 * contents, last modified, type, size, the class file's bytes), as the view's DeployEventViewData and DeployResource
 * (instance id: the oid, as the stand-in numbers instances; no status is sent: 0); and the folders whose changes the
 * view asks to watch (732/2), kept and listed back, not applied to the agents (none running).
 */
final class Deploys {
	private static final int DEPLOY_EVENT = 9;
	private static final int DEPLOY_RESOURCE = 10;

	private final DataServerStub stub;
	private final Map<Integer, ResourceModificationByDirectorySettingItemViewData> folders = new ConcurrentHashMap<>();

	Deploys(DataServerStub stub) {
		this.stub = stub;
	}

	/** 727/1: the deploy events received in the time range on the instances (none: all), of the keys and file name asked. */
	List<DeployEventViewData> list(DeployEventSearchViewData request) {
		List<DeployEventViewData> found = new ArrayList<DeployEventViewData>();
		for (DeployEventViewData event : events(request.instanceOids)) {
			if (event.collectTime >= request.startTime && event.collectTime <= request.endTime
					&& (request.keys.isEmpty() || request.keys.contains(event.key)) && (request.fileNameOrNull == null
							|| event.fileName != null && event.fileName.contains(request.fileNameOrNull))) {
				found.add(event);
			}
		}
		return found;
	}

	/** 727/4: the count of deploy events on the instances each day of the month (1-12), in the stand-in's time zone. */
	Map<Date, Integer> monthly(MonthlyDeployEventSearchViewData request) {
		Map<Date, Integer> counts = new TreeMap<Date, Integer>();
		for (DeployEventViewData event : events(request.instanceOids)) {
			LocalDate day = Instant.ofEpochMilli(event.collectTime).atZone(ZoneId.systemDefault()).toLocalDate();
			if (day.getYear() == request.year && day.getMonthValue() == request.month) {
				counts.merge(Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant()), 1, Integer::sum);
			}
		}
		return counts;
	}

	/** 727/7: the latest deploy event of the same instance and file before the event of the key, or null. */
	DeployEventViewData previous(DeployEventKeyAndCollectTime request) {
		List<DeployEventViewData> events = events(Collections.emptyList());
		for (int i = events.size() - 1; i >= 0; i--) {
			DeployEventViewData given = events.get(i);
			for (int j = i - 1; given.key == request.key && j >= 0; j--) {
				if (events.get(j).instanceId == given.instanceId && Objects.equals(events.get(j).fileName, given.fileName)) {
					return events.get(j);
				}
			}
		}
		return null;
	}

	/** 727/3, 727/8: the files of the deploy event of the key. */
	List<DeployResource> resources(long deployEventKey) {
		List<DeployResource> resources = new ArrayList<DeployResource>();
		for (Agent agent : stub.knownAgents()) {
			for (Upload upload : RawData.of(stub, agent.oid, DEPLOY_RESOURCE)) {
				List<byte[]> fields = RawData.list(RawData.content(upload));
				if (RawData.number(fields.get(0)) == deployEventKey) {
					byte[] classFile = fields.get(6);
					resources.add(new DeployResource(new DeployResourceExcludingContentsAndBinaryResource((short) agent.oid,
							upload.time, deployEventKey, RawData.string(fields.get(1)), RawData.number(fields.get(3)),
							(byte) RawData.number(fields.get(4)), (byte) 0), RawData.string(fields.get(2)),
							classFile.length == 0 ? null : Arrays.copyOfRange(classFile, 1, classFile.length)));
				}
			}
		}
		return resources;
	}

	/** 732/1: the folders kept, by instance. */
	List<ResourceModificationByDirectorySettingViewData> folders() {
		List<ResourceModificationByDirectorySettingViewData> list = new ArrayList<>();
		for (ResourceModificationByDirectorySettingItemViewData setting : new TreeMap<>(folders).values()) {
			list.add(new ResourceModificationByDirectorySettingViewData(setting, new ArrayList<String>(), 0, false));
		}
		return list;
	}

	/** 732/2 */
	Boolean saveFolders(ResourceModificationByDirectorySettingItemViewData setting) {
		folders.put(setting.instanceOid, setting);
		return true;
	}

	/** 732/3 */
	Boolean removeFolders(Integer oid) {
		return folders.remove(oid) != null;
	}

	/** The deploy events of the instances (none: every known one), the oldest first. */
	private List<DeployEventViewData> events(List<Integer> oids) {
		List<DeployEventViewData> events = new ArrayList<DeployEventViewData>();
		for (Agent agent : stub.knownAgents()) {
			if (!oids.isEmpty() && !oids.contains(agent.oid)) {
				continue;
			}
			for (Upload upload : RawData.of(stub, agent.oid, DEPLOY_EVENT)) {
				List<byte[]> fields = RawData.list(RawData.content(upload));
				events.add(new DeployEventViewData(RawData.number(fields.get(0)), (short) agent.oid, upload.time,
						RawData.number(fields.get(1)), RawData.number(fields.get(2)), RawData.nullableString(fields.get(3)),
						RawData.number(fields.get(4))));
			}
		}
		events.sort(Comparator.comparingLong(event -> event.collectTime));
		return events;
	}
}
