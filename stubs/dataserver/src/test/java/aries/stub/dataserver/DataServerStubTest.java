/* Stand-in for the data server, which is not in this repository: the test of the stand-in. */
package aries.stub.dataserver;

import static aries.stub.dataserver.StandInRun.call;
import static aries.stub.dataserver.StandInRun.response;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aries.base.RuntimeRequestDispatcher;
import aries.control.handler.AgentRequestDispatcher;
import aries.lang.DOUBLE;
import aries.lang.FLOATS;
import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.NULL;
import aries.lang.SHORT;
import aries.lang.STRING;
import aries.lang.TABLE;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.TableHelper;
import aries.lang.TypeUtil;
import aries.lang.profile.BoundParameter;
import aries.lang.record.RealtimeObjectRecord;
import aries.net.CommandRequest;
import aries.net.CommandResponse;
import aries.net.NotAvailableCommandException;
import aries.nio.CommandRequestSendTarget;
import aries.nio.FairPriority;
import aries.runtime.handler.RuntimeRequestDispatcherImpl;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import com.aries.data.lang.profile.PiSql;
import com.aries.data.viewdata.AgentCommandCallResponse;
import com.aries.data.viewdata.BasicDomainPolicy;
import com.aries.data.viewdata.GetActiveProfileRequest;
import com.aries.data.viewdata.GetActiveProfileResponse;
import com.aries.data.viewdata.GetAgentThreadsResponse;
import com.aries.data.viewdata.GetRecentDetailHeapUsageRequest;
import com.aries.data.viewdata.RecentDetailHeapUsageResponseV2;
import com.aries.data.viewdata.ViewDataInputViewDataOutputAgentCallProcessorResult;
import com.aries.data.viewdata.ViewDataSerializer;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;

