/*
 * Exposes JSON endpoints for per-agent settings on a data server identified by sid: the profile
 * collection flag, JMX connection parameters and automatic stack-trace collection. The collection
 * and JMX lists follow one pattern. They fetch the agent rows, extract their oids in order with
 * getOids, ask the service for one entry per oid, and merge entry i into row i. So the service
 * result must match the agent list in length and order. Auto stack-trace settings treat a limit of
 * 0 as a request to remove them. The read endpoints reshape the service data into maps and lists
 * for the view.
 */
package com.aries.view.web;

import aries.lang.BYTE;
import aries.lang.INT;
import aries.lang.LONG_STRING;
import aries.lang.STRING;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.TYPE_MAP;
import aries.lang.util.TypeConverter;

import com.aries.data.def.JMXTypeDef;
import com.aries.data.mng.JMXConnectionInfoRequirement;
import com.aries.data.viewdata.StackTraceChunk;
import com.aries.data.viewdata.StackTraceViewData;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.helper.ViewFormatHelper;
import com.aries.view.service.mng.AgentService;
import com.aries.view.service.mng.DynamicProfileService;
import com.aries.view.service.perf.CommandCallTimeout;
import com.aries.view.service.perf.TextDataService;
import com.aries.view.util.ColoringUtil;
import com.aries.view.websocket.command.Ryan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/dynamicProfile")
public class DynamicProfileController extends BaseController {

    private static final String SELF_TIME = "selfTime";

    private final DynamicProfileService dynamicProfileService;
    private final AgentService agentService;
    private final TextDataService textDataService;

    @Autowired
    public DynamicProfileController(DynamicProfileService dynamicProfileService,
                                    AgentService agentService,
                                    TextDataService textDataService) {
        this.dynamicProfileService = dynamicProfileService;
        this.agentService = agentService;
        this.textDataService = textDataService;
    }

    /**
     * Sets whether profile data is collected for one agent and returns the service's success flag.
     */
    @RequestMapping(value = "/collection/save")
    @ResponseBody
    public boolean saveCollection(@RequestParam short sid, @RequestParam int oid, @RequestParam boolean isProfile) throws DataServerException {
        return dynamicProfileService.saveCollection(sid, oid, isProfile);
    }

