/*
 * Spring MVC controller under /analysis that turns browser requests into calls on agent and
 * statistics services, then reshapes their TABLE, TMAP and TLIST results into maps and lists that
 * are serialised as JSON. Live agent views (files, sockets, collections, loaded classes,
 * environment, service dumps) fetch one agent's data by sid and agent or oid, and some filter or
 * format it with ViewFormatHelper. Several control endpoints check a permission code on the
 * session's LoginUser before acting and answer with a boolean. Long statistic queries take two
 * calls: a key endpoint starts a server-side session and returns its key, and the paired data
 * endpoint is then called with that key to obtain a PartialResponseBySession.
 */
package com.aries.view.web;

import aries.core.field.SocketsFields;
import aries.lang.BYTE;
import aries.lang.INT;
import aries.lang.TABLE;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.TYPE;
import aries.lang.TYPE_MAP;
import aries.lang.TypeUtil;
import aries.util.FullMethodDescriptionParser;
import aries.util.FullMethodDescriptionParserFactory;
import aries.util.StarPatternMatch;
import aries.util.StrictMap;

import com.aries.data.def.StatisticGroupingTypeDef;
import com.aries.data.viewdata.MetricValuesForPerformanceBrowserResponse;
import com.aries.data.viewdata.PartialResponseBySession;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.domain.LoginUser;
import com.aries.view.helper.ViewFormatHelper;
import com.aries.view.service.AnalysisService;
import com.aries.view.service.agent.AgentCheckService;
import com.aries.view.service.agent.AgentControlService;
import com.aries.view.service.agent.AgentNowStatService;
import com.aries.view.service.agent.AgentThreadService;
import com.aries.view.service.perf.CommandCallTimeout;
import com.aries.view.service.perf.StatisticsAnalysisService;
import com.aries.view.service.perf.TextDataService;
import com.aries.view.util.ColoringUtil;
import com.aries.view.util.JSONUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Every mapping is relative to /analysis; endpoints declared with params="format=json" match only
 * when the request carries that exact parameter, so the same path without it is not routed to
 * them.
 */
@Controller
@RequestMapping("/analysis")
public class AnalysisController extends BaseController {

    /**
     * All collaborators are final and set once by the constructor, so handler methods share only
     * these service references and keep no per-request state in fields.
     */
    private final ServletContext servletContext;
    private final AgentNowStatService agentNowStatService;
    private final AnalysisService analysisService;
    private final AgentCheckService agentCheckService;
    private final AgentThreadService agentThreadService;
    /**
     * Used by the service dump, memory dump, dump file listing, reading and deletion, and GC
     * endpoints.
     */
    private final AgentControlService agentControl;
    private final StatisticsAnalysisService statisticsAnalysisService;
    private final TextDataService textDataService;

    /**
     * Constructor injection: Spring supplies all eight arguments, and the controller cannot be
     * built without each of them.
     */
    @Autowired
    public AnalysisController(ServletContext servletContext,AgentNowStatService agentNowStatService
            , AnalysisService analysisService
            , AgentCheckService agentCheckService
            , AgentThreadService agentThreadService
            , AgentControlService agentControl
            , StatisticsAnalysisService statisticsAnalysisService
            , TextDataService textDataService) {
        this.servletContext = servletContext;
        this.agentNowStatService = agentNowStatService;
        this.analysisService = analysisService;
        this.agentCheckService = agentCheckService;
        this.agentThreadService = agentThreadService;
        this.agentControl = agentControl;
        this.statisticsAnalysisService = statisticsAnalysisService;
        this.textDataService = textDataService;
    }

    /**
     * Returns one page of the agent's file listing beginning at row start, with start echoed back
     * beside the page. When the service returns null the response holds total 0 and start, but no
     * "list" key.
     */
    @RequestMapping(value="/file", params="format=json")
    @ResponseBody
    public Map<String, Object> findFile(@RequestParam short sid, @RequestParam(defaultValue="0") int agent, @RequestParam(defaultValue="0") int start) throws DataServerException {
        Map<String, Object> map = new HashMap<>();
        int total = 0;
        TABLE table = agentNowStatService.files(sid, agent, start);
        if (table != null) {
        	map.put("list", new ViewFormatHelper().formatFileToList(table));
        	// Requires the table to carry "total" as an INT property; any other type makes this
        	// cast throw, and total is not derived from the page size.
        	total = ((INT) table.getProperty("total")).intValue();
        }
        map.put("total", total);
        map.put("start", start);
        return map;
    }

    /**
     * Delegates straight to the service; unlike most endpoints here it has neither a format=json
     * nor an HTTP method restriction, so any method reaches it.
     */
    @RequestMapping(value="/file/usage")
    @ResponseBody
    public List<Map<String, Object>> findFileSystem(@RequestParam short sid, @RequestParam int oid) throws DataServerException {
        return agentNowStatService.getDiskUsageByFileSystem(sid, oid);
    }

