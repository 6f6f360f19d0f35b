package com.aries.view.web;

import aries.core.EventLevelDef;
import aries.def.ErrorTypeDef;
import aries.def.MxDef;
import aries.lang.BYTE;
import aries.lang.DOUBLE;
import aries.lang.DOUBLES;
import aries.lang.INT;
import aries.lang.INTS;
import aries.lang.LONG;
import aries.lang.SHORT;
import aries.lang.TABLE;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.TYPE_MAP;

import com.aries.data.db.TypeConverter;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.helper.ViewFormatHelper;
import com.aries.view.service.DomainService;
import com.aries.view.service.mng.AgentService;
import com.aries.view.service.mng.BusinessService;
import com.aries.view.service.mng.EventRuleService;
import com.aries.view.service.perf.CommandCallTimeout;
import com.aries.view.service.perf.DBSearchService;
import com.aries.view.service.perf.TextDataService;
import com.aries.view.util.CalendarIgnoreDaylightSavingTime;
import com.aries.view.util.I18nManager;
import com.aries.view.util.ScreenFormatUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/db")
public class DBSearchController extends BaseController {
	
	private final DomainService domainService;
	private final ServletContext servletContext;
	private final DBSearchService dbSearchService;
	private final AgentService agentListService;
	private final BusinessService businessService;
	private final TextDataService textDataService;
	private final EventRuleService eventRuleService;
	
	@Autowired
	public DBSearchController(DomainService domainService, ServletContext context, DBSearchService dbSearchService,
			AgentService agentListService, BusinessService businessService, TextDataService textDataService, EventRuleService eventRuleService)  {
		this.domainService = domainService;
		this.servletContext = context;
		this.dbSearchService = dbSearchService;
		this.agentListService = agentListService;
		this.businessService = businessService;
		this.textDataService = textDataService;
		this.eventRuleService = eventRuleService;
	}

	/**
	 * Return metrics data for the given objects, metrics and functions, converted to a list per row.
	 * 
	 * @param sid domain id
	 * @param startTime start time
	 * @param endTime end time
	 * @param intervalInMinute interval time
	 * @param otypeList ObjectType list
	 * @param oidsList ObjectId List
	 * @param metricsList Metrics list
	 * @param functionsList  Function list to find rows
	 * @param startIntervalIndex page start index, start from 0
	 * @param intervalCountLimit page item count limit
	 * @return List<Object>[]
	 * @throws DataServerException
	 */
	@ResponseBody
	@RequestMapping(value = "/metrics", method = RequestMethod.GET, params = {"format=json"})
	public List<Object>[] findMetricsData (@RequestParam short sid, long startTime, long endTime, int intervalInMinute, byte[] otypeList,
			String[] oidsList, short[] metricsList, String[] functionsList, int startIntervalIndex, int intervalCountLimit)
			throws DataServerException {
		TLIST metricsTList = dbSearchService.findMetricsData(sid, startTime, endTime, intervalInMinute, otypeList, oidsList, metricsList,
				functionsList, startIntervalIndex, intervalCountLimit, new CommandCallTimeout());
		return dbSearchService.findMetricsDataList(metricsTList, startTime, intervalInMinute, startIntervalIndex);
	}

	
	/**
	 * Return single double[] Metrics Data, not distributed data.<br>
	 * Use this API instead of findMetricsData(..) for single object.
	 * 
	 * @param sid domain id
	 * @param startTime start time
	 * @param endTime end time
	 * @param intervalInMinute interval time
	 * @param otypeList ObjectType list
	 * @param oidList ObjectId list
	 * @param metricsList Metrics list
	 * @param functionList Function list
	 * @return List<double[]>
	 * @throws DataServerException
	 */
	@ResponseBody
	@RequestMapping(value="/metrics/single" , method=RequestMethod.GET, params={"format=json"})
	public List<double[]> findMetricsSingleData (@RequestParam short sid, long startTime, long endTime, int intervalInMinute, byte[] otypeList, 
			String[] oidList, short[] metricsList, String[] functionList) throws DataServerException {
		return findMetricsDataSingleDomain(sid, startTime, endTime, intervalInMinute, otypeList, oidList, metricsList, functionList, 0, Integer.MAX_VALUE);
	}

	private List<double[]> findMetricsDataSingleDomain(short sid, long startTime, long endTime, int intervalInMinute, byte[] otypeList,
			String[] oidList, short[] metricsList, String[] functionList, int startIntervalIndex, int intervalCountLimit) throws DataServerException {
		TLIST metricsTList = dbSearchService.findMetricsData(sid, startTime, endTime, intervalInMinute, otypeList, oidList, 
				metricsList, functionList, startIntervalIndex, intervalCountLimit, new CommandCallTimeout());
		List<double[]> dataList = new ArrayList<>();
		for (int i = 0, len1 = metricsTList.size(); i < len1; i++) {
			TLIST instanceTList = (TLIST) metricsTList.get(i);
			for (int j = 0, len2 = instanceTList.size(); j < len2; j++) {
				TLIST rowTList = (TLIST) instanceTList.get(j);
				for (int k = 0, len3 = rowTList.size(); k < len3; k++) {
					DOUBLES data = (DOUBLES) rowTList.get(k);
					dataList.add((double[])data.toDataObject());
				}
			}
		}
		return dataList;
	}

