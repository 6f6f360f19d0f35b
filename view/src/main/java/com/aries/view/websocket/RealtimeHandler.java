package com.aries.view.websocket;

import aries.def.MxDef;
import aries.util.Cast;

import com.aries.view.Logger;
import com.aries.view.cache.target.BusinessCacheManager;
import com.aries.view.cache.target.InstanceCacheManager;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.domain.LoginUser;
import com.aries.view.service.DomainService;
import com.aries.view.service.perf.DashboardCommandCallTimeout;
import com.aries.view.service.perf.EventService;
import com.aries.view.service.perf.RealtimeDataService;
import com.aries.view.websocket.command.KeyDef;
import com.aries.view.websocket.command.RealtimeLastSingle;
import com.aries.view.websocket.command.RealtimeLineSingle;
import com.aries.view.websocket.command.RtEvent;
import com.aries.view.websocket.command.SysCpuBySection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.servlet.ServletContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The realtime dashboard's websocket. Each text message is one chart command, or {"commands": [...]}:
 * "type" picks the chart ("line" for recent values, KeyDef.SYS_CPU_BY_SECTION, KeyDef.RT_EVENT, else the
 * last value of "mxid"); "key" names the chart in the answer; "sid" (or "sids") the domains; "otype"
 * 1 instances, 2 businesses; "oids" {"domainId": [oid, ...]} the objects (all of the domain when absent);
 * "real": false asks without answering.
 */
public class RealtimeHandler extends AbstractWebsocketHandler {
	private static final int ANSWER_TIMEOUT_SECONDS = 30;

	private final DomainService domainService;
	private final RealtimeLastSingle lastSingle;
	private final RealtimeLineSingle lineSingle = new RealtimeLineSingle();
	private final SysCpuBySection sysCpuBySection;
	private final RtEvent rtEvent;

	RealtimeHandler(ServletContext context, LoginUser user) {
		super(context, user, WebsocketType.REALTIME);
		RealtimeDataService realtimeDataService = webApplicationContext.getBean(RealtimeDataService.class);
		this.domainService = webApplicationContext.getBean(DomainService.class);
		this.lastSingle = new RealtimeLastSingle(this, realtimeDataService);
		this.sysCpuBySection = new SysCpuBySection(this, realtimeDataService);
		this.rtEvent = new RtEvent(this, webApplicationContext.getBean(EventService.class), webApplicationContext);
	}

	@Override
	protected void onOpenProcess() {
		lastSingle.setConnectionWithDataCheck(connectionWithDataCheck);
		lineSingle.setConnectionWithDataCheck(connectionWithDataCheck);
		sysCpuBySection.setConnectionWithDataCheck(connectionWithDataCheck);
		rtEvent.setConnectionWithDataCheck(connectionWithDataCheck);
	}

	@Override
	protected void onCloseProcess(String reason) {
	}

	@Override
	protected void onMessageProcess(String message) {
		if (message == null || message.isEmpty() || "undefined".equals(message)) {
			return;
		}
		try {
			JSONObject msg = new JSONObject(message);
			if (msg.has("pingpong")) {
				return;
			}
			JSONArray commands = msg.optJSONArray("commands");
			if (commands == null) {
				process(msg);
			} else {
				for (int i = 0; i < commands.length(); i++) {
					process(commands.getJSONObject(i));
				}
			}
		} catch (Exception e) {
			Logger.warn("Realtime command failed: " + e + ", message=" + message);
		}
	}

	private void process(JSONObject cmd) throws JSONException, IOException, DataServerException, TimeoutException {
		boolean real = cmd.optBoolean("real", true);
		DashboardCommandCallTimeout timeout = new DashboardCommandCallTimeout();
		switch (cmd.optString("type", "")) {
			case "line":
				lineSingle.process(real, cmd, timeout);
				break;
			case KeyDef.SYS_CPU_BY_SECTION:
				sysCpuBySection.process(real, cmd, timeout);
				break;
			case KeyDef.RT_EVENT:
				rtEvent.process(real, cmd, timeout);
				break;
			default:
				lastSingle.process(real, cmd, timeout);
		}
	}

	/** the asked domains the user's group may see */
	public short[] getDomains(JSONObject cmd) throws JSONException {
		short[] asked = getDomainsV2(cmd);
		List<Short> allowed = new ArrayList<>();
		String target = user == null || user.getGroup() == null ? "" : user.getGroup().getTarget();
		JSONObject targets = target == null || target.isEmpty() ? null : new JSONObject(target);
		for (short sid : asked) {
			if (domainService.isValid(sid) && (targets == null || targets.has(String.valueOf(sid)))) {
				allowed.add(sid);
			}
		}
		short[] result = new short[allowed.size()];
		for (int i = 0; i < result.length; i++) result[i] = allowed.get(i);
		return result;
	}

	/** the domains of "sid" or "sids" */
	public static short[] getDomainsV2(JSONObject cmd) throws JSONException {
		JSONArray sids = cmd.optJSONArray("sids");
		if (sids != null) {
			short[] result = new short[sids.length()];
			for (int i = 0; i < result.length; i++) result[i] = new Cast(sids.get(i)).cshort();
			return result;
		}
		return cmd.has("sid") ? new short[]{new Cast(cmd.get("sid")).cshort()} : new short[0];
	}

	/** the objects asked in the domain: those of "oids", or all instances (otype 1) or businesses (otype 2) of the domain; null for none */
	public static int[] getOidsOrNull(short sid, JSONObject cmd) throws JSONException {
		JSONObject oids = cmd.optJSONObject("oids");
		if (oids != null) {
			JSONArray array = oids.optJSONArray(String.valueOf(sid));
			if (array == null) return null;
			int[] result = new int[array.length()];
			for (int i = 0; i < result.length; i++) result[i] = array.getInt(i);
			return result;
		}
		List<Integer> all;
		if (cmd.optInt("otype", 1) == 2) {
			Map<Integer, ?> businesses = BusinessCacheManager.businessInfoMap.get(sid);
			all = businesses == null ? new ArrayList<>() : new ArrayList<>(businesses.keySet());
			Collections.sort(all);
		} else {
			all = InstanceCacheManager.getOidList(sid, 0);
		}
		if (all.isEmpty()) return null;
		int[] result = new int[all.size()];
		for (int i = 0; i < result.length; i++) result[i] = all.get(i);
		return result;
	}

	/** the realtime metric shown for a per-minute one (maximums are shown as the current value) */
	public static short replaceMxidForRealtime(short mxid) {
		switch (mxid) {
			case MxDef.max_tps: return MxDef.service_rate;
			case MxDef.max_active_service: return MxDef.active_service;
			case MxDef.max_sys_cpu: return MxDef.sys_cpu;
			case MxDef.max_proc_cpu: return MxDef.proc_cpu;
			default: return mxid;
		}
	}

	/** waits for a chart's answer; a failure or a time-out is logged */
	public void futureGetAfterThrowException(Future<Void> future) {
		try {
			future.get(ANSWER_TIMEOUT_SECONDS, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
			Logger.warn("Realtime chart failed: " + e.getCause());
		} catch (TimeoutException e) {
			future.cancel(true);
			Logger.warn("Realtime chart timed out after " + ANSWER_TIMEOUT_SECONDS + "s");
		}
	}
}