    /**
     * Fetches every socket row for the agent, then filters them here with matchCondition; a null
     * localPort or remotePort leaves that column unrestricted. A null table from the service gives
     * total 0 and no "list" key.
     */
    @RequestMapping(value="/socket", params="format=json", method=RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> findSocket(@RequestParam short sid, @RequestParam(defaultValue="0") int agent, @RequestParam(required=false) String localPort, @RequestParam(required=false) String remoteIpAddress, @RequestParam(required=false) String remotePort) throws DataServerException {
        int total = 0;
        Map<String, Object> map = new HashMap<>();
        TABLE all = agentNowStatService.sockets(sid, agent);
        if (all != null) {
            // The result table reuses the source header, so formatSocketToList reads the same
            // columns from the filtered rows.
            TABLE result = new TABLE(all.getHead());
            // The IP matcher is built once per request and reused for every row instead of being
            // rebuilt inside the loop.
            StarPatternMatch remoteIpAddressMatch = new StarPatternMatch(remoteIpAddress);
            for(int i=0; i<all.size(); i++) {
                if (matchCondition(all.get(i), localPort, remoteIpAddressMatch, remotePort)) {
                    result.add(all.get(i));
                }
            }
            // total comes from the unfiltered table's property, not from the filtered result, so
            // applying filters never changes the reported total.
            total = ((INT) all.getProperty("total")).intValue();
            map.put("list", new ViewFormatHelper().formatSocketToList(result));
        }
        map.put("total", total);
        return map;
    }
    /**
     * Looks up the three column positions by name in SocketsFields.names on each call, reads those
     * cells as strings and keeps the row only when all three tests pass. The port tests are
     * substring matches: a localPortMatch of "80" accepts local ports 80, 8080 and 1808, while a
     * null port filter accepts every row.
     */
    private static boolean matchCondition(TYPE[] row, String localPortMatch, StarPatternMatch remoteIpAddressMatch, String remotePortMatch) {
        int localPortIndex = SocketsFields.names.getIndex("localport");
        int remotePortIndex = SocketsFields.names.getIndex("port");
        int remoteIpAddressIndex = SocketsFields.names.getIndex("host");
        String localPort = row[localPortIndex].toString();
        String remotePort = row[remotePortIndex].toString();
        String remoteIpAddress = row[remoteIpAddressIndex].toString();
        return (localPortMatch == null || localPort.contains(localPortMatch)) && (remotePortMatch == null || remotePort.contains(remotePortMatch)) && remoteIpAddressMatch.match(remoteIpAddress);
    }

    /**
     * Returns the socket rows the service finds for one key, formatted the same way as the list
     * endpoint; key falls back to 0 when it is omitted.
     */
    @RequestMapping(value="/find/socket", params="format=json", method=RequestMethod.GET)
    @ResponseBody
    public List<Map<String, Object>> findSocketByKey(@RequestParam short sid, @RequestParam(defaultValue="0") int agent, @RequestParam(defaultValue="0") long key) throws DataServerException {
        return  new ViewFormatHelper().formatSocketToList(agentNowStatService.findSocketByKey(sid, agent, key));
    }

    /**
     * Asks the service to capture new stacks for the given socket keys and returns the service's
     * boolean unchanged as the response body.
     */
    @RequestMapping(value="/socket/stacktrace", params="format=json", method=RequestMethod.GET)
    @ResponseBody
    public boolean socketStacktrace(@RequestParam short sid, @RequestParam(defaultValue="0") int agent, @RequestParam long[] keys) throws DataServerException {
        return agentNowStatService.socketsNewStack(sid, agent, keys);
    }

    /**
     * Same Java name as the keyed variant but mapped to a separate URL and taking no keys, so it
     * asks the service to capture stacks for all sockets of the agent.
     */
    @RequestMapping(value="/socket/stacktrace/all", params="format=json", method=RequestMethod.GET)
    @ResponseBody
    public boolean socketStacktrace(@RequestParam short sid, @RequestParam(defaultValue="0") int agent) throws DataServerException {
        return agentNowStatService.socketsNewStackAll(sid, agent);
    }

    /**
     * Answers true whenever socketsStackClear returns; a failure surfaces only as a
     * DataServerException, never as false.
     */
    @RequestMapping(value="/socket/stackclear", method=RequestMethod.POST)
    @ResponseBody
    public boolean socketStackClear(@RequestParam short sid, @RequestParam(defaultValue="0") int agent) throws DataServerException {
        agentNowStatService.socketsStackClear(sid, agent);
        return true;
    }

    /**
     * Queries loaded classes by keyword and type, capped by limit (default 1000), with isProfile
     * defaulting to false. The listed rows come from the map's "limitedList" and total from its
     * "count" entry, so total is not computed from the row count.
     */
    @RequestMapping(value="/loadedClasses/list", params="format=json", method=RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> findLoadClass(@RequestParam short sid, @RequestParam(defaultValue="0") int agent, @RequestParam(defaultValue="") String keyword, @RequestParam(defaultValue="1") byte type, @RequestParam(defaultValue = "1000", required = false) int limit, @RequestParam(defaultValue="false", required=false) boolean isProfile) throws DataServerException {
        TMAP tmpMap = analysisService.getLoadedClassList(sid, agent, keyword, type, limit, isProfile);
        Map<String, Object> result = new HashMap<>();
        result.put("list", findLoadClass(tmpMap, keyword));
        // intValue("count") is read from the same map whose list was formatted above, so both
        // values describe one service answer.
        result.put("total", tmpMap.intValue("count"));
        return result;
    }
    /**
     * Builds the JSON rows from the "limitedList" entry; each row gets a 1-based sequence number,
     * its interfaces and, when present, superclass data. A missing list yields an empty list, and
     * the single map-level languageType is copied onto every row.
     */
    private List<Map<String, Object>> findLoadClass(TMAP tmpMap, String keyword) {
        TLIST list = (TLIST) tmpMap.get("limitedList");
        if(list == null) {
            return new ArrayList<>();
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        BYTE languageType = (BYTE) tmpMap.get("languageType");
        for(int i=0; i<list.size(); i++) {
            TMAP tmpRow = (TMAP) list.get(i);
            // Rows without a "super" entry report an empty superclass name and
            // superClassSearchable false, so every row carries both keys.
            String superClassNameOrEmpty = "";
            boolean superClassSearchable = false;
            if(tmpRow.containsKey("super")) {
                TMAP submap = StrictMap.getMAP(tmpRow, "super");
                superClassNameOrEmpty = StrictMap.getString(submap, "className");
                superClassSearchable = StrictMap.getBoolean(submap, "searchable");
            }
            rows.add(makeRow(i+1, tmpRow.stringValue("className"), keyword, getInterfaces(tmpRow), tmpRow, superClassNameOrEmpty, superClassSearchable, languageType));
        }
        return rows;
    }
    /**
     * Converts the "interfaces" list into name and searchable pairs, keeping the server's order;
     * an empty list yields an empty interfaces array.
     */
    private List<Map<String, Object>> getInterfaces(TMAP tmpRow) {
        List<Map<String, Object>> interfaces = new ArrayList<>();
        TLIST tmpInterfaces = StrictMap.getLIST(tmpRow, "interfaces");
        for(int j=0; j<tmpInterfaces.size(); j++) {
            Map<String, Object> interfaceInfo = new HashMap<>();
            TMAP submap = (TMAP) tmpInterfaces.get(j);
            String name = StrictMap.getString(submap, "className");
            boolean searchable = StrictMap.getBoolean(submap, "searchable");
            interfaceInfo.put("name", name);
            interfaceInfo.put("searchable", searchable);
            interfaces.add(interfaceInfo);
        }
        return interfaces;
    }
    /**
     * Assembles one class row: "name" is the raw class name and "nick" the same name with the
     * keyword highlighted as HTML, or an empty string when no keyword was given. languageType is
     * unwrapped from BYTE to its raw value so the JSON carries a plain number.
     */
    private Map<String, Object> makeRow(int no, String className, String keyword, List<Map<String, Object>> interfaces, TMAP tmpRow, String superClassNameOrEmpty, boolean superClassSearchable, BYTE languageType) {
        Map<String, Object> row = new HashMap<>();
        row.put("no", no);
        row.put("name", className);
        row.put("nick", getFocusingClassName(className, keyword));
        row.put("interfaces", interfaces);
        row.put("classloader", tmpRow.stringValue("classLoaderNameOrEmpty"));
        row.put("superClass", superClassNameOrEmpty);
        row.put("superClassSearchable", superClassSearchable);
        row.put("languageType", languageType.value);
        return row;
    }
    /**
     * Finds the first case-insensitive occurrence of keyword and wraps that span of the original
     * name in a search-word span, keeping the name's own casing. Example: className
     * "com.foo.UserService" with keyword "user" gives index 8, the prefix goes in at 8 and the
     * close tag at 8+4+26=38, giving com.foo.<span class='search-word'>User</span>Service. An
     * empty keyword returns "" and a keyword that is not found returns the name unchanged.
     */
    private String getFocusingClassName(String className, String keyword) {
        if(keyword.equals("")) {
            return keyword;
        }
        StringBuilder sb = new StringBuilder(className);
        String newClassName = className.toLowerCase();
        String newKeyword = keyword.toLowerCase();
        String prefix = "<span class='search-word'>";
        int index = newClassName.indexOf(newKeyword);
        if(index != -1) {
            sb.insert(index, prefix);
            // The close tag offset adds the prefix length because the inserted prefix has already
            // moved the matched text 26 characters to the right.
            sb.insert(index+keyword.length()+prefix.length(), "</span>");
        }
        return sb.toString();
    }

    /**
     * Returns the child nodes below the path given in nodes[], each converted to a map with
     * display fields name, nick and retNick set according to nodeType. isProfile defaults to true
     * here, while the class list endpoint defaults it to false.
     */
    @RequestMapping(value="/loadedClasses/nodes", params="format=json", method=RequestMethod.GET)
    @ResponseBody
    public List<Map<String, Object>> childLoadedClassTreeNodes(
            @RequestParam short sid
            , @RequestParam(defaultValue="0") int agent
            , @RequestParam(value="nodes[]", required=false) String[] nodes
            , @RequestParam(defaultValue = "true", required = false) boolean isProfile) throws DataServerException {
        List<Map<String, Object>> list = new ArrayList<>();
        // A missing nodes[] parameter is replaced by an empty array, so the service never receives
        // null.
        String[] tmpNodes = new String[0];
        if(nodes != null) {
            tmpNodes = nodes;
        }
        TLIST tmpList = analysisService.getChildLoadedClassTreeNodes(sid, agent, tmpNodes, isProfile);
        for(int i=0; i<tmpList.size(); i++) {
            TMAP tmpMap = (TMAP) tmpList.get(i);
            Map<String, Object> map = tmpMap.toMap();
            // nodeType is parsed from its string form, so any numeric representation in the map
            // works; nodes of a type other than 1, 2 or 3 pass through without name, nick or
            // retNick.
            int nodeType = Integer.parseInt(map.get("nodeType").toString());
            byte languageType = StrictMap.getByte(tmpMap, "languageType");
            if(nodeType == 1) {//package
                String tmpName = map.get("packageNodeName").toString();
                map.put("name", tmpName);
                map.put("nick", tmpName);
                map.put("retNick", "");
            }
            else if(nodeType == 2) {//class
                String tmpName = map.get("simpleClassName").toString();
                map.put("name", tmpName);
                map.put("nick", tmpName);
                map.put("retNick", "");
            }
            else if(nodeType == 3) {//method
                // The parser is picked for each node from its own languageType. nick becomes the
                // method name followed by the parameter description, and retNick the return type
                // description, both taken from the same description string.
                FullMethodDescriptionParser parser = FullMethodDescriptionParserFactory.getInstanceByLanguageType(languageType);
                String tmpName = map.get("classPartRemovedFullMethodDescription").toString();
                map.put("name", tmpName);
                map.put("nick", parser.getMethodName(tmpName) + parser.getAllParameterDescription(tmpName, true));
                map.put("retNick", parser.getReturnTypeDescription(tmpName, ""));
            }
            // languageType is written back as the plain byte read through StrictMap, replacing
            // whatever form toMap produced for that key.
            map.put("languageType", languageType);
            list.add(map);
        }
        return list;
    }

    /**
     * Returns the class type text for clazz from the agent, passed through
     * ColoringUtil.stackColoring before being sent as the response string.
     */
    @RequestMapping(value="/classTypes", method=RequestMethod.GET)
    @ResponseBody
    public String findClassTypes(@RequestParam short sid, @RequestParam(defaultValue="0") int agent, @RequestParam String clazz) throws DataServerException {
    	return ColoringUtil.stackColoring(agentNowStatService.classTypes(sid, agent, clazz));
    }

    /**
     * agent[] carries several agent ids at once; otype defaults to 0 and searchKey to an empty
     * string, and the formatter is built with the servlet context.
     */
    @RequestMapping(value="/crud", params="format=json", method=RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> findCrud(@RequestParam short sid, @RequestParam("agent[]") int[] agent, @RequestParam long stime, @RequestParam long etime, @RequestParam(required=false, defaultValue="0") byte otype, @RequestParam(required=false, defaultValue="") String searchKey) throws DataServerException {
    	TMAP table = statisticsAnalysisService.crud(sid, stime, etime, otype, agent, searchKey);
        return new ViewFormatHelper(servletContext).formatCrudToList(table);
    }

    /**
     * Reads the LoginUser stored under the session attribute "ariesuser"; only a user holding
     * permission code 4 receives the colored code text, and everyone else gets an empty string
     * with the same success status.
     */
    @RequestMapping(value="/disassembledCode", method=RequestMethod.GET)
    @ResponseBody
    public String findDisassembledCode(@RequestParam short sid, @RequestParam(defaultValue="0") int agent, @RequestParam String clazz, HttpServletRequest request) throws DataServerException {
        LoginUser loginUser = (LoginUser)request.getSession().getAttribute("ariesuser");
    	if(loginUser.checkPermission((short) 4)) {
            return ColoringUtil.stackColoring(agentNowStatService.disassembledCode(sid, agent, clazz));
        } else {
            return "";
        }
    }

    /**
     * Same flow as the disassembled code endpoint, but gated on permission code 7 and fetching the
     * text through a different service call.
     */
    @RequestMapping(value="/decompiledCode", method=RequestMethod.GET)
    @ResponseBody
    public String findDecompiledCodeCode(@RequestParam short sid, @RequestParam(defaultValue="0") int agent, @RequestParam String clazz, HttpServletRequest request) throws DataServerException {
        LoginUser loginUser = (LoginUser)request.getSession().getAttribute("ariesuser");
        if(loginUser.checkPermission((short) 7)) {
            return ColoringUtil.stackColoring(agentNowStatService.decompiledCode(sid, agent, clazz));
        } else {
            return "";
        }
    }

    /**
     * Groups environment entries through formatEnvToList, sorts each group by its "key" string and
     * returns the groups as a list of lists. Group order follows the iteration order of the map
     * the formatter returns, and a null table gives an empty list.
     */
    @RequestMapping(value="/env", params="format=json", method=RequestMethod.GET)
    @ResponseBody
    public List<List<Map<String, Object>>> findEnv(@RequestParam short sid, @RequestParam(defaultValue="0") int agent) throws DataServerException {
        List<List<Map<String, Object>>> list = new ArrayList<>();
        TABLE table = agentCheckService.env(sid, agent);
        if (table != null) {
            Map<String, List<Map<String, Object>>> map = new ViewFormatHelper().formatEnvToList(table);
            for (String s : map.keySet()) {
                List<Map<String, Object>> rows = map.get(s);
                // Sorting happens in place on the lists held in the formatter's map; keys are
                // compared as strings in natural, case-sensitive order, so "Path" sorts before
                // "java.home".
                Collections.sort(rows, Comparator.comparing(o -> ((String) o.get("key"))));
                list.add(rows);
            }
        }
        return list;
    }

    /**
     * Shares the Java name findEnv with the environment endpoint but is mapped to /jarcheck; it
     * returns a two-element array pairing the requested class name with the service's answer
     * string.
     */
    @RequestMapping(value="/jarcheck", params="format=json", method=RequestMethod.GET)
    @ResponseBody
    public String[] findEnv(@RequestParam short sid, @RequestParam(defaultValue="0") int agent, @RequestParam String clazz) throws DataServerException {
    	 return new String[]{clazz, agentCheckService.jarcheck(sid, agent, clazz)};
    }

    /**
     * sdate and edate are not sent to the agent; the full dump list is fetched and both values are
     * only handed to the formatter. There is no "list" key when the service returns null.
     */
    @RequestMapping(value="/servicedump/list", params="format=json", method=RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> serviceDumpList(@RequestParam short sid, @RequestParam(defaultValue="0") int agent, @RequestParam long sdate, @RequestParam long edate) throws DataServerException {
        Map<String, Object> map = new HashMap<>();
        TABLE table = agentControl.serviceDumpList(sid, agent);
        if (table != null) {
            map.put("list", new ViewFormatHelper().formatServiceDumpToList(table, sdate, edate));
        }
        return map;
    }

    /**
     * Returns the dump file content as text under "detail"; a null result leaves the map empty.
     */
    @RequestMapping(value="/servicedump/get", params="format=json", method=RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> serviceDumpGet(@RequestParam short sid, @RequestParam(defaultValue="0") int agent, @RequestParam String fileName) throws DataServerException {
        Map<String, Object> map = new HashMap<>();
        byte[] bytes = agentControl.serviceDumpGet(sid, agent, fileName);
        if (bytes != null) {
        	// new String(bytes) decodes with the platform default charset.
        	map.put("detail", new String(bytes));
        }
        return map;
    }

    /**
     * Triggers a service dump only for users with permission code 3 and returns false otherwise,
     * so a refusal reaches the client through the boolean rather than an error status.
     */
    @RequestMapping(value="/servicedump/set", method=RequestMethod.POST)
    @ResponseBody
    public boolean serviceDumpSet(@RequestParam short sid, @RequestParam(defaultValue="0") int agent, HttpServletRequest request) throws DataServerException {
    	LoginUser loginUser = (LoginUser)request.getSession().getAttribute("ariesuser");
        if(loginUser.checkPermission((short) 3)) {
        	agentControl.serviceDump(sid, agent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same pattern as serviceDumpSet, gated on permission code 17 and calling serviceMemoryDump
     * instead.
     */
    @RequestMapping(value="/servicedump/memory/set", method=RequestMethod.POST)
    @ResponseBody
    public boolean memoryDumpSet(@RequestParam short sid, @RequestParam(defaultValue="0") int agent, HttpServletRequest request) throws DataServerException {
    	LoginUser loginUser = (LoginUser)request.getSession().getAttribute("ariesuser");
    	if(loginUser.checkPermission((short) 17)) {
        	agentControl.serviceMemoryDump(sid, agent);
            return true;
        } else {
        	return false;
        }
    }


    /**
     * Deletes each named dump file and reports "Y" only if the user is permitted and every delete
     * returned true. The loop does not stop at a failed file: for files a, b and c with b failing,
     * deletes are still attempted for a and c and the status is "N". An empty fileNames gives "Y"
     * to a permitted user.
     */
    @RequestMapping(value="/servicedump/delete", params="format=json", method=RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> serviceDumpDelete(@RequestParam short sid, @RequestParam(defaultValue="0") int agent, @RequestParam("fileNames[]") String[] fileNames, HttpServletRequest request) throws DataServerException {
        LoginUser loginUser = (LoginUser)request.getSession().getAttribute("ariesuser");
        // Either code 3 or code 17 suffices; these are the codes required by the service dump and
        // memory dump endpoints respectively.
        boolean permitted = loginUser.checkPermission((short) 3) || loginUser.checkPermission((short) 17);
        boolean result = permitted;
        Map<String, Object> map = new HashMap<>();
	    for(String fileName : fileNames) {
	        // Because permitted is tested first, the && short-circuits and an unpermitted user
	        // causes no delete call at all, ending with "N".
	        boolean isOk = permitted && agentControl.serviceDumpDelete(sid, agent, fileName);
	        if (!isOk) {
	            result = false;
	        }
	    }
        map.put("status", result ? "Y":"N");
        return map;
    }

    /**
     * Like the file listing, returns one page from start with total and start echoed back, plus
     * two trace thresholds read from the table's properties.
     */
    @RequestMapping(value="/collection", params="format=json", method=RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> findCollection(@RequestParam short sid, @RequestParam(defaultValue="0") int agent, @RequestParam(defaultValue="0") int start) throws DataServerException {
        Map<String, Object> map = new HashMap<>();
        int total = 0;
        TABLE table = agentNowStatService.collections(sid, agent, start);
        if (table != null) {
            // TypeUtil.cint converts the two properties, and they are exposed under shorter keys
            // without the collection_ prefix.
            map.put("minimum_trace_count", TypeUtil.cint(table.getProperty("collection_minimum_trace_count")));
            map.put("auto_stack_trace_count", TypeUtil.cint(table.getProperty("collection_auto_stack_trace_count")));
            map.put("list", new ViewFormatHelper().formatCollectionToList(table));
        	total = ((INT) table.getProperty("total")).intValue();
        }
        map.put("total", total);
        map.put("start", start);
        return map;
    }

    /**
     * Returns the collection rows the service finds for one key, formatted like the list endpoint;
     * key falls back to 0.
     */
    @RequestMapping(value="/find/collection", params="format=json", method=RequestMethod.GET)
    @ResponseBody
    public List<Map<String, Object>> findCollectionByKey(@RequestParam short sid, @RequestParam(defaultValue="0") int agent, @RequestParam(defaultValue="0") long key) throws DataServerException {
        return  new ViewFormatHelper().formatCollectionToList(agentNowStatService.findCollectionByKey(sid, agent, key));
    }

    /**
     * Asks the service to capture new stacks for the given collection keys and returns its boolean
     * unchanged.
     */
    @RequestMapping(value="/collection/stacktrace", params="format=json", method=RequestMethod.GET)
    @ResponseBody
    public boolean collectionStacktrace(@RequestParam short sid, @RequestParam(defaultValue="0") int agent, @RequestParam long[] keys) throws DataServerException {
        return agentNowStatService.collectionsNewStack(sid, agent, keys);
    }

    /**
     * The path is /stacktraceall without the slash used by the socket variant, so each family must
     * be called by its own URL.
     */
    @RequestMapping(value="/collection/stacktraceall", params="format=json", method=RequestMethod.GET)
    @ResponseBody
    public boolean collectionStacktraceAll(@RequestParam short sid, @RequestParam(defaultValue="0") int agent) throws DataServerException {
        return agentNowStatService.collectionsNewStackAll(sid, agent);
    }

    /**
     * Answers true whenever collectionsStackClear returns; failures appear only as a
     * DataServerException.
     */
    @RequestMapping(value="/collection/stackclear", method=RequestMethod.POST)
    @ResponseBody
    public boolean collectionStackClear(@RequestParam short sid, @RequestParam(defaultValue="0") int agent) throws DataServerException {
        agentNowStatService.collectionsStackClear(sid, agent);
        return true;
    }

    /**
     * agent has no default here, so the request must name it; the GC command is sent only with
     * permission code 2, and no method restriction applies.
     */
    @RequestMapping(value="/collection/gc")
    @ResponseBody
    public boolean collectionGC(@RequestParam short sid, @RequestParam int agent, HttpServletRequest request) throws DataServerException {
        LoginUser loginUser = (LoginUser)request.getSession().getAttribute("ariesuser");
        if(loginUser.checkPermission((short) 2)) {
            agentControl.gc(sid, agent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * mintracecnt is required while autotracecnt defaults to 30000; both go to the service
     * together, and the endpoint returns true unless the call throws.
     */
    @RequestMapping(value="/collection/savetraceinfo", method=RequestMethod.POST)
    @ResponseBody
    public boolean collectionSaveTraceInfo(@RequestParam short sid, @RequestParam(defaultValue="0") int agent, @RequestParam int mintracecnt, @RequestParam(defaultValue="30000") int autotracecnt) throws DataServerException {
        agentNowStatService.collectionsSetCtrValueInMemory(sid, agent, mintracecnt, autotracecnt);
        return true;
    }

    /**
     * Fetches one thread's detail by thread id and hands the TMAP to formatThreadDetailToMap
     * unchanged.
     */
    @RequestMapping(value="/thread/detail", params="format=json", method=RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> findThreadDetail(@RequestParam short sid, @RequestParam(defaultValue="0") int agent, @RequestParam long id) throws DataServerException {
        TMAP tmap = agentThreadService.getThreadDetail(sid, agent, id);
        return new ViewFormatHelper().formatThreadDetailToMap(tmap);
    }

    /**
     * Thin pass-through: preferDotCount is required and forwarded with the metric id, object id
     * and time range, and oid defaults to 0.
     */
    @RequestMapping(value="/performance", params="format=json", method=RequestMethod.GET)
    @ResponseBody
    public MetricValuesForPerformanceBrowserResponse performanceData(@RequestParam short sid, @RequestParam byte otype, @RequestParam short mxid, @RequestParam(defaultValue="0") int oid, @RequestParam long stime, @RequestParam long etime, @RequestParam int preferDotCount) throws DataServerException {
        return statisticsAnalysisService.findPerformanceDataV2(sid, otype, mxid, oid, stime, etime, preferDotCount);
    }

    /**
     * Queries the name list for a time range with an optional name filter, a required serviceType
     * and an optional numeric hash.
     */
    @RequestMapping(value="/statistic/names", method=RequestMethod.GET, params="format=json")
    @ResponseBody
    public Map<String, Object> statisticTxcallHour(@RequestParam short sid, @RequestParam long stime, @RequestParam long etime, @RequestParam(required = false) String hash, @RequestParam(required = false) String name, @RequestParam byte serviceType) throws DataServerException {
        Map<String, Object> map = new HashMap<>();
        int hashValue = 0;
        // A null or empty hash means 0; any other text goes through Integer.parseInt, which throws
        // NumberFormatException for non-numeric input.
        if(hash != null && !hash.equals("")) {
            hashValue = Integer.parseInt(hash);
        }
        TABLE table = statisticsAnalysisService.nameList(sid, stime, etime, name, serviceType, hashValue);
        map.put("list", new ViewFormatHelper().formatNameToList(table));
        return map;
    }


    /**
     * Loads application statistics for the chosen objects, resolves every "serviceHash" in the
     * table to text with a single getTexts call using type byte 4 and a fresh CommandCallTimeout,
     * and lets the formatter join names to rows. stime and etime are echoed back.
     */
    @RequestMapping(value="/statistic/appl/range", params="format=json", method=RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> statisticApplicationRange(@RequestParam short sid,@RequestParam byte otype, @RequestParam int[] oids, @RequestParam long stime, @RequestParam long etime) throws DataServerException {
        Map<String, Object> map = new HashMap<>();
        TABLE table = statisticsAnalysisService.application(sid, stime, etime, otype, oids);
        // Hashes are collected from the table first, so the text lookup covers only services that
        // actually appear in this result.
        TYPE_MAP hashNames = textDataService.getTexts(sid, stime, etime, ViewFormatHelper.getHashes(table, "serviceHash"), (byte)4, new CommandCallTimeout());
        map.put("list", new ViewFormatHelper(servletContext).formatApplicationToList(sid, hashNames, table));
        map.put("stime", stime);
        map.put("etime", etime);
        return map;
    }

    /**
     * Only SQL texts are fetched, with type byte 2 from the "hash" column; formatSqlTxToList then
     * gets the names, an empty transaction name map and true.
     */
    @RequestMapping(value="/statistic/sql/range", params="format=json", method=RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> statisticSqlRange(@RequestParam short sid, @RequestParam byte otype, @RequestParam int[] oids, @RequestParam long stime, @RequestParam long etime) throws DataServerException {
        Map<String, Object> map = new HashMap<>();
        TABLE table = statisticsAnalysisService.sql(sid, stime, etime, otype, oids);
        TYPE_MAP sqlHashNames = textDataService.getTexts(sid, stime, etime, ViewFormatHelper.getHashes(table, "hash"), (byte)2, new CommandCallTimeout());
        // An empty TYPE_MAP is passed for transaction names, while the txcall endpoint fills this
        // argument with a real lookup.
        TYPE_MAP txHashNames = new TYPE_MAP();
        map.put("list", new ViewFormatHelper(servletContext).formatSqlTxToList(sid, sqlHashNames, txHashNames, table, true));
        map.put("stime", stime);
        map.put("etime", etime);
        return map;
    }

    /**
     * Loads transaction call statistics and resolves names twice before formatting, passing false
     * where the SQL endpoint passes true.
     */
    @RequestMapping(value="/statistic/txcall/range", params="format=json", method=RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> statisticTxcallRange(@RequestParam short sid, @RequestParam byte otype, @RequestParam int[] oids, @RequestParam long stime, @RequestParam long etime) throws DataServerException {
        Map<String, Object> map = new HashMap<>();
        TABLE table = statisticsAnalysisService.txcall(sid, stime, etime, otype, oids);
        // Both lookups take their hashes from the same "hash" column, once with type byte 2 and
        // once with type byte 5, and each call gets its own CommandCallTimeout.
        TYPE_MAP sqlHashNames = textDataService.getTexts(sid, stime, etime, ViewFormatHelper.getHashes(table, "hash"), (byte)2, new CommandCallTimeout());
        TYPE_MAP txHashNames = textDataService.getTexts(sid, stime, etime, ViewFormatHelper.getHashes(table, "hash"), (byte)5, new CommandCallTimeout());
        map.put("list", new ViewFormatHelper(servletContext).formatSqlTxToList(sid, sqlHashNames, txHashNames, table, false));
        map.put("stime", stime);
        map.put("etime", etime);
        return map;
    }

    /**
     * First step of a two-call query: starts the grouped error-count session on the server and
     * returns its key with the range; the client then calls /statistic/errorcount/range with that
     * key.
     */
    @RequestMapping(value="/statistic/errorcount/range/key", params="format=json", method=RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> createGetErrorCountGroupByTypeSession(@RequestParam short sid,@RequestParam byte otype, @RequestParam int[] oids, @RequestParam long stime, @RequestParam long etime) throws DataServerException {
        Map<String, Object> map = new HashMap<>();
        map.put("key", statisticsAnalysisService.createGetErrorCountGroupByTypeSession(sid, otype, stime, etime, oids));
        map.put("stime", stime);
        map.put("etime", etime);
        return map;
    }

    /**
     * Second step: returns whatever the service holds for the key produced by
     * /statistic/errorcount/range/key.
     */
    @RequestMapping(value="/statistic/errorcount/range", params="format=json", method=RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> getErrorCountGroupByTypeBySession(@RequestParam short sid, @RequestParam String key) throws DataServerException {
        return statisticsAnalysisService.getErrorCountGroupByTypeBySession(sid, key);
    }

    /**
     * First step for one service's error counts: the service hash is added to the usual object and
     * range inputs, and the key pairs with /statistic/errorcount/service/range.
     */
    @RequestMapping(value="/statistic/errorcount/service/range/key", params="format=json", method=RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> createGetErrorCountForOneApplicationSession(@RequestParam short sid,@RequestParam byte otype, @RequestParam int hash, @RequestParam int[] oids, @RequestParam long stime, @RequestParam long etime) throws DataServerException {
        Map<String, Object> map = new HashMap<>();
        map.put("key", statisticsAnalysisService.createGetErrorCountForOneApplicationSession(sid, otype, stime, etime, oids, hash));
        map.put("stime", stime);
        map.put("etime", etime);
        return map;
    }

    /**
     * Second step for one service's error counts, read by the key from the matching key endpoint.
     */
    @RequestMapping(value="/statistic/errorcount/service/range", params="format=json", method=RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> getErrorCountForOneApplicationBySession(@RequestParam short sid, @RequestParam String key) throws DataServerException {
        return statisticsAnalysisService.getErrorCountForOneApplicationBySession(sid, key);
    }

    /**
     * Despite the applcount path, it creates the session through
     * createGetErrorCountForOneTypeSession with the error type etype; the key pairs with
     * /statistic/applcount/range.
     */
    @RequestMapping(value="/statistic/applcount/range/key", params="format=json", method=RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> createGetErrorCountForOneTypeSession(@RequestParam short sid,@RequestParam byte otype, @RequestParam short etype, @RequestParam int[] oids, @RequestParam long stime, @RequestParam long etime) throws DataServerException {
        Map<String, Object> map = new HashMap<>();
        map.put("key", statisticsAnalysisService.createGetErrorCountForOneTypeSession(sid, otype,stime, etime, oids, etype));
        map.put("stime", stime);
        map.put("etime", etime);
        return map;
    }

    /**
     * Second step for the applcount pair, read by the key the key endpoint returned.
     */
    @RequestMapping(value="/statistic/applcount/range", params="format=json", method=RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> getErrorCountGroupForOneTypeBySession(@RequestParam short sid, @RequestParam String key) throws DataServerException {
        return statisticsAnalysisService.getErrorCountGroupForOneTypeBySession(sid, key);
    }

    /**
     * Returns only the "list" entry of the service map; the unchecked cast expects that entry to
     * be a list of maps, and all other entries are dropped.
     */
    @RequestMapping(value="/searchclass", params="format=json", method=RequestMethod.GET)
    @ResponseBody
    public List<Map<String, Object>> searchClesses(@RequestParam short sid, @RequestParam int oid, @RequestParam byte type, @RequestParam String keyword, @RequestParam int limit) throws DataServerException {
        Map<String, Object> result = analysisService.getSearchClassList(sid, oid, type, keyword, limit);
        return (List<Map<String, Object>>) result.get("list");
    }

    /**
     * Pass-through returning the service's map as is, bounded by limit and the stime to etime
     * range.
     */
    @RequestMapping(value="/modifyfile", params="format=json", method=RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> modifyFile(@RequestParam short sid, @RequestParam int oid, @RequestParam String keyword, @RequestParam int limit, @RequestParam long stime, @RequestParam long etime) throws DataServerException {
        return analysisService.getModifiedFileList(sid, oid, keyword, limit, stime, etime);
    }

    /**
     * The service reports a byte result code; only 1 counts as success, and every other code
     * becomes false.
     */
    @RequestMapping(value="/methodStacktrace/add", params="format=json", method=RequestMethod.POST)
    @ResponseBody
    public boolean addReceivedStackClass(@RequestParam short sid, @RequestParam int oid, @RequestParam String clazz) throws DataServerException {
        byte resultCode = analysisService.addReceivedStackClass(sid, oid, clazz);
        return 1 == resultCode;
    }

    /**
     * Shares the Java name addReceivedStackClass with the add endpoint but is mapped to /remove
     * and removes the entries for keys[], with the same result-code rule.
     */
    @RequestMapping(value="/methodStacktrace/remove", params="format=json", method=RequestMethod.POST)
    @ResponseBody
    public boolean addReceivedStackClass(@RequestParam short sid, @RequestParam int oid, @RequestParam("keys[]") long[] keys) throws DataServerException {
        byte resultCode = analysisService.removeStackClasses(sid, oid, keys);
        return 1 == resultCode;
    }

    /**
     * Returns only the "list" entry of the service map, with the same unchecked cast as the class
     * search.
     */
    @RequestMapping(value="/methodStacktrace/list", params="format=json", method=RequestMethod.GET)
    @ResponseBody
    public List<Map<String, Object>> getReceivedStackClasses(@RequestParam short sid, @RequestParam int oid) throws DataServerException {
        Map<String, Object> result = analysisService.getReceivedStackClasses(sid, oid);
        return (List<Map<String, Object>>) result.get("list");
    }

    /**
     * Requests a new stack for one received entry by key; true only for result code 1.
     */
    @RequestMapping(value="/methodStacktrace/receive", params="format=json", method=RequestMethod.POST)
    @ResponseBody
    public boolean receiveNewStack(@RequestParam short sid, @RequestParam int oid, @RequestParam long key) throws DataServerException {
        byte resultCode = analysisService.receiveNewStack(sid, oid, key);
        return 1 == resultCode;
    }

    /**
     * Clears all received stacks for the object; true only for result code 1.
     */
    @RequestMapping(value="/methodStacktrace/clear", params="format=json", method=RequestMethod.POST)
    @ResponseBody
    public boolean clearAllStackClass(@RequestParam short sid, @RequestParam int oid) throws DataServerException {
        byte resultCode = analysisService.clearAllNewStack(sid, oid);
        return 1 == resultCode;
    }

    /**
     * Reuses the full received-stack list and scans it for the entry whose "key" equals key,
     * returning the first match; when nothing matches, the method returns null.
     */
    @RequestMapping(value="/find/methodStacktrace", params="format=json", method=RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> findMethodStacktraceByKey(@RequestParam short sid, @RequestParam(defaultValue="0") int oid, @RequestParam(defaultValue="0") long key) throws DataServerException {
        Map<String, Object> result = analysisService.getReceivedStackClasses(sid, oid);
        List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("list");
        // Each entry's "key" is cast to long, so the list entries must carry that value as a Long.
        for(Map<String, Object> map : list) {
            long target = (long)map.get("key");
            if(key == target) {
                return map;
            }
        }
        return null;
    }

    @RequestMapping(value = "/userAgent/session", method = RequestMethod.GET, params="format=json")
    @ResponseBody
    public Map<String, Object> createUserAgentSummarySession(@RequestParam short sid, long stime, long etime, byte otype, int oidList[]) throws DataServerException {
        String session = analysisService.createUserAgentSummarySession(sid, stime, etime, otype, oidList);
        Map<String, Object> result = new HashMap<>();
        result.put("session", session);
        return result;
    }

    /**
     * Step two: fetches the summary for the session string returned by /userAgent/session; session
     * has no annotation and is bound by name.
     */
    @RequestMapping(value = "/userAgent/list", method = RequestMethod.GET, params="format=json")
    @ResponseBody
    public Map<String, Object> getUserAgentSummaryList(@RequestParam short sid, String session) throws DataServerException {
        return analysisService.getUserAgentSummaryBySession(sid, session);
    }

    /**
     * oidsBySid is JSON that JSONUtil turns into a domain-to-oids map, which
     * putOidsIfBatchJobDomain receives with the time range before the session is created. hashes[]
     * is optional and reaches the service as null when absent.
     */
    @RequestMapping(value="/service/application/key", method=RequestMethod.POST)
    @ResponseBody
    public String statisticApplicationRangeKey(@RequestParam String oidsBySid, @RequestParam byte otype, @RequestParam long stime, @RequestParam long etime, @RequestParam(required = false, value = "hashes[]") int hashes[], @RequestParam(required = false) String gtype) throws DataServerException, JSONException {
        StatisticGroupingTypeDef groupType = StatisticGroupingTypeDef.APPLICATION_NAME;
        if(gtype != null) {
            // gtype is upper-cased before valueOf, so "application_name" and "APPLICATION_NAME"
            // both work; an unknown name makes valueOf throw IllegalArgumentException, and without
            // gtype the grouping stays APPLICATION_NAME.
            groupType = StatisticGroupingTypeDef.valueOf(gtype.toUpperCase());
        }
        // getDomainToOids declares JSONException, so malformed oidsBySid ends the request before
        // any service call.
        Map<Short, Set<Integer>> domainToOids = JSONUtil.getDomainToOids(oidsBySid);
        putOidsIfBatchJobDomain(domainToOids, stime, etime);
        return statisticsAnalysisService.getSessionKeyForApplication(domainToOids, stime, etime, otype, hashes, groupType);
    }

    @RequestMapping(value="/service/application/data", method=RequestMethod.POST)
    @ResponseBody
    public PartialResponseBySession<List<Map<String, Object>>> statisticApplicationRangeData(@RequestParam String sessionKey) throws DataServerException {
        return statisticsAnalysisService.getApplicationWithSessionKey(sessionKey);
    }

    /**
     * Unlike the other key endpoints it takes no otype, hashes or grouping; only the parsed object
     * sets and the time range reach the service.
     */
    @RequestMapping(value="/service/cics/key", method=RequestMethod.POST)
    @ResponseBody
    public String statisticCicsRangeKey(@RequestParam String oidsBySid, @RequestParam long stime, @RequestParam long etime) throws DataServerException, JSONException {
        Map<Short, Set<Integer>> domainToOids = JSONUtil.getDomainToOids(oidsBySid);
        putOidsIfBatchJobDomain(domainToOids, stime, etime);
        return statisticsAnalysisService.getSessionKeyForCICS(domainToOids, stime, etime);
    }

    /**
     * Data step for the CICS key endpoint, read by that key.
     */
    @RequestMapping(value="/service/cics/data", method=RequestMethod.POST)
    @ResponseBody
    public PartialResponseBySession<List<Map<String, Object>>> statisticCicsRangeData(@RequestParam String sessionKey) throws DataServerException {
        return statisticsAnalysisService.getCICSWithSessionKey(sessionKey);
    }

    /**
     * Defaults to REMOTE_CALL_NAME grouping when gtype is absent, and otherwise follows the same
     * parse, putOidsIfBatchJobDomain and create steps as the application key endpoint.
     */
    @RequestMapping(value="/service/sql/key", method=RequestMethod.POST)
    @ResponseBody
    public String statisticSQLRangeKey(@RequestParam String oidsBySid, @RequestParam byte otype, @RequestParam long stime, @RequestParam long etime, @RequestParam(required = false, value = "hashes[]") int hashes[], @RequestParam(required = false) String gtype) throws DataServerException, JSONException {
        StatisticGroupingTypeDef groupType = StatisticGroupingTypeDef.REMOTE_CALL_NAME;
        if(gtype != null) {
            groupType = StatisticGroupingTypeDef.valueOf(gtype.toUpperCase());
        }
        Map<Short, Set<Integer>> domainToOids = JSONUtil.getDomainToOids(oidsBySid);
        putOidsIfBatchJobDomain(domainToOids, stime, etime);
        return statisticsAnalysisService.getSessionKeyForSQL(domainToOids, stime, etime, otype, hashes, groupType);
    }

    /**
     * Data step for /service/sql/key, read by the key it returned.
     */
    @RequestMapping(value="/service/sql/data", method=RequestMethod.POST)
    @ResponseBody
    public PartialResponseBySession<List<Map<String, Object>>> statisticSQLRangeData(@RequestParam String sessionKey) throws DataServerException {
        return statisticsAnalysisService.getSQLWithSessionKey(sessionKey);
    }

    /**
     * Same flow as the SQL key endpoint, also defaulting to REMOTE_CALL_NAME, but creating an
     * external-call session.
     */
    @RequestMapping(value="/service/externalcall/key", method=RequestMethod.POST)
    @ResponseBody
    public String statisticExternalCallRangeKey(@RequestParam String oidsBySid, @RequestParam byte otype, @RequestParam long stime, @RequestParam long etime, @RequestParam(required = false, value = "hashes[]") int hashes[], @RequestParam(required = false) String gtype) throws DataServerException, JSONException {
        StatisticGroupingTypeDef groupType = StatisticGroupingTypeDef.REMOTE_CALL_NAME;
        if(gtype != null) {
            groupType = StatisticGroupingTypeDef.valueOf(gtype.toUpperCase());
        }
        Map<Short, Set<Integer>> domainToOids = JSONUtil.getDomainToOids(oidsBySid);
        putOidsIfBatchJobDomain(domainToOids, stime, etime);
        return statisticsAnalysisService.getSessionKeyForExternalCall(domainToOids, stime, etime, otype, hashes, groupType);
    }

    /**
     * Data step for /service/externalcall/key.
     */
    @RequestMapping(value="/service/externalcall/data", method=RequestMethod.POST)
    @ResponseBody
    public PartialResponseBySession<List<Map<String, Object>>> statisticExternalCallRangeData(@RequestParam String sessionKey) throws DataServerException {
        return statisticsAnalysisService.getExternalCallWithSessionKey(sessionKey);
    }

    /**
     * Grouping defaults to ERROR_TYPE, and type defaults to 0 when omitted; both are forwarded to
     * the error session together with otype.
     */
    @RequestMapping(value="/service/error/key", method=RequestMethod.POST)
    @ResponseBody
    public String statisticErrorRangeKey(@RequestParam String oidsBySid, @RequestParam byte otype, @RequestParam long stime, @RequestParam long etime, @RequestParam(required = false) String gtype, @RequestParam(required = false, defaultValue = "0") short type) throws DataServerException, JSONException {
        StatisticGroupingTypeDef groupType = StatisticGroupingTypeDef.ERROR_TYPE;
        if(gtype != null) {
            groupType = StatisticGroupingTypeDef.valueOf(gtype.toUpperCase());
        }
        Map<Short, Set<Integer>> domainToOids = JSONUtil.getDomainToOids(oidsBySid);
        putOidsIfBatchJobDomain(domainToOids, stime, etime);
        return statisticsAnalysisService.getSessionKeyForError(domainToOids, stime, etime, otype, groupType, type);
    }

    /**
     * Data step for /service/error/key.
     */
    @RequestMapping(value="/service/error/data", method=RequestMethod.POST)
    @ResponseBody
    public PartialResponseBySession<List<Map<String, Object>>> statisticErrorRangeData(@RequestParam String sessionKey) throws DataServerException {
        return statisticsAnalysisService.getErrorWithSessionKey(sessionKey);
    }

    /**
     * Creates an application detail session for one service hash with type byte 2; the paired data
     * endpoint passes the same byte 2 when reading the session.
     */
    @RequestMapping(value="/service/application/sql/detail/key", method=RequestMethod.POST)
    @ResponseBody
    public String statisticApplicationWithSQLDetailRangeKey(@RequestParam String oidsBySid, @RequestParam byte otype, @RequestParam long stime, @RequestParam long etime, @RequestParam int hash) throws DataServerException, JSONException {
        Map<Short, Set<Integer>> domainToOids = JSONUtil.getDomainToOids(oidsBySid);
        putOidsIfBatchJobDomain(domainToOids, stime, etime);
        return statisticsAnalysisService.getSessionKeyForApplicationDetail(domainToOids, stime, etime, otype, hash, (byte)2);
    }

    /**
     * Reads the detail session with type byte 2, the value used by the matching key endpoint.
     */
    @RequestMapping(value="/service/application/sql/detail/data", method=RequestMethod.POST)
    @ResponseBody
    public PartialResponseBySession<List<Map<String, Object>>> statisticApplicationWithSQLDetailRangeData(@RequestParam String sessionKey) throws DataServerException {
        return statisticsAnalysisService.getApplicationDetailWithSessionKey(sessionKey, (byte)2);
    }

    /**
     * Same as the SQL detail key endpoint, but with type byte 3, which its paired data endpoint
     * also passes.
     */
    @RequestMapping(value="/service/application/externalcall/detail/key", method=RequestMethod.POST)
    @ResponseBody
    public String statisticApplicationnWithExternalCallDetailRangeKey(@RequestParam String oidsBySid, @RequestParam byte otype, @RequestParam long stime, @RequestParam long etime, @RequestParam int hash) throws DataServerException, JSONException {
        Map<Short, Set<Integer>> domainToOids = JSONUtil.getDomainToOids(oidsBySid);
        putOidsIfBatchJobDomain(domainToOids, stime, etime);
        return statisticsAnalysisService.getSessionKeyForApplicationDetail(domainToOids, stime, etime, otype, hash, (byte)3);
    }

    /**
     * Reads the detail session with type byte 3, matching the external-call detail key endpoint.
     */
    @RequestMapping(value="/service/application/externalcall/detail/data", method=RequestMethod.POST)
    @ResponseBody
    public PartialResponseBySession<List<Map<String, Object>>> statisticApplicationWithExternalCallDetailRangeData(@RequestParam String sessionKey) throws DataServerException {
        return statisticsAnalysisService.getApplicationDetailWithSessionKey(sessionKey, (byte)3);
    }

    /**
     * Creates a detail session for one SQL hash after the usual parse and putOidsIfBatchJobDomain
     * steps.
     */
    @RequestMapping(value="/service/sql/detail/key", method=RequestMethod.POST)
    @ResponseBody
    public String statisticSQLDetailRangeKey(@RequestParam String oidsBySid, @RequestParam byte otype, @RequestParam long stime, @RequestParam long etime, @RequestParam int hash) throws DataServerException, JSONException {
        Map<Short, Set<Integer>> domainToOids = JSONUtil.getDomainToOids(oidsBySid);
        putOidsIfBatchJobDomain(domainToOids, stime, etime);
        return statisticsAnalysisService.getSessionKeyForSQLDetail(domainToOids, stime, etime, otype, hash);
    }

    /**
     * Data step for /service/sql/detail/key.
     */
    @RequestMapping(value="/service/sql/detail/data", method=RequestMethod.POST)
    @ResponseBody
    public PartialResponseBySession<List<Map<String, Object>>> statisticSQLDetailRangeData(@RequestParam String sessionKey) throws DataServerException {
        return statisticsAnalysisService.getSQLDetailWithSessionKey(sessionKey);
    }

    /**
     * Creates a detail session for one external-call hash after the same parse and
     * putOidsIfBatchJobDomain steps.
     */
    @RequestMapping(value="/service/externalcall/detail/key", method=RequestMethod.POST)
    @ResponseBody
    public String statisticExternalCallDetailRangeKey(@RequestParam String oidsBySid, @RequestParam byte otype, @RequestParam long stime, @RequestParam long etime, @RequestParam int hash) throws DataServerException, JSONException {
        Map<Short, Set<Integer>> domainToOids = JSONUtil.getDomainToOids(oidsBySid);
        putOidsIfBatchJobDomain(domainToOids, stime, etime);
        return statisticsAnalysisService.getSessionKeyForExternalCallDetail(domainToOids, stime, etime, otype, hash);
    }

    /**
     * Data step for /service/externalcall/detail/key.
     */
    @RequestMapping(value="/service/externalcall/detail/data", method=RequestMethod.POST)
    @ResponseBody
    public PartialResponseBySession<List<Map<String, Object>>> statisticExternalCallDetailRangeData(@RequestParam String sessionKey) throws DataServerException {
        return statisticsAnalysisService.getExternalCallDetailWithSessionKey(sessionKey);
    }

    /**
     * Creates a detail session for one error type; type is required here, unlike the grouped error
     * key endpoint, where it defaults to 0.
     */
    @RequestMapping(value="/service/error/detail/key", method=RequestMethod.POST)
    @ResponseBody
    public String statisticErrorDetailRangeKey(@RequestParam String oidsBySid, @RequestParam byte otype, @RequestParam long stime, @RequestParam long etime, @RequestParam short type) throws DataServerException, JSONException {
        Map<Short, Set<Integer>> domainToOids = JSONUtil.getDomainToOids(oidsBySid);
        putOidsIfBatchJobDomain(domainToOids, stime, etime);
        return statisticsAnalysisService.getSessionKeyForErrorDetail(domainToOids, stime, etime, otype, type);
    }

    /**
     * Data step for /service/error/detail/key, the last pair of key and data endpoints.
     */
    @RequestMapping(value="/service/error/detail/data", method=RequestMethod.POST)
    @ResponseBody
    public PartialResponseBySession<List<Map<String, Object>>> statisticErrorDetailRangeData(@RequestParam String sessionKey) throws DataServerException {
        return statisticsAnalysisService.getErrorDetailWithSessionKey(sessionKey);
    }
}
