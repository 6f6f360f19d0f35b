/*
 * Shared base for Spring web controllers. It builds HTML-typed responses, checks group access
 * against the session's logged-in user, and turns any uncaught controller exception into a status
 * 500 JSON map. It also works out, per data server domain, which object ids a group may see. The
 * injected domain and agent services are shared by the exception handler, the batch-job helper and
 * the connected-server list.
 */
package com.aries.view.web;

import aries.lang.NUMBERA;
import aries.lang.util.TypeConverter;
import aries.util.StringUtils;

import com.aries.data.viewdata.OTypeOidPairViewData;
import com.aries.view.Logger;
import com.aries.view.cache.target.InstanceCacheManager;
import com.aries.view.config.ConfigValue;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.domain.Agent;
import com.aries.view.domain.DataServer;
import com.aries.view.domain.Group;
import com.aries.view.domain.LoginUser;
import com.aries.view.service.DomainService;
import com.aries.view.service.mng.AgentService;
import com.aries.view.service.perf.CommandCallTimeout;
import com.aries.view.util.HTTPStatusManager;
import com.aries.view.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

@Controller("baseController")
public class BaseController {

    /**
     * Only the constructor writes to these headers, so every response from get carries the same
     * HTML UTF-8 content type.
     */
    private final HttpHeaders responseHeaders = new HttpHeaders();

    public BaseController() {
        responseHeaders.add("Content-Type", "text/html; charset=UTF-8");
    }

    public ResponseEntity<String> get(String data) {
    	// Replies with status 201 CREATED, not 200, whatever the request was.
    	return new ResponseEntity<String>(data, responseHeaders, HttpStatus.CREATED);
    }

    // maid services...............................................................................

    short replaceMaid(short mxid) {
        // Returns the id unchanged.
        return mxid;
    }

    // custom methods..........................................................................

    protected List<Integer> getIntList(NUMBERA arry) {
        // Null input gives null, not an empty list; an empty array gives an empty list.
        if (arry == null) return null;

        List<Integer> list = new ArrayList<>();
        int max = arry.length();
        for (int i=0; i<max; i++) {
            list.add(arry.intValue(i));
        }
        return list;
    }

    protected boolean canAccessGroup(final String groupId) {
        LoginUser user = (LoginUser) RequestContextHolder.currentRequestAttributes().getAttribute("ariesuser", RequestAttributes.SCOPE_SESSION);
        // The admin group may open any group. Other users need an exact match that ignores case,
        // so "GroupA" is accepted for the id "groupa".
        return user.getGroup().getId().equalsIgnoreCase("admin") || user.getGroup().getId().equalsIgnoreCase(groupId);
    }

    @ExceptionHandler(value = Exception.class)
    @ResponseBody
    public Map<String, Object> handleException(Exception e, HttpServletRequest request, HttpServletResponse response) {
        // When this flag is set, the client gets only status 500 and an empty map, while the
        // request and exception are still logged.
        boolean hide_exception = ConfigValue.hide_server_error_message_in_browser;
        Map<String, Object> map = new HashMap<String, Object>();

        Logger.error(request.toString());
        Logger.error(e);

        // Set before the body is built, so the 500 applies whether or not details are shown.
        response.setStatus(500);
        if(!hide_exception) {
            if (e instanceof DataServerException) {
                short dsId = ((DataServerException) e).getDomainId();
                DataServer ds = domainService.get(dsId);
                map.put("is_ds", true);
                // Names the failing domain as its short name followed by its id, e.g. "name(3)".
                map.put("ds_str", ds.getShortName() + "(" + dsId + ")");
            } else {
                map.put("is_ds", false);
            }
            map.put("exception", StringUtils.getStackTrace(e));
            map.put("request", request.toString());
        }
        return map;
    }

    void sendErrorResponse(HttpServletResponse response, int errorCode){
        HTTPStatusManager.sendErrorResponse(response, errorCode);
    }

    List<OTypeOidPairViewData> getOTypeOidPairViewDataList(byte otype, int[] oids){
        // Makes one pair per oid, in array order, all with the same otype.
        List<OTypeOidPairViewData> otypeOids = new ArrayList<>();
        for(int oid: oids) {
            otypeOids.add(new OTypeOidPairViewData(otype, oid));
        }
        return otypeOids;
    }

    /**
     * The group's target is a JSON object keyed by server id text. A key that is not a valid short
     * makes parseShort throw NumberFormatException.
     */
    Map<Short,int[]> getAccessibleOidArrayMap(Group group) throws JSONException {
        Map<Short,int[]> oidsBySid = new HashMap<>();

        JSONObject target = new JSONObject(group.getTarget());
        Iterator iterator = target.keys();
        while(iterator.hasNext()){
            String sid = String.valueOf(iterator.next());
            // A null value maps that server to an empty oid array.
            if(target.isNull(sid)){
                oidsBySid.put(Short.parseShort(sid), new int[0]);
                continue;
            }

            List<Integer> oidList;
            if(target.getJSONArray(sid).length() == 0){
                // An empty array takes the full oid list from the instance cache with code 104,
                // instead of an explicit list.
                oidList = InstanceCacheManager.getOidList(Short.parseShort(sid), 104);
            } else {
                oidList = JSONUtil.toList(target.getJSONArray(sid));
            }
            int[] oids = TypeConverter.toArray(oidList);
            oidsBySid.put(Short.parseShort(sid), oids);
        }

        return oidsBySid;
    }

    /**
     * Fills in only empty oid sets for known batch-job domains, using the agents active between
     * stime and etime. The caller's sets are changed in place, so they must be mutable. Non-batch
     * domains, ids missing from the domain map and non-empty sets are left untouched.
     */
    void putOidsIfBatchJobDomain(Map<Short, Set<Integer>> domainToOids, long stime, long etime)
            throws DataServerException {
        Map<Short, DataServer> domainsInfo = domainService.toMap();
        for(Short domainId: domainToOids.keySet()) {
            DataServer domain = domainsInfo.get(domainId);
            if (domain != null && domain.isBatchJob() && domainToOids.get(domainId).size() == 0) {
                List<Agent> dataAgents = agentService.findPeriodAgentList(domainId, stime, etime, null, new CommandCallTimeout());
                for (final Agent agent : dataAgents) {
                    domainToOids.get(domainId).add(agent.getOid());
                }
            }
        }
    }

    @Autowired
    private DomainService domainService;
    @Autowired
    private AgentService agentService;

    protected List<String> getConnectedDataServerList() {
        // The set drops duplicate ip:port pairs, so two domains on one endpoint give a single
        // entry. The returned list's order follows the HashSet and is unspecified.
        Set<String> dataServerSet = new HashSet<>();
        DataServer[] dsList = domainService.connectedList();
        for(DataServer data: dsList) {
            dataServerSet.add(data.getIp() + ":" + data.getPort());
        }
        return new ArrayList<>(dataServerSet);
    }
}
