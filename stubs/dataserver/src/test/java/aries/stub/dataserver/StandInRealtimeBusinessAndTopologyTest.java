/* Stand-in for the data server, which is not in this repository: realtime series, CPU, businesses and topology through the view's services. */
package aries.stub.dataserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import aries.def.MxDef;
import aries.lang.DOUBLE;
import aries.lang.INT;
import aries.lang.SHORT;
import aries.lang.STRING;
import aries.lang.TABLE;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.TYPE;
import aries.lang.record.RealtimeObjectRecord;
import aries.lang.record.TextRecord;
import aries.control.marshal.Marshallers;
import aries.nio.CommandRequestSendTarget;
import aries.nio.FairPriority;
import aries.runtime.recorder.active.ActiveServiceReports;
import aries.runtime.recorder.active.RawDataFromAgentObject;
import aries.runtime.tracer.IncomingRemoteCallInfoStatus;
import aries.runtime.tracer.service.TransactionMarshalData;
import com.aries.data.viewdata.ActiveServiceCountBySecondRangeResponse;
import com.aries.data.viewdata.CpuUsageViewData;
import com.aries.data.viewdata.SecondRange;
import com.aries.data.viewdata.TimeAndValue;
import com.aries.view.service.mng.BusinessServiceImpl;
import com.aries.view.service.perf.ActiveServiceCountServiceImpl;
import com.aries.view.service.perf.CommandCallTimeout;
import com.aries.view.service.perf.RealtimeDataServiceImpl;
import com.aries.view.service.perf.TopologyServiceImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StandInRealtimeBusinessAndTopologyTest {
	private static final short DOMAIN = 1026;
	private final RealtimeDataServiceImpl realtime = new RealtimeDataServiceImpl();

	@Test
	void seriesCpuSectionsAndBusinessesFromWhatTheAgentsSent() throws Exception {
		try (StandInRun run = new StandInRun()) {
			run.connectView(DOMAIN);
			CommandRequestSendTarget<FairPriority> first = run.agent((short) 1);
			CommandRequestSendTarget<FairPriority> second = run.agent((short) 2);
			long start = System.currentTimeMillis();
			StandInRun.send(first, cpu(start - 2000, 20));
			StandInRun.send(first, cpu(start - 1000, 37.5));
			StandInRun.send(second, cpu(start, 50));
			// wait, nice, user and system shares, as CpuMonitor sends them where it reads /proc
			StandInRun.send(first, 12, Marshallers.marshallFloats(0.05f, 0.025f, 0.2f, 0.1f));

			// POST /download/raw: the instance's samples of the metric in the range
			List<TimeAndValue> series = realtime.rawData(DOMAIN, (byte) 1, MxDef.sys_cpu, 1, start - 3000, start,
					new CommandCallTimeout());
			assertEquals(Arrays.asList(20.0, 37.5), Arrays.asList(series.get(0).value, series.get(1).value));
			// sys_cpu_by_section: the last total and shares of each instance, rates 0-1
			Map<Integer, CpuUsageViewData> cpus = realtime.getSysCPUBySection(DOMAIN, new CommandCallTimeout());
			assertEquals(0.375, cpus.get(1).total, 1e-6);
			CpuUsageViewData.Separated shares = cpus.get(1).separatedOrNull;
			assertEquals(Arrays.asList(0.2f, 0.1f, 0.025f, 0.05f),
					Arrays.asList((float) shares.user, (float) shares.sys, (float) shares.nice, (float) shares.wait));
			assertEquals(0.5, cpus.get(2).total, 1e-6);
			assertNull(cpus.get(2).separatedOrNull);

			// businesses saved as the business page saves them: orders by two rules, admin by one
			TABLE saved = new TABLE(6);
			saved.add(business("0", 10, "Orders", "/orders|/cart*"));
			saved.add(business("1", 11, "Admin", "/admin*"));
			new BusinessServiceImpl(null).groupTreeSave(DOMAIN, saved, new CommandCallTimeout());
			StandInRun.send(first, TextRecord.create((byte) 4, 77, "/orders"));
			StandInRun.send(first, TextRecord.create((byte) 4, 78, "/cart/add"));
			StandInRun.send(first, TextRecord.create((byte) 4, 79, "/admin/users"));
			send(first, 77, 300, 40, 1001, null);
			send(first, 78, 100, 10, 0, null);
			send(second, 79, 500, 0, 0, null);
			// /api/realtime/business: transactions, errors and bad responses a second, then response, SQL and call time
			CommandCallTimeout timeout = new CommandCallTimeout();
			assertEquals(Arrays.asList(0.4f, 0.2f, 0f), floats(realtime.getBizServiceDetailRate(DOMAIN, 10, timeout).value));
			assertEquals(Arrays.asList(200f, 25f, 0f), floats(realtime.getBizServiceDetailTime(DOMAIN, 10, timeout).value));
			assertEquals(Arrays.asList(500f, 0f, 0f), floats(realtime.getBizServiceDetailTime(DOMAIN, 11, timeout).value));
			// the dashboard's active services by business and elapsed seconds
			StandInRun.send(first, 5, ActiveServiceReports.of(new int[] { 500, 0, 0, 77 }, new int[] { 4000, 0, 0, 78 },
					new int[] { 1000, 0, 0, 79 }));
			List<SecondRange> ranges = Arrays.asList(new SecondRange(0, 3), new SecondRange(3, Integer.MAX_VALUE));
			ActiveServiceCountBySecondRangeResponse byBusiness = new ActiveServiceCountServiceImpl()
					.getActiveServiceCount(DOMAIN, (byte) 2, ranges).get();
			assertEquals(Arrays.asList(1, 1), new ArrayList<>(byBusiness.getCountByBusinessOrEmpty().get(10).values()));
			assertEquals(Arrays.asList(1, 0), new ArrayList<>(byBusiness.getCountByBusinessOrEmpty().get(11).values()));
		}
	}

	@Test
	void theTopologyLinksEachCallerToTheInstancesItCalled() throws Exception {
		try (StandInRun run = new StandInRun()) {
			run.connectView(DOMAIN);
			List<CommandRequestSendTarget<FairPriority>> agents = new ArrayList<>();
			for (short instance = 1; instance <= 3; instance++) {
				agents.add(run.agent(instance));
			}
			// 1 calls 2 and 3, 2 calls 3: the caller's domain and oid as the called agent reads them from the headers
			send(agents.get(1), 77, 100, 0, 0, new IncomingRemoteCallInfoStatus(1, DOMAIN, 1));
			send(agents.get(2), 78, 100, 0, 0, new IncomingRemoteCallInfoStatus(2, DOMAIN, 1));
			send(agents.get(2), 78, 100, 0, 0, new IncomingRemoteCallInfoStatus(3, DOMAIN, 2));
			send(agents.get(0), 79, 100, 0, 0, null);

			// ws /websocket/topology: each instance with the domain and oid of those it called in the last minute
			TLIST instances = new TopologyServiceImpl(null).search(DOMAIN, 60000);
			assertEquals(3, instances.size());
			assertEquals(Arrays.asList(2, 3), called(instances, 0));
			assertEquals(Arrays.asList(3), called(instances, 1));
			assertEquals(Arrays.asList(), called(instances, 2));
			assertEquals(DOMAIN, ((TMAP) ((TLIST) ((TMAP) instances.get(0)).get("instanceOutgoings")).get(0)).intValue("sid"));
		}
	}

	private static RealtimeObjectRecord cpu(long time, double value) {
		RealtimeObjectRecord record = new RealtimeObjectRecord((byte) 1, 0);
		record.setTime(time);
		record.putValue(MxDef.sys_cpu, new DOUBLE(value));
		return record;
	}

	private static TYPE[] business(String treeIndex, int bizId, String name, String rules) {
		return new TYPE[] { new STRING(treeIndex), new SHORT((short) bizId), new STRING(name), new STRING(name),
				new STRING(rules), new INT(0) };
	}

	private static void send(CommandRequestSendTarget<FairPriority> agent, int serviceHash, int elapsed, int sqlTime,
			int errorType, IncomingRemoteCallInfoStatus caller) throws Exception {
		TransactionMarshalData transaction = new TransactionMarshalData();
		transaction.serviceHash = serviceHash;
		transaction.endTime = System.currentTimeMillis();
		transaction.elapsedTime = elapsed;
		transaction.sqlCount = sqlTime > 0 ? 1 : 0;
		transaction.sqlTime = sqlTime;
		transaction.errorTypeOrZero = (short) errorType;
		transaction.setIncomingInfo(caller);
		StandInRun.send(agent, Transactions.TRANSACTION, RawDataFromAgentObject.marshallTransaction(transaction));
	}

	private static List<Float> floats(float[] values) {
		List<Float> list = new ArrayList<>();
		for (float value : values) {
			list.add(value);
		}
		return list;
	}

	private static List<Integer> called(TLIST instances, int index) {
		TLIST outgoings = (TLIST) ((TMAP) instances.get(index)).get("instanceOutgoings");
		List<Integer> oids = new ArrayList<>();
		for (int i = 0; i < outgoings.size(); i++) {
			oids.add(((TMAP) outgoings.get(i)).intValue("oid"));
		}
		return oids;
	}
}
