/*
 * Turns active-service records and per-business active counts into display wrappers and JSON for
 * the view layer. One constructor keeps a records array for findList, findListIncoming and
 * findListOutgoing, which filter those records and convert each match through
 * getActiveServiceWrap. The other keeps counts per business oid and SecondRange for
 * bigGroupListToJSON, which loads a business list, builds an ActiveServiceGroup per business in
 * groupByBizId and serializes the groups. getDetail converts a TMAP of one service's details into
 * an ActiveServiceDetailWrap, and setActiveServiceTexts fills the running full text of wraps the
 * list methods built.
 */
package com.aries.view.helper;

import aries.core.ActiveServiceStatusCodeDef;
import aries.core.OID;
import aries.def.ActiveServiceRunningModeDef;
import aries.lang.BoundParameterSerializer;
import aries.lang.FLOATS;
import aries.lang.GeneralSerializer;
import aries.lang.INT;
import aries.lang.InlineParameterSerializer;
import aries.lang.LONG;
import aries.lang.TABLE;
import aries.lang.TINY_BYTES;
import aries.lang.TMAP;
import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;
import aries.util.Cast;
import aries.util.DateUtil;
import aries.util.IntSet;
import aries.util.IpUtil;
import aries.util.StrictMap;

import com.aries.data.record.BizOidSet;
import com.aries.data.viewdata.ActiveServiceViewData;
import com.aries.data.viewdata.SecondRange;
import com.aries.view.cache.target.BusinessCacheManager;
import com.aries.view.config.ConfigValue;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.domain.DataServer;
import com.aries.view.service.DomainService;
import com.aries.view.service.mng.AgentService;
import com.aries.view.service.mng.BusinessService;
import com.aries.view.service.perf.ActiveServiceService;
import com.aries.view.service.perf.CommandCallTimeout;
import com.aries.view.service.perf.RealtimeDataService;
import com.aries.view.service.perf.TextDataService;
import com.aries.view.util.ColoringUtil;
import com.aries.view.util.DeprecatedUtil;
import com.aries.view.util.FormatUtil;
import com.aries.view.util.ScreenFormatUtils;
import com.aries.view.util.sla.SLAMgr;
import com.aries.view.wrapper.ActiveServiceDetailWrap;
import com.aries.view.wrapper.ActiveServiceGroup;
import com.aries.view.wrapper.ActiveServiceWrap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import javax.servlet.ServletContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Servlet Active Helper
 * 서블릿에서 반복되는 기능을 묶어서 보여준다.
 *
 */
public class ActiveServiceHelper {

	/**
	 * spring context object
	 */
	private WebApplicationContext context;

	/**
	 * Domain Service
	 */
	private DomainService domainService;

	/**
	 * Business Service
	 */
	private BusinessService businessService;

	/**
	 * Text Service
	 */
	private TextDataService textDataService;

	/**
	 * performance realtime info
	 */
	private RealtimeDataService realtimeDataService;

	/**
	 * Target Agent Info
	 */
	private AgentService agentService;

	/**
	 * active service 목록
	 */
	private ActiveServiceService activeServiceService;

	/**
	 * Active Data
	 */
	private ActiveServiceViewData[] records;

	/**
	 * active service count
	 */
	private Map<Integer, Map<SecondRange, Integer>> activeServiceCountByBusiness;

	/**
	 * Resolves the Spring context from the servlet context and looks up the services by type.
	 * records is stored as the caller's array, so the in-place sorts in findListIncoming and
	 * findListOutgoing reorder it. activeServiceService and activeServiceCountByBusiness are not
	 * set here, so an instance made this way serves the list methods, not bigGroupListToJSON.
	 */
	public ActiveServiceHelper(ActiveServiceViewData[] records, ServletContext servletContext) {
		this.context = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
		this.records = records;
		this.domainService = context.getBean(DomainService.class);
		this.businessService = context.getBean(BusinessService.class);
		this.textDataService = context.getBean(TextDataService.class);
		this.realtimeDataService = context.getBean(RealtimeDataService.class);
		this.agentService = context.getBean(AgentService.class);
	}