	/**
	 * Return a map from each result key to a single double[] Metrics Data, not distributed data.<br>
	 * Use this API to compare one metric of one object over several time ranges.
	 * 
	 * @param sid domain id
	 * @param stimeList start time list
	 * @param etimeList end time list
	 * @param intervalInMinute interval time
	 * @param otype ObjectType
	 * @param oid ObjectId 
	 * @param metrics Metrics 
	 * @param rowFunction row function
	 * @return Map<String, double[]>
	 * @throws DataServerException
	 */
	@ResponseBody
	@RequestMapping(value="/metrics/compare" , method=RequestMethod.GET, params={"format=json"})
	public Map<String, double[]> findMetricsCompareData (@RequestParam short sid, long[] stimeList, long[] etimeList, int intervalInMinute, 
			byte otype, int oid, short metrics, String rowFunction) throws DataServerException {
		TMAP result =  dbSearchService.findMetricsCompareData(sid, stimeList, etimeList, intervalInMinute, otype, oid, metrics, rowFunction, new CommandCallTimeout());
		HashMap<String, double[]> dataMap = new HashMap<>();
		for(Enumeration en = result.keys(); en.hasMoreElements();) {
			String key = (String)en.nextElement();
			TLIST metricsTList = (TLIST) result.get(key);

			for (int i = 0, len1 = metricsTList.size(); i < len1; i++) {
				TLIST instanceTList = (TLIST) metricsTList.get(i);
				for (int j = 0, len2 = instanceTList.size(); j < len2; j++) {
					TLIST rowTList = (TLIST) instanceTList.get(j);
					for (int k = 0, len3 = rowTList.size(); k < len3; k++) {
						DOUBLES data = (DOUBLES) rowTList.get(k);
						dataMap.put(key, (double[])data.toDataObject());
					}
				}
			}
		}

		return dataMap;
	}

	/**
	 * Return HashMap(String, Double) with key - Object Name, value - data.
	 * This API is using for several oids, but each oid has one data value.
	 * 
	 * @param sid domain id
	 * @param stime start time
	 * @param etime end time
	 * @param intervalInMinute interval time
	 * @param otype ObjectType
	 * @param oidList ObjectIds
	 * @param metrics Metrics 
	 * @param rowFunction row function
	 * @return Map<String, Double>
	 * @throws DataServerException
	 */
	@ResponseBody
	@RequestMapping(value="/metrics/several", method=RequestMethod.GET, params = {"format=json"})
	public Map<String, Double> findMetricsSeveralData(@RequestParam short sid, long stime, long etime, int intervalInMinute, byte otype, int[] oidList, short metrics, byte rowFunction) throws DataServerException{
		Map<Integer, String> systemShortNames = agentListService.getShortNames(sid, new INTS(oidList), new CommandCallTimeout());
		TLIST result =  dbSearchService.findMetricsSeveralData(sid, stime, etime, intervalInMinute, otype, oidList, metrics, rowFunction, new CommandCallTimeout());
		HashMap<String, Double> dataMap = new HashMap<>();
		for(int i = 0; i < oidList.length; i++){
			dataMap.put(systemShortNames.get(oidList[i]), ((DOUBLES)((TLIST)((TLIST)result.get(i)).get(0)).get(0)).get(0));
		}

		return dataMap;
	}

	/**
	 * Return merged metrics data as a list of (key: time, count: value) entries.
	 * 
	 * @param sid domain id
	 * @param stime start time
	 * @param etime end time
	 * @param intervalInMinute interval time
	 * @param otype ObjectType
	 * @param oids ObjectIds
	 * @param metrics Metrics 
	 * @param rowFunction row function
	 * @return List<Map<String, Object>>
	 * @throws DataServerException
	 */
	@ResponseBody
	@RequestMapping(value="/metrics/merge", method=RequestMethod.GET, params = {"format=json"})
	public List<Map<String, Object>> findMetricsMergeData (@RequestParam short sid, long stime, long etime, int intervalInMinute, byte otype, int[] oids,
			short metrics, byte rowFunction) throws DataServerException {
		List<Map<String, Object>> result = new ArrayList<>();
		TLIST tlist = dbSearchService.findMetricsMergeData(sid, stime, etime, intervalInMinute, otype, oids, metrics, rowFunction, new CommandCallTimeout());
		for (int j = 0; j < tlist.size(); j++) {
			long key = stime + (j * (etime - stime) / tlist.size());
			Map<String, Object> map = new HashMap<>();
			map.put("key", key);
			map.put("count", ((DOUBLE)(Object)tlist.get(j)).doubleValue());
			result.add(map);
		}
		return result;
	}

	/**
	 * Return service data (application, SQL or transaction) formatted with time.
	 * 
	 * @param sid domain id
	 * @param stime start time
	 * @param etime end time
	 * @param intervalInMinute interval time
	 * @param serviceType 1 - Application, 2 - SQL, 3 - Transaction
	 * @param oidList ObjectIds
	 * @param hashList hashList
	 * @param startIntervalIndex startIntervalIndex
	 * @param intervalCountLimit intervalCountLimit
	 * @return List<Map<String, Object>>, null for an unknown serviceType
	 * @throws DataServerException
	 */
	@ResponseBody
	@RequestMapping(value = "/service", method = RequestMethod.GET, params = {"format=json"})
	public List<Map<String, Object>> findServiceData(@RequestParam short sid, long stime, long etime, int intervalInMinute, byte serviceType,
			int[] oidList, int[] hashList, int startIntervalIndex, int intervalCountLimit) throws DataServerException {
		TABLE table = dbSearchService.findServiceData(sid, stime, etime, intervalInMinute, serviceType, (byte)1, oidList, hashList, startIntervalIndex, intervalCountLimit, new CommandCallTimeout());
		if(serviceType == 1){
			return new ViewFormatHelper(servletContext).formatApplicationToListWithTime(sid, table, stime, etime, intervalInMinute, startIntervalIndex, hashList.length);
		}else if(serviceType == 2){
			return new ViewFormatHelper(servletContext).formatSqlTxToListWithTime(sid, table, true, stime, etime, intervalInMinute, startIntervalIndex, hashList.length);
		}else if(serviceType == 3){
			return new ViewFormatHelper(servletContext).formatSqlTxToListWithTime(sid, table, false, stime, etime, intervalInMinute, startIntervalIndex, hashList.length);
		}else {
			return null;
		}
	}
	
