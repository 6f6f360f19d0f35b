/* Stand-in for the data server, which is not in this repository: statistics through the view's services. */
package aries.stub.dataserver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aries.base.ErrorSender;
import aries.base.util.RawDataMarshaller;
import aries.control.marshal.Marshallers;
import aries.control.resource.ResourceStamp;
import aries.def.MxDef;
import aries.lang.DOUBLE;
import aries.lang.TableHelper;
import aries.lang.record.RealtimeObjectRecord;
import aries.nio.CommandRequestSendTarget;
import aries.nio.FairPriority;
import aries.runtime.recorder.active.ActiveServiceReports;
import aries.util.DateUtil;
import com.aries.data.viewdata.GetRecentGcTimeDiffByMemoryAreaResponse;
import com.aries.view.service.perf.CommandCallTimeout;
import com.aries.view.service.perf.DBSearchServiceImpl;
import com.aries.view.service.perf.GcTimeDetailServiceImpl;
import com.aries.view.service.perf.StatisticsAnalysisServiceImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class StandInStatisticsTest {
	private static final short DOMAIN = 1021;
	private static final long MINUTE = 60000L;
	private static final long HOUR = 60 * MINUTE;

	@Test
	void dailySummaryOneDayMinutesAndTopNComeFromTheKeptSamplesAndTheMinutesOnceTheyAreGone() throws Exception {
		try (StandInRun run = new StandInRun()) {
			run.connectView(DOMAIN);
			String yesterday = DateUtil.getYYYYMMDD(System.currentTimeMillis() - 24 * HOUR);
			long ten = DateUtil.getDayStart(yesterday) + 10 * HOUR;
			CommandRequestSendTarget<FairPriority> first = run.agent((short) 1);
			CommandRequestSendTarget<FairPriority> second = run.agent((short) 2);
			StandInRun.send(first, cpu(ten + 10_000, 20));
			StandInRun.send(first, cpu(ten + 40_000, 40));
			StandInRun.send(first, cpu(ten + MINUTE + 10_000, 60));
			StandInRun.send(second, cpu(ten + 20_000, 90));

			// the daily statistics page: one row an hour, a minute the average of its samples, an hour of its minutes
			TableHelper hours = new TableHelper(new DBSearchServiceImpl().findMetricsSummary(DOMAIN, yesterday, yesterday,
					9 * HOUR, 11 * HOUR, 60, (byte) 1, new int[] { 1, 2, 0 }, new short[] { MxDef.sys_cpu }, new CommandCallTimeout()));
			assertEquals(6, hours.size());
			assertEquals(ten, hours.longValue(1, "intervalStartTime"));
			assertEquals(0.0, hours.doubleValue(0, "sys_cpu"));
			assertEquals(45.0, hours.doubleValue(1, "sys_cpu"));
			assertEquals(90.0, hours.doubleValue(3, "sys_cpu"));
			// the domain (oid 0) merges its instances minute by minute: (30 + 90) / 2, then 60
			assertEquals(60.0, hours.doubleValue(5, "sys_cpu"));

			double[] minutes = new StatisticsAnalysisServiceImpl().oneDayStatistic(DOMAIN, 1, (byte) 1, yesterday, MxDef.sys_cpu);
			assertEquals(24 * 60, minutes.length);
			assertArrayEquals(new double[] { -1, 30, 60, -1 }, Arrays.copyOfRange(minutes, 599, 603));
			// the minutes kept as they close (the stand-in's timer) read the same after newer records pushed the samples out
			run.stub.queries.statistics.keepClosedMinutes(System.currentTimeMillis());
			for (int i = 0; i < DataServerStub.MAX_UPLOADS_PER_KIND; i++) {
				StandInRun.send(first, cpu(System.currentTimeMillis(), 0));
			}
			assertArrayEquals(minutes, new StatisticsAnalysisServiceImpl().oneDayStatistic(DOMAIN, 1, (byte) 1, yesterday, MxDef.sys_cpu));

			assertArrayEquals(new int[] { 2, 1 }, new DBSearchServiceImpl().findMetricsTopN(DOMAIN, ten, ten + HOUR, (byte) 1,
					new int[] { 1, 2 }, MxDef.sys_cpu, (byte) -1, 5, new CommandCallTimeout()).value);
		}
	}

	@Test
	void aMinuteKeepsItsGcErrorsAndEventsAfterMoreUploadsThanTheOldBoundOfAll() throws Exception {
		try (StandInRun run = new StandInRun()) {
			run.connectView(DOMAIN);
			CommandRequestSendTarget<FairPriority> agent = run.agent((short) 1);
			String today = DateUtil.getYYYYMMDD(System.currentTimeMillis());
			// GcCountReporter's totals since the JVM started: GC time (17) and count (18)
			for (long total : new long[] { 100, 130, 175 }) {
				StandInRun.send(agent, 17, RawDataMarshaller.marshallShrankInt64(total));
				StandInRun.send(agent, 18, RawDataMarshaller.marshallShrankInt64(total / 5));
			}
			StandInRun.send(agent, 14, ErrorSender.marshallError((short) 1011, 0, 0L, 0));
			// more active service reports (one a second) than the stand-in once kept of all an agent's uploads
			for (int i = 0; i <= 10_000; i++) {
				StandInRun.send(agent, 5, ActiveServiceReports.of(new int[] { 500, 0, 0 }));
			}

			// the day's minutes: the GC time and count the agent's totals grew by, the error, which is also an event
			StatisticsAnalysisServiceImpl statistics = new StatisticsAnalysisServiceImpl();
			assertEquals(75.0, total(statistics.oneDayStatistic(DOMAIN, 1, (byte) 1, today, MxDef.gc_time)));
			assertEquals(15.0, total(statistics.oneDayStatistic(DOMAIN, 1, (byte) 1, today, MxDef.gc_count)));
			assertEquals(1.0, total(statistics.oneDayStatistic(DOMAIN, 1, (byte) 1, today, MxDef.error_count)));
			assertEquals(1.0, total(statistics.oneDayStatistic(DOMAIN, 1, (byte) 1, today, MxDef.event_count)));
		}
	}

	@Test
	void aPastMinutesErrorAndEventCountsReadTheSameAfterMoreErrorsThanTheStandInHolds() throws Exception {
		try (StandInRun run = new StandInRun()) {
			run.connectView(DOMAIN);
			CommandRequestSendTarget<FairPriority> agent = run.agent((short) 1);
			String today = DateUtil.getYYYYMMDD(System.currentTimeMillis());
			StandInRun.send(agent, 14, ErrorSender.marshallError((short) 1011, 0, 0L, 0));
			StatisticsAnalysisServiceImpl statistics = new StatisticsAnalysisServiceImpl();
			double[] errors = statistics.oneDayStatistic(DOMAIN, 1, (byte) 1, today, MxDef.error_count);
			int minute = 0;
			while (errors[minute] != 1) {
				minute++;
			}

			// the minute kept once it has closed (the stand-in's timer), then more errors than the stand-in holds
			run.stub.queries.statistics.keepClosedMinutes(System.currentTimeMillis() + 2 * MINUTE);
			for (int i = 0; i < DataServerStub.MAX_UPLOADS_PER_KIND; i++) {
				StandInRun.send(agent, 14, ErrorSender.marshallError((short) 1011, 0, 0L, 0));
			}
			assertEquals(1.0, statistics.oneDayStatistic(DOMAIN, 1, (byte) 1, today, MxDef.error_count)[minute]);
			assertEquals(1.0, statistics.oneDayStatistic(DOMAIN, 1, (byte) 1, today, MxDef.event_count)[minute]);
		}
	}

	@Test
	void gcTimeOfEachMemoryAreaIsWhatItsCollectorTookSinceTheReportBefore() throws Exception {
		try (StandInRun run = new StandInRun()) {
			run.connectView(DOMAIN);
			CommandRequestSendTarget<FairPriority> agent = run.agent((short) 1);
			// GcTimeReporter: each collector's milliseconds since the JVM started
			StandInRun.send(agent, 19, Marshallers.marshallEntries(new ResourceStamp[] { new ResourceStamp("Young", 100),
					new ResourceStamp("Old", 0) }));
			StandInRun.send(agent, 19, Marshallers.marshallEntries(new ResourceStamp[] { new ResourceStamp("Young", 130),
					new ResourceStamp("Old", 40) }));

			GcTimeDetailServiceImpl gc = new GcTimeDetailServiceImpl();
			GetRecentGcTimeDiffByMemoryAreaResponse areas = gc.getGcTimeDetailByMemoryArea(DOMAIN, 1, "", new CommandCallTimeout());
			Map<String, Long> grown = new HashMap<>();
			grown.put("Young", 30L);
			grown.put("Old", 40L);
			assertEquals(Collections.singletonList(grown), areas.gcTimeByMemoryArea.values().stream()
					.map(area -> area.memoryAreaNameGcTimePair).collect(Collectors.toList()));
			// the dashboard's next poll from the snapshot: nothing new
			assertTrue(gc.getGcTimeDetailByMemoryArea(DOMAIN, 1, areas.snapshotId, new CommandCallTimeout()).gcTimeByMemoryArea.isEmpty());
		}
	}

	private static double total(double[] minutes) {
		return Arrays.stream(minutes).filter(value -> value > 0).sum();
	}

	private static RealtimeObjectRecord cpu(long time, double value) {
		RealtimeObjectRecord record = new RealtimeObjectRecord((byte) 1, 0);
		record.setTime(time);
		record.putValue(MxDef.sys_cpu, new DOUBLE(value));
		return record;
	}
}