	/**
	 * Uses the given context directly and stores the per-business counts read by groupByBizId.
	 * records is not set here, so the find methods, which loop over records, need an instance from
	 * the other constructor.
	 */
	public ActiveServiceHelper(Map<Integer, Map<SecondRange, Integer>> activeServiceCountByBusiness,
			WebApplicationContext webAppContext) {
		this.context = webAppContext;
		this.domainService = context.getBean(DomainService.class);
		this.activeServiceCountByBusiness = activeServiceCountByBusiness;
		this.businessService = context.getBean(BusinessService.class);
		this.textDataService = context.getBean(TextDataService.class);
		this.realtimeDataService = context.getBean(RealtimeDataService.class);
		this.agentService = context.getBean(AgentService.class);
		this.activeServiceService = context.getBean(ActiveServiceService.class);
	}

	/**
	 * Active Service List
	 *
	 * @param sid
	 * @param oids
	 * @return
	 * @throws DataServerException
	 */
	public List<ActiveServiceWrap> findList(short sid, int[] oids) throws DataServerException {
		// Delegates with otype 1, which matches each record by its own agent oid rather than by
		// its business oids.
		return findList(sid, oids, (byte) 1);
	}

	/**
	 * Active Service List
	 *
	 * @param sid
	 * @param oids
	 * @param otype
	 * @return
	 * @throws DataServerException
	 */
	public List<ActiveServiceWrap> findList(short sid, int[] oids, byte otype) throws DataServerException {
		// A null oids keeps every record, while an empty array keeps none, because a binary search
		// of an empty array never hits. With otype 1 a record matches on its own oid; with any
		// other value it matches on the bizIds of its BizOidSet, and a record without one never
		// matches.
		List<ActiveServiceWrap> list = new ArrayList<ActiveServiceWrap>();
		DataServer ds = domainService.get(sid);

		// -1 means the language type is still unknown, so wraps built before the first agent
		// lookup carry -1.
		byte languageType = -1; // given type -1
		// canSearchOidsInDataOids binary-searches this array, so it must be sorted; this sorts the
		// caller's array in place.
		if (oids != null && oids.length > 0) { // sort for binary search
			Arrays.sort(oids);
		}

		int[] dataOids;
		for (ActiveServiceViewData activeService : records) {
			dataOids = otype == 1 ? new int[] { activeService.getOid() }
					: activeService.getBizOidSet() != null ? activeService.getBizOidSet().bizIds : null;

			if (canSearchOidsInDataOids(oids, dataOids)) {
				ActiveServiceWrap wrap = getActiveServiceWrap(activeService, ds, languageType);
				// Only for otype 1, and only once: the agent of the first matching record is
				// queried and its type is reused for all later wraps. For example, with records of
				// oids 10 and 20, the wrap for 10 is built with -1 and then set to agent 10's
				// type, and the wrap for 20 gets that same type. With any other otype, every wrap
				// keeps -1.
				if (otype == 1 && languageType == -1) {

					// read language type value
					languageType = agentService.findAgent(ds.getSid(), dataOids[0], new CommandCallTimeout())
							.getLanguageType();
					wrap.setLangType(languageType);
				}
				list.add(wrap);
			}
		}
		return list;
	}