	/**
	 * Return event counts per interval as a list of (key: time, count) entries.
	 * 
	 * @param sid domain id
	 * @param stime start time
	 * @param etime end time
	 * @param intervalInMinute interval time
	 * @param otype ObjectType
	 * @param oidList ObjectIds
	 * @param errorTypes error types
	 * @return List<Map<String, Object>>
	 * @throws DataServerException
	 */
	@ResponseBody
	@RequestMapping(value="/event/interval" , method=RequestMethod.GET, params = {"format=json"})
	public List<Map<String, Object>> findEventCountGroupByInterval (@RequestParam short sid, long stime, long etime, int intervalInMinute, byte otype,
			int[] oidList, short[] mxidList, short[] errorTypes, byte[] eventLevelList, boolean includeMetricEvent, boolean filterByShowAlertFlag, 
			boolean sendExternalNotificationFlag) throws DataServerException {
		List<Map<String, Object>> result = new ArrayList<>();
		TABLE table =  dbSearchService.findEventCountGroupByInterval(sid, stime, etime, intervalInMinute, otype, oidList, errorTypes,
				eventLevelList, includeMetricEvent, filterByShowAlertFlag, sendExternalNotificationFlag, new CommandCallTimeout());
		for (int i = 0; i < table.size(); i++) {
			Map<String, Object> map = new HashMap<>();
			map.put("key", ((LONG)table.get(i, 0)).longValue());
			map.put("count", ((INT)table.get(i, 1)).intValue());
			result.add(map);
		}
		return result;
	}
	
	/**
	 * Return event counts grouped by target, event type or event level.
	 * 
	 * @param sid domain id
	 * @param stime start time
	 * @param etime end time
	 * @param otype ObjectType
	 * @param oidList ObjectIds
	 * @param errorTypes error types
	 * @param groupCondition "target", "eventType" or "eventLevel"
	 * @return Map<String, Object>
	 * @throws DataServerException
	 */
	@ResponseBody
	@RequestMapping(value="/event/groupby" , method=RequestMethod.GET, params = {"format=json"})
	public Map<String, Object> findEventCountGroupByObject (@RequestParam short sid, long stime, long etime, byte otype, 
			int[] oidList, short[] errorTypes, byte[] eventLevelList, boolean includeMetricEvent, boolean filterByShowAlertFlag, 
			boolean sendExternalNotificationFlag, String groupCondition) throws DataServerException{
		HashMap<String, Object> dataMap = new HashMap<>();
		String domainName = domainService.get(sid).getShortName();

		Map<Integer, String> systemShortNames = null;
		if(otype == 1){
			systemShortNames = agentListService.getShortNames(sid, new INTS(oidList), new CommandCallTimeout());
		} else if(otype == 2){
			systemShortNames = businessService.getShortNames(sid, new INTS(oidList), new CommandCallTimeout());
		}
		
		switch (groupCondition) {
			case "target":
				TABLE table =  dbSearchService.findEventCountGroupByObject(sid, stime, etime, otype, oidList, errorTypes, eventLevelList,
						includeMetricEvent, filterByShowAlertFlag, sendExternalNotificationFlag, new CommandCallTimeout());
				for (int i = 0; i < table.size(); i++) {
					int oid = ((INT)table.get(i, 0)).intValue();
					String name = "";
					if(oid == 0){
						name = domainName;
					}else if(systemShortNames != null){
						name = systemShortNames.get(oid);
					}else{
						name = "";
					}
					dataMap.put(name, ((INT)table.get(i, 1)).intValue());
				}
				break;
			case "eventType":
				table =  dbSearchService.findEventCountGroupByType(sid, stime, etime, otype, oidList, errorTypes, eventLevelList,
						includeMetricEvent, filterByShowAlertFlag, sendExternalNotificationFlag, new CommandCallTimeout());
				for (int i = 0; i < table.size(); i++) {
					if(((SHORT)table.get(i, 0)).shortValue() == 0){
						dataMap.put(MxDef.names.getName(((SHORT)table.get(i, 1)).shortValue()), ((INT)table.get(i, 2)).intValue());
					}else{
						dataMap.put(ErrorTypeDef.names.getName(((SHORT)table.get(i, 0)).shortValue()), ((INT)table.get(i, 2)).intValue());
					}
				}

				break;
			case "eventLevel":
				table =  dbSearchService.findEventCountGroupByLevel(sid, stime, etime, otype, oidList, errorTypes, eventLevelList,
						includeMetricEvent, filterByShowAlertFlag, sendExternalNotificationFlag, new CommandCallTimeout());
				for (int i = 0; i < table.size(); i++) {
					dataMap.put(EventLevelDef.names.getName(((BYTE)table.get(i, 0)).byteValue()), ((INT)table.get(i, 1)).intValue());
				}
				break;
		}
		return dataMap;
	}
	
