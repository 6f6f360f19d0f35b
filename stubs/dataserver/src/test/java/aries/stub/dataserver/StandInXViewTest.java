/* Stand-in for the data server, which is not in this repository: X-View through the view's services. */
package aries.stub.dataserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aries.base.ErrorSender;
import aries.lang.TMAP;
import aries.lang.profile.IpPort;
import aries.lang.profile.OutgoingRemoteCallInfoStatus;
import aries.lang.profile.PiData;
import aries.lang.profile.PiException;
import aries.lang.profile.PiExternalCall;
import aries.lang.profile.PiMethod;
import aries.lang.profile.PiSql;
import aries.lang.record.TextRecord;
import aries.nio.CommandRequestSendTarget;
import aries.nio.FairPriority;
import aries.runtime.marshalldata.JenniferFrontMeasureMarshallData;
import aries.runtime.recorder.active.RawDataFromAgentObject;
import aries.runtime.tracer.IncomingRemoteCallInfoStatus;
import aries.runtime.tracer.service.TransactionMarshalData;
import com.aries.data.db.RemoteCallKeyConstructor;
import com.aries.data.rawdata.OutgoingRemoteCallInfoRawData;
import com.aries.data.viewdata.SearchXViewBySessionSearchCondition;
import com.aries.data.viewdata.SearchXViewBySessionViewData;
import com.aries.data.viewdata.SecondRange;
import com.aries.data.viewdata.TransactionViewData;
import com.aries.view.service.perf.ServiceRateServiceImpl;
import com.aries.view.service.perf.TextDataServiceImpl;
import com.aries.view.service.perf.XViewSearcherBySession;
import com.aries.view.service.perf.XViewServiceImpl;
import com.aries.view.wrapper.PiDataFormat;
import com.aries.view.wrapper.PiExceptionFormat;
import com.aries.view.wrapper.PiSqlFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class StandInXViewTest {
	private static final short DOMAIN = 1024;

	@Test
	void searchesLiveSessionProfileAndServiceRateComeFromTheKeptUploads() throws Exception {
		try (StandInRun run = new StandInRun()) {
			run.connectView(DOMAIN);
			CommandRequestSendTarget<FairPriority> agent = run.agent((short) 1);
			long start = System.currentTimeMillis();
			StandInRun.send(agent, TextRecord.create((byte) 4, 77, "/board"));
			StandInRun.send(agent, TextRecord.create((byte) 2, 88, "select * from BOARD"));
			StandInRun.send(agent, Transactions.TRANSACTION,
					RawDataFromAgentObject.marshallTransaction(transaction(11, start)));
			StandInRun.send(agent, 14, ErrorSender.marshallError((short) 1011, 0, 11L, 0));
			PiSql sql = new PiSql(10, 0, (byte) 1);
			sql.key = 88;
			sql.idx = 1;
			sql.pidx = 0;
			PiMethod method = new PiMethod(99, 0, 0);
			method.time = 100;
			// an exception step, as the agent sends it with trace_throwable = true
			PiException thrown = new PiException();
			thrown.idx = 2;
			thrown.pidx = 0;
			thrown.name = "java.lang.IllegalStateException";
			thrown.message = "no board";
			StandInRun.send(agent, Transactions.PROFILE, RawDataFromAgentObject.marshallProfileList(11, 77, new PiData[] { sql }));
			StandInRun.send(agent, Transactions.PROFILE, RawDataFromAgentObject.marshallProfileList(11, 77, new PiData[] { method, thrown }));
			Thread.sleep(5);

			// the X-View search page: a session over the time range (here: SQL containing "BOARD"), then its part
			long session = XViewSearcherBySession.call(DOMAIN, start - 1000, System.currentTimeMillis() - 1, 0, false,
					Collections.emptyList(), Collections.emptyList(), null, "BOARD", null, Collections.emptyList());
			SearchXViewBySessionViewData found = XViewSearcherBySession.searchNextV4(DOMAIN,
					new SearchXViewBySessionSearchCondition(session));
			assertTrue(found.complete);
			assertEquals(1, found.transactions.size());
			TransactionViewData transaction = found.transactions.get(0);
			assertEquals("/board", transaction.applicationName);
			assertEquals(11, transaction.id);
			assertEquals(1, transaction.instanceOid);
			assertEquals(start, transaction.agentEndTime);
			assertEquals(120, transaction.elapsedTime);
			session = XViewSearcherBySession.call(DOMAIN, start - 1000, System.currentTimeMillis() - 1, 0, false,
					Collections.emptyList(), Collections.emptyList(), null, "EMPTY", null, Collections.emptyList());
			assertEquals(0, XViewSearcherBySession.searchNextV4(DOMAIN,
					new SearchXViewBySessionSearchCondition(session)).transactions.size());

			// XViewWorker's open session (end time -1): each part has what arrived since the last, never complete
			SearchXViewBySessionSearchCondition live = new SearchXViewBySessionSearchCondition(
					XViewSearcherBySession.callCreatingSessionV2(DOMAIN, start, -1, 0, true));
			assertFalse(XViewSearcherBySession.searchNextV4(DOMAIN, live).complete);
			assertEquals(0, XViewSearcherBySession.searchNextV4(DOMAIN, live).transactions.size());
			StandInRun.send(agent, Transactions.TRANSACTION,
					RawDataFromAgentObject.marshallTransaction(transaction(12, start)));
			Thread.sleep(5);
			assertEquals(12, XViewSearcherBySession.searchNextV4(DOMAIN, live).transactions.get(0).id);

			// the profile: both parts in index order, formatted with the SQL text and the exception; none for another transaction
			XViewServiceImpl xview = new XViewServiceImpl(new TextDataServiceImpl());
			Map<String, Object> profile = xview.getProfileV2(DOMAIN, start - 1000, start + 1000, 11);
			assertEquals((byte) 1, profile.get("resultCode"));
			com.aries.data.lang.profile.PiData[] items = (com.aries.data.lang.profile.PiData[]) profile.get("piData");
			PiDataFormat[] steps = xview.formatProfile(DOMAIN, start - 1000, start + 1000, items, (byte) 1);
			assertEquals(Arrays.asList(100L, 10L), Arrays.asList(steps[0].getTime(), steps[1].getSTime()));
			assertEquals("select * from BOARD", ((PiSqlFormat) steps[1]).getKeyValue());
			assertEquals(Arrays.asList("java.lang.IllegalStateException", "no board"),
					Arrays.asList(((PiExceptionFormat) steps[2]).getKeyValue(), ((PiExceptionFormat) steps[2]).getData().message));
			assertEquals((byte) 5, xview.getProfileV2(DOMAIN, start - 1000, start + 1000, 13).get("resultCode"));
			// the transaction's error tab: the errors the agent reported with its txid
			assertEquals(Arrays.asList("DEADLOCK"), xview.getXViewErrorList(DOMAIN, 11, start - 1000, start + 1000, start)
					.stream().map(error -> error.get("errorName")).collect(Collectors.toList()));

			// the service rate: two transactions of 120 ms in the last 5 s, 0.4 a second in 0-3 s
			SecondRange fast = new SecondRange(0, 3);
			assertEquals(0.4, new ServiceRateServiceImpl().getServiceRateBySecondsRange(DOMAIN,
					Arrays.asList(fast, new SecondRange(3, Integer.MAX_VALUE))).get().rateForDomain.get(fast));
		}
	}

	@Test
	void clientTimeComesFromTheFrontEndMeasure() throws Exception {
		try (StandInRun run = new StandInRun()) {
			run.connectView(DOMAIN);
			StandInRun.send(run.agent((short) 1), 23, RawDataFromAgentObject.marshallJenniferFrontMeasure(
					new JenniferFrontMeasureMarshallData(11, 300, 40, 20, 30, 5, null, null)));
			// /xview/profile/clientTimeComponent: DOM and render times, network = DNS + request + response
			TMAP client = new XViewServiceImpl(new TextDataServiceImpl()).searchByTxidClient(DOMAIN, 0, Long.MAX_VALUE - 1, 11);
			assertEquals(Arrays.asList(300, 40, 55), Arrays.asList(client.intValue("domTime"), client.intValue("renderTime"),
					client.intValue("networkTime")));
		}
	}

	@Test
	void aCallersTransactionCarriesTheOutgoingCallsOfItsProfileThatFindItsCallees() throws Exception {
		try (StandInRun run = new StandInRun()) {
			run.connectView(DOMAIN);
			CommandRequestSendTarget<FairPriority> caller = run.agent((short) 1);
			CommandRequestSendTarget<FairPriority> callee = run.agent((short) 2);
			long start = System.currentTimeMillis();
			PiData[] calls = new PiData[2];
			for (int i = 0; i < calls.length; i++) {
				PiExternalCall call = new PiExternalCall(10 * i, 0);
				call.idx = i + 1;
				call.outgoingRemoteCallInfo = OutgoingRemoteCallInfoStatus.createRemoteCallKeyConnectible((byte) 1, 500 + i,
						DOMAIN, 2, new IpPort("127.0.0.1", 7912));
				calls[i] = call;
				TransactionMarshalData called = transaction(22 + i, start);
				called.setIncomingInfo(new IncomingRemoteCallInfoStatus(500 + i, DOMAIN, 1));
				StandInRun.send(callee, Transactions.TRANSACTION, RawDataFromAgentObject.marshallTransaction(called));
			}
			StandInRun.send(caller, Transactions.TRANSACTION, RawDataFromAgentObject.marshallTransaction(transaction(21, start)));
			StandInRun.send(caller, Transactions.PROFILE, RawDataFromAgentObject.marshallProfileList(21, 77, calls));

			// XviewController.searchRelatedTransactionData: the caller (600/15), then the callee of each of its calls (600/16)
			XViewServiceImpl xview = new XViewServiceImpl(new TextDataServiceImpl());
			List<Long> callees = new ArrayList<Long>();
			for (OutgoingRemoteCallInfoRawData call : xview.searchByTxid(DOMAIN, start - 1000, start + 1000, 21)
					.outgoingRemoteCallInfosOrNull) {
				callees.add(xview.searchReceiverByRemoteCallKey(call.receiverSidOrZero, start,
						RemoteCallKeyConstructor.construct(call.remoteCallKeyOrZero)).id);
			}
			assertEquals(Arrays.asList(22L, 23L), callees);
		}
	}

	private static TransactionMarshalData transaction(long txid, long endTime) {
		TransactionMarshalData transaction = new TransactionMarshalData();
		transaction.txid = txid;
		transaction.serviceHash = 77;
		transaction.endTime = endTime;
		transaction.elapsedTime = 120;
		transaction.ipaddr = new byte[] { 127, 0, 0, 1 };
		return transaction;
	}
}