	/**
	 * oids가 dataOids에 등록된 값인지 정보 확인
	 *
	 * @param searchOids
	 * @param dataOids
	 * @return
	 */
	private boolean canSearchOidsInDataOids(int[] searchOids, int[] dataOids) {
		// A null filter means no filtering, so every record passes.
		if (searchOids == null) {
			return true;
		}
		// With a non-null filter, a record that has no ids can never match.
		if (dataOids == null || dataOids.length == 0) {
			return false;
		}

		for (int dataOid : dataOids) {
			// binarySearch returns an index of 0 or more on a hit and a negative insertion point
			// otherwise, so one shared id is enough to match.
			if (Arrays.binarySearch(searchOids, dataOid) > -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 들어오는 원격 호출의 액티브 서비스 조회
	 *
	 * @param sourceSid
	 * @param sourceOid
	 * @param targetSid
	 * @param targetOid
	 * @return
	 * @throws DataServerException
	 */
	public List<ActiveServiceWrap> findListIncoming(short sourceSid, int sourceOid, short targetSid, int targetOid)
			throws DataServerException {

		// domain data
		List<ActiveServiceWrap> list = new ArrayList<ActiveServiceWrap>();
		DataServer ds = domainService.get(targetSid);

		// read agent given type value
		byte languageType = agentService.findAgent(ds.getSid(), targetOid, new CommandCallTimeout()).getLanguageType();

		// sorting by elapsed time
		Arrays.sort(records, (s1, s2) -> {
			ActiveServiceViewData ss1 = (ActiveServiceViewData) s1;
			ActiveServiceViewData ss2 = (ActiveServiceViewData) s2;
			return ss2.getElapsedTime() - ss1.getElapsedTime();
		});

		for (ActiveServiceViewData activeService : records) {
			if (activeService.getIncomingRemoteCallInfo() == null) {
				continue;
			}
			
			// Keeps only records whose incoming call names sourceSid as caller domain and
			// sourceOid as caller, and which run on targetOid.
			if (activeService.getIncomingRemoteCallInfo().callerDomainId != sourceSid
					|| activeService.getIncomingRemoteCallInfo().callerOid != sourceOid || activeService.getOid() != targetOid) {
				continue;
			}
			
			list.add(getActiveServiceWrap(activeService, ds, languageType));
		}

		return list;
	}

	/**
	 * 나가는 원격 호출의 액티브 서비스 조회
	 *
	 * @param sourceSid
	 * @param sourceOid
	 * @param targetRemoteCallType
	 * @param targetIpAddressOrEmpty
	 * @param targetPortOrZero
	 * @param targetFullMethodDescriptionHashKeyOrZero
	 * @param targetHttpRequestKeyOrZero
	 * @return
	 * @throws DataServerException
	 */
	public List<ActiveServiceWrap> findListOutgoing(short sourceSid, int sourceOid, byte targetRemoteCallType,
			String targetIpAddressOrEmpty, int targetPortOrZero, int targetFullMethodDescriptionHashKeyOrZero,
			long targetHttpRequestKeyOrZero) throws DataServerException {

		// domain data
		List<ActiveServiceWrap> list = new ArrayList<ActiveServiceWrap>();
		// Here both the domain and the language type come from the source side, the side that
		// makes the outgoing call.
		DataServer ds = domainService.get(sourceSid);

		// read agent given type value
		byte languageType = agentService.findAgent(ds.getSid(), sourceOid, new CommandCallTimeout()).getLanguageType();

		// sorting by elapsed time
		Arrays.sort(records, (s1, s2) -> {
			ActiveServiceViewData ss1 = (ActiveServiceViewData) s1;
			ActiveServiceViewData ss2 = (ActiveServiceViewData) s2;
			return ss2.getElapsedTime() - ss1.getElapsedTime();
		});

		for (ActiveServiceViewData activeService : records) {
			if (activeService.getOutgoingRemoteCallInfo() == null) {
				continue;
			}

			// The call type must match first; the remaining checks depend on what the record's
			// outgoing call carries.
			if (activeService.getOutgoingRemoteCallInfo().remoteCallType != targetRemoteCallType) {
				continue;
			}
			
			// When the call has an IP and port, it must equal targetIpAddressOrEmpty and
			// targetPortOrZero exactly, and the record must run on sourceOid.
			if (activeService.getOutgoingRemoteCallInfo().remoteIpPortOrNull != null) {
				if (!(activeService.getOutgoingRemoteCallInfo().remoteIpPortOrNull.ipAddress.equals(targetIpAddressOrEmpty)
						&& activeService.getOutgoingRemoteCallInfo().remoteIpPortOrNull.port == targetPortOrZero
						&& activeService.getOid() == sourceOid)) {
					continue;
				}
			} else if (activeService.getOutgoingRemoteCallInfo().remoteCallType == 11) {
				if (!(activeService.getOutgoingRemoteCallInfo().fullMethodDescriptionHashKeyOrZero == targetFullMethodDescriptionHashKeyOrZero
						&& activeService.getOid() == sourceOid)) {
					continue;
				}
			} else if (activeService.getOutgoingRemoteCallInfo().remoteCallType == 12) {
				if (!(activeService.getOid() == sourceOid)) {
					continue;
				}
			} else {
				continue;
			}

			list.add(getActiveServiceWrap(activeService, ds, languageType));
		}

		return list;
	}

	/**
	 * create & set active service wrap object
	 *
	 * @param activeService
	 * @param ds
	 * @param languageType
	 * @return
	 */
	private ActiveServiceWrap getActiveServiceWrap(ActiveServiceViewData activeService, DataServer ds,
			byte languageType) {
		// Copies one record into a new wrap. Besides the record and the domain, it reads only
		// static config and the BusinessCacheManager and SLAMgr lookups.
		ActiveServiceWrap wrap = new ActiveServiceWrap();
		BizOidSet bizOidSet = activeService.getBizOidSet();
		wrap.setDomainId(ds.getSid());
		wrap.setDomainName(ds.getShortName());
		wrap.setSysId(activeService.getAgentName());
		// With business oids, bizId becomes their short names joined by commas, for example oids
		// {5, 7} give "name5,name7". Without a BizOidSet it is the string form of OID 0, and
		// bizOids stays unset.
		if (bizOidSet != null) {
			int[] oids = getBizOids(bizOidSet);
			wrap.setBizId(getBizNames(ds.getSid(), oids));
			wrap.setBizOids(oids);
		} else {
			wrap.setBizId(DeprecatedUtil.toOID(0).toString());
		}
		wrap.setSession(new Cast(activeService.getSession()).cString());
		wrap.setThreadHashText(String.valueOf(activeService.getThreadHash()));
		wrap.setIpaddr(activeService.getIpAddr() != null ? IpUtil.toString(activeService.getIpAddr()) : "");
		wrap.setSession(new Cast(activeService.getSession()).cString());
		wrap.setThreadHashText(String.valueOf(activeService.getThreadHash()));
		wrap.setElapsedTime(activeService.getElapsedTime());
		wrap.setWmonid(activeService.getWmonid());
		// Shows the service name when the record has one, and otherwise the numeric service hash
		// as text.
		wrap.setServiceHashText(
				activeService.getServiceName() != null ? activeService.getServiceName() : String.valueOf(activeService.getServiceHash()));
		wrap.setCpuTime(activeService.getCpuTime());
		wrap.setSqlCount(activeService.getSqlCount());
		wrap.setFetchCount(activeService.getFetchCount());
		// Stores the running mode as a name; setActiveServiceTexts later compares these names with
		// "SQL" and "EXTERNALCALL".
		wrap.setRunningMode(ActiveServiceRunningModeDef.names.getName(activeService.getRunningMode()));
		wrap.setRunningHashText(String.valueOf(activeService.getRunningHash()));
		// Running time is reported only while a mode is active; running mode 0 yields 0 regardless
		// of the record's value.
		wrap.setRunningTime(activeService.getRunningMode() != 0
				? activeService.getRunningTime()
				: 0);
		wrap.setEvents("");
		wrap.setTid(""); // 액티브 서비스의 TID은 사용되지 않습니다.
		wrap.setTxid(activeService.getTxid() + "");
		wrap.setCaptureTime(activeService.getCaptureTime());
		wrap.setLangType(languageType);
		wrap.setOid(activeService.getOid());
		wrap.setRunningConnectionName(activeService.getRunningConnectionName());
		wrap.setRunningDataSourceName(activeService.getRunningDataSourceName());
		wrap.setStatusName(ActiveServiceStatusCodeDef.names.getName(activeService.getStatusCode()));
		wrap.setStartTime(activeService.getStartTime());
		// True only when both the server URL and the access token are configured.
		wrap.setSherpaOracleServerConfig(ConfigValue.sherpaoracle_server_url != null && ConfigValue.sherpaoracle_access_token != null);
		wrap.setRunningSherpaOracleInstanceName(activeService.getRunningSherpaOracleInstanceName());
		wrap.setRunningSherpaOracleSequence(activeService.getRunningSherpaOracleSequence());
		// The alias is looked up by the service hash text set above, which is the name or the
		// hash, and only when an alias path is configured.
		wrap.setAlias(
				(ConfigValue.application_alias_path != null) ? SLAMgr.getSLAName(wrap.getServiceHashText()) : "");
		wrap.setBatchCount(activeService.getBatchCount());
		wrap.setBatchTime(activeService.getBatchTime());
		wrap.setAsyncCallerId(activeService.getAsyncCallerId());
		return wrap;
	}

	/**
	 * get Active Service Detail Data
	 *
	 * @param sid
	 * @param map
	 * @return
	 * @throws DataServerException
	 */
	public ActiveServiceDetailWrap getDetail(short sid, TMAP map) throws DataServerException {

		// A null or empty map gives a wrap with no fields set.
		if (map == null || map.isEmpty()) {
			return new ActiveServiceDetailWrap();
		}
		// captureTime must be present as a LONG; a missing key fails with a NullPointerException.
		long captureTime = ((LONG) map.get("captureTime")).value;
		int txcallHash = map.intValue("externalCallHash");

		ActiveServiceDetailWrap wrap = new ActiveServiceDetailWrap();
		wrap.setServiceName(map.stringValue("serviceName"));
		wrap.setThreadName(map.stringValue("threadName"));
		// Durations are divided by 1000F and formatted to two decimals; for example, an elapsed of
		// 1234 gives 1.234, shown with two decimal places.
		wrap.setElapsed(ScreenFormatUtils.formatNumber(map.longValue("elapsed") / 1000F, 2));
		wrap.setBrowser(map.stringValue("browser"));
		TINY_BYTES ipaddr = (TINY_BYTES) map.get("ipaddr");
		wrap.setIpaddr(ipaddr != null ? IpUtil.toString(((TINY_BYTES) ipaddr).value) : "");
		wrap.setHttpMethod(map.stringValue("httpMethod"));
		wrap.setHttpQuery(map.stringValue("httpQuery"));
		wrap.setLogin(map.stringValue("login"));
		wrap.setTxcallType(map.stringValue("externalCallType"));

		// Text is fetched only for a non-zero hash, over the single instant captureTime, with text
		// type 5. setActiveServiceTexts uses the same type for external-call texts.
		if (txcallHash != 0) {
			// txcall text
			String txcallHashText = textDataService.getTextV2(sid, captureTime, captureTime,
					map.intValue("externalCallHash"), (byte) 5);
			wrap.setTxcallHash(txcallHashText);

		} else {
			wrap.setTxcallHash("");
		}

		wrap.setGuid(map.stringValue("guid"));
		wrap.setTxid(String.valueOf(map.longValue("txid")));
		wrap.setSqlHash(map.stringValue("sqlHash"));
		// The SQL text and both parameter lists are optional keys; each parameter blob is decoded
		// from long bytes into an array with GeneralSerializer and the matching parameter
		// serializer.
		if (map.containsKey("sql")) {
			wrap.setSqlText(StrictMap.getString(map, "sql"));
		}
		if (map.containsKey("sqlInlineParameters")) {

			byte[] bytes = StrictMap.getLongBytes(map, "sqlInlineParameters").value;
			InlineParameter[] inline = GeneralSerializer.readArray(bytes, new INT(),
					InlineParameterSerializer.INSTANCE, new InlineParameter[0]);
			wrap.setSqlInlineParams(inline);
		}
		if (map.containsKey("sqlBoundParameters")) {
			byte[] bytes = StrictMap.getLongBytes(map, "sqlBoundParameters").value;
			BoundParameter[] bound = GeneralSerializer.readArray(bytes, new INT(), BoundParameterSerializer.INSTANCE,
					new BoundParameter[0]);
			wrap.setSqlBoundParams(bound);
		}
		// Counts and totals pass through getValue, so a missing value shows as "0" instead of
		// null.
		wrap.setSqlCount(getValue(map.stringValue("sqlCount")));
		wrap.setSqlTime(getValue(ScreenFormatUtils.formatNumber(map.longValue("sqlTime") / 1000F, 2)));
		wrap.setSqlCurTime(ScreenFormatUtils.formatNumber(map.longValue("sqlCurTime") / 1000F, 2));
		wrap.setTxcallCount(getValue(map.stringValue("externalCallCount")));
		wrap.setTxcallTime(getValue(ScreenFormatUtils.formatNumber(map.longValue("externalCallTime") / 1000F, 2)));
		wrap.setTxcallCurTime(ScreenFormatUtils.formatNumber(map.longValue("externalCallCurTime") / 1000F, 2));
		wrap.setFetchCount(map.stringValue("fetchCount"));

		wrap.setCpuTime(ScreenFormatUtils.formatNumber(map.longValue("cpuTime") / 1000F, 2));
		wrap.setDbc(map.stringValue("dbc"));
		wrap.setErrorType(Short.toString(map.shortValue("errorCode")));
		wrap.setState(map.stringValue("state"));

		// stack highlighting
		wrap.setStack(ColoringUtil.stackColoring(map.stringValue("stack")));
        wrap.setThreadSuspended(map.stringValue("threadSuspended"));
		wrap.setStime(map.longValue("agentStartTime"));
		// End time is start time plus elapsed; for example, a start of 1000 and an elapsed of 250
		// give 1250.
		wrap.setEtime(wrap.getStime() + map.longValue("elapsed"));
		wrap.setCallTime(DateUtil.getTimestampString(wrap.getStime(), true));

		// The DB session id is set only when the key is present and otherwise keeps the wrap's
		// default.
		if (map.containsKey("dbSessionId")) {
			wrap.setDbSessionId(map.longValue("dbSessionId"));
		}

		wrap.setBatchCount(getValue(map.stringValue("batchCount")));
		wrap.setBatchTime(getValue(ScreenFormatUtils.formatNumber(map.intValue("batchTime") / 1000F, 2)));
		// Falls back to -1 when the async caller key is absent.
		wrap.setAsyncCallerId(map.longValueOrDefault("asyncCallerIdOrN1", -1L));
		return wrap;
	}

	/**
	 * Null Return 0
	 *
	 * @param value
	 * @return
	 */
	private String getValue(String value) {
		// Turns null into "0" so the detail view shows a number; any non-null string, including an
		// empty one, is returned unchanged.
		if (value == null) {
			return "0";
		}
		return value;
	}

	/**
	 * Active Service Group List
	 *
	 * @param key
	 * @param sid
	 * @param eventRt
	 * @param isAllBusiness
	 * @return
	 * @throws JSONException
	 * @throws DataServerException
	 */
	public String bigGroupListToJSON(String key, short sid, TABLE eventRt, boolean isAllBusiness)
			throws JSONException, DataServerException {

		// Nests the result under key, giving {key: {"sid": ..., "data": [...]}}.
		return new JSONObject().put(key, bigGroupListToJSON(sid, eventRt, isAllBusiness)).toString();
	}

	/**
	 * Active Service Group Data To JSONObject
	 *
	 * @param sid
	 * @param eventRt
	 * @param isAllBusiness
	 * @return
	 * @throws JSONException
	 * @throws DataServerException
	 */
	private JSONObject bigGroupListToJSON(short sid, TABLE eventRt, boolean isAllBusiness)
			throws JSONException, DataServerException {
		List<Map<String, Object>> viewBizList;

		// isAllBusiness picks the whole group tree without permission checks; otherwise only the
		// businesses from listForRealtimeManager are kept.
		if (isAllBusiness) {
			viewBizList = getAllBiz(sid);
		} else {
			viewBizList = getVisibleBiz(sid);
		}

		// Event levels are keyed by business oid; a business without an entry is reported at level
		// 1 below.
		Map<Integer, Byte> eventData = new ViewFormatHelper().formatEventForBiz(eventRt);
		Map<Integer, ActiveServiceGroup> group = groupByBizId(sid, viewBizList);

		JSONArray ja = new JSONArray();
		// Iterates a HashMap, so the JSON order follows hash order rather than the order of
		// viewBizList.
		for (Integer oid : group.keySet()) {
			ActiveServiceGroup asg = group.get(oid);

			JSONObject jo = new JSONObject();
			jo.put("sid", sid);
			jo.put("oid", oid);
			jo.put("name", asg.getName());
			jo.put("serviceCount", arrayToJSON(asg.getServiceCount()));
			jo.put("sqlCount", arrayToJSON(asg.getSqlCount()));
			jo.put("txcallCount", arrayToJSON(asg.getTxcallCount()));
			// Rates are formatted with ScreenFormatUtils and times with FormatUtil.toFixed, both
			// to two decimals.
			jo.put("serviceTps", ScreenFormatUtils.formatNumber(asg.getServiceTps(), 2));
			jo.put("errTps", ScreenFormatUtils.formatNumber(asg.getErrTps(), 2));
			jo.put("slowTps", ScreenFormatUtils.formatNumber(asg.getSlowTps(), 2));
			jo.put("serviceTime", FormatUtil.toFixed(asg.getServiceTime(), 2));
			jo.put("sqlTime", FormatUtil.toFixed(asg.getSqlTime(), 2));
			jo.put("txcallTime", FormatUtil.toFixed(asg.getTxcallTime(), 2));

			byte eventLevel = 1;
			if (eventData.containsKey(oid)) {
				eventLevel = eventData.get(oid).byteValue();
			}

			jo.put("event", eventLevel);

			ja.put(jo);
		}

		return new JSONObject().put("sid", sid).put("data", ja);
	}

	/**
	 * 시야 내 비즈니스 목록 ( 전체일 수도 있다 )
	 *
	 * @param sid
	 * @return
	 * @throws DataServerException
	 */
	private List<Map<String, Object>> getVisibleBiz(short sid) throws DataServerException {
		int[] oids = businessService.listForRealtimeManager(sid);
		// A null oid list from the business service gives an empty list, and therefore no groups.
		return oids == null ? new ArrayList<>()
				: new ViewFormatHelper()
						.formatBusinessList(businessService.groupTreeList(sid, new CommandCallTimeout()), oids);

	}

	/**
	 * 모든 비즈니스 목록 ( 권한 체크 없이 모두 )
	 *
	 * @param sid
	 * @return
	 * @throws DataServerException
	 */
	private List<Map<String, Object>> getAllBiz(short sid) throws DataServerException {
		return new ViewFormatHelper()
				.formatGroupListToList(businessService.groupTreeList(sid, new CommandCallTimeout()));
	}

	/**
	 * Int Array To JSONArray
	 *
	 * @param scopes active service range 4section result data
	 * @return
	 */
	private JSONArray arrayToJSON(int[] scopes) {
		JSONArray ja = new JSONArray();
		// scopes must be non-null; groupByBizId always sets all three arrays. sqlCount and
		// txcallCount stay at their four zeros.
		for (int scope : scopes) {
			ja.put(scope);
		}
		return ja;
	}

	/**
	 * Group By Business Object
	 *
	 * @param sid
	 * @param viewBizList visible or all business list
	 * @return
	 * @throws DataServerException
	 */
	private Map<Integer, ActiveServiceGroup> groupByBizId(short sid, List<Map<String, Object>> viewBizList)
			throws DataServerException {
		Map<Integer, ActiveServiceGroup> group = new HashMap<>();
		activeServiceService.getRange();

		for (Map<String, Object> viewBiz : viewBizList) {
			// The business map must hold "oid", parsed from its string form, and "shortName" as a
			// String.
			int oid = Integer.parseInt(viewBiz.get("oid").toString());
			FLOATS serviceRate = realtimeDataService.getBizServiceDetailRate(sid, oid, new CommandCallTimeout()); // total/err/slow
			FLOATS serviceTime = realtimeDataService.getBizServiceDetailTime(sid, oid, new CommandCallTimeout()); // total/sql/extcall

			ActiveServiceGroup asg = new ActiveServiceGroup();
			asg.setName((String) viewBiz.get("shortName"));
			asg.setServiceCount(new int[] { 0, 0, 0, 0 });
			asg.setSqlCount(new int[] { 0, 0, 0, 0 });
			asg.setTxcallCount(new int[] { 0, 0, 0, 0 });
			
			
			// Rates and times are copied only when exactly three values come back, as
			// total/err/slow and total/sql/extcall; otherwise the group keeps its defaults.
			if( serviceRate != null && serviceRate.length() == 3){
				asg.setServiceTps(serviceRate.get(0));
				asg.setErrTps(serviceRate.get(1));
				asg.setSlowTps(serviceRate.get(2));
			}
			
			if( serviceTime != null && serviceTime.length() == 3){
				asg.setServiceTime(serviceTime.get(0));
				asg.setSqlTime(serviceTime.get(1));
				asg.setTxcallTime(serviceTime.get(2));
			}
			
			// The array has four slots, filled in the key iteration order of the business's inner
			// range map; a business missing from the map keeps all zeros.
			int[] activeServiceCountIn4Section = new int[4];
			if (activeServiceCountByBusiness.containsKey(oid)) {
				Iterator<SecondRange> it = activeServiceCountByBusiness.get(oid).keySet().iterator(); // 4개의 구간
				short indexRange = 0;
				while (it.hasNext()) {
					SecondRange secondRange = it.next();
					activeServiceCountIn4Section[indexRange] = activeServiceCountByBusiness.containsKey(oid)
							? activeServiceCountByBusiness.get(oid).get(secondRange).intValue()
							: 0;
					indexRange++;
				}
			}
			// Replaces the zero service-count array set above with the counts just collected.
			asg.setServiceCount(activeServiceCountIn4Section);
			group.put(oid, asg);
		}
		return group;
	}

	/**
	 * Gathers the running hashes of records in mode 1 and mode 2, then looks them up as text types
	 * 2 and 5. Each wrap gets the SQL text or the external-call text matching its mode name, and
	 * null for any other mode.
	 */
	public void setActiveServiceTexts(short sid, ActiveServiceViewData[] values, List<ActiveServiceWrap> list)
			throws DataServerException {

		long now = System.currentTimeMillis();

		// IntSet removes duplicate hashes, so each text is requested once.
		IntSet sqlHashes = new IntSet(107, 1);
		IntSet txHashes = new IntSet(107, 1);

		for (ActiveServiceViewData value : values) {
			byte mode = (byte) value.getRunningMode();
			int hash = value.getRunningHash();
			if (mode == 1) {
				sqlHashes.put(hash);
			} else if (mode == 2) {
				txHashes.put(hash);
			}
		}

		// texts of the last 5 minutes
		Map<Integer, String> sqlTextList = textDataService.getTextsV2(sid, now - 300000L, now,
				sqlHashes.toArray(), (byte) 2);
		Map<Integer, String> txTextList = textDataService.getTextsV2(sid, now - 300000L, now,
				txHashes.toArray(), (byte) 5);

		for (ActiveServiceWrap wrap : list) {
			// The running hash text was written by getActiveServiceWrap with String.valueOf, so
			// parsing it back to an int succeeds.
			int hash = Integer.parseInt(wrap.getRunningHashText());
			String text = null;
			if (wrap.getRunningMode().equals("SQL")) {
				text = sqlTextList.get(hash);
			} else if (wrap.getRunningMode().equals("EXTERNALCALL")) {
				text = txTextList.get(hash);
			}
			wrap.setRunningFullText(text);
		}
	}

	/**
	 * Joins the cached short names with commas, in oid order; an empty oid array gives "".
	 */
	private String getBizNames(short sid, int[] oids) {
		StringJoiner result = new StringJoiner(",");
		for (int oid : oids) {
			result.add(BusinessCacheManager.getShortName(sid, oid));
		}
		return result.toString();
	}

	/**
	 * Copies each OID's int value in order, giving an empty array when the set holds no oids.
	 */
	private int[] getBizOids(BizOidSet set) {
		OID[] oids = set.getAllOids();
		int[] result = new int[oids.length];
		if (oids.length > 0) {
			for (int i = 0; i < oids.length; i++) {
				result[i] = oids[i].getOid();
			}
		}
		return result;
	}

}