	/**
	 * Return error counts per interval as a list of (key: time, count) entries.
	 * 
	 * @param sid domain id
	 * @param stime start time
	 * @param etime end time
	 * @param intervalInMinute interval time
	 * @param otype ObjectType
	 * @param oidList ObjectIds
	 * @param errorTypes error types
	 * @return List<Map<String, Object>>
	 * @throws DataServerException
	 */
	@ResponseBody
	@RequestMapping(value="/error/interval" , method=RequestMethod.GET, params = {"format=json"})
	public List<Map<String, Object>> findErrorCountGroupByInterval (@RequestParam short sid, long stime, long etime, int intervalInMinute, byte otype,
			int[] oidList, short[] errorTypes) throws DataServerException {
		List<Map<String, Object>> result = new ArrayList<>();
		TABLE table =  dbSearchService.findErrorCountGroupByInterval(sid, stime, etime, intervalInMinute, otype, oidList, errorTypes, new CommandCallTimeout());
		for (int i = 0; i < table.size(); i++) {
			Map<String, Object> map = new HashMap<>();
			map.put("key", ((LONG)table.get(i, 0)).longValue());
			map.put("count", ((INT)table.get(i, 1)).intValue());
			result.add(map);
		}
		return result;
	}
	
	/**
	 * Return error counts grouped by target or error type.
	 * 
	 * @param sid domain id
	 * @param stime start time
	 * @param etime end time
	 * @param otype ObjectType
	 * @param oidList ObjectIds
	 * @param errorTypes error types
	 * @param groupCondition "target" or "error"
	 * @return Map<String, Object>
	 * @throws DataServerException
	 */
	@ResponseBody
	@RequestMapping(value="/error/groupby" , method=RequestMethod.GET, params = {"format=json"})
	public Map<String, Object> findErrorCountGroupByObject (@RequestParam short sid, long stime, long etime, byte otype, 
			int[] oidList, short[] errorTypes, String groupCondition) throws DataServerException{
		HashMap<String, Object> dataMap = new HashMap<>();
		Map<Integer, String> systemShortNames = null;
		if(otype == 1){
			systemShortNames = agentListService.getShortNames(sid, new INTS(oidList), new CommandCallTimeout());
		} else if(otype == 2){
			systemShortNames = businessService.getShortNames(sid, new INTS(oidList), new CommandCallTimeout());
		}
		if(groupCondition.equals("target")){
			TABLE table =  dbSearchService.findErrorCountGroupByObject(sid, stime, etime, otype, oidList, errorTypes, new CommandCallTimeout());
			for (int i = 0; i < table.size(); i++) {
				int oid = ((INT)table.get(i, 0)).intValue();
				dataMap.put(systemShortNames != null ? systemShortNames.get(oid) : "", ((INT)table.get(i, 1)).intValue());
			}
		} else if (groupCondition.equals("error")){
			TABLE table =  dbSearchService.findErrorCountGroupByErrorType(sid, stime, etime, otype, oidList, errorTypes, new CommandCallTimeout());
			for (int i = 0; i < table.size(); i++) {
				dataMap.put(ErrorTypeDef.names.getName(((SHORT)table.get(i, 0)).shortValue()), ((INT)table.get(i, 1)).intValue());
			}
		}
		return dataMap;
	}
	
	/**
	 * Return a session key per domain for reading the event list page by page.
	 */
	@Deprecated
	@ResponseBody
	@RequestMapping(value="/event/all/keys" , method=RequestMethod.GET, params = {"format=json"})
	public Map<Short, String> findEventAllKeys (@RequestParam(required=true) String domainJson, @RequestParam(required=true) long stime, @RequestParam(required=true) long etime, 
			@RequestParam(required=true) byte otype, @RequestParam(required=true) boolean includeOnlyAlive) throws DataServerException, JSONException{
		Map<Short, String> result = new HashMap<>();
		Map<Short, int[]> domainInfo = getDomainInfo(domainJson);
		for(Short sid : domainInfo.keySet()){
			int[] oids = domainInfo.get(sid);
			result.put(sid, dbSearchService.getSessionKeyForEventList(Collections.singletonMap(sid, TypeConverter.toSet(oids)), stime, etime, otype, getErrorTypes(), new byte[]{5,3,1}, true, true, false, false, includeOnlyAlive));
		}
		return result;
	}
	
	@Deprecated
	@ResponseBody
	@RequestMapping(value="/event/all/datas" , method=RequestMethod.GET, params = {"format=json"})
	public Map<String, Object> findEventAllDatas (@RequestParam(value="sids[]", required=true) short[] sids, @RequestParam( value="keys[]", required=true) String[] keys) 
			throws DataServerException{
		Map<String, Object> result = new HashMap<>();
		Map<Short, String> domains = new HashMap<>();
		List<Map<String, Object>> listAll = new ArrayList<>();

		for(int i = 0; i < sids.length; i++){
			short sid = sids[i];
			String key = keys[i];
			Map<String, Object> events = dbSearchService.getEventListWithSessionKey(key);
			List<Map<String, Object>> list = (List<Map<String, Object>>) events.get("partialData");
			boolean hasNext = (boolean) events.get("hasNext");
			// domains with more pages keep their key for the next request
			if(hasNext){
				domains.put(sid, key);
			}
			listAll.addAll(list);
		}
		result.put("domains", domains.size() == 0 ? null : domains);
		result.put("events", listAll);
		return result;
	}