    /**
     * Returns the "oid" of each row in list order; every row must hold an Integer under "oid", or
     * the cast or unboxing fails.
     */
    private int[] getOids(List<Map<String, Object>> list) {
        int[] oids = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> row = list.get(i);
            int oid = (Integer) row.get("oid");
            oids[i] = oid;
        }
        return oids;
    }

    @RequestMapping(value = "/collection/list", params = "format=json")
    @ResponseBody
    public List<Map<String, Object>> collectionList(@RequestParam short sid) throws DataServerException {
        // Agent rows come from ViewFormatHelper.formatAgentToList; their order defines the order
        // of oids sent to the service.
        List<Map<String, Object>> list = new ViewFormatHelper().formatAgentToList(agentService.getAllList(sid, new CommandCallTimeout()), (short) 1);
        TLIST profiles = dynamicProfileService.collectionList(sid, getOids(list));
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> row = list.get(i);
            // Each profile entry is a BYTE whose isTrue() result becomes the row's isProfile flag.
            // The profile list needs at least as many entries as the agent list, or get(i) fails.
            BYTE check = (BYTE) profiles.get(i);
            row.put("isProfile", check.isTrue());
        }
        return list;
    }

    /**
     * Lists every JMX type in JMXTypeDef.names with the connection fields each type requires,
     * sorted by name. sid is accepted but not used in building the list.
     */
    @RequestMapping(value = "/jmx/list/was", params = "format=json")
    @ResponseBody
    public List<Map<String, Object>> jmxWasList(@RequestParam short sid) {
        List<Map<String, Object>> list = new ArrayList<>();
        int[] keyArray = JMXTypeDef.names.keyArray();
        if (keyArray.length > 0) {
            for (int key : keyArray) {
                Map<String, Object> map = new HashMap<>();
                String name = JMXTypeDef.names.getName(key);
                // The map entry stores the byte key looked up by name, not the int key being
                // iterated, so clients save JMX settings using that byte.
                byte jmxType = JMXTypeDef.names.getByteKey(name);
                map.put("name", name);
                map.put("key", jmxType);
                map.put("isRequireHost", JMXConnectionInfoRequirement.isRequireHost(jmxType));
                map.put("isRequirePort", JMXConnectionInfoRequirement.isRequirePort(jmxType));
                map.put("isRequireIdPassword", JMXConnectionInfoRequirement.isRequireIdPassword(jmxType));
                map.put("isRequireServerName", JMXConnectionInfoRequirement.isSupportJmxServerName(jmxType));
                list.add(map);
            }
        }
        // Sorts by String.compareTo, which is case-sensitive (uppercase sorts before lowercase);
        // every entry must have a non-null name.
        list.sort((map1, map2) -> {
            String key1 = (String) map1.get("name");
            String key2 = (String) map2.get("name");
            return key1.compareTo(key2);
        });
        return list;
    }

    @RequestMapping(value = "/jmx/list", params = "format=json")
    @ResponseBody
    public List<Map<String, Object>> jmxList(@RequestParam short sid) throws DataServerException {
        // Passes jmxListV2 as a lambda to Ryan.repeatV2 with 'T', so the JSON list is whatever
        // that call returns.
        return Ryan.repeatV2('T', real -> jmxListV2(sid));
    }

    @NotNull
    private List<Map<String, Object>> jmxListV2(short sid) throws DataServerException {
        // The agent list comes already ordered from the service, and that order is the order of
        // oids sent in the next call.
        List<Map<String, Object>> list = agentService.getOrderedAgentList(sid, (short) 4, new CommandCallTimeout());
        TLIST profiles = dynamicProfileService.jmxList(sid, getOids(list));
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> row = list.get(i);
            // Each profile entry is a TMAP of JMX settings for the agent at the same index. Any
            // missing field is replaced by the default in its key name: -1 for the port, 0 for the
            // type and "" for the strings.
            TMAP data = (TMAP) profiles.get(i);
            BYTE jmxTypeOrZero = (BYTE) data.get("jmxTypeOrZero");
            INT portOrN1 = (INT) data.get("portOrN1");
            // The host is read through TypeConverter.toSTRING, while the other strings are cast to
            // LONG_STRING directly.
            STRING hostOrEmpty = TypeConverter.toSTRING(data, "hostOrEmpty");
            LONG_STRING idOrEmpty = (LONG_STRING) data.get("idOrEmpty");
            LONG_STRING passwordOrEmpty = (LONG_STRING) data.get("passwordOrEmpty");
            LONG_STRING jmxServerNameOrEmpty = (LONG_STRING) data.get("jmxServerNameOrEmpty");
            row.put("portOrN1", portOrN1 != null ? portOrN1.value : -1);
            row.put("hostOrEmpty", hostOrEmpty != null ? hostOrEmpty.value : "");
            row.put("jmxTypeOrZero", jmxTypeOrZero != null ? jmxTypeOrZero.value : (byte) 0);
            row.put("idOrEmpty", idOrEmpty != null ? idOrEmpty.value : "");
            row.put("passwordOrEmpty", passwordOrEmpty != null ? passwordOrEmpty.value : "");
            row.put("jmxServerNameOrEmpty", jmxServerNameOrEmpty != null ? jmxServerNameOrEmpty.value : "");
        }
        return list;
    }

    @RequestMapping(value = "/jmx/save")
    @ResponseBody
    public boolean saveJmx(@RequestParam short sid, @RequestParam int oid, @RequestParam byte type,
                           @RequestParam(required = false, defaultValue = "-1") int port,
                           @RequestParam(required = false, defaultValue = "") String host,
                           @RequestParam(required = false, defaultValue = "") String id,
                           @RequestParam(required = false, defaultValue = "") String password,
                           @RequestParam(required = false, defaultValue = "") String serverName) throws DataServerException {
        // Optional parameters default to -1 for the port and "" for the strings, the same defaults
        // that jmxListV2 reports for unset fields.
        return dynamicProfileService.saveJmx(sid, oid, type, port, host, id, password, serverName);
    }

    @RequestMapping(value = "/autoStacktrace/list", params = "format=json")
    @ResponseBody
    public List<Map<String, Object>> autoStacktraceAgents(@RequestParam short sid) throws DataServerException {
        // Delegates with the fixed short 47 as the second argument.
        return dynamicProfileService.getAutoStacktraceList(sid, (short) 47);
    }

    /**
     * Applies the same limit, interval and maxCount to each oid in oids[]. A limit of 0, which is
     * also the default when it is omitted, removes the setting instead of saving it.
     */
    @RequestMapping(value = "/autoStacktrace/save")
    @ResponseBody
    public boolean saveAutoStacktraceAgent(@RequestParam short sid,
                                           @RequestParam("oids[]") int[] oids,
                                           @RequestParam(defaultValue = "0", required = false) long limit,
                                           @RequestParam(defaultValue = "0", required = false) long interval,
                                           @RequestParam(defaultValue = "0", required = false) int maxCount) throws DataServerException {
        // Each oid is handled with its own service call. If one call throws, the oids before it
        // stay changed and the rest are left as they were.
        for (int oid : oids) {
            if (limit == 0) {
                dynamicProfileService.removeAutoStacktrace(sid, oid);
            } else {
                dynamicProfileService.saveAutoStacktrace(sid, oid, limit, interval, maxCount);
            }
        }
        // Returns true whenever every call completes; the service results are not checked.
        return true;
    }

    @RequestMapping(value = "/autoStacktrace/remove")
    @ResponseBody
    public boolean removeAutoStacktraceAgent(@RequestParam short sid,
                                             @RequestParam("oids[]") int[] oids) throws DataServerException {
        for (int oid : oids) {
            dynamicProfileService.removeAutoStacktrace(sid, oid);
        }
        return true;
    }

    @RequestMapping(value = "/autoStacktrace/domain/get", params = "format=json")
    @ResponseBody
    public Map<String, Object> getAutoStacktraceLimitDomain(@RequestParam short sid) throws DataServerException {
        return dynamicProfileService.getAutoStacktraceLimit(sid);
    }

    /**
     * Domain-level counterpart of the per-agent save, using the same rule: limit 0 removes the
     * domain limit, and any other value saves all three parameters.
     */
    @RequestMapping(value = "/autoStacktrace/domain/save")
    @ResponseBody
    public boolean saveAutoStacktraceLimitDomain(@RequestParam short sid,
                                                 @RequestParam(defaultValue = "0", required = false) long limit,
                                                 @RequestParam(defaultValue = "0", required = false) long interval,
                                                 @RequestParam(defaultValue = "0", required = false) int maxCount) throws DataServerException {
        if (limit == 0) {
            return dynamicProfileService.removeAutoStacktraceLimit(sid);
        } else {
            return dynamicProfileService.saveAutoStacktraceLimitDomain(sid, limit, interval, maxCount);
        }
    }

    @RequestMapping(value = "/autoStacktrace/domain/remove")
    @ResponseBody
    public boolean removeAutoStacktraceLimitDomain(@RequestParam short sid) throws DataServerException {
        return dynamicProfileService.removeAutoStacktraceLimit(sid);
    }

    /**
     * Returns one map per collected stack trace with time, limit, interval and the list of text
     * hashes; texts are resolved separately through /autoStacktrace/texts.
     */
    @RequestMapping(value = "/autoStacktrace/contents", params = "format=json")
    @ResponseBody
    public List<Map<String, Object>> getAutoStacktraceContents(@RequestParam short sid,
                                                               @RequestParam int oid,
                                                               @RequestParam long txid,
                                                               @RequestParam long collectTime) throws DataServerException {
        List<Map<String, Object>> result = new ArrayList<>();
        List<StackTraceViewData> list = dynamicProfileService.getAutoStacktraceContents(sid, oid, txid, collectTime);
        // Reverses the list returned by the service in place, so rows come out in the opposite of
        // the service's order.
        Collections.reverse(list);
        for (StackTraceViewData data : list) {
            Map<String, Object> row = new HashMap<>();
            row.put("time", data.collectTime);
            row.put("limit", data.thresholdAtCollected);
            row.put("interval", data.intervalAtCollected);
            row.put("hashes", data.stackTraceHashes);
            result.add(row);
        }
        return result;
    }

    /**
     * Same row fields as the ungrouped endpoint, nested under each chunk's key. Only the group
     * order is reversed; stack traces within a group keep the service's order.
     */
    @RequestMapping(value = "/autoStacktrace/contents/v2")
    @ResponseBody
    public List<Map<String, Object>> getAutoStacktraceGroupedContents(@RequestParam short sid,
                                                               @RequestParam int oid,
                                                               @RequestParam long txid,
                                                               @RequestParam long collectTime) throws DataServerException {
        List<Map<String, Object>> result = new ArrayList<>();
        List<StackTraceChunk> list = dynamicProfileService.getAutoStacktraceGroupedContents(sid, oid, txid, collectTime);
        Collections.reverse(list);
        for (StackTraceChunk data : list) {
            Map<String, Object> group = new HashMap<>();
            group.put("key", data.getKey());
            List<Map<String, Object>> stackTraces = new ArrayList<>();
            for (StackTraceViewData stackTrace : data.getStackTraces()) {
                Map<String, Object> row = new HashMap<>();
                row.put("time", stackTrace.collectTime);
                row.put("limit", stackTrace.thresholdAtCollected);
                row.put("interval", stackTrace.intervalAtCollected);
                row.put("hashes", stackTrace.stackTraceHashes);
                stackTraces.add(row);
            }
            group.put("stackTraces", stackTraces);
            result.add(group);
        }
        return result;
    }

    /**
     * Resolves each hash to its text for the single instant time, which serves as both start and
     * end of the lookup range.
     */
    @RequestMapping(value = "/autoStacktrace/texts", params = "format=json")
    @ResponseBody
    public String getAutoStacktraceTexts(@RequestParam short sid,
                                         @RequestParam long time,
                                         @RequestParam("hashes[]") int[] hashes) throws DataServerException {
        StringBuilder sb = new StringBuilder();
        // Text type 11 is requested; the returned map is keyed by INT hash.
        TYPE_MAP hashNames = textDataService.getTexts(sid, time, time, hashes, (byte) 11, new CommandCallTimeout());
        // Goes through hashes in request order and leaves out any hash with no text, so for hashes
        // [a, b, c] where b is unknown the output is "textA\ntextC\n".
        for (int hash : hashes) {
            LONG_STRING text = (LONG_STRING) hashNames.get(new INT(hash));
            if (text != null) {
                sb.append(text.value).append("\n");
            }
        }
        // The newline-joined text is passed through ColoringUtil.stackColoring before it is
        // returned.
        return ColoringUtil.stackColoring(sb.toString());
    }

    @RequestMapping(value = "/autoStacktrace/summary", params = "format=json")
    @ResponseBody
    public Map<String, Object> getAutoStacktraceSummary(@RequestParam short sid,
                                                        @RequestParam int oid,
                                                        @RequestParam long txid,
                                                        @RequestParam long collectTime) throws DataServerException {
        // Wraps the summary in StackTraceSummaryMap and returns its topDown() map.
        return new StackTraceSummaryMap(dynamicProfileService.getStackTraceSummary(sid, oid, txid, collectTime)).topDown();
    }

    @RequestMapping(value = "/autoStacktrace/summary/selfTime", params = "format=json")
    @ResponseBody
    public Map<String, Object> getAutoStacktraceSummaryBySelfTime(@RequestParam short sid,
                                                                  @RequestParam int oid,
                                                                  @RequestParam long txid,
                                                                  @RequestParam long collectTime) throws DataServerException {
        // Uses the same summary data as the endpoint above but returns the bottomUp() map.
        return new StackTraceSummaryMap(dynamicProfileService.getStackTraceSummary(sid, oid, txid, collectTime)).bottomUp();
    }

}
