/*
 * Implements RealtimeDataService by building command requests, mostly in group 520, and sending
 * them under the caller's timeout. Payloads are either ViewDataSerializer-marshalled objects or
 * aries typed values serialized with toBytes. Replies are decoded the matching way. Both getLast
 * overloads share getParameter for packing keys.
 */
package com.aries.view.service.perf;

import aries.lang.BYTE;
import aries.lang.FLOATS;
import aries.lang.LONG;
import aries.lang.LONGS;
import aries.lang.SHORT;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.net.CommandRequest;
import aries.net.CommandResponse;

import com.aries.data.db.StoreKey;
import com.aries.data.record.RealtimeMetricsRecord;
import com.aries.data.viewdata.CpuUsageViewData;
import com.aries.data.viewdata.GetRawRealtimeDataRequest;
import com.aries.data.viewdata.OTypeOidPairViewData;
import com.aries.data.viewdata.TimeAndValue;
import com.aries.data.viewdata.TimeRangeViewData;
import com.aries.data.viewdata.ViewDataSerializer;
import com.aries.view.core.nio.CommandResponseUtil;
import com.aries.view.core.nio.DataServerCommandCaller;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.TYPECommandCaller;
import com.aries.view.service.ViewDataResponseFuture;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.springframework.stereotype.Service;

@Service
public class RealtimeDataServiceImpl implements RealtimeDataService {

	/**
	 * Wraps the begin/end range, the otype/objHash pair and the mxid into one request for 520/10.
	 * The reply is unmarshalled and cast unchecked to a list of TimeAndValue.
	 */
	@Override
	public List<TimeAndValue>rawData(short sid, byte otype, short mxid, int objHash, long begin, long end, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
		GetRawRealtimeDataRequest request = new GetRawRealtimeDataRequest(new TimeRangeViewData(begin, end), new OTypeOidPairViewData(otype, objHash), mxid);
		CommandRequest commandRequest = new CommandRequest((short) 520, (byte) 10, ViewDataSerializer.marshall(request));

		return (List<TimeAndValue>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue())));
	}
	
	/**
	 * Requests the record for the fixed mxid 402 and otype 1 via 520/20.
	 */
	private RealtimeMetricsRecord getSysCpus(short sid, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
		TMAP param = new TMAP();
		param.put("mxid",  	new SHORT((short) 402));
		param.put("otype", 	new BYTE((byte) 1));

		CommandRequest commandRequest = new CommandRequest((short) 520, (byte) 20, param.toBytes());
		CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue());

		return (RealtimeMetricsRecord)(Object)CommandResponseUtil.getDataAsRecord(res);
	}

	@Override
	public RealtimeMetricsRecord[] getSysCpus(short sids[], DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
		if(sids == null) {
			return null;
		}

		RealtimeMetricsRecord[] record = new RealtimeMetricsRecord[sids.length];

		int max = sids.length;

		for(int i = 0; i < max; i++) {
			record[i] = (RealtimeMetricsRecord) getSysCpus(sids[i], timeoutMillis);
		}

		return record;
	}

	@Override
	public Map<Integer, CpuUsageViewData> getSysCPUBySection(short sid, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
		CommandRequest commandRequest = new CommandRequest((short) 723, (byte) 2, ViewDataSerializer.marshall(null));
		CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue());

		return (Map<Integer, CpuUsageViewData>)ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
	}

	/**
	 * Element i of the LONGS is storeKey.get(i).getKey(), so list order is kept.
	 */
	private LONGS getParameter(List<StoreKey> storeKey){
		LONGS param = new LONGS(storeKey.size());
		for (int i=0; i<storeKey.size(); i++) {
			param.set(i, storeKey.get(i).getKey());
		}
		return param;
	}
	
	@Override
	public TLIST getLast(short sid, Vector<StoreKey> storeKey, DataServerCallTimeoutMillis timeoutMillis)
			throws DataServerException {

		CommandRequest commandRequest = new CommandRequest((short) 520, (byte) 40, getParameter(storeKey).toBytes());
		CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue());
		
		return CommandResponseUtil.getDataAsTLIST(res);
	}

	/**
	 * Sends the same 520/40 request as the Vector overload, but through TYPECommandCaller, and
	 * returns a future.
	 */
	@Override
	public ViewDataResponseFuture<TLIST> getLast(short sid, List<StoreKey> storeKeyList, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException  {
		return TYPECommandCaller.<TLIST>sendNGetType(sid, (short) 520, (byte) 40, getParameter(storeKeyList).toBytes(), timeoutMillis);
	}

	@Override
	public FLOATS getBizServiceDetailRate(short sid, int bizId, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
		return getBizServiceDetail(sid, bizId, (short) 621,timeoutMillis);
	}

	@Override
	public FLOATS getBizServiceDetailTime(short sid, int bizId, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
		return getBizServiceDetail(sid, bizId, (short) 622,timeoutMillis);
	}
	
	/**
	 * Packs byte 2, the metric id (621 for rate, 622 for time) and bizId into one StoreKey. Its
	 * long key is sent under 520/30, and the reply is cast to FLOATS.
	 */
	private FLOATS getBizServiceDetail(short sid, int bizId, short metrics, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {
		StoreKey key = new StoreKey((byte) 2);
		key.mxid = metrics;
		key.oid = bizId;

		CommandRequest commandRequest = new CommandRequest((short) 520, (byte) 30, new LONG(key.getKey()).toBytes());

		return (FLOATS)CommandResponseUtil.getDataAsTYPE(DataServerCommandCaller.call(sid, commandRequest, timeoutMillis.intValue()));
	}

}