	@Deprecated
	private Map<Short, int[]> getDomainInfo(String domainJson) throws JSONException, DataServerException {
		Map<Short, int[]> domainInfo = new HashMap<>();
		JSONObject json = new JSONObject(domainJson);
		Iterator itr = json.keys();
        while (itr.hasNext()) {
            String key=(String) itr.next();
            JSONArray values = json.getJSONArray(key);
            int[] oids;
    		short sid = Short.parseShort(key);
            // an empty list means all alive agents of the domain
            if(values.length() == 0){
            	oids = agentListService.getAliveOidList(sid, new CommandCallTimeout());
            }else{
            	oids = new int[values.length()];
            	for(int i = 0; i < values.length(); i++){
            		oids[i] = values.getInt(i);
            	}
            }
            domainInfo.put(sid, oids);
        }
		return domainInfo;
	}
	
	@Deprecated
	private short[] getErrorTypes(){
		int[] tmpEventTypeList = ErrorTypeDef.names.keyArray();
		short[] errorTypes = new short[tmpEventTypeList.length];
		for(int i = 0; i < tmpEventTypeList.length; i++){
			errorTypes[i] = (short)tmpEventTypeList[i];
		}
		return errorTypes;
	}
	

	/**
	 * Return rows of the topN objects, each with the object name followed by the metric values.
	 * 
	 * @param sid domain id
	 * @param stime start time
	 * @param etime end time
	 * @param otype ObjectType
	 * @param oidList ObjectIds
	 * @param metrics Main Metrics 
	 * @param rowFunction Row Function
	 * @param topNCount topN Count
	 * @param addMetrics additional metrics
	 * @param addRowFunctions row functions of the additional metrics
	 * @return List<Object>[]
	 * @throws DataServerException
	 */
	@ResponseBody
	@RequestMapping(value="/metrics/topn" , method=RequestMethod.GET, params = {"format=json"})
	public List<Object>[] findMetricsTopN(@RequestParam short sid, long stime, long etime, byte otype, int[] oidList, short metrics,
			byte rowFunction, int topNCount, short[] addMetrics, byte[] addRowFunctions) throws DataServerException {
		
		INTS topnOidList = dbSearchService.findMetricsTopN(sid, stime, etime, otype, oidList, metrics, rowFunction, topNCount, new CommandCallTimeout());
		int[] topnOids = topnOidList.value;
		StringBuilder oidStr = new StringBuilder();
		for(int topnOid : topnOids){
			oidStr.append(String.valueOf(topnOid)).append(";");
		}
		byte[] otypeCondition = new byte[addMetrics.length + 1];
		String[] oidCondition = new String[addMetrics.length + 1];
		short[] metricsCondition = new short[addMetrics.length + 1];
		String[] rowFunctionCondition = new String[addMetrics.length + 1];
		metricsCondition[0] = metrics;
		rowFunctionCondition[0] = String.valueOf(rowFunction);
		
		for(int i = 0; i < oidCondition.length; i++){
			oidCondition[i] = oidStr.toString();
			otypeCondition[i] = otype;
			if(i > 0){
				metricsCondition[i] = addMetrics[i-1];
				rowFunctionCondition[i] = String.valueOf(addRowFunctions[i-1]);
			}
		}
		
		Map<Integer, String> systemShortNames = otype == 2 ? businessService.getShortNames(sid, new INTS(oidList), new CommandCallTimeout())
				: agentListService.getShortNames(sid, new INTS(oidList), new CommandCallTimeout());			
		
		TLIST metricsTList = dbSearchService.findMetricsData(sid, stime, etime, (etime-stime)/1000, otypeCondition, oidCondition, metricsCondition, rowFunctionCondition, 0, 5, new CommandCallTimeout());
		List<Object>[] rowList = new ArrayList[topnOids.length];
		for (int i = 0, len1 = metricsTList.size(); i < len1; i++) {
			TLIST instanceTList = (TLIST) metricsTList.get(i);
			for (int j = 0, len2 = instanceTList.size(); j < len2; j++) {
				if(rowList[j] == null){
					rowList[j] = new ArrayList<>();
					rowList[j].add(systemShortNames.get(topnOids[j]));
				}
				TLIST rowTList = (TLIST) instanceTList.get(j);
				DOUBLES data = (DOUBLES) rowTList.get(0);
				rowList[j].add(ScreenFormatUtils.formatNumber(data.get(0), 2));
			}
		}
		return rowList;
	}
	
