/* Stand-in for the data server, which is not in this repository: the view's queries. */
package aries.stub.dataserver;

import aries.lang.BOOL;
import aries.lang.BYTE;
import aries.lang.DOUBLE;
import aries.lang.FLOATS;
import aries.lang.INT;
import aries.lang.INTS;
import aries.lang.LONG;
import aries.lang.LONGS;
import aries.lang.LONG_STRING;
import aries.lang.NUMBERA;
import aries.lang.SHORT;
import aries.lang.STRING;
import aries.lang.TABLE;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.TYPE;
import aries.lang.TYPE_MAP;
import aries.lang.TableHelper;
import aries.lang.TypeUtil;
import aries.lang.record.RealtimeObjectRecord;
import aries.net.packet.ResponsePacket;
import aries.stub.dataserver.DataServerStub.Agent;
import com.aries.data.DetailHeapUsage;
import com.aries.data.command.DataManagingSetting;
import com.aries.data.mng.PartialProfileSaveSetting;
import com.aries.data.rawdata.DetailSunHeapUsage;
import com.aries.data.util.JavaObjectSerializer;
import com.aries.data.viewdata.BasicDomainPolicy;
import com.aries.data.viewdata.DeployEventKeyAndCollectTime;
import com.aries.data.viewdata.DeployResourceSearchRequest;
import com.aries.data.viewdata.GetRawRealtimeDataRequest;
import com.aries.data.viewdata.GetRecentDetailHeapUsageRequest;
import com.aries.data.viewdata.GetRecentDetailHeapUsageResponse;
import com.aries.data.viewdata.MetricValuesForPerformanceBrowserRequest;
import com.aries.data.viewdata.MetricValuesForPerformanceBrowserResponse;
import com.aries.data.viewdata.PartialResponseBySession;
import com.aries.data.viewdata.RecentDetailHeapUsageResponseV2;
import com.aries.data.viewdata.SqlParameterCollectionConfig;
import com.aries.data.viewdata.TimeAndValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The answers to the view's queries (level1, level2), from what the stand-in keeps: the agents, their
 * realtime metrics (722/1 RealtimeObjectRecord, by metric id; the active service ones from ActiveServices, the service
 * ones from the transactions, TransactionMetrics), texts (722/1 TextRecord, LONG_STRING as the view reads them),
 * transactions and profiles (722/2, {@link Transactions}), and the business tree, front-end monitoring setting and
 * page settings (Settings) the view saved. Where it keeps nothing the answer is empty in the
 * shape the caller reads (an empty TMAP/TLIST/TABLE, a java-serialized empty list/map, a null body for
 * "not found"); settings it does not keep are refused (BYTE 0 / false) and read as off/none. Realtime metrics
 * are kept per agent: store key otype 1, the agent's oid. Answers of the view's data classes (com.aries.data) are
 * java-serialized as the view's ViewDataSerializer reads them.
 */
final class ViewQueries {
	interface Query {
		byte[] answer(byte[] body);
	}

