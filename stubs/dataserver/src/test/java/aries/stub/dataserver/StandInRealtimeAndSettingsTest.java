/* Stand-in for the data server, which is not in this repository: realtime counts and page settings through the view's services. */
package aries.stub.dataserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aries.base.ErrorSender;
import aries.nio.CommandRequestSendTarget;
import aries.nio.FairPriority;
import aries.runtime.recorder.active.ActiveServiceReports;
import com.aries.data.viewdata.ActiveServiceCountBySecondRangeResponse;
import com.aries.data.viewdata.ActiveSqlCountBySecondRangeResponse;
import com.aries.data.viewdata.AutoProfileSetting;
import com.aries.data.viewdata.AliveEventCountByLevelViewData;
import com.aries.data.viewdata.OTypeOidPairViewData;
import com.aries.data.viewdata.SecondRange;
import com.aries.view.api.DeleteAutoProfileSettingApi;
import com.aries.view.api.GetAutoProfileSettingApi;
import com.aries.view.api.GetAutoProfileSettingListApi;
import com.aries.view.api.GetInstanceListApi;
import com.aries.view.api.JsonResponse;
import com.aries.view.api.PutAutoProfileSettingApi;
import com.aries.view.service.perf.ActiveServiceCountServiceImpl;
import com.aries.view.service.perf.ActiveSqlCountServiceImpl;
import com.aries.view.service.perf.FastDataServerCallTimeOut;
import com.aries.view.service.perf.ProfileServiceImpl;
import com.aries.view.websocket.RealtimeHandlerHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StandInRealtimeAndSettingsTest {
	private static final short DOMAIN = 1024;
	private static StandInRun run;

	@BeforeAll
	static void standInWithView() throws Exception {
		run = new StandInRun();
		run.connectView(DOMAIN);
	}

	@AfterAll
	static void stop() throws Exception {
		run.close();
	}

	@Test
	void instancesActiveCountsAndAliveEventsFromWhatTheAgentsSent() throws Exception {
		CommandRequestSendTarget<FairPriority> first = run.agent((short) 1);
		CommandRequestSendTarget<FairPriority> second = run.agent((short) 2);
		// elapsed ms, running mode (1 SQL, 2 external call), running ms
		StandInRun.send(first, 5, ActiveServiceReports.of(new int[] { 500, 0, 0 }, new int[] { 4000, 1, 3500 },
				new int[] { 12000, 1, 200 }));
		StandInRun.send(second, 5, ActiveServiceReports.of(new int[] { 20000, 2, 100 }));
		StandInRun.send(second, 14, ErrorSender.marshallError((short) 1003, 0, 0L, 0));

		List<?> instances = (List<?>) ((JsonResponse) GetInstanceListApi.INSTANCE.process(DOMAIN)).getData();
		assertEquals(Arrays.asList(Collections.singletonMap("instanceId", (short) 1),
				Collections.singletonMap("instanceId", (short) 2)), instances);

		// the dashboard's sections (SecondRangeFromDatabase): services by elapsed seconds, SQLs by running seconds
		List<SecondRange> ranges = Arrays.asList(new SecondRange(0, 3), new SecondRange(3, 8), new SecondRange(8, 15),
				new SecondRange(15, Integer.MAX_VALUE));
		ActiveServiceCountBySecondRangeResponse services = new ActiveServiceCountServiceImpl()
				.getActiveServiceCount(DOMAIN, (byte) 1, ranges).get();
		ActiveSqlCountBySecondRangeResponse sqls = new ActiveSqlCountServiceImpl().getActiveSqlCount(DOMAIN, ranges).get();
		// every section asked, in the order asked (the view reads them by position)
		assertEquals(ranges, new ArrayList<>(services.getCountForDomainOrEmpty().keySet()));
		assertEquals(Arrays.asList(1, 1, 1, 1), new ArrayList<>(services.getCountForDomainOrEmpty().values()));
		assertEquals(Arrays.asList(1, 1, 1, 0), new ArrayList<>(services.getCountByInstanceOrEmpty().get(1).values()));
		assertEquals(Arrays.asList(0, 0, 0, 1), new ArrayList<>(services.getCountByInstanceOrEmpty().get(2).values()));
		assertEquals(Arrays.asList(1, 1, 0, 0), new ArrayList<>(sqls.getCountByInstanceOrEmpty().get(1).values()));
		assertEquals(Arrays.asList(0, 0, 0, 0), new ArrayList<>(sqls.getCountByInstanceOrEmpty().get(2).values()));
		assertEquals(ranges, new ArrayList<>(sqls.getCountForDomainOrEmpty().keySet()));

		// the error of the second instance is an alive WARNING event of it and of the domain (oid 0)
		OTypeOidPairViewData domain = new OTypeOidPairViewData((byte) 1, 0);
		OTypeOidPairViewData firstInstance = new OTypeOidPairViewData((byte) 1, 1);
		OTypeOidPairViewData secondInstance = new OTypeOidPairViewData((byte) 1, 2);
		Map<OTypeOidPairViewData, AliveEventCountByLevelViewData> events = RealtimeHandlerHelper.INSTANCE
				.getAliveEventCountByLevel(DOMAIN, Arrays.asList(domain, firstInstance, secondInstance),
						FastDataServerCallTimeOut.INSTANCE).get();
		assertEquals(1, events.get(domain).warning);
		assertEquals(0, events.get(firstInstance).warning);
		assertEquals(1, events.get(secondInstance).warning);
	}

	@Test
	@SuppressWarnings("unchecked")
	void namingAndProfileSettingsReadBackAsTheProfilePagesReadThem() throws Exception {
		ProfileServiceImpl service = new ProfileServiceImpl();
		String method = "com.example.Orders.place(Ljava/lang/String;)V";
		// a rule that names the service by the method's return value (22)
		assertTrue(service.setServiceNaming(DOMAIN, (byte) 1, (byte) 1, method, (byte) 1, new int[] { 1 }, null, true, null));
		List<Object> namings = service.listServiceNaming(DOMAIN, (byte) 1);
		assertEquals(1, namings.size());
		Map<String, Object> naming = (Map<String, Object>) namings.get(0);
		assertEquals(method, naming.get("text"));
		assertEquals("1", naming.get("type"));
		assertEquals("22", service.getServiceNaming(DOMAIN, (byte) 1, (byte) 1, method, (byte) 1).get("namingRule"));
		assertTrue(service.listServiceNaming(DOMAIN, (byte) 2).isEmpty());
		assertTrue(service.removeServiceNaming(DOMAIN, (byte) 1, (byte) 1, method, (byte) 1));
		assertTrue(service.listServiceNaming(DOMAIN, (byte) 1).isEmpty());

		// URL conversions: a front and rear text (type 3) or a base text, numbered, changed by their number
		service.addServiceNamingUrl(DOMAIN, new int[] { 1 }, (byte) 3, null, "/shop/", "/detail", false);
		service.addServiceNamingUrl(DOMAIN, new int[] { 2 }, (byte) 1, "/api/", null, null, true);
		service.updateServiceNamingUrl(DOMAIN, new int[] { 2 }, (byte) 1, "/api/v2/", null, null, true, 2);
		List<Map<String, Object>> urls = service.listServiceNamingUrl(DOMAIN);
		assertEquals(2, urls.size());
		assertEquals("/shop/", urls.get(0).get("frontText"));
		assertEquals("", urls.get(0).get("text"));
		assertEquals("/api/v2/", urls.get(1).get("text"));
		assertEquals(true, urls.get(1).get("includeText"));

		assertTrue(service.updateProfileFilteringCondition(DOMAIN, true, false, 50));
		Map<String, Object> filter = service.getProfileFilteringCondition(DOMAIN);
		assertEquals(true, filter.get("collectFetch"));
		assertEquals(50, filter.get("minimumSqlTime"));
	}

	@Test
	void anAutoProfileSettingIsKeptUntilRemoved() {
		// PUT /api-v2/manage/auto-profile/{domain}, then the GET of the instance and of the list, then DELETE
		PutAutoProfileSettingApi.INSTANCE.process(DOMAIN, "{\"instanceOid\":7,\"enabled\":true,"
				+ "\"transactionElapsedTime\":3000,\"methodElapsedTime\":200,\"samplingInterval\":50}");
		AutoProfileSetting setting = GetAutoProfileSettingApi.INSTANCE.getSetting().invoke(DOMAIN, 7);
		assertTrue(setting.enabled);
		assertEquals(Arrays.asList(3000, 200, 50),
				Arrays.asList(setting.transactionElapsedTime, setting.methodElapsedTime, setting.samplingInterval));
		List<AutoProfileSetting> all = GetAutoProfileSettingListApi.INSTANCE.getAllSettings().invoke(DOMAIN);
		assertEquals(Arrays.asList(7), all.stream().map(one -> one.instanceOid).collect(Collectors.toList()));
		DeleteAutoProfileSettingApi.INSTANCE.process(DOMAIN, Arrays.asList("7"));
		assertTrue(GetAutoProfileSettingListApi.INSTANCE.getAllSettings().invoke(DOMAIN).isEmpty());
		assertFalse(GetAutoProfileSettingApi.INSTANCE.getSetting().invoke(DOMAIN, 7).enabled);
	}
}