	/**
	 * Return List<Map<String, Object>> with topN
	 * 
	 * @param sid domain id
	 * @param stime start time
	 * @param etime end time
	 * @param otype ObjectType
	 * @param oidList ObjectIds
	 * @param serviceDBType 1 - Application, 2 - SQL, 3 - Transaction
	 * @param orderFieldName field to order by
	 * @param topNCount topN Count
	 * @return List<Map<String, Object>>
	 * @throws DataServerException
	 */
	@ResponseBody
	@RequestMapping(value="/service/topn" , method=RequestMethod.GET, params = {"format=json"})
	public List<Map<String, Object>> findServiceTopN(@RequestParam short sid, long stime, long etime, byte otype, int[] oidList, 
			byte serviceDBType, String orderFieldName, int topNCount) throws DataServerException {
		TABLE table = dbSearchService.findServiceTopN(sid, stime, etime, otype, serviceDBType, orderFieldName, oidList, topNCount, new CommandCallTimeout());
		List<Map<String, Object>> result = null;
		TYPE_MAP hashNames;
		if(serviceDBType == 1){
			hashNames = textDataService.getTexts(sid, stime, etime, ViewFormatHelper.getHashes(table, "serviceHash"), (byte)4, new CommandCallTimeout());
			result = new ViewFormatHelper(servletContext).formatApplicationToList(sid, hashNames, table);
		}else if(serviceDBType == 2){
			TYPE_MAP sqlHashNames = textDataService.getTexts(sid, stime, etime, ViewFormatHelper.getHashes(table, "hash"), (byte)2, new CommandCallTimeout());
			TYPE_MAP txHashNames = textDataService.getTexts(sid, stime, etime, ViewFormatHelper.getHashes(table, "hash"), (byte)5, new CommandCallTimeout());
			result = new ViewFormatHelper(servletContext).formatSqlTxToList(sid, sqlHashNames, txHashNames, table, true);
		}else if(serviceDBType == 3){
			TYPE_MAP sqlHashNames = textDataService.getTexts(sid, stime, etime, ViewFormatHelper.getHashes(table, "hash"), (byte)2, new CommandCallTimeout());
			TYPE_MAP txHashNames = textDataService.getTexts(sid, stime, etime, ViewFormatHelper.getHashes(table, "hash"), (byte)5, new CommandCallTimeout());
			result = new ViewFormatHelper(servletContext).formatSqlTxToList(sid, sqlHashNames, txHashNames, table, false);
		}
		return result;
	}
	
	/**
	 * Return List<Map<String, Object>> with topN
	 * 
	 * @param sid domain id
	 * @param stime start time
	 * @param etime end time
	 * @param otype ObjectType
	 * @param oidList ObjectIds
	 * @param includeMetricEvent includeMetricEvent flag
	 * @param errorTypeList error types
	 * @param eventLevelList event levels
	 * @param filterByShowAlertFlag filterByShowAlertFlag flag
	 * @param sendExternalNotificationFlag sendExternalNotificationFlag flag
	 * @param topNCount top n count
	 * @return List<Map<String, Object>>
	 * @throws DataServerException
	 */
	@ResponseBody
	@RequestMapping(value="/event/topn" , method=RequestMethod.GET, params = {"format=json"})
	public List<Map<String, Object>> findEventTopN(@RequestParam short sid, long stime, long etime, byte otype, int[] oidList, 
			boolean includeMetricEvent, short[] errorTypeList, byte[] eventLevelList, boolean filterByShowAlertFlag, 
			boolean sendExternalNotificationFlag, int topNCount) throws DataServerException {
		List<Map<String, Object>> result = new ArrayList<>();
		Map<Integer, String> systemShortNames = null;
		if(otype == 1){
			systemShortNames = agentListService.getShortNames(sid, new INTS(oidList), new CommandCallTimeout());
		} else if(otype == 2){
			systemShortNames = businessService.getShortNames(sid, new INTS(oidList), new CommandCallTimeout());
		}
		String domainName = domainService.get(sid).getShortName();
		TABLE table = dbSearchService.findEventTopN(sid, stime, etime, otype, oidList, includeMetricEvent, errorTypeList, eventLevelList,
				filterByShowAlertFlag, sendExternalNotificationFlag, topNCount, new CommandCallTimeout());
		for (int i = 0; i < table.size(); i++) {
			Map<String, Object> map = new HashMap<>();
			int oid = ((INT)table.get(i, 0)).intValue();
			short errorType = ((SHORT)table.get(i, 1)).shortValue();
			short mxid = ((SHORT)table.get(i, 2)).shortValue();
			byte eventLevel = ((BYTE)table.get(i, 3)).byteValue();
			int count = ((INT)table.get(i, 4)).intValue();
			String errorTypeName = I18nManager.get("ui.label.metricsEvent");
			String mxidName = "";
			String eventLevelName = EventLevelDef.names.getName(eventLevel);
			if(errorType != 0){
				errorTypeName = ErrorTypeDef.names.getName(errorType);
			} else {
				mxidName = MxDef.names.getName(mxid);
			}
			map.put("name", oid == 0 ? domainName : (systemShortNames != null ? systemShortNames.get(oid) : ""));
			map.put("errorTypeName", errorTypeName);
			map.put("mxidName", mxidName);
			map.put("eventLevelName", eventLevelName);
			map.put("count", count);
			result.add(map);
		}
		
		return result;
	}
	