class DataServerStubTest {
	@Test
	void keepsAgentUploadsAndHandsViewRequestsOnToTheAgent() throws Exception {
		ExecutorService executor = Executors.newCachedThreadPool();
		try (StandInRun run = new StandInRun()) {
			DataServerStub stub = run.stub;
			// the agent side answers as DataServerSessionManager does: through AgentRequestDispatcher
			CommandRequestSendTarget<FairPriority> agent = run.connect(
					(request, timeout, responseTarget, failureTarget) -> executor.execute(() -> {
						try {
							responseTarget.enque(new CommandResponse(AgentRequestDispatcher.getInstance().process(request)));
						} catch (NotAvailableCommandException e) {
							failureTarget.enqueNotAvailableKey();
						}
					}));
			TMAP agentSession = new TMAP();
			agentSession.put("domainId", new SHORT((short) 1));
			agentSession.put("instanceId", new SHORT((short) 0));
			agentSession.put("hostName", new STRING("test-host"));
			TMAP created = call(agent, new CommandRequest((short) 1, (byte) 1, agentSession.toBytes()));
			assertEquals("SUCCESS", created.stringValue("result"));
			int oid = created.shortValue("assignedInstanceId");

			byte[] rawData = { 0, 0, 0, 7, 42 };
			response(agent, new CommandRequest((short) 722, (byte) 2, rawData));
			assertEquals(1, stub.getUploads(oid).size());
			assertEquals(5, stub.getUploads(oid).get(0).body.length);

			CommandRequestSendTarget<FairPriority> view = run.connect(
					(request, timeout, responseTarget, failureTarget) -> failureTarget.enqueNotAvailableKey());
			TMAP viewSession = new TMAP();
			viewSession.put("domainId", new SHORT((short) 1));
			assertEquals("SUCCESS", call(view, new CommandRequest((short) 1, (byte) 2, viewSession.toBytes())).stringValue("result"));

			TableHelper agents = new TableHelper((TABLE) TypeUtil.next(
					response(view, new CommandRequest((short) 110, (byte) 30, new NULL().toBytes())).nullableBody, 0));
			assertEquals(1, agents.size());
			assertEquals(oid, agents.intValue(0, "oid"));
			assertEquals("test-host", agents.stringValue(0, "hostName"));
			assertEquals(DataServerStub.LICENSE_STATUS_NO_LICENSE, agents.byteValue(0, "license_status"));

			// AgentThreadServiceImpl.getThreadDetail's request, answered by the agent's ThreadCommandHandler
			TMAP threadDetail = new TMAP();
			threadDetail.put("sid", new SHORT((short) 1));
			threadDetail.put("agent", new INT(oid));
			threadDetail.put("id", new LONG(Thread.currentThread().getId()));
			TMAP detail = call(view, new CommandRequest((short) 632, (byte) 20, threadDetail.toBytes()));
			assertEquals(Thread.currentThread().getName(), detail.stringValue("threadName"));

			// ThreadController's list (632/11, the oid java-serialized) is the agent's ThreadCommandHandler list (632/10)
			List<ViewDataInputViewDataOutputAgentCallProcessorResult<GetAgentThreadsResponse>> threads = viewData(view, 632, 11, oid);
			assertEquals(1, threads.size());
			assertTrue(threads.get(0).serializableViewData.threads.stream()
					.anyMatch(thread -> thread.id == Thread.currentThread().getId() && thread.stacktrace.contains("DataServerStubTest")));
			AgentCommandCallResponse gone = viewData(view, 170, 32, oid + 1);
			assertEquals(2, gone.resultCode, "AgentConfigFileApi: the agent is not alive");

			// the active service popup's profile (500/51) is what the runtime has not sent yet, in the view's classes
			RuntimeRequestDispatcher.set(RuntimeRequestDispatcherImpl.getInstance());
			ActiveObject service = new ActiveObject(100);
			service.txid = 77;
			aries.lang.profile.PiSql statement = new aries.lang.profile.PiSql(5, 1, (byte) 1);
			statement.key = 1234;
			statement.boundParameters = new BoundParameter[] { new BoundParameter("1", "Seoul", (byte) 1, 20, 21) };
			service.addProfile(statement);
			ActiveObjectMeter.getInstance().open(Thread.currentThread(), service);
			GetActiveProfileRequest popup = new GetActiveProfileRequest(oid, Thread.currentThread().hashCode(), 77);
			try {
				GetActiveProfileResponse profile = viewData(view, 500, 51, popup);
				PiSql sql = (PiSql) profile.resultOrNull.profilesOrEmpty[0];
				assertEquals(1234, sql.key);
				assertEquals(5, sql.stime);
				assertEquals("Seoul", sql.boundParametersOrNull[0].value);
			} finally {
				ActiveObjectMeter.getInstance().close(Thread.currentThread());
			}
			assertNull(this.<GetActiveProfileResponse>viewData(view, 500, 51, popup).resultOrNull, "the service has ended");

			// the dashboard's recent values (RealtimeMetricFromDataServer, 520/70) come from the agent's realtime records
			long beforeUpload = System.currentTimeMillis() - 1;
			RealtimeObjectRecord metrics = new RealtimeObjectRecord((byte) 1, 0);
			metrics.putValue((short) 402, new DOUBLE(12.5));
			metrics.putValue((short) 425, new FLOATS(new float[] { 1, 2, 3, 0.5f }));
			response(agent, new CommandRequest((short) 722, (byte) 1, metrics.toBytes()));
			String storeKey = String.valueOf(ViewQueries.storeKey((byte) 1, (short) 402, oid));
			TMAP recent = recentValues(view, storeKey, "", beforeUpload);
			TMAP series = (TMAP) ((TMAP) recent.get("values")).get(storeKey);
			TLIST pairs = (TLIST) series.get("pairs");
			assertEquals(1, pairs.size());
			assertEquals(12.5, ((TMAP) pairs.get(0)).doubleValue("value"));
			TMAP next = (TMAP) ((TMAP) recentValues(view, storeKey, series.stringValue("snapshotId"), beforeUpload)
					.get("values")).get(storeKey);
			assertEquals(0, ((TLIST) next.get("pairs")).size());

			// the heap areas (HeapDetailServiceImpl, 723/5) come from the same records, in bytes, after the snapshot
			RecentDetailHeapUsageResponseV2 heap = viewData(view, 723, 5, new GetRecentDetailHeapUsageRequest(oid, ""));
			assertEquals(1, heap.heapUsageByTime.size());
			assertEquals(3L << 20, heap.heapUsageByTime.values().iterator().next().sunJavaOrNull.old);
			assertEquals(512L << 10, heap.heapUsageByTime.values().iterator().next().sunJavaOrNull.perm);
			RecentDetailHeapUsageResponseV2 nextHeap = viewData(view, 723, 5,
					new GetRecentDetailHeapUsageRequest(oid, heap.snapshotId));
			assertTrue(nextHeap.heapUsageByTime.isEmpty());
			assertEquals(heap.snapshotId, nextHeap.snapshotId);

			// DomainStateWorker reads the domain policy (630/-17) each second
			BasicDomainPolicy policy = viewData(view, 630, -17, null);
			assertFalse(policy.batchJob);

			// EventStreamTransfer keeps the snapshot id of the event push list (510/46) it sent
			TMAP events = new TMAP();
			events.put("snapshotId", new STRING("1700000000000:0"));
			TMAP pushed = call(view, new CommandRequest((short) 510, (byte) 46, events.toBytes()));
			assertEquals("1700000000000:0", pushed.stringValue("snapshotId"));
			assertEquals(0, ((TABLE) pushed.get("table")).size());
		} finally {
			executor.shutdown();
		}
	}

	private static TMAP recentValues(CommandRequestSendTarget<FairPriority> view, String storeKey, String snapshotId,
			long startTime) throws Exception {
		TMAP snapshots = new TMAP();
		snapshots.put(storeKey, new STRING(snapshotId));
		TMAP request = new TMAP();
		request.put("storeKeyToSnapshotIdOrEmptyMap", snapshots);
		request.put("startTimeForNoSnapshot", new LONG(startTime));
		return call(view, new CommandRequest((short) 520, (byte) 70, request.toBytes()));
	}

	private static <T> T viewData(CommandRequestSendTarget<FairPriority> view, int level1, int level2, Object request)
			throws Exception {
		return ViewDataSerializer.unmarshall(response(view,
				new CommandRequest((short) level1, (byte) level2, ViewDataSerializer.marshall(request))).nullableBody);
	}
}
