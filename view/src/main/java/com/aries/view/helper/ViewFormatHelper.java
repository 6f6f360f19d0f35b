/*
 * Turns rows from TABLE results, and fields from TMAP and TLIST results, into lists and maps of
 * plain Java values keyed by strings. Most methods walk the table row by row with a TableHelper,
 * copy or derive a fixed set of columns into a new HashMap per row, and sometimes filter, group or
 * sort the rows. For a null table or map they give back an empty collection, except
 * formatStandardData, which gives back null. The only instance state is textDataService, and only
 * the two ...WithTime methods use it, to turn hash values into names. The static helpers are
 * getHashes and getAgentFeatureMessage, and formatAgentToList calls getAgentFeatureMessage.
 */
package com.aries.view.helper;

import aries.core.RemoteCallTypeDef;
import aries.core.SqlExDef;
import aries.def.ErrorTypeDef;
import aries.lang.INT;
import aries.lang.LONG_STRING;
import aries.lang.TABLE;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.TYPE_MAP;
import aries.lang.TableHelper;
import aries.lang.util.TypeConverter;
import aries.util.Cast;
import aries.util.IntSet;
import aries.util.StringUtils;

import com.aries.data.SupportedAgentFeatureChecker;
import com.aries.view.cache.target.InstanceCacheManager;
import com.aries.view.cache.target.InstanceCountByStateInDomain;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.domain.ResponseRule;
import com.aries.view.service.mng.ErrorEventRuleStatus;
import com.aries.view.service.mng.NonComparingBaseEventRule;
import com.aries.view.service.perf.CommandCallTimeout;
import com.aries.view.service.perf.TextDataService;
import com.aries.view.service.perf.TextDataServiceImpl;
import com.aries.view.util.ColoringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class ViewFormatHelper {
	
	/**
	 * Stays null under the no-argument constructor and is set only by the ServletContext
	 * constructor; formatApplicationToListWithTime and formatSqlTxToListWithTime call it, so they
	 * need an instance built from a ServletContext.
	 */
	private TextDataService textDataService;

	/**
	 * Leaves textDataService null, which is enough for every method except the two ...WithTime
	 * methods.
	 */
	public ViewFormatHelper() {
		
	}
	
	/**
	 * Looks up the root Spring web context for the servlet context;
	 * getRequiredWebApplicationContext throws IllegalStateException when none is registered. The
	 * bean is fetched by its implementation class and cast to the interface.
	 */
	public ViewFormatHelper(ServletContext servletContext) {
		WebApplicationContext context = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
		this.textDataService = (TextDataService) context.getBean(TextDataServiceImpl.class);
	}
	
	/**
	 * Builds one map per agent row, adds feature-support fields computed against the feature code,
	 * and returns the list sorted by shortName. The code is passed on unchanged to
	 * SupportedAgentFeatureChecker and getAgentFeatureMessage.
	 */
	public List<Map<String, Object>> formatAgentToList(TABLE table, short code) {
		if (table == null) {
			return new ArrayList<>();
		}

		List<Map<String, Object>> list = new ArrayList<>();
		
		TableHelper helper = new TableHelper(table);
		
		int max = helper.size();
		for (int i = 0; i < max; i++) {
			Map<String, Object> map = new HashMap<>();
			
			String connectedVersion = helper.stringValue(i, "connectedVersion");
			byte languageType = helper.byteValue(i, "languageType");
			byte license_status = helper.byteValue(i, "license_status");
			byte status = helper.byteValue(i, "status");
			
			// Stays "Stopped" for every row that fails the test below, whatever its real status
			// column holds; minimumVersion then stays "" and isSupport stays false.
			String statusMsg = "Stopped";
			
			String minimumVersion = ""; 
			boolean isSupport = false;
			
			// Only when license_status is 3 and languageType is positive is the row checked
			// against the feature code. Because of that, getAgentFeatureMessage never reaches its
			// license 0 or 1 branches from here.
			if (license_status == 3 && languageType > 0) {
				minimumVersion = SupportedAgentFeatureChecker.getMinimumSupportedVersionOrNull(languageType, code);
				isSupport = SupportedAgentFeatureChecker.isSupporting(languageType, connectedVersion, code);
				
				
				// With license_status 3, the message depends only on code: if code is 1 or less,
				// getAgentFeatureMessage returns "" and the row's statusMsg becomes empty rather
				// than "Stopped".
				statusMsg = getAgentFeatureMessage(languageType, license_status, isSupport, minimumVersion, code);
			}
				
			map.put("oid", helper.intValue(i, "oid"));
			map.put("instId", helper.shortValue(i, "instId"));
			map.put("shortName", helper.stringValue(i, "shortName"));
			map.put("longName", helper.stringValue(i, "longName"));
			map.put("status", status);
			map.put("license_status", license_status);
			map.put("lastLiveTime", helper.longValue(i, "lastLiveTime"));
			map.put("lastDeadTime", helper.longValue(i, "lastDeadTime"));
			map.put("sessionCount", helper.stringValue(i, "sessionCount"));
			map.put("languageType", languageType);
			map.put("monitor", helper.stringValue(i, "monitor"));
			map.put("ip", helper.stringValue(i, "ip"));
			map.put("connectedVersion", connectedVersion);
			map.put("jmxConnectionStatus", helper.byteValue(i, "jmxConnectionStatus"));
			map.put("confFilePath", helper.stringValue(i, "confFilePath"));
			map.put("hostName", helper.stringValue(i, "hostName"));
			map.put("usingInstanceNameFromAgent", helper.boolValue(i, "usingInstanceNameFromAgent"));
			
			map.put("minimumVersion", minimumVersion);
			map.put("isSupport", isSupport);
			map.put("statusMsg", statusMsg);
			list.add(map);
		}
		
		// Sorts by String.compareTo on shortName, which is case-sensitive, so "Zeta" sorts before
		// "alpha".
		list.sort((o1, o2) -> {
			String key1 = (String) o1.get("shortName");
			String key2 = (String) o2.get("shortName");
			return key1.compareTo(key2);
		});
		
		return list;
	}

	/**
	 * Flattens a CRUD search result into nextSearchKey, progress, resultCode and a map of
	 * applications. Each application maps to its tableToOperationSet and functionSet. A null input
	 * gets a fixed fallback map with the same four keys.
	 */
	public Map<String, Object> formatCrudToList(TMAP table) {
		Map<String, Object> result = new HashMap<>();

		if (table != null) {
			result.put("nextSearchKey", table.get("nextSearchKeyOrEmpty").getStringValue());
			result.put("progress", table.get("progress").getNumberValue());
			// Stores the type code of the resultCode value as returned by getType(), not the value
			// itself.
			result.put("resultCode", table.get("resultCode").getType());

			Map<String, Object> rows = new HashMap<>();
			
			// Skipping a missing applications map still leaves "applications" set to an empty map,
			// so callers can always read that key.
			TMAP apps = (TMAP) table.get("applications");
			if (apps != null) {
				for (Enumeration e = apps.keys(); e.hasMoreElements();) {
					String key = (String) e.nextElement();
					TMAP app = (TMAP) apps.get(key);

					Map<String, Object> row = new HashMap<>();
					Map<String, String[]> tableSet = new HashMap<>();
					TMAP tmpSet = (TMAP) app.get("tableToOperationSet");

					Enumeration enumm = tmpSet.keys();
					while (enumm.hasMoreElements()) {
						String key2 = (String) enumm.nextElement();
						// Splits each operation string into one-character strings: for example,
						// "CR" becomes ["C", "R"], and "" becomes an empty array.
						char[] values = tmpSet.get(key2).getStringValue().toCharArray();
						String[] strs = new String[values.length];
						for (int i = 0; i < strs.length; i++) {
							strs[i] = "" + values[i];
						}
						tableSet.put(key2, strs);
					}
					
					row.put("tableToOperationSet", tableSet);
					row.put("functionSet", TypeConverter.getValues(app, "functionSet"));
					rows.put(key, row);
				}
			}
			result.put("applications", rows);
			
		} else {
			result.put("nextSearchKey", "");
			result.put("progress", 1.0D);
			result.put("resultCode", (byte) 2);
			result.put("applications", new HashMap<>());
		}

		return result;
	}
	
	/**
	 * Keeps only the rows whose sid column, narrowed to short, equals the given sid, and keeps
	 * them in table order.
	 */
	public List<Map<String, Object>> formatSessionListToList(short sid, TABLE table) {
		if (table == null) {
			return new ArrayList<>();
		}
		
		List<Map<String, Object>> list = new ArrayList<>();
		TableHelper helper = new TableHelper(table);
		
		int max = helper.size();
		for (int i = 0; i < max; i++) {
			// The sid column is read as an int and cast to short, so values outside the short
			// range wrap before they are compared.
			short tmpSid = (short) helper.intValue(i, "sid");
			
			if (sid == tmpSid) {
				Map<String, Object> map = new HashMap<>();
				
				map.put("sid", tmpSid);
				map.put("oid", helper.intValue(i, "oid"));
				// The session column is read as a string and parsed; a value that is not numeric
				// throws NumberFormatException and ends the whole call.
				map.put("session", Integer.parseInt(helper.stringValue(i, "session")));
				// hostId is the fixed value 1 for every row, not read from the table.
				map.put("hostId", (short) 1);
				map.put("instId", helper.shortValue(i, "instId"));
				map.put("addr", helper.stringValue(i, "addr"));
				map.put("desc", helper.stringValue(i, "desc"));
				map.put("os", helper.stringValue(i, "os"));
				map.put("valid", helper.boolValue(i, "valid"));
				map.put("shortName", helper.stringValue(i, "shortName"));
                map.put("language_type", helper.stringValue(i, "language_type"));
				map.put("version", helper.stringValue(i, "version"));
				
				list.add(map);	
			}
		}
		
		return list;
	}

	/**
	 * Copies the file rows one-to-one into maps with name, key, time, mode, size, clazz and
	 * usingApplicationName, keeping table order.
	 */
	public List<Map<String, Object>> formatFileToList(TABLE table) {
		if (table == null) {
			return new ArrayList<>();
		}
		
		List<Map<String, Object>> list = new ArrayList<>();
		TableHelper helper = new TableHelper(table);
		
		int max = helper.size();
		for (int i = 0; i < max; i++) {
			Map<String, Object> map = new HashMap<>();
			
			map.put("name", helper.stringValue(i, "name"));
			map.put("key", helper.longValue(i, "key"));
			map.put("time", helper.longValue(i, "time"));
			map.put("mode", helper.stringValue(i, "mode"));
			map.put("size", helper.intValue(i, "size"));
			map.put("clazz", helper.stringValue(i, "clazz"));
			map.put("usingApplicationName", helper.stringValue(i, "usingApplicationName"));
			
			list.add(map);
		}
		
		return list;
	}
	
	/**
	 * Copies socket rows one-to-one and passes the stack text through ColoringUtil.stackColoring
	 * before storing it.
	 */
	public List<Map<String, Object>> formatSocketToList(TABLE table) {
		if (table == null) {
			return new ArrayList<>();
		}
		
		List<Map<String, Object>> list = new ArrayList<>();	
		TableHelper helper = new TableHelper(table);
		
		int max = helper.size();
		for (int i = 0; i < max; i++) {
			Map<String, Object> map = new HashMap<>();
			
			map.put("key", helper.longValue(i, "key"));
			map.put("time", helper.longValue(i, "time"));
			map.put("host", helper.stringValue(i, "host"));
			map.put("port", helper.intValue(i, "port"));
			map.put("localport", helper.intValue(i, "localport"));
			map.put("mode", helper.stringValue(i, "mode"));
			map.put("bytes", helper.longValue(i, "bytes"));
			map.put("stack", ColoringUtil.stackColoring(helper.stringValue(i, "stack")));
			map.put("newstack", helper.boolValue(i, "newstack"));
			
			list.add(map);
		}
		
		return list;
	}
	
	/**
	 * Groups environment rows by their type column in upper case, giving one list of row maps per
	 * type in table order within each list.
	 */
	public Map<String, List<Map<String, Object>>> formatEnvToList(TABLE table) {
		if (table == null) {
			return new HashMap<>();
		}
		
		Map<String, List<Map<String, Object>>> result = new HashMap<>();
		TableHelper helper = new TableHelper(table);
		
		int max = helper.size();
		for (int i = 0; i < max; i++) {
			Map<String, Object> map = new HashMap<>();
			
			map.put("key", helper.stringValue(i, "key"));
			// Upper-casing here makes types that differ only in case, such as "sys" and "SYS",
			// land in the same group.
			map.put("type", helper.stringValue(i, "type").toUpperCase());
			// The value column is passed through StringUtils.token with ";" as the delimiter, and
			// whatever that returns is stored as the value.
			map.put("value", StringUtils.token(helper.stringValue(i, "value"), ";"));
			
			// The first row of a type creates its list and later rows append to it; the key is the
			// same upper-cased string either way.
			if (result.containsKey(map.get("type"))) {
				List<Map<String, Object>> list = result.get( new Cast(map.get("type")).cString());
				list.add(map);
			} else {
				List<Map<String, Object>> list = new ArrayList<>();
				list.add(map);
				result.put( new Cast(map.get("type")).cString(), list);
			}
		}
		
		return result;
	}

	/**
	 * Copies collection rows one-to-one, coloring the stack text with ColoringUtil.stackColoring
	 * and keeping elementTypeOrEmpty as read.
	 */
	public List<Map<String, Object>> formatCollectionToList(TABLE table) {
		if (table == null) {
			return new ArrayList<>();
		}
		
		List<Map<String, Object>> list = new ArrayList<>();	
		TableHelper helper = new TableHelper(table);
		
		int max = helper.size();
		for (int i = 0; i < max; i++) {
			Map<String, Object> map = new HashMap<>();
	

			map.put("key", helper.longValue(i, "key"));
			map.put("time", helper.longValue(i, "time"));
			map.put("size", helper.intValue(i, "size"));
			map.put("name", helper.stringValue(i, "name"));
			map.put("hash", helper.stringValue(i, "hash"));
			map.put("stack", ColoringUtil.stackColoring(helper.stringValue(i, "stack")));
			map.put("application", helper.stringValue(i, "application"));
			map.put("newstack", helper.boolValue(i, "newstack"));
			map.put("elementTypeOrEmpty", helper.stringValue(i, "elementTypeOrEmpty"));
			
			list.add(map);
		}
		
		return list;
	}
	
	/**
	 * Builds one summary per error event rule, counting how many instances in the domain have an
	 * individual rule set and how many do not, and sorts the result by error name.
	 */
	public List<Map<String, Object>> formatEventRuleErrorToList(short sid, TABLE table) {
		if (table == null) {
			return new ArrayList<>();
		}
		
		// Reads the domain's instance counts from the shared InstanceCacheManager map keyed by
		// sid; the total is read once and used for every row.
		InstanceCountByStateInDomain stateInDomain = InstanceCacheManager.instanceCountByStateInDomainMap.get(sid);
		int agentTotalCount = stateInDomain.getTotal();
		
		List<Map<String, Object>> list = new ArrayList<>();	
		TableHelper helper = new TableHelper(table);
		
		int max = helper.size();
		for (int i = 0; i < max; i++) {
			// CommonErrorEventRuleTableParser turns row i into an ErrorEventRuleStatus, which
			// supplies the individual-set count and the common rule read below.
			ErrorEventRuleStatus status = 
					CommonErrorEventRuleTableParser
					.INSTANCE
					.parse(helper, i);
			
			Map<String, Object> map = new HashMap<>();
			
			int errorType = helper.intValue(i, "errorType");
			int individualSetCount = status.getIndividualSetCount();
			// Caps the set count at the domain total so the unset count is never negative.
			// Example: total 10, individual 12 gives set 10 and unset 0; individual 4 gives set 4
			// and unset 6.
			int setCount = individualSetCount > agentTotalCount ? agentTotalCount : individualSetCount;
			NonComparingBaseEventRule rule = status.getCommonRule();
			
			
			map.put("errorType", errorType);
			// errorName comes from ErrorTypeDef.names for the numeric errorType, and the sort
			// below orders by this name.
			map.put("errorName", ErrorTypeDef.names.getName(errorType));
			map.put("eventLevel", rule.getBase().getLevel());
			map.put("individualSetCount", setCount);
			map.put("individualUnSetCount", agentTotalCount - setCount);
			map.put("applied", rule.getBase().getApplied());
			map.put("checkTimeRange", rule.getCheckTimeRange());
			map.put("minimumCount", rule.getMinimumCount());
			map.put("iconRecoveryTime", rule.getBase().getIconRecoveryTime());
			map.put("scriptRunEnabled", rule.getScriptRunEnabled());
			map.put("scriptFilePath", rule.getScriptFilePathOrEmpty());
			map.put("customMessage", rule.getCustomMessageOrEmpty());
			
			list.add(map);
		}
		
		// Sorts by errorName with String.compareTo, which is case-sensitive.
		list.sort((o1, o2) -> {
			String key1 = (String) o1.get("errorName");
			String key2 = (String) o2.get("errorName");
			
			return key1.compareTo(key2);
		});
		
		return list;
	}

	/**
	 * Copies each target row's instanceOid and applied flag into a map, keeping table order.
	 */
	public List<Map<String, Object>> formatEventRuleErrorTargetToList(TABLE table) {
		if (table == null) {
			return new ArrayList<>();
		}
		
		List<Map<String, Object>> list = new ArrayList<>();	
		TableHelper helper = new TableHelper(table);
		
		int max = helper.size();
		for (int i = 0; i < max; i++) {
			Map<String, Object> map = new HashMap<>();
			
			map.put("instanceOid", helper.longValue(i, "instanceOid"));
			map.put("applied", helper.boolValue(i, "applied"));
		
			list.add(map);
		}
		
		return list;
	}

	/**
	 * Builds one summary per metric event rule, with the same set and unset counts as the error
	 * version. Each map also carries the expression and the caller's gtype.
	 */
	public List< Map< String, Object > > formatEventRuleMetricToList(short sid, TABLE table, byte gtype) {
		if (table == null) {
			return new ArrayList< Map< String, Object > >();
		}
		
		InstanceCountByStateInDomain stateInDomain = InstanceCacheManager.instanceCountByStateInDomainMap.get(sid);
		
		List< Map< String, Object > > list = new ArrayList< Map< String, Object > >();
		// Parses the whole table at once into MetricEventRuleStatus objects, so rows are read
		// through statusList here rather than through a TableHelper.
		List< MetricEventRuleStatus > statusList = MetricEventRuleStatusParser.INSTANCE.parse( table );
		
		int max = statusList.size();

		for ( int i = 0; i < max; i++ ) {
			Map< String, Object > map = new HashMap< String, Object >();
			
			MetricEventRuleStatus status = statusList.get( i );
			
			map.put( "metricId", status.getMetricId() );
			map.put("eventLevel", status.getBase().getBase().getLevel());
			map.put("individualSetCount", status.getIndividualSetCount());
			// Unset count is the domain total minus the rule's individual set count, without the
			// capping used in formatEventRuleErrorToList.
			map.put("individualUnSetCount", stateInDomain.getTotal() - status.getIndividualSetCount());
			map.put("applied", status.getBase().getBase().getApplied());
			map.put( "rule", status.getExpression() );
			map.put( "checkTimeRange", status.getBase().getCheckTimeRange() );
			map.put("minimumCount", status.getBase().getMinimumCount());
			map.put("iconRecoveryTime", status.getBase().getBase().getIconRecoveryTime());
			map.put("gtype", gtype);
			map.put("scriptRunEnabled", status.getBase().getScriptRunEnabled());
			map.put("scriptFilePath", status.getBase().getScriptFilePathOrEmpty());
			map.put("customMessage", status.getBase().getCustomMessageOrEmpty());
				
			list.add( map );
		}
		
		return list;
	}
	
	/**
	 * Copies metric rule target rows and tags each with the caller's gtype.
	 */
	public List<Map<String, Object>> formatEventRuleMetricTargetToList(TABLE table, byte gtype) {
		if (table == null) {
			return new ArrayList<>();
		}
		
		List<Map<String, Object>> list = new ArrayList<>();	
		TableHelper helper = new TableHelper(table);
		
		int max = helper.size();
		for (int i = 0; i < max; i++) {
			Map<String, Object> map = new HashMap<>();
			
			map.put("oid", helper.longValue(i, "oid"));
			map.put("rule", helper.stringValue(i, "rule"));
			// applied is read as an int here, while the error target variant reads it as a
			// boolean.
			map.put("applied", helper.intValue(i, "applied"));
			map.put("gtype", gtype);
			map.put("scriptRunEnabled", helper.boolValue(i, "scriptRunEnabled"));
			// The column scriptFilePathOrEmpty is stored under the key scriptFilePath.
			map.put("scriptFilePath", helper.stringValue(i, "scriptFilePathOrEmpty"));
			
			list.add(map);
		}
		
		return list;
	}
	
	/**
	 * Keeps service dump files whose lastModified falls in [sdate, edate], attaches the
	 * table-level ip, dir, agent_id and short_name to each, and returns them newest first.
	 */
	public List<Map<String, Object>> formatServiceDumpToList(TABLE table, long sdate, long edate) {
		if (table == null) {
			return new ArrayList<>();
		}
		
		List<Map<String, Object>> list = new ArrayList<>();	
		TableHelper helper = new TableHelper(table);
		
		int max = helper.size();
		for (int i = 0; i < max; i++) {
			long time = helper.longValue(i, "lastModified");
			
			// Both bounds are inclusive: with sdate 1000 and edate 2000, times 1000 and 2000 are
			// kept and 2001 is not.
			if (time >= sdate && time <= edate) {
				Map<String, Object> map = new HashMap<>();
				
				// no is the row's index in the unfiltered table, so kept rows can show gaps such
				// as 0, 2, 5.
				map.put("no", i);
				// These four values are table properties, the same for every row, and are copied
				// into each map.
				map.put("ip", table.getProperty("ip").getStringValue());
				map.put("dir", table.getProperty("dir").getStringValue());
				map.put("agent_id", table.getProperty("agent_id").getStringValue());
				map.put("short_name", table.getProperty("short_name").getStringValue());
				map.put("file_name", helper.stringValue(i, "fileName"));
				map.put("size", helper.longValue(i, "size"));
				map.put("time", time);
				
				list.add(map);
			}
		}
		
		// Sorts by time in descending order by swapping the arguments to Long.compare; equal times
		// keep their relative order because List.sort is stable.
		list.sort((o1, o2) -> {
			long key1 = (Long) o1.get("time");
			long key2 = (Long) o2.get("time");
			
			return Long.compare(key2, key1);
		});
		
		return list;
	}
	
	/**
	 * Maps oid to eventLevel for rows whose otype is 2 and ignores all other rows.
	 * Package-private, so it is reachable only from this package.
	 */
	Map<Integer, Byte> formatEventForBiz(TABLE table) {
		if (table == null) {
			return new HashMap<>();
		}
		
		Map<Integer, Byte> eventData = new HashMap<Integer, Byte>();
		TableHelper helper = new TableHelper(table);
		
		int max = helper.size();
		for (int i = 0; i < max; i++) {
			byte otype = helper.byteValue(i, "otype");
			
			if (otype == 2) {
				// If two kept rows share an oid, HashMap.put keeps the eventLevel of the later
				// row.
				eventData.put(helper.intValue(i, "oid"), helper.byteValue(i, "eventLevel"));
			}
		}
		
		return eventData;
	}
	
	/**
	 * Copies the interval and the list of time/value points. A missing dots list gives an empty
	 * list under "dots" rather than no key.
	 */
	public Map<String, Object> formatPerformanceToMap(TMAP tmap) {
		if (tmap == null) {
			return new HashMap<>();
		}
		
		Map<String, Object> map = new HashMap<>();
		
		map.put("interval", tmap.longValue("interval"));
		TLIST tlist = (TLIST) tmap.get("dots");
		List<Map<String, Object>> list = new ArrayList<>();
		
		if (tlist != null) {		
			for (int i = 0; i < tlist.size(); i++) {
				Map<String, Object> rowMap = new HashMap<>();
				// Each element of dots is cast to TMAP, so every element must be a TMAP or a
				// ClassCastException is thrown.
				TMAP row = (TMAP) tlist.get(i);
				
				rowMap.put("time", row.longValue("time"));
				rowMap.put("value", row.doubleValue("value"));
				
				list.add(rowMap);
			}
		}
		
		map.put("dots", list);
		
		return map;
	}
	
	/**
	 * Copies thread detail fields into a map and colors the stack trace; a null input gives an
	 * empty map.
	 */
	public Map<String, Object> formatThreadDetailToMap(TMAP tmap) {
		Map<String, Object> map = new HashMap<>();
		
		if (tmap != null) {
			map.put("threadId", tmap.longValue("threadId"));
			map.put("threadCpuTime", tmap.longValue("threadCpuTime"));
			map.put("threadUserTime", tmap.longValue("threadUserTime"));
			map.put("blockedCount", tmap.longValue("blockedCount"));
			map.put("blockedTime", tmap.longValue("blockedTime"));
			map.put("waitedCount", tmap.longValue("waitedCount"));
			map.put("waitedTime", tmap.longValue("waitedTime"));
			map.put("lockOwnerId", tmap.longValue("lockOwnerId"));
			map.put("lockName", tmap.stringValue("lockName"));
			map.put("lockOwnerName", tmap.stringValue("lockOwnerName"));
			map.put("threadName", tmap.stringValue("threadName"));
			map.put("stackTrace", ColoringUtil.stackColoring(tmap.stringValue("stackTrace")));
			map.put("state", tmap.stringValue("state"));
		}
		
		return map;
	}
	
	/**
	 * Builds one map per service row, resolving each serviceHash to a name through hashNames and
	 * deriving per-call averages for heavy service, SQL and remote-call sums. sid is not used
	 * here.
	 */
	public List<Map<String, Object>> formatApplicationToList(short sid, TYPE_MAP hashNames, TABLE table) {
		List<Map<String, Object>> list = new ArrayList<>();
		if (table != null) {		
			TableHelper helper = new TableHelper(table);
			int max = helper.size();
			for (int i = 0; i < max; i++) {
				Map<String, Object> map = new HashMap<>();
			
				// hashNames is keyed by INT-wrapped hashes; when no name is found, the decimal
				// hash itself is used as the name, such as "-12345".
				LONG_STRING name = (LONG_STRING) hashNames.get(new INT(helper.intValue(i, "serviceHash")));		
				String serviceName = name != null ? name.getStringValue() : String.valueOf(helper.intValue(i, "serviceHash"));
				
				// serviceHash is stored as a decimal string, so it matches the fallback name form
				// above.
				map.put("serviceHash", String.valueOf(helper.intValue(i, "serviceHash")));
				map.put("name", serviceName);
				map.put("count", helper.intValue(i, "count"));
				map.put("cpuSum", helper.longValue(i, "cpuSum"));
				map.put("averageResponseTime", helper.doubleValue(i, "averageResponseTime"));
				map.put("elapseSum", helper.longValue(i, "elapseSum"));
				map.put("errCount", helper.intValue(i, "errCount"));
				map.put("slowCount", helper.intValue(i, "slowCount"));
				map.put("averageSqlCount", helper.doubleValue(i, "averageSqlCount"));
				map.put("averageSqlTime", helper.doubleValue(i, "averageSqlTime"));
				map.put("sqlCount", helper.intValue(i, "sqlCount"));
				map.put("sqlSum", helper.longValue(i, "sqlSum"));
				map.put("averageTxcallCount", helper.doubleValue(i, "averageTxcallCount"));
				map.put("averageTxcallTime", helper.doubleValue(i, "averageTxcallTime"));
				map.put("txcallCount", helper.intValue(i, "txcallCount"));
				map.put("txcallSum", helper.longValue(i, "txcallSum"));
				map.put("averageFetchCount", helper.doubleValue(i, "averageFetchCount"));
				map.put("averageFetchTime", helper.doubleValue(i, "averageFetchTime"));
				map.put("fetchCount", helper.intValue(i, "fetchCount"));
				map.put("fetchSum", helper.longValue(i, "fetchSum"));
				
				long heavyServiceSum = helper.longValue(i, "heavyServiceSum");
				// Averages are computed only when the sum is positive. Otherwise an Integer 0 is
				// stored instead of a Double, so readers must accept both types. Example:
				// heavyServiceSum 300 and count 4 give averageHeavyServiceTime 75.0.
				if (heavyServiceSum > 0) {
					map.put("averageHeavyServiceCount", (double) helper.longValue(i, "heavyServiceCount") / helper.intValue(i, "count"));
					map.put("averageHeavyServiceTime", (double) heavyServiceSum / helper.intValue(i, "count"));
				} else {
					map.put("averageHeavyServiceCount", 0);
					map.put("averageHeavyServiceTime", 0);
				}
				
				map.put("heavyServiceCount", helper.intValue(i, "heavyServiceCount"));
				map.put("heavyServiceSum", heavyServiceSum);
				
				long heavySqlSum = helper.longValue(i, "heavySqlSum");
				if (heavySqlSum > 0) {
					map.put("averageHeavySqlSum", (double) heavySqlSum / helper.intValue(i, "count"));
				} else {
					map.put("averageHeavySqlSum", 0);
				}
				
				map.put("heavySqlSum", heavySqlSum);
				
				long heavyTxcallSum = helper.longValue(i, "heavyTxcallSum");
				if (heavyTxcallSum > 0) {
					map.put("averageHeavyTxcallSum", (double) heavyTxcallSum / helper.intValue(i, "count"));
				} else {
					map.put("averageHeavyTxcallSum", 0);
				}
				
				map.put("heavyTxcallSum", helper.longValue(i, "heavyTxcallSum"));
				map.put("heavyFetchSum", helper.longValue(i, "heavyFetchSum"));
				
				// Read only so it can be copied into the map; it is not used to derive the
				// front-end averages, which come straight from their columns.
				long frontEndMeasureCount = helper.longValue(i, "frontEndMeasureCount");
				
				map.put("averageFrontEndDomTime", helper.longValue(i, "averageFrontEndDomTime"));
				map.put("averageFrontEndRenderTime", helper.longValue(i, "averageFrontEndRenderTime"));
				map.put("averageFrontEndNetworkTime", helper.longValue(i, "averageFrontEndNetworkTime"));
				map.put("averageFrontEndTime", helper.longValue(i, "averageFrontEndTime"));
				map.put("averageCpuTime", helper.intValue(i, "averageCpuTime"));

				map.put("frontEndMeasureCount", frontEndMeasureCount);
				map.put("averageMethodTime", helper.intValue(i, "averageMethodTime"));
				
				// Negative maxResponseTime and standard deviation values are stored as 0.
				int maxResponseTime = helper.intValue(i, "maxResponseTime");
				map.put("maxResponseTime", maxResponseTime < 0 ? 0 : maxResponseTime);
				
				int responseTimeStandardDeviation = helper.intValue(i, "responseTimeStandardDeviation");
				map.put("responseTimeStandardDeviation", (responseTimeStandardDeviation < 0)  ? 0 : responseTimeStandardDeviation);

				list.add(map);
			}
		}
		return list;
	}
	
	/**
	 * Reads one long column from every row, in table order; unlike the other methods, a null table
	 * gives null, not an empty array.
	 */
	public long[] formatStandardData(TABLE table, String columnName) {
		long[] datas = null;
		
		if (table != null) {		
			TableHelper helper = new TableHelper(table);
			datas = new long[helper.size()];
			
			int max = helper.size();
			for (int i = 0; i < max; i++) {
				datas[i] = helper.longValue(i, columnName);
			}
		}
		return datas;
	}

	/**
	 * Like formatApplicationToList, but resolves names itself and stamps each row with the start
	 * time of its interval. The per-call averages are computed here from the sums and counts.
	 */
	public List<Map<String, Object>> formatApplicationToListWithTime(short sid, TABLE table, long stime, long etime, int intervalInMinute, int startIntervalIndex, int conditionCount) throws DataServerException {
		List<Map<String, Object>> list = new ArrayList<>();
		if (table != null) {
			
			// First pass: collects every row's serviceHash into an IntSet so a single getTexts
			// call resolves names for all rows.
			IntSet hash = new IntSet(107, 1.0f);
			TableHelper helper = new TableHelper(table);
			int max = helper.size();
			for (int i = 0; i < max; i++) {
				hash.put(helper.intValue(i, "serviceHash"));
			}
			
			// Asks textDataService for the texts of type code 4 in [stime, etime]; a
			// DataServerException from it propagates to the caller.
			TYPE_MAP hashNames = textDataService.getTexts(sid, stime, etime, hash.toArray(), (byte) 4, new CommandCallTimeout());
			
			// The first row's time is stime plus intervalInMinute × startIntervalIndex minutes.
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(stime);
			c.add(Calendar.MINUTE, intervalInMinute * startIntervalIndex);
			
			// conditionCount must be positive, since i % 0 throws ArithmeticException from the
			// second row onward. Example: interval 5, start index 2, conditionCount 3 puts rows
			// 0–2 at stime+10 min and rows 3–5 at stime+15 min.
			int max1 = helper.size();
			for (int i = 0; i < max1; i++) {
				Map<String, Object> map = new HashMap<>();
				
				LONG_STRING name = (LONG_STRING) hashNames.get(new INT(helper.intValue(i, "serviceHash")));		
				String serviceName = name != null ? name.getStringValue() : String.valueOf(helper.intValue(i, "serviceHash"));
				
				// rows come in groups of conditionCount per time interval
				if (i != 0 && i % conditionCount == 0) {
					c.add(Calendar.MINUTE, intervalInMinute);
				}
				
				// Calendar.getTime returns a new Date, so each map keeps its own time even though
				// the calendar keeps advancing.
				map.put("time", c.getTime());
				map.put("serviceHash", String.valueOf(helper.intValue(i, "serviceHash")));
				map.put("name", serviceName);
				map.put("count", helper.longValue(i, "count"));
				map.put("cpuSum", helper.longValue(i, "cpuSum"));
				
				// Despite its name, this holds elapseSum; the average is elapseSum / count, and 0
				// when elapseSum is not positive. Example: elapseSum 900 and count 3 give 300.0.
				long avgResTime = helper.longValue(i, "elapseSum");
				if (avgResTime > 0) {
					map.put("averageResponseTime", (double) avgResTime / (double) helper.longValue(i, "count"));
				} else {
					map.put("averageResponseTime", 0);
				}
				
				map.put("elapseSum", helper.longValue(i, "elapseSum"));
				map.put("errCount", helper.longValue(i, "errCount"));
				map.put("slowCount", helper.longValue(i, "slowCount"));
				
				long sqlSum = helper.longValue(i, "sqlSum");
				// Both SQL averages use sqlSum as the numerator, divided first by count and then
				// by sqlCount, and only when sqlSum is positive.
				if (sqlSum > 0) {
					map.put("averageSqlCount", (double) sqlSum / (double) helper.longValue(i, "count"));
					map.put("averageSqlTime", (double) sqlSum / (double) helper.longValue(i, "sqlCount"));
				} else {
					map.put("averageSqlCount", 0);
					map.put("averageSqlTime", 0);
				}
				
				map.put("sqlCount", helper.longValue(i, "sqlCount"));
				map.put("sqlSum", helper.longValue(i, "sqlSum"));
				
				long txcallSum = helper.longValue(i, "txcallSum");
				if (txcallSum > 0) {
					map.put("averageTxcallCount", (double) helper.longValue(i, "txcallCount")  / (double) helper.longValue(i, "count"));
					map.put("averageTxcallTime", (double) txcallSum / (double) helper.longValue(i, "count"));
				} else {
					map.put("averageTxcallCount", 0);
					map.put("averageTxcallTime", 0);
				}
				
				map.put("txcallCount", helper.longValue(i, "txcallCount"));
				map.put("txcallSum", txcallSum);
				
				long fetchSum = helper.longValue(i, "fetchSum");
				if (fetchSum > 0) {
					map.put("averageFetchCount", (double) helper.longValue(i, "fetchCount") / (double) helper.longValue(i, "count"));
					map.put("averageFetchTime", (double) fetchSum / (double) helper.longValue(i, "count"));
				} else {
					map.put("averageFetchCount", 0);
					map.put("averageFetchTime", 0);
				}
				
				map.put("fetchCount", helper.longValue(i, "fetchCount"));
				map.put("fetchSum", fetchSum);
				
				long heavyServiceSum = helper.longValue(i, "heavyServiceSum");
				if (heavyServiceSum > 0) {
					map.put("averageHeavyServiceCount", (double) helper.longValue(i, "heavyServiceCount") / (double) helper.longValue(i, "count"));
					map.put("averageHeavyServiceTime", (double) heavyServiceSum / (double) helper.longValue(i, "count"));
				} else {
					map.put("averageHeavyServiceCount", 0);
					map.put("averageHeavyServiceTime", 0);
				}
				
				map.put("heavyServiceCount", helper.intValue(i, "heavyServiceCount"));
				map.put("heavyServiceSum", heavyServiceSum);
				
				long heavySqlSum = helper.longValue(i, "heavySqlSum");
				if (heavySqlSum > 0) {
					map.put("averageHeavySqlSum", (double) heavySqlSum / (double) helper.longValue(i, "count"));
				} else {
					map.put("averageHeavySqlSum", 0);
				}
				
				map.put("heavySqlSum", heavySqlSum);
				
				long heavyTxcallSum = helper.longValue(i, "heavyTxcallSum");
				if (heavyTxcallSum > 0) {
					map.put("averageHeavyTxcallSum", (double) heavyTxcallSum / (double) helper.longValue(i, "count"));
				} else {
					map.put("averageHeavyTxcallSum", 0);
				}
				
				map.put("heavyTxcallSum", helper.longValue(i, "heavyTxcallSum"));
				map.put("heavyFetchSum", helper.longValue(i, "heavyFetchSum"));
				
				long frontEndMeasureCount = helper.longValue(i, "frontEndMeasureCount");
				
				map.put("averageFrontEndDomTime", helper.longValue(i, "averageFrontEndDomTime"));
				map.put("averageFrontEndRenderTime", helper.longValue(i, "averageFrontEndRenderTime"));
				map.put("averageFrontEndNetworkTime", helper.longValue(i, "averageFrontEndNetworkTime"));
				map.put("averageFrontEndTime", helper.longValue(i, "averageFrontEndTime"));
				map.put("frontEndMeasureCount", frontEndMeasureCount);
				
				// Negative CPU, method, maximum and standard deviation values are stored as 0.
				int averageCpuTime = helper.intValue(i, "averageCpuTime");
				map.put("averageCpuTime", averageCpuTime < 0 ? 0 : averageCpuTime);
				
				int averageMethodTime = helper.intValue(i, "averageMethodTime");
				map.put("averageMethodTime", averageMethodTime < 0 ? 0 : averageMethodTime);
				
				int maxResponseTime = helper.intValue(i, "maxResponseTime");
				map.put("maxResponseTime", maxResponseTime < 0 ? 0 : maxResponseTime);
				
				int responseTimeStandardDeviation = helper.intValue(i, "responseTimeStandardDeviation");
				map.put("responseTimeStandardDeviation", (responseTimeStandardDeviation < 0)  ? 0 : responseTimeStandardDeviation);

				list.add(map);
			}
		}
		return list;
	}
	
	/**
	 * Builds one map per SQL or remote-call row. isSql chooses which name map resolves the hash
	 * and which definition table names xtype.
	 */
	public List<Map<String, Object>> formatSqlTxToList(short sid, TYPE_MAP sqlHashNames, TYPE_MAP txHashNames, TABLE table, boolean isSql) {
		List<Map<String, Object>> list = new ArrayList<>();
		if (table != null) {		
			TableHelper helper = new TableHelper(table);
			int max = helper.size();
			for (int i = 0; i < max; i++) {
				Map<String, Object> map = new HashMap<>();
				// The unused name map may be null, since only the map chosen by isSql is read.
				if (isSql) {
					LONG_STRING name = (LONG_STRING) sqlHashNames.get(new INT(helper.intValue(i, "hash")));		
					String sqlName = name != null ? name.getStringValue() : String.valueOf(helper.intValue(i, "hash"));
					map.put("name", sqlName);
					map.put("xtype", SqlExDef.names.getName(helper.intValue(i, "xtype")));
				} else {
					LONG_STRING name = (LONG_STRING) txHashNames.get(new INT(helper.intValue(i, "hash")));		
					String txName = name != null ? name.getStringValue() : String.valueOf(helper.intValue(i, "hash"));
					map.put("name", txName);
					map.put("xtype", RemoteCallTypeDef.names.getName(helper.intValue(i, "xtype")));
				}
				map.put("serviceHash", helper.intValue(i, "hash"));
				map.put("count", helper.intValue(i, "count"));
				long avgResTime = helper.longValue(i, "elapseSum");
				// The average is elapseSum / count when elapseSum is positive. Otherwise it is
				// 0.0D, a Double, unlike the Integer 0 stored by the ...WithTime variants.
				if (avgResTime > 0) {
					map.put("averageResponseTime", (double) helper.longValue(i, "elapseSum") / (double) helper.intValue(i, "count"));
				} else {
					map.put("averageResponseTime", 0.0D);
				}
				map.put("elapseSum", helper.longValue(i, "elapseSum"));
				map.put("errCount", helper.intValue(i, "errCount"));
				map.put("slowCount", helper.intValue(i, "slowCount"));
				
				int maxResponseTime = helper.intValue(i, "maxResponseTime");
				map.put("maxResponseTime", maxResponseTime < 0 ? 0 : maxResponseTime);
				
				int responseTimeStandardDeviation = helper.intValue(i, "responseTimeStandardDeviation");
				map.put("responseTimeStandardDeviation", (responseTimeStandardDeviation < 0)  ? 0 : responseTimeStandardDeviation);
				
				list.add(map);
			}
		}
		return list;
	}

	/**
	 * Time-stamped SQL or remote-call rows, grouped into intervals exactly as in
	 * formatApplicationToListWithTime, with names resolved in one getTexts call.
	 */
	public List<Map<String, Object>> formatSqlTxToListWithTime(short sid, TABLE table, boolean isSql, long stime, long etime, int intervalInMinute, int startIntervalIndex, int conditionCount) throws DataServerException {
		List<Map<String, Object>> list = new ArrayList<>();
		if (table != null) {
			
			IntSet hash = new IntSet(107, 1.0f);
			TableHelper helper = new TableHelper(table);
			int max = helper.size();
			for (int i = 0; i < max; i++) {
				hash.put(helper.intValue(i, "hash"));
			}
			
			// The text type code is 2 for SQL and 5 otherwise; the same isSql flag also chooses
			// the xtype definition table below.
			TYPE_MAP hashNames = textDataService.getTexts(sid, stime, etime, hash.toArray(), isSql ? (byte) 2 : (byte) 5,  new CommandCallTimeout());
			
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(stime);
			c.add(Calendar.MINUTE, intervalInMinute * startIntervalIndex);
			
			int max1 = helper.size();
			for (int i = 0; i < max1; i++) {
				Map<String, Object> map = new HashMap<>();
				
				LONG_STRING name = null;
				// A null hashNames is tolerated here, and every row then falls back to its decimal
				// hash as its name.
				if (hashNames != null) {
					name = (LONG_STRING) hashNames.get(new INT(helper.intValue(i, "hash")));		
				}
				
				String hashName = name != null ? name.getStringValue() : String.valueOf(helper.intValue(i, "hash"));
		
				// rows come in groups of conditionCount per time interval
				if (i != 0 && i % conditionCount == 0) {
					c.add(Calendar.MINUTE, intervalInMinute);
				}
				
				map.put("time", c.getTime());
				map.put("hash", helper.intValue(i, "hash"));
				map.put("name", hashName);
				
				if (isSql) {									
					map.put("xtype", SqlExDef.names.getName(helper.intValue(i, "xtype")));
				} else {
					map.put("xtype", RemoteCallTypeDef.names.getName(helper.intValue(i, "xtype")));
				}
				map.put("count", helper.longValue(i, "count"));
				
				long avgResTime = helper.longValue(i, "elapseSum");
				if (avgResTime > 0) {
					map.put("averageResponseTime", (double) avgResTime / (double) helper.longValue(i, "count"));
				} else {
					map.put("averageResponseTime", 0);
				}
				
				map.put("elapseSum", helper.longValue(i, "elapseSum"));
				map.put("errCount", helper.longValue(i, "errCount"));
				map.put("slowCount", helper.longValue(i, "slowCount"));

				
				// Front-end values are copied as raw sums with their measure count, not as
				// averages.
				map.put("frontEndMeasureCount", helper.longValue(i, "frontEndMeasureCount"));
				
				map.put("frontEndDomTimeSum", helper.longValue(i, "frontEndDomTimeSum"));
				map.put("frontEndRenderTimeSum", helper.longValue(i, "frontEndRenderTimeSum"));
				map.put("frontEndNetworkTimeSum", helper.longValue(i, "frontEndNetworkTimeSum"));			
				
				int maxResponseTime = helper.intValue(i, "maxResponseTime");
				map.put("maxResponseTime", maxResponseTime < 0 ? 0 : maxResponseTime);
				
				int responseTimeStandardDeviation = helper.intValue(i, "responseTimeStandardDeviation");
				map.put("responseTimeStandardDeviation", (responseTimeStandardDeviation < 0)  ? 0 : responseTimeStandardDeviation);
				
				list.add(map);
			}
		}
		
		return list;
	}
	
	/**
	 * Copies three response-rule properties from the table header; a null table gives an empty
	 * map.
	 */
	public Map<String, Object> formatResponseRulePropertyToList(TABLE table) {
	 	Map<String, Object> map = new HashMap<String, Object>();
		
		if (table != null) {
			map.put("badResponseService", table.getProperty("bad_response_service").getStringValue());
			map.put("badResponseSql", table.getProperty("bad_response_sql").getStringValue());
			map.put("badResponseTxcall", table.getProperty("bad_response_txcall").getStringValue());
		}
		return map;
	}
	
	/**
	 * Wraps each row in a ResponseRule built from the row object, keeping table order.
	 */
	public List<ResponseRule> formatResponseRuleToList(TABLE table) {
		List<ResponseRule> list = new ArrayList<>();
		
		if (table != null) {
			TableHelper helper = new TableHelper(table);
			int max = helper.size();
			for (int i = 0; i < max; i++) {
				list.add(new ResponseRule(helper.get(i)));
			}
		}
		return list;
	}

	/**
	 * Turns hash/text rows into maps of strings, with the int hash written in decimal.
	 */
	public List<Map<String, String>> formatNameToList(TABLE table) {
		List<Map<String, String>> list = new ArrayList<>();
		String hash = "hash";
		String text = "text";
	
		if (table != null) {
			TableHelper helper = new TableHelper(table);
			int max = helper.size();
			for (int i = 0; i < max; i++) {		
				Map<String, String> map = new HashMap<>();
				
				map.put(hash, String.valueOf(helper.intValue(i, hash)));
				map.put(text, helper.stringValue(i, text));
				
				list.add(map);
			}
		}
		return list;
	}
	
	/**
	 * Keeps only the rows whose oid appears in oids and builds each with helperToMap.
	 * Package-private.
	 */
	List<Map<String, Object>> formatBusinessList(TABLE table, int[] oids) {
		if (table == null) {
			return new ArrayList<>();
		}
		
		List<Map<String, Object>> list = new ArrayList<>();	
		TableHelper helper = new TableHelper(table);
		
		int max = helper.size();
		for (int i = 0; i < max; i++) {
			int oid = helper.intValue(i, "oid");
			// Sorts the caller's array in place, because Arrays.binarySearch needs ascending
			// order; the caller sees oids reordered after this call.
			Arrays.sort(oids);

			int index = Arrays.binarySearch(oids, oid);
			// binarySearch returns a non-negative index only when the oid is present, so index >
			// -1 is a membership test.
			if (index > -1) {
				list.add(helperToMap(helper, i));
			}
		}
		
		return list;
	}
	
	/**
	 * Converts every group row with helperToMap, keeping table order.
	 */
	public List<Map<String, Object>> formatGroupListToList(TABLE table) {
		if (table == null) {
			return new ArrayList<>();
		}
		
		List<Map<String, Object>> list = new ArrayList<>();	
		TableHelper helper = new TableHelper(table);
		
		int max = helper.size();
		for (int i = 0; i < max; i++) {
			list.add(helperToMap(helper, i));
		}
		
		return list;
	}
	
	/**
	 * Builds the shared business/group row map used by formatBusinessList and
	 * formatGroupListToList.
	 */
	private Map<String, Object> helperToMap(TableHelper helper, int i) {
		Map<String, Object> map = new HashMap<>();
		
		map.put("treeIndex", helper.stringValue(i, "treeIndex"));
		map.put("bizId", helper.stringValue(i, "bizId"));
		map.put("shortName", helper.stringValue(i, "shortName"));
		map.put("longName", helper.stringValue(i, "longName"));
		map.put("ruleList", helper.stringValue(i, "ruleList"));
		map.put("badResponseTimeLimit", helper.stringValue(i, "badResponseTimeLimit"));
		map.put("oid", helper.intValue(i, "oid"));
		// existData is always true for rows built here.
		map.put("existData", true);
		
		return map;
	}
	
	/**
	 * Collects one int column from every row into an IntSet and returns its array, the same way
	 * the ...WithTime methods gather hashes.
	 */
	public static int[] getHashes(TABLE table, String columnName) {
		IntSet hash = new IntSet(107, 1.0f);
		TableHelper helper = new TableHelper(table);
		int max = helper.size();
		for (int i = 0; i < max; i++) {
			hash.put(helper.intValue(i, columnName));
		}
		
		return hash.toArray();
	}
	
	/**
	 * Chooses the agent status text: license 0 gives "Stopped", license 1 gives "No License", and
	 * otherwise a support message is built only when code > 1 and languageType > 0. Every other
	 * case returns "".
	 */
	public static String getAgentFeatureMessage(byte languageType, byte license_status, boolean isSupport, String minimumVersion, short code) {
		String statusMsg = "";
		
		if (license_status == 0) {
			statusMsg = "Stopped";
		} else if (license_status == 1) {
			statusMsg = "No License";
		} else if (code > 1) {
			if (languageType > 0) {
				if (isSupport) {
					statusMsg = "Supported";
				} else {
					 // A null minimumVersion drops the "and later support" suffix; with
					 // minimumVersion M the text is "Not supported Agent, M and later support".
					 if (minimumVersion != null) {
						 statusMsg = "Not supported Agent, " + minimumVersion + " and later support";
					 } else {
						 statusMsg = "Not supported Agent";
					 }
				}	
			}
		}
		
		return statusMsg;
	}
}