	/**
	 * Return List<Map<String, Object>> with topN
	 * 
	 * @param sid domain id
	 * @param stime start time
	 * @param etime end time
	 * @param otype ObjectType
	 * @param oidList ObjectIds
	 * @param errorTypeList error types
	 * @param topNCount top n count
	 * @return List<Map<String, Object>>
	 * @throws DataServerException
	 */
	@ResponseBody
	@RequestMapping(value="/error/topn" , method=RequestMethod.GET, params = {"format=json"})
	public List<Map<String, Object>> findErrorTopN(@RequestParam short sid, long stime, long etime, byte otype, int[] oidList, 
			short[] errorTypeList, int topNCount) throws DataServerException {
		List<Map<String, Object>> result = new ArrayList<>();
		String domainName = domainService.get(sid).getShortName();
		TABLE table = dbSearchService.findErrorTopN(sid, stime, etime, otype, oidList, errorTypeList, topNCount, new CommandCallTimeout());
		Map<Integer, String> systemShortNames = null;
		if(otype == 1){
			systemShortNames = agentListService.getShortNames(sid, new INTS(oidList), new CommandCallTimeout());
		} else if(otype == 2){
			systemShortNames = businessService.getShortNames(sid, new INTS(oidList), new CommandCallTimeout());
		}
		for (int i = 0; i < table.size(); i++) {
			Map<String, Object> map = new HashMap<>();
			int oid = ((INT)table.get(i, 0)).intValue();
			map.put("name", oid == 0 ? domainName : (systemShortNames != null ? systemShortNames.get(oid) : ""));
			map.put("errorTypeName", ErrorTypeDef.names.getName(((SHORT)table.get(i, 1)).shortValue()));
			map.put("count", ((INT)table.get(i, 2)).intValue());
			result.add(map);
		}
		return result;
	}
	
	
	@ResponseBody
	@RequestMapping(value="/metrics/summary" , method=RequestMethod.GET, params = {"format=json"})
	public List<Map<String, Object>> findMetricsSummary(@RequestParam short sid, String sdate, String edate, long startTimeInDay, long endTimeInDay, long intervalInMinute, byte otype, int[] oidList,
			short[] addMetrics, byte[] addRowFunctions) throws DataServerException {
		TABLE table = dbSearchService.findMetricsSummary(sid, sdate, edate, startTimeInDay, endTimeInDay, intervalInMinute, otype, oidList, addMetrics, addRowFunctions, new CommandCallTimeout());
		Map<Integer, String> systemShortNames = null;
		if(otype == 1){
			systemShortNames = agentListService.getShortNames(sid, new INTS(oidList), new CommandCallTimeout());
		} else if(otype == 2){
			systemShortNames = businessService.getShortNames(sid, new INTS(oidList), new CommandCallTimeout());
		}
		List<Map<String, Object>> result = new ArrayList<>();
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < table.size(); i++) {
			Map<String, Object> map = new HashMap<>();
			String name;
			if(((INT)table.get(i, 0)).intValue() == 0){
				name = domainService.get(sid).getShortName();
			} else {
				int oid = ((INT)table.get(i, 0)).intValue();
				name = systemShortNames != null ? systemShortNames.get(oid) : "";
			}
			map.put("name", name);
			c.setTimeInMillis(((LONG)table.get(i, 1)).longValue());
			map.put("time", timeFormat.format(c.getTime()));
			for(int j = 0; j < addMetrics.length; j++){
				map.put("col"+j, ((DOUBLE)(Object)table.get(i, 2+j)).doubleValue());
			}
			result.add(map);
		}
		return result;
	}
	
	@ResponseBody
	@RequestMapping(value="/event/level" , method=RequestMethod.GET, params = {"format=json"})
	public List<Map<String, Integer>> findEventCountByLevelNew(@RequestParam short sid, int year, int month, int day, byte otype, int[] oids) throws DataServerException {
		List<Map<String, Integer>> result = new ArrayList<>();
		short[] metrics = new short[3];
		byte[] functions = new byte[]{-1, -1, -1};
		metrics[0] = 111;
		metrics[1] = 112;
		metrics[2] = 113;
		long stime = CalendarIgnoreDaylightSavingTime.getDayStartTime(year, month, day);
		long etime = stime + 86400000L;

		int[][] timeValues = new int[24][3];
		TLIST metricsTList = dbSearchService.findMetricsDataForEvent(sid, stime, etime, otype, oids, metrics, functions, new CommandCallTimeout());
		for (int i = 0, len1 = metricsTList.size(); i < len1; i++) {
			TLIST instanceTList = (TLIST) metricsTList.get(i);
			for (int j = 0, len2 = instanceTList.size(); j < len2; j++) {
				TLIST rowTList = (TLIST) instanceTList.get(j);
				DOUBLES data = (DOUBLES) rowTList.get(0);
				for (int z = 0, len4 = data.length(); z < len4; z++) {
					if(timeValues[z] == null){
						timeValues[z] = new int[3];
					}
					timeValues[z][i] += (int)data.get(z);
				}
			}
		}
		
		for(int i = 0; i < timeValues.length; i++){
			Map<String, Integer> row = new HashMap<>();
			row.put("hour", i+1);
			row.put("normal", timeValues[i][0]);
			row.put("warning", timeValues[i][1]);
			row.put("fatal", timeValues[i][2]);
			result.add(row);
		}
		return result;
	}
	
	/**
	 * Return single double[] Metrics Data, not distributed data.<br>
	 * With otypeText "domain" each oid is a domain id and the domain data is summed up.
	 * 
	 * @param sid domain id
	 * @param startTime start time
	 * @param endTime end time
	 * @param intervalInMinute interval time
	 * @param otypeList ObjectType list
	 * @param oidList ObjectId list
	 * @param metricsList Metrics list
	 * @param functionList Function list
	 * @param otypeText object type text
	 * @return List<double[]>
	 * @throws DataServerException
	 */
	@Deprecated
	@ResponseBody
	@RequestMapping(value = "/metrics/multidomain", method = RequestMethod.GET, params = {"format=json"})
	public List<double[]> findMetricsSingleDataForMultiDomain(@RequestParam short sid,
			long startTime, long endTime, int intervalInMinute, byte[] otypeList,
			String[] oidList, short[] metricsList, String[] functionList, String[] otypeText) throws DataServerException {
		int startIntervalIndex = 0;
		int intervalCountLimit = Integer.MAX_VALUE;
		List<double[]> dataList = new ArrayList<>();
		if("domain".equals(otypeText[0])){
			for(String oid : oidList){
				String[] tempOidList = new String[1];
				tempOidList[0] = "0";
				short tempSid = Short.parseShort(oid);
				List<double[]> list = findMetricsDataSingleDomain(tempSid, startTime, endTime, intervalInMinute, otypeList, tempOidList, 
						metricsList, functionList, startIntervalIndex, intervalCountLimit);
				if(dataList.size() == 0) {
					dataList = list;
				}else{
					calculateMultiDomainData(dataList, list);
				}
			}
		}else{
			dataList = findMetricsDataSingleDomain(sid, startTime, endTime, intervalInMinute, otypeList, oidList, 
					metricsList, functionList, startIntervalIndex, intervalCountLimit);
		}
		return dataList;
	}



	@Deprecated
	private void calculateMultiDomainData(List<double[]> dataList, List<double[]> list) {
		int len = dataList.size();
		for(int i = 0 ; i < len; i++){
			double[] first = dataList.get(i);
			double[] second = list.get(i);
			sumForArray(first, second);
		}
	}

	@Deprecated
	private void sumForArray(double[] first, double[] second) {
		int len = first.length;
		for(int i = 0; i < len; i++) {
			first[i] += second[i];
		}
	}

	/**
	 * Return merged metrics data summed over several domains; each oid is a domain id.
	 * 
	 * @param sid domain id
	 * @param stime start time
	 * @param etime end time
	 * @param intervalInMinute interval time
	 * @param otype ObjectType
	 * @param oids domain ids
	 * @param metrics Metrics 
	 * @param rowFunction row function
	 * @return List<Map<String, Object>>
	 * @throws DataServerException
	 */
	@Deprecated
	@ResponseBody
	@RequestMapping(value="/metrics/merge/multidomain", method=RequestMethod.GET, params = {"format=json"})
	public List<Map<String, Object>> findMetricsMergeDataForMultiDomain (@RequestParam short sid, long stime, long etime, 
			int intervalInMinute, byte otype, int[] oids, short metrics, byte rowFunction) throws DataServerException {
		List<Map<String, Object>> total = new ArrayList<>();
		int[] emptyOid = new int[]{0};
		for(int tempOid : oids){
			short tempSid = (short)tempOid;
			List<Map<String, Object>> result = new ArrayList<>();
			TLIST tlist = dbSearchService.findMetricsMergeData(tempSid, stime, etime, intervalInMinute, otype, emptyOid,
					metrics, rowFunction, new CommandCallTimeout());
			for (int j = 0; j < tlist.size(); j++) {
				long key = stime + (j * (etime - stime) / tlist.size());
				Map<String, Object> map = new HashMap<>();
				map.put("key", key);
				map.put("count", ((DOUBLE)(Object) tlist.get(j)).doubleValue());
				result.add(map);
			}
			if(total.size() == 0){
				total = result;
			}else{
				calculateMultiDomainForBarData(total, result);
			}
		}
		return total;
	}



	@Deprecated
	private void calculateMultiDomainForBarData(List<Map<String, Object>> total, List<Map<String, Object>> result) {
		int len = total.size();
		for(int i = 0; i < len; i++){
			Map<String, Object> first = total.get(i);
			Map<String, Object> second = result.get(i);
			first.put("count", Double.valueOf(first.get("count").toString()) + Double.valueOf(second.get("count").toString()));
		}
	}

	@Deprecated
	@ResponseBody
	@RequestMapping(value="/metrics/summary/multidomain", method=RequestMethod.GET, params = {"format=json"})
	public List<Map<String, Object>> findMetricsSummaryForMultiDomain(@RequestParam short sid, String sdate, String edate, 
			long startTimeInDay, long endTimeInDay, long intervalInMinute, byte otype, int[] oidList,
			short[] addMetrics, byte[] addRowFunctions) throws DataServerException {

		List<Map<String, Object>> total = new ArrayList<>();
		int metricsLength = addMetrics.length;
		int[] emptyOid = new int[]{0};
		for(int tempOid : oidList){
			short tempSid = (short)tempOid;
			TABLE table = dbSearchService.findMetricsSummary(tempSid, sdate, edate, startTimeInDay, endTimeInDay, intervalInMinute, otype, emptyOid,
					addMetrics, addRowFunctions, new CommandCallTimeout());
			List<Map<String, Object>> result = new ArrayList<>();
			SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Calendar c = Calendar.getInstance();
			for (int i = 0; i < table.size(); i++) {
				Map<String, Object> map = new HashMap<>();
				String name;
				name = domainService.get(tempSid).getShortName();
				map.put("name", name);
				c.setTimeInMillis(((LONG)table.get(i, 1)).longValue());
				map.put("time", timeFormat.format(c.getTime()));
				for (int j = 0; j < metricsLength; j++) {
					map.put("col" + j, ((DOUBLE)(Object) table.get(i, 2 + j)).doubleValue());
				}
				result.add(map);
			}
			if (total.size() == 0) {
				total = result;
			} else {
				calculateMultiDomainForMetricsSummary(total, result, metricsLength);
			}
		}
		return total;
	}



	@Deprecated
	private void calculateMultiDomainForMetricsSummary(List<Map<String, Object>> total, List<Map<String, Object>> result, int metricsLength) {
		for (int r = 0, rows = total.size(); r < rows; r++) {
			Map<String, Object> first = total.get(r);
			Map<String, Object> second = result.get(r);
			first.put("name", first.get("name") + "," + second.get("name"));
			for (int i = 0; i < metricsLength; i++) {
				first.put("col" + i, Double.valueOf(first.get("col" + i).toString()) + Double.valueOf(second.get("col" + i).toString()));
			}
		}
	}
}