	/** The codes of the "simple agent calls": a TMAP with the agent's "oid" (and "paramToAgent", sent on). */
	static final Set<Integer> SIMPLE_AGENT_CALLS = new HashSet<Integer>(Arrays.asList(code(130, 10), code(130, 11),
			code(130, 12), code(130, 13), code(130, 15), code(170, 22), code(170, 23), code(170, 27), code(170, 28),
			code(170, 29)));
	static final String[] AGENT_LIST_HEAD = { "sid", "oid", "instId", "shortName", "longName", "status",
			"license_status", "lastLiveTime", "lastDeadTime", "sessionCount", "languageType", "monitor", "ip",
			"connectedVersion", "jmxConnectionStatus", "confFilePath", "hostName", "usingInstanceNameFromAgent" };
	private static final String[] SESSION_LIST_HEAD = { "sid", "oid", "session", "instId", "addr", "desc", "os",
			"valid", "shortName", "language_type", "version" };
	private static final String[] BUSINESS_HEAD = { "treeIndex", "bizId", "shortName", "longName", "ruleList",
			"badResponseTimeLimit", "oid" };
	static final byte[] OK = ResponsePacket.OK;
	static final byte[] FAIL = ResponsePacket.FAIL;
	private static final byte[] EMPTY_TMAP = new TMAP().toBytes();
	private static final byte[] EMPTY_TLIST = new TLIST().toBytes();
	private static final byte[] EMPTY_LIST = java(new ArrayList<Object>());
	private static final byte[] EMPTY_MAP = java(new HashMap<Object, Object>());
	private static final byte[] FALSE = java(Boolean.FALSE);
	private static final byte[] EMPTY_STRING = java("");
	/** The front-end monitoring setting until the view sets one: a FlatBuffers JenniferFrontConfig, off, no URLs. */
	private static final byte[] FRONT_CONFIG_OFF = { 16, 0, 0, 0, 12, 0, 12, 0, 0, 0, 4, 0, 0, 0, 8, 0, 12, 0, 0, 0, 8, 0,
			0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * What the stand-in does with instances (630/-17): never removes one by itself, gives a duplicate id a free one,
	 * no batch-job domain, keeps a returning agent's id, no initial agent setting.
	 */
	private static final BasicDomainPolicy DOMAIN_POLICY = new BasicDomainPolicy(false, 0, true, false, (byte) 0,
			(byte) 0, -1, true);
	private static final short METRIC_HEAP_AREAS = 425;
	static final byte OTYPE_INSTANCE = 1;
	static final long FIVE_MINUTES = 5 * 60 * 1000L;

	private final DataServerStub stub;
	private final Map<Integer, Query> table = new HashMap<Integer, Query>();
	private final ActiveServices activeServices;
	final Businesses byBusiness;
	private final TransactionMetrics transactionMetrics;
	private final GcMetrics gcMetrics;
	final Statistics statistics;
	private final AtomicLong searchSessions = new AtomicLong();
	private volatile TABLE businesses = new TABLE(BUSINESS_HEAD);
	private volatile byte[] frontConfig = FRONT_CONFIG_OFF;

	ViewQueries(DataServerStub stub) {
		this.stub = stub;
		Events events = new Events(stub, this);
		statistics = new Statistics(stub, this, events);
		ProfileSettings profileSettings = new ProfileSettings();
		ConnectionPools pools = new ConnectionPools(stub);
		TextSessions textSessions = new TextSessions(stub);
		StackTraces stackTraces = new StackTraces(stub);
		Transactions transactions = new Transactions(stub);
		ResponseRules responseRules = new ResponseRules();
		ServiceTopN services = new ServiceTopN(stub, transactions, responseRules);
		byBusiness = new Businesses(services, () -> businesses);
		activeServices = new ActiveServices(stub, byBusiness);
		AliveEvents aliveEvents = new AliveEvents(events);
		Settings settings = new Settings();
		transactionMetrics = new TransactionMetrics(stub, transactions, responseRules);
		gcMetrics = new GcMetrics(stub);
		// V5 instances, agents, businesses, agent config
		on(body -> agentTable(Long.MIN_VALUE, Long.MAX_VALUE).toBytes(), 110, 30);
		on(body -> agentTable(tmap(body).longValue("startTime"), tmap(body).longValue("endTime")).toBytes(), 110, 51);
		on(body -> sessionTable().toBytes(), 110, 20);
		on(this::rename, 110, 10);
		on(this::agentNames, 110, 52);
		on(body -> stub.forget(tmap(body).intValue("agent")) ? OK : FAIL, 110, 63);
		on(body -> java(Instances.known(stub)), 110, 31);
		on(body -> null, 121, 1);
		on(body -> EMPTY_MAP, 121, 2);
		on(body -> EMPTY_TLIST, 170, 21);
		on(body -> {
			TMAP version = new TMAP();
			version.put("versionNumber", new STRING(DataServerStub.VERSION));
			return version.toBytes();
		}, 175, 10);
		on(body -> EMPTY_STRING, 175, 11, 12);
		on(body -> java(DOMAIN_POLICY), 630, -17);
		on(body -> businesses.toBytes(), 624, 12);
		on(this::saveBusinesses, 624, 21);
		on(body -> businessNames(tmap(body)).toBytes(), 624, 16);
		on(body -> businessLevel1().toBytes(), 624, 18);
		// V6 realtime metrics
		on(this::recentMetrics, 520, 70);
		on(this::lastValues, 520, 40);
		on(body -> byBusiness.detail(((LONG) TypeUtil.next(body, 0)).value).toBytes(), 520, 30);
		on(body -> {
			GetRawRealtimeDataRequest request = JavaObjectSerializer.unmarshall(body);
			ArrayList<TimeAndValue> values = new ArrayList<>();
			for (double[] sample : samples(storeKey(request.oTypeOidPair.oType, request.metricId, request.oTypeOidPair.oid),
					request.timeRange.startTime, request.timeRange.endTime)) {
				values.add(new TimeAndValue((long) sample[0], sample[1]));
			}
			return java(values);
		}, 520, 10);
		on(body -> null, 520, 20);
		on(body -> java(SystemCpu.bySection(stub, this)), 723, 2);
		on(body -> EMPTY_TMAP, 723, 1);
		on(body -> pools.alivePoolNames(tmap(body)).toBytes(), 724, 1);
		on(body -> pools.individualMetrics(tmap(body)).toBytes(), 724, 2);
		on(body -> pools.mergedMetrics(tmap(body)).toBytes(), 724, 3);
		on(body -> java(aliveEvents.list(JavaObjectSerializer.unmarshall(body))), 730, 8);
		on(body -> java(aliveEvents.count(JavaObjectSerializer.unmarshall(body))), 730, 9);
		on(body -> java(activeServices.count(JavaObjectSerializer.unmarshall(body))), 735, 3);
		on(body -> java(activeServices.countSql(JavaObjectSerializer.unmarshall(body))), 736, 2);
		on(body -> java(transactions.serviceRate(JavaObjectSerializer.unmarshall(body))), 744, 2);
		on(body -> heapAreas(body, false), 723, 3);
		on(body -> heapAreas(body, true), 723, 5);
		on(body -> java(gcMetrics.byMemoryArea(JavaObjectSerializer.unmarshall(body))), 723, 4);
		// V7 X-View, profiles, texts
		on(body -> java(transactions.createSession(JavaObjectSerializer.unmarshall(body))), 600, 31);
		on(body -> transactions.nextPart(JavaObjectSerializer.unmarshall(body)), 600, 33);
		on(body -> transactions.expire(tmap(body)), 600, 28);
		on(body -> transactions.profileAnswer(tmap(body)), 600, 32);
		on(body -> javaOrNull(transactions.one(tmap(body), true)), 600, 15);
		on(body -> javaOrNull(transactions.one(tmap(body), false)), 600, 18);
		on(body -> javaOrNull(transactions.receiver(tmap(body))), 600, 16);
		on(body -> javaOrNull(transactions.caller(tmap(body))), 600, 23);
		on(body -> java(transactions.byIds(tmap(body))), 600, 17);
		on(body -> java(transactions.inRange(tmap(body))), 600, 29);
		on(body -> java(transactions.byGuid(tmap(body), false)), 600, 24);
		on(body -> java(transactions.byGuid(tmap(body), true)), 600, 25);
		on(body -> new ClientTimes(stub).of(tmap(body)).toBytes(), 601, 10);
		on(this::texts, 570, 81);
		on(body -> java(textSessions.create(JavaObjectSerializer.unmarshall(body))), 570, 90);
		on(body -> textSessions.part(JavaObjectSerializer.unmarshall(body)), 570, 91);
		on(body -> textSessions.expire(JavaObjectSerializer.unmarshall(body)), 570, 92);
		// the settings of the profile and naming pages: get, save, remove, list
		Settings.Kind guids = new Settings.Kind("languageType", "fullMethodDescription");
		on(guids::get, 630, 24);
		on(guids::save, 630, 25);
		on(guids::remove, 630, 26);
		on(body -> guids.list(body, true), 630, 38);
		Settings.Kind userIds = new Settings.Kind("languageType", "fullMethodDescription");
		on(userIds::get, 630, 27);
		on(userIds::save, 630, 28);
		on(userIds::remove, 630, 29);
		on(body -> userIds.list(body, true), 630, 40);
		Settings.Kind externalCalls = new Settings.Kind("ignore", "type", "text", "languageTypeOrZero");
		on(externalCalls::get, 630, 30);
		on(externalCalls::save, 630, 31);
		on(externalCalls::remove, 630, 32);
		on(body -> externalCalls.list(body, true, "ignore"), 630, 39);
		Settings.Kind apis = new Settings.Kind("languageType", "methodPattern");
		on(body -> apis.list(body, false), 630, 43);
		on(apis::save, 630, 44);
		on(apis::remove, 630, 45);
		Settings.Kind methodProfiles = new Settings.Kind("ignore", "type", "text", "languageTypeOrZero");
		on(methodProfiles::get, 630, 60);
		on(body -> methodProfiles.list(body, true, "ignore"), 630, 61);
		on(methodProfiles::save, 630, 62);
		on(methodProfiles::remove, 630, 63);
		Settings.Kind startPoints = new Settings.Kind("ignore", "type", "text", "languageTypeOrZero");
		on(startPoints::get, 630, 64);
		on(body -> startPoints.list(body, true, "ignore"), 630, 65);
		on(startPoints::save, 630, 66);
		on(startPoints::remove, 630, 67);
		Settings.Kind serviceNamings = new Settings.Kind("namingMethod", "type", "text", "languageTypeOrZero");
		on(serviceNamings::get, 630, 70);
		on(serviceNamings::save, 630, 71);
		on(body -> serviceNamings.list(body, true, "namingMethod"), 630, 72);
		on(serviceNamings::remove, 630, 73);
		on(body -> settings.value("startPointNamingRule", new BYTE((byte) 0)).toBytes(), 630, 68);
		on(body -> settings.keep("startPointNamingRule", tmap(body).get("initialNamingType")), 630, 69);
		on(body -> settings.value("externalCallNamingRule", new BYTE((byte) 0)).toBytes(), 630, 41);
		on(body -> settings.keep("externalCallNamingRule", tmap(body).get("value")), 630, 42);
		on(body -> settings.keep("serviceAppendNamingRule", tmap(body).get("value")), 630, 74);
		on(body -> settings.value("serviceAppendNamingRule", new BYTE((byte) 0)).toBytes(), 630, 75);
		on(settings::saveUrlConversion, 630, 85, 86);
		on(settings::removeUrlConversion, 630, 87);
		on(body -> settings.urlConversions().toBytes(), 630, 88);
		on(body -> FAIL, 630, 89);
		on(body -> profileSettings.collections(tmap(body)).toBytes(), 630, 76);
		on(body -> profileSettings.saveCollection(tmap(body)).toBytes(), 630, 77);
		on(body -> profileSettings.jmxConnections(tmap(body)).toBytes(), 630, 79);
		on(body -> profileSettings.saveJmxConnection(tmap(body)), 630, 80);
		on(body -> profileSettings.saveAutoStackTrace(JavaObjectSerializer.unmarshall(body)), 630, 114);
		on(body -> profileSettings.removeAutoStackTrace(JavaObjectSerializer.unmarshall(body)), 630, 115);
		on(body -> java(profileSettings.autoStackTraces()), 630, 116);
		on(body -> profileSettings.saveDomainAutoStackTrace(JavaObjectSerializer.unmarshall(body)), 630, 117);
		on(body -> java(profileSettings.domainAutoStackTrace()), 630, 118);
		on(body -> profileSettings.removeDomainAutoStackTrace(), 630, 119);
		on(body -> java(settings.repetitiveCalls()), 630, 1);
		on(body -> settings.saveRepetitiveCall(JavaObjectSerializer.unmarshall(body)), 630, 3);
		on(body -> settings.removeRepetitiveCall(JavaObjectSerializer.unmarshall(body)), 630, 4);
		on(body -> java(settings.value("profileStorageLimit", 0L)), 630, -15);
		on(body -> settings.keep("profileStorageLimit", JavaObjectSerializer.unmarshall(body)), 630, -16);
		on(body -> java(settings.value("partialProfileSave", new PartialProfileSaveSetting(false, false, 0))), 630, 111);
		on(body -> settings.keep("partialProfileSave", JavaObjectSerializer.unmarshall(body)), 630, 112);
		on(body -> java(settings.value("sqlParameterCollection", new SqlParameterCollectionConfig(false, false))), 630, 109);
		on(body -> settings.keep("sqlParameterCollection", JavaObjectSerializer.unmarshall(body)), 630, 110);
		on(body -> java(stackTraces.summary(JavaObjectSerializer.unmarshall(body))), 729, 2);
		on(body -> java(stackTraces.ofTransaction(JavaObjectSerializer.unmarshall(body))), 729, 1);
		on(body -> java(stackTraces.chunks(JavaObjectSerializer.unmarshall(body))), 729, 7);
		on(body -> java(stackTraces.topElements(JavaObjectSerializer.unmarshall(body))), 729, 8);
		on(body -> java(stackTraces.parentElements(JavaObjectSerializer.unmarshall(body))), 729, 10);
		on(body -> java(stackTraces.part(JavaObjectSerializer.unmarshall(body))), 729, 9, 11);
		on(body -> null, 633, 10, 20, 30, 40, 50);
		// V8 statistics
		on(body -> statistics.daySlots(tmap(body), 1).toBytes(), 550, 10);
		on(body -> statistics.daySlots(tmap(body), 60).toBytes(), 550, 20);
		on(body -> statistics.daySlots(tmap(body), 5).toBytes(), 550, 30);
		on(body -> statistics.metricsData(tmap(body)).toBytes(), 550, 60);
		on(body -> statistics.mergedByInterval(tmap(body)).toBytes(), 550, 61);
		on(body -> statistics.topN(tmap(body)).toBytes(), 550, 62);
		on(body -> statistics.summary(tmap(body)).toBytes(), 550, 63);
		on(body -> java(statistics.oneDay(JavaObjectSerializer.unmarshall(body))), 550, 65);
		on(body -> EMPTY_TMAP, 650, 11, 12, 55);
		on(this::performanceBrowser, 650, 62);
		// searches over data the stand-in does not keep: a session key, then one complete, empty part
		Query newSession = body -> java(String.valueOf(searchSessions.incrementAndGet()));
		on(newSession, 733, 7);
		on(newSession, 630, 121, 123);
		Query emptyPart = body -> java(new PartialResponseBySession<>(false, 1, new ArrayList<>()));
		on(emptyPart, 630, 122);
		on(body -> java(new PartialResponseBySession<>(false, 1, new HashMap<>())), 733, 8);
		on(body -> java(new PartialResponseBySession<>(false, 1, 0L)), 630, 124);
		EventTables eventTables = new EventTables(events);
		on(body -> eventTables.errorsByInterval(tmap(body)).toBytes(), 650, 43);
		on(body -> eventTables.errorsByObject(tmap(body)).toBytes(), 650, 44);
		on(body -> eventTables.errorsByType(tmap(body)).toBytes(), 650, 45);
		on(body -> eventTables.errorTopN(tmap(body)).toBytes(), 650, 46);
		on(body -> eventTables.eventsByInterval(tmap(body)).toBytes(), 650, 48);
		on(body -> eventTables.eventsByObject(tmap(body)).toBytes(), 650, 50);
		on(body -> eventTables.eventsByType(tmap(body)).toBytes(), 650, 51);
		on(body -> eventTables.eventsByLevel(tmap(body)).toBytes(), 650, 52);
		on(body -> eventTables.eventTopN(tmap(body)).toBytes(), 650, 53);
		ErrorCounts errorCounts = new ErrorCounts(stub, eventTables);
		on(body -> java(errorCounts.byTypeOfApplication(JavaObjectSerializer.unmarshall(body))), 733, 1);
		on(body -> java(errorCounts.byType(JavaObjectSerializer.unmarshall(body))), 733, 3);
		on(body -> java(errorCounts.byApplicationOfType(JavaObjectSerializer.unmarshall(body))), 733, 5);
		on(body -> java(errorCounts.part(JavaObjectSerializer.unmarshall(body))), 733, 2, 4, 6);
		on(body -> services.topN(tmap(body)).toBytes(), 650, 54);
		on(body -> services.all(tmap(body), (byte) 1).toBytes(), 650, 21);
		on(body -> services.all(tmap(body), (byte) 2).toBytes(), 650, 22);
		on(body -> services.all(tmap(body), (byte) 3).toBytes(), 650, 23);
		on(body -> services.names(tmap(body)).toBytes(), 650, 40);
		on(body -> services.byInterval(tmap(body)).toBytes(), 650, 41);
		UserAgents userAgents = new UserAgents(transactions);
		on(body -> java(userAgents.createSession(JavaObjectSerializer.unmarshall(body))), 731, 1);
		on(body -> java(userAgents.part(JavaObjectSerializer.unmarshall(body))), 731, 2);
		on(body -> new Crud(stub, transactions).crud(tmap(body)).toBytes(), 726, 1);
		on(body -> Topology.links(stub, transactions, tmap(body)).toBytes(), 710, 30);
		ApplicationStatistics applications = new ApplicationStatistics(stub, services);
		on(body -> java(applications.open(JavaObjectSerializer.unmarshall(body))), 739, 1);
		on(body -> java(applications.part(JavaObjectSerializer.unmarshall(body))), 739, 2);
		DiskUsage disks = new DiskUsage(stub);
		on(body -> java(disks.records(JavaObjectSerializer.unmarshall(body))), 746, 1);
		on(body -> java(disks.names(JavaObjectSerializer.unmarshall(body))), 746, 2);
		// V12 events and rules
		on(body -> {
			TMAP alive = new TMAP();
			alive.put("maxAge", new LONG(System.currentTimeMillis()));
			alive.put("maxCount", new INT(Integer.MAX_VALUE));
			return events.notifyList(alive).toBytes();
		}, 510, 41);
		on(body -> events.notifyList(tmap(body)).toBytes(), 510, 45);
		on(body -> events.snapshot().toBytes(), 510, 43);
		on(body -> events.pushList(tmap(body)).toBytes(), 510, 46);
		on(body -> events.metricRules(tmap(body)).toBytes(), 621, 1);
		on(body -> events.saveMetricRule(tmap(body)), 621, 2);
		on(body -> events.removeMetricRule(tmap(body)), 621, 3);
		on(body -> events.metricTargets(tmap(body)).toBytes(), 621, 4);
		on(body -> events.saveMetricTarget(tmap(body)), 621, 5);
		on(body -> events.removeMetricTarget(tmap(body)), 621, 6);
		on(body -> events.errorRules(tmap(body)).toBytes(), 621, 25);
		on(body -> events.saveErrorRule(tmap(body)), 621, 26);
		on(body -> events.saveErrorTarget(tmap(body)), 621, 27);
		on(body -> events.removeErrorTarget(tmap(body)), 621, 28);
		on(body -> events.errorTargets(tmap(body)).toBytes(), 621, 29);
		on(body -> java(events.compareRules(JavaObjectSerializer.unmarshall(body))), 621, 33);
		on(body -> events.saveCompareRule(JavaObjectSerializer.unmarshall(body)), 621, 34);
		on(body -> events.removeCompareRule(JavaObjectSerializer.unmarshall(body)), 621, 35);
		on(body -> java(events.errorListSession(JavaObjectSerializer.unmarshall(body))), 728, 1);
		on(body -> java(events.transactionErrors(tmap(body))), 728, 5);
		on(body -> java(events.errorCountSession(JavaObjectSerializer.unmarshall(body))), 728, 3);
		on(body -> java(events.eventListSession(JavaObjectSerializer.unmarshall(body))), 730, 1);
		on(body -> java(events.eventCountSession(JavaObjectSerializer.unmarshall(body))), 730, 3);
		on(body -> java(events.part(JavaObjectSerializer.unmarshall(body))), 728, 2, 4);
		on(body -> java(events.part(JavaObjectSerializer.unmarshall(body))), 730, 2, 4);
		on(body -> responseRules.list().toBytes(), 623, 11);
		on(body -> responseRules.save(tmap(body)), 623, 12);
		on(body -> responseRules.remove(tmap(body)), 623, 13);
		on(body -> responseRules.saveBadResponseTimes(tmap(body)), 623, 14);
		on(body -> events.recoverInstances(JavaObjectSerializer.unmarshall(body)), 730, 7);
		on(body -> events.recoverEvents(JavaObjectSerializer.unmarshall(body)), 730, 10);
		// deploys, rules, data server management
		Deploys deploys = new Deploys(stub);
		on(body -> java(deploys.list(JavaObjectSerializer.unmarshall(body))), 727, 1);
		on(body -> java(deploys.resources(((DeployResourceSearchRequest) JavaObjectSerializer.unmarshall(body))
				.deployEventKey)), 727, 3);
		on(body -> java(deploys.resources(((DeployEventKeyAndCollectTime) JavaObjectSerializer.unmarshall(body)).key)), 727, 8);
		on(body -> java(deploys.monthly(JavaObjectSerializer.unmarshall(body))), 727, 4);
		on(body -> javaOrNull(deploys.previous(JavaObjectSerializer.unmarshall(body))), 727, 7);
		on(body -> java(deploys.folders()), 732, 1);
		on(body -> java(deploys.saveFolders(JavaObjectSerializer.unmarshall(body))), 732, 2);
		on(body -> java(deploys.removeFolders(JavaObjectSerializer.unmarshall(body))), 732, 3);
		on(body -> java(settings.activeServiceLimits()), 630, 98);
		on(body -> java(settings.addActiveServiceLimit(JavaObjectSerializer.unmarshall(body))), 630, 99);
		on(body -> java(settings.updateActiveServiceLimit(JavaObjectSerializer.unmarshall(body))), 630, 100);
		on(body -> java(settings.removeActiveServiceLimit(JavaObjectSerializer.unmarshall(body))), 630, 101);
		on(body -> java(settings.value("dataManaging", new DataManagingSetting(0, 0, 0, false, 0, 0))), 630, 47);
		on(body -> settings.keepDataManaging(JavaObjectSerializer.unmarshall(body)), 630, 48);
		on(body -> FALSE, 630, -1, -4, 238);
		on(body -> null, 630, -3, -6, 57, 120);
		on(body -> java(BlockedIps.of(eventTables, JavaObjectSerializer.unmarshall(body))), 738, 1);
		on(body -> java(profileSettings.autoProfiles()), 734, 1);
		on(body -> java(profileSettings.autoProfile(JavaObjectSerializer.unmarshall(body))), 734, 2);
		on(body -> profileSettings.saveAutoProfile(JavaObjectSerializer.unmarshall(body)), 734, 3);
		on(body -> profileSettings.removeAutoProfile(JavaObjectSerializer.unmarshall(body)), 734, 4);
		on(body -> java(BackupJobs.statusOf(JavaObjectSerializer.unmarshall(body))), 630, -14);
		on(body -> java(settings.profileSaveLimits()), 630, -21);
		on(body -> java(settings.addProfileSaveLimit(JavaObjectSerializer.unmarshall(body))), 630, -22);
		on(body -> java(settings.updateProfileSaveLimit(JavaObjectSerializer.unmarshall(body))), 630, -23);
		on(body -> java(settings.removeProfileSaveLimit(JavaObjectSerializer.unmarshall(body))), 630, -24);
		on(body -> FAIL, 630, 53, 55);
		on(body -> stub.drop(tmap(body).stringValue("date"), false), 630, 54);
		on(body -> stub.drop(JavaObjectSerializer.unmarshall(body), true), 630, 56);
		on(body -> new STRING("").toBytes(), 630, 78);
		on(body -> new LONG_STRING("").toBytes(), 725, 1);
		on(body -> {
			System.gc();
			return OK;
		}, 725, 2);
		on(body -> EMPTY_LIST, 725, 4, 8);
		on(body -> java(Environment.list()), 725, 6);
		on(body -> FAIL, 711, 10);
		on(body -> {
			frontConfig = body;
			return OK;
		}, 630, -19);
		on(body -> frontConfig, 630, -20);
		// licences: none kept, keys refused
		on(body -> EMPTY_LIST, 701, 11);
		on(body -> {
			DataServerStub.log("licence key change refused");
			return FAIL;
		}, 701, 20, 30, 40);
	}

	static int code(int level1, int level2) {
		return level1 << 8 | (level2 & 0xff);
	}

	/** The query answering the code, or null. */
	Query get(int level1, int level2) {
		return table.get(code(level1, level2));
	}

	private void on(Query query, int level1, int... level2s) {
		for (int level2 : level2s) {
			table.put(code(level1, level2), query);
		}
	}

	TABLE agentTable(long from, long to) {
		TABLE table = new TABLE(AGENT_LIST_HEAD);
		for (Agent agent : stub.knownAgents()) {
			boolean connected = agent.connection.isConnected();
			long lastDeadTime = connected ? 0 : agent.lastHeardTime;
			if (agent.connectTime > to || !connected && lastDeadTime < from) {
				continue;
			}
			TMAP info = agent.info;
			table.add(new TYPE[] { new SHORT(info.shortValue("domainId")), new INT(agent.oid),
					new SHORT((short) agent.oid), new STRING(agent.shortName), new STRING(agent.longName),
					new BYTE((byte) (connected ? 1 : 0)), new BYTE(DataServerStub.LICENSE_STATUS_NO_LICENSE),
					new LONG(agent.connectTime), new LONG(lastDeadTime), new STRING(connected ? "1" : "0"),
					new BYTE(DataServerStub.LANGUAGE_JAVA), new STRING(""), new STRING(text(info, "localAddress")),
					new STRING(text(info, "versionOrEmpty")), new BYTE((byte) 0),
					new STRING(info.get("agentProperties") instanceof TMAP
							? text((TMAP) info.get("agentProperties"), "jennifer.config") : ""),
					new STRING(text(info, "hostName")), new BOOL(text(info, "instanceName").length() > 0) });
		}
		return table;
	}

	/** The connected agents' sessions; the stand-in numbers an agent's session by its oid. */
	private TABLE sessionTable() {
		TABLE table = new TABLE(SESSION_LIST_HEAD);
		for (Agent agent : stub.knownAgents()) {
			if (agent.connection.isConnected()) {
				TMAP info = agent.info;
				table.add(new TYPE[] { new SHORT(info.shortValue("domainId")), new INT(agent.oid),
						new STRING(String.valueOf(agent.oid)), new SHORT((short) agent.oid),
						new STRING(text(info, "localAddress")), new STRING(text(info, "hostName")),
						new STRING(text(info, "osName")), new BOOL(true), new STRING(agent.shortName),
						new STRING(String.valueOf(DataServerStub.LANGUAGE_JAVA)), new STRING(text(info, "versionOrEmpty")) });
			}
		}
		return table;
	}

	private byte[] rename(byte[] body) {
		TMAP names = tmap(body);
		Agent agent = stub.knownAgentOrNull(names.intValue("agent"));
		if (agent == null) {
			return FAIL;
		}
		agent.shortName = text(names, "shortName");
		agent.longName = text(names, "longName");
		return OK;
	}

	private byte[] agentNames(byte[] body) {
		TYPE_MAP names = new TYPE_MAP();
		for (int oid : ints(tmap(body), "keys")) {
			Agent agent = stub.knownAgentOrNull(oid);
			if (agent != null) {
				names.put(new INT(oid), new STRING(agent.shortName));
			}
		}
		return names.toBytes();
	}

	/** Keeps the business tree the view saves (624/21: TMAP "table", rows as in BUSINESS_HEAD without oid). */
	private byte[] saveBusinesses(byte[] body) {
		TABLE saved = (TABLE) tmap(body).get("table");
		TABLE kept = new TABLE(BUSINESS_HEAD);
		for (int row = 0; row < saved.size(); row++) {
			TYPE[] columns = Arrays.copyOf(saved.get(row), BUSINESS_HEAD.length);
			columns[BUSINESS_HEAD.length - 1] = new INT(TypeUtil.cint(columns[1]));
			kept.add(columns);
		}
		businesses = kept;
		return OK;
	}

	private TYPE_MAP businessNames(TMAP request) {
		TableHelper kept = new TableHelper(businesses);
		Set<Integer> keys = new HashSet<Integer>();
		for (int key : ints(request, "keys")) {
			keys.add(key);
		}
		TYPE_MAP names = new TYPE_MAP();
		for (int row = 0; row < kept.size(); row++) {
			if (keys.contains(kept.intValue(row, "bizId"))) {
				names.put(new INT(kept.intValue(row, "bizId")), new STRING(kept.stringValue(row, "shortName")));
			}
		}
		return names;
	}

	/** The businesses at the top of the tree: a tree index without a "." (a child's index is "parent.n"). */
	private INTS businessLevel1() {
		TableHelper kept = new TableHelper(businesses);
		List<Integer> oids = new ArrayList<Integer>();
		for (int row = 0; row < kept.size(); row++) {
			if (kept.stringValue(row, "treeIndex").indexOf('.') < 0) {
				oids.add(kept.intValue(row, "bizId"));
			}
		}
		int[] values = new int[oids.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = oids.get(i);
		}
		return new INTS(values);
	}

	/**
	 * 520/70: for each store key (otype, metric id, oid packed as StoreKey.getKey()) the values kept after its
	 * snapshot ("time:position", or startTimeForNoSnapshot when empty), with the new snapshot id.
	 */
	private byte[] recentMetrics(byte[] body) {
		TMAP request = tmap(body);
		TMAP snapshots = (TMAP) request.get("storeKeyToSnapshotIdOrEmptyMap");
		TMAP values = new TMAP();
		for (String key : Collections.list(snapshots.keys())) {
			String snapshot = text(snapshots, key);
			long after = snapshot.isEmpty() ? request.longValue("startTimeForNoSnapshot")
					: Long.parseLong(snapshot.substring(0, snapshot.indexOf(':') < 0 ? snapshot.length() : snapshot.indexOf(':')));
			TLIST pairs = new TLIST();
			long last = after;
			for (double[] sample : samples(Long.parseLong(key), after + 1, Long.MAX_VALUE)) {
				TMAP pair = new TMAP();
				pair.put("time", new LONG((long) sample[0]));
				pair.put("value", new DOUBLE(sample[1]));
				pairs.add(pair);
				last = (long) sample[0];
			}
			TMAP series = new TMAP();
			series.put("pairs", pairs);
			series.put("snapshotId", new STRING(pairs.isEmpty() && !snapshot.isEmpty() ? snapshot : last + ":" + pairs.size()));
			values.put(key, series);
		}
		TMAP answer = new TMAP();
		answer.put("dataServerTime", new LONG(System.currentTimeMillis()));
		answer.put("values", values);
		return answer.toBytes();
	}

	/** 520/40: the last value kept for each store key (LONGS), 0 where none. */
	private byte[] lastValues(byte[] body) {
		LONGS keys = (LONGS) TypeUtil.next(body, 0);
		TLIST answer = new TLIST();
		for (long key : keys.value) {
			List<double[]> samples = samples(key, Long.MIN_VALUE, Long.MAX_VALUE);
			answer.add(new DOUBLE(samples.isEmpty() ? 0 : samples.get(samples.size() - 1)[1]));
		}
		return answer.toBytes();
	}

	/**
	 * 723/3, 5: the agent's heap areas (metric 425 of its realtime records, MB: eden, survivor, old, perm) kept after
	 * the snapshot (the time of the last one answered), else in the last five minutes, with the new snapshot.
	 */
	private byte[] heapAreas(byte[] body, boolean v2) {
		GetRecentDetailHeapUsageRequest request = JavaObjectSerializer.unmarshall(body);
		String snapshot = request.previousSnapshotIdOrEmpty == null ? "" : request.previousSnapshotIdOrEmpty;
		long after = snapshot.isEmpty() ? System.currentTimeMillis() - FIVE_MINUTES : Long.parseLong(snapshot);
		Map<Long, DetailHeapUsage> areas = new TreeMap<>();
		for (RealtimeObjectRecord record : stub.getMetrics(request.instanceOid)) {
			TYPE value = record.getValue(METRIC_HEAP_AREAS);
			if (value instanceof FLOATS && ((FLOATS) value).value.length >= 4 && record.getTime() > after) {
				float[] mb = ((FLOATS) value).value;
				areas.put(record.getTime(), new DetailHeapUsage(
						new DetailSunHeapUsage(bytes(mb[0]), bytes(mb[1]), bytes(mb[2]), bytes(mb[3])), null));
				snapshot = String.valueOf(record.getTime());
			}
		}
		return java(v2 ? new RecentDetailHeapUsageResponseV2(snapshot, areas)
				: new GetRecentDetailHeapUsageResponse(snapshot, areas));
	}

	private static long bytes(float megabytes) {
		return (long) (megabytes * 1024.0 * 1024.0);
	}

	/** 650/62: the averages of the metric kept for the object between startTime and endTime, about preferDotCount of them. */
	private byte[] performanceBrowser(byte[] body) {
		MetricValuesForPerformanceBrowserRequest request = JavaObjectSerializer.unmarshall(body);
		long interval = Math.max(1000, (request.endTime - request.startTime) / Math.max(1, request.preferDotCount));
		List<TimeAndValue> values = new ArrayList<>();
		long slot = -1;
		double sum = 0;
		int count = 0;
		for (double[] sample : samples(storeKey(request.otype, request.metricId, request.oid), request.startTime,
				request.endTime)) {
			long sampleSlot = ((long) sample[0] - request.startTime) / interval;
			if (sampleSlot != slot && count > 0) {
				values.add(new TimeAndValue(request.startTime + slot * interval, sum / count));
				sum = 0;
				count = 0;
			}
			slot = sampleSlot;
			sum += sample[1];
			count++;
		}
		if (count > 0) {
			values.add(new TimeAndValue(request.startTime + slot * interval, sum / count));
		}
		return java(new MetricValuesForPerformanceBrowserResponse(interval, values));
	}

	/** The (time, value) pairs kept for a store key between from and to (inclusive), oldest first. */
	List<double[]> samples(long storeKey, long from, long to) {
		byte otype = (byte) (storeKey >>> 48);
		short mxid = (short) (storeKey >>> 32);
		List<double[]> samples = new ArrayList<double[]>();
		if (otype != OTYPE_INSTANCE) {
			return samples;
		}
		List<double[]> active = activeServices.samples(mxid, (int) storeKey, from, to);
		if (active != null) {
			return active;
		}
		List<double[]> derived = transactionMetrics.samples(mxid, (int) storeKey, from, to);
		if (derived != null) {
			return derived;
		}
		List<double[]> gc = gcMetrics.samples(mxid, (int) storeKey, from, to);
		if (gc != null) {
			return gc;
		}
		for (RealtimeObjectRecord record : stub.getMetrics((int) storeKey)) {
			TYPE value = record.getValue(mxid);
			if (value != null && record.getTime() >= from && record.getTime() <= to) {
				samples.add(new double[] { record.getTime(), TypeUtil.cdouble(value) });
			}
		}
		return samples;
	}

	static long storeKey(byte otype, short mxid, int oid) {
		return ((long) (otype & 0xff) << 48) | ((long) (mxid & 0xffff) << 32) | (oid & 0xffffffffL);
	}

	/**
	 * 570/81: the texts of the given "keys" and "textType" that agents sent (722/1 TextRecord), as the LONG_STRINGs
	 * the view's readers cast them to.
	 */
	private byte[] texts(byte[] body) {
		TMAP request = tmap(body);
		TYPE_MAP texts = new TYPE_MAP();
		for (int key : ints(request, "keys")) {
			String text = stub.getText(request.byteValue("textType"), key);
			if (text != null) {
				texts.put(new INT(key), new LONG_STRING(text));
			}
		}
		return texts.toBytes();
	}

	static TMAP tmap(byte[] body) {
		return (TMAP) TypeUtil.next(body, 0);
	}

	static int[] ints(TMAP map, String key) {
		TYPE value = map.get(key);
		if (value instanceof INTS) {
			return ((INTS) value).value;
		}
		int[] ints = new int[value instanceof NUMBERA ? ((NUMBERA) value).length() : 0];
		for (int i = 0; i < ints.length; i++) {
			ints[i] = ((NUMBERA) value).intValue(i);
		}
		return ints;
	}

	static String text(TMAP map, String key) {
		String value = map.stringValue(key);
		return value == null ? "" : value;
	}

	/** A view data class java-serialized, or no body for none (not found). */
	static byte[] javaOrNull(Object value) {
		return value == null ? null : java(value);
	}

	/** Java serialization, the way the view reads a ViewDataSerializer body. */
	static byte[] java(Object value) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}
}
