/*
 * Serves JSON views of deploy events under /deploydata: monthly deploy counts, deploy lists for
 * one or several domains, modified resources and their contents, and settings for the directories
 * checked for resource changes. Most endpoints reshape request parameters (string keys to longs,
 * oid arrays to lists, JSON objects keyed by domain id to one service call per domain) and forward
 * them to DeployDataService. /before/contents instead sends two serialized commands straight to
 * the data server: the first resolves a recent deploy event, and the second fetches that event's
 * resources. A malformed JSON document in the all-domains list is logged and yields what was
 * gathered so far, while the multi-domain key list lets JSONException propagate.
 */
package com.aries.view.web;

import aries.net.CommandRequest;
import aries.net.CommandResponse;

import com.aries.data.util.JavaObjectSerializer;
import com.aries.data.viewdata.DeployEventKeyAndCollectTime;
import com.aries.data.viewdata.DeployEventViewData;
import com.aries.data.viewdata.DeployResource;
import com.aries.data.viewdata.DeployResourceExcludingContentsAndBinaryResource;
import com.aries.view.Logger;
import com.aries.view.core.nio.DataServerCommandCaller;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.ExtensionService;
import com.aries.view.service.perf.DeployDataService;
import com.aries.view.service.perf.RunBlocking;
import com.aries.view.util.ColoringUtil;
import com.aries.view.websocket.DashboardCacheForDeferred;
import com.aries.view.websocket.command.Ryan;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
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
@RequestMapping("/deploydata")
public class DeployDataController extends BaseController {
    private final DeployDataService deployDataService;
    private final ExtensionService extensionService;

    @Autowired
    public DeployDataController(DeployDataService deployDataService, ExtensionService extensionService) {
        this.deployDataService = deployDataService;
        this.extensionService = extensionService;
    }

    @RequestMapping(value = "/monthly/count", params = "format=json")
    @ResponseBody
    public Map<Long, Integer> getMonthlyDeployCount(@RequestParam short sid,
                                                    @RequestParam int year,
                                                    @RequestParam int month,
                                                    @RequestParam("oids[]") int[] oids) throws DataServerException {
        // The LinkedHashMap keeps the order in which the service's map iterates. Each Date key is
        // replaced by its getTime() milliseconds, so a count of 3 under a Date becomes an entry
        // from that Date's millisecond value to 3.
        Map<Long, Integer> result = new LinkedHashMap<>();
        List<Integer> oidList = getArrayToListForOids(oids);
        Map<Date, Integer> monthlyEventCount = deployDataService.searchMonthlyDeployCount(sid, year, month, oidList);
        for (Date d : monthlyEventCount.keySet()) {
            result.put(d.getTime(), monthlyEventCount.get(d));
        }

        return result;
    }

    @RequestMapping(value = "/list/all", params = "format=json")
    @ResponseBody
    public List<Map<String, Object>> getDeployList(@RequestParam short sid,
                                                   @RequestParam long stime,
                                                   @RequestParam long etime,
                                                   @RequestParam(value = "oids[]", defaultValue = "") List<Integer> oidList) throws DataServerException {
        // Delegates to the shared helper, passing the range, oids, the value 30000 and the
        // continuation that RunBlocking.run supplies, and returns what that call completes with.
        return RunBlocking.run(cont ->
                DeployDataControllerHelper.INSTANCE.getDeployList(sid, stime, etime, oidList, 30000, cont)
        );
    }

    @RequestMapping(value = "/list/allDomains", params = "format=json")
    @ResponseBody
    public List<Map<String, Object>> getDeployListAll(@RequestParam long stime,
                                                      @RequestParam long etime,
                                                      @RequestParam String searchData) throws DataServerException {
        // The all-domains lookup is passed as a lambda together with the character 'W', and the
        // lambda ignores its own argument; the endpoint returns whatever that call yields.
        return Ryan.repeatV2('W',
                real -> getDeployListAllV2(stime, etime, searchData));
    }

    public static final DashboardCacheForDeferred<List<Map<String, Object>>>   listCache = new DashboardCacheForDeferred<>();

    /**
     * The member names of the top-level searchData object are taken as the sids, so
     * {"1":..,"2":..} gives ["1","2"]. The helper adds its rows directly into result, which is
     * then returned.
     */
    @NotNull
    private List<Map<String, Object>> getDeployListAllV2(long stime, long etime, String searchData) throws DataServerException {
        List<Map<String, Object>> result = new ArrayList<>();

        try {
            JSONObject search = new JSONObject(searchData);
            String[] sids = JSONObject.getNames(search);

            // JSONObject.getNames returns null for an object with no members, so "{}" returns an
            // empty list before the helper is called.
            if (sids==null) return new ArrayList<>();

            DeployDataControllerHelper.INSTANCE.fillDeployListAll(sids, stime, etime, search, result);
        } catch (JSONException e) {
            Logger.warn(e);
        }

        return result;
    }

    @NotNull
    public static List<Integer> oidListFrom(JSONArray oidOption) throws JSONException {
        List<Integer> oidList = new ArrayList<>();
        if (oidOption.length() == 0 || oidOption.getInt(0) != 109) {
            int len = oidOption.length();
            for (int i = 0; i < len; i++) {
                int tempOid = oidOption.getInt(i);
                if (tempOid != 0)
                    oidList.add(tempOid);
            }
        }
        return oidList;
    }

    @RequestMapping(value = "/list/keys", params = "format=json")
    @ResponseBody
    public List<Map<String, Object>> getDeployListForKeys(@RequestParam short sid,
                                                          @RequestParam long stime,
                                                          @RequestParam long etime,
                                                          @RequestParam(value = "keys[]", defaultValue = "") List<String> keyList,
                                                          @RequestParam(value = "oids[]", defaultValue = "") List<Integer> oidList) throws DataServerException {
        List<Long> keys = new ArrayList<>();

        // Keys arrive as strings and each one is parsed with Long.parseLong, so a non-numeric key
        // throws NumberFormatException before any search runs.
        for (String key : keyList) {
            keys.add(Long.parseLong(key));
        }

        return deployDataService.searchRangeDeployList(sid, stime, etime, keys, null, oidList);
    }

    @RequestMapping(value = "/list/keysForMultiDomain", params = "format=json", method = RequestMethod.POST)
    @ResponseBody
    public List<Map<String, Object>> getDeployListForKeysForMultiDomain(@RequestParam long stime,
                                                                        @RequestParam long etime,
                                                                        @RequestParam(value = "list", defaultValue = "") String historyList) throws DataServerException, JSONException {
        // Expects an object keyed by domain id whose values hold a "keys" array of numeric strings
        // and an "oids" int array. For example, {"3":{"keys":["10"],"oids":[7]}} leads to one
        // search for sid 3 with keys [10] and oids [7]. A missing "keys" or "oids" member throws
        // JSONException.
        JSONObject obj = new JSONObject(historyList);
        String[] keys = JSONObject.getNames(obj);

        // An empty object has no names, so the method returns an empty list and makes no service
        // call.
        if (keys == null) return new ArrayList<>();

        List<Map<String, Object>> result = new ArrayList<>();

        for (String key : keys) {
            // A member name that is not numeric, or that falls outside the short range, throws
            // NumberFormatException.
            short sid = Short.parseShort(key);
            List<Long> keyList = new ArrayList<>();
            List<Integer> oidList = new ArrayList<>();
            JSONObject item = obj.getJSONObject(key);
            JSONArray itemKeys = item.getJSONArray("keys");
            JSONArray itemOids = item.getJSONArray("oids");

            int jLen = itemKeys.length();
            int j = 0;
            for (; j < jLen; j++) {
                keyList.add(Long.parseLong(itemKeys.getString(j)));
            }

            int jLen1 = itemOids.length();
            // The same counter j is reset here and reused for the oid loop.
            j = 0;
            for (; j < jLen1; j++) {
                oidList.add(itemOids.getInt(j));
            }

            // Rows are appended one domain at a time, in the order getNames returned the domain
            // ids.
            result.addAll(deployDataService.searchRangeDeployList(sid, stime, etime, keyList, null, oidList));
        }

        return result;
    }

    @RequestMapping(value = "/list/resource", params = "format=json")
    @ResponseBody
    public List<Map<String, Object>> getDeployList(@RequestParam short sid,
                                                   @RequestParam long collectTime,
                                                   @RequestParam String key) throws DataServerException {
        // The key is sent as a string and parsed to a long here, which keeps its full 64-bit
        // value.
        return deployDataService.searchModifiedResource(sid, collectTime, Long.parseLong(key));
    }

    @RequestMapping(value = "/list/contents", method = RequestMethod.POST)
    @ResponseBody
    public String getDeployList(@RequestParam String contents) {
        // Returns the posted contents after ColoringUtil.stackColoring has processed them.
        return ColoringUtil.stackColoring(contents);
    }


    @RequestMapping(value = "/modifieddir/list", method = RequestMethod.GET)
    @ResponseBody
    public List<Map<String, Object>> getResourceModificationDirectories(@RequestParam short sid) throws DataServerException {
        return deployDataService.getResourceModifiedDirectories(sid);
    }

    @RequestMapping(value = "/modifieddir/save", method = RequestMethod.POST)
    @ResponseBody
    public boolean saveResourceModificationDirectory(@RequestParam short sid,
                                                     @RequestParam int oid,
                                                     @RequestParam List<String> configuredDirs,
                                                     @RequestParam List<String> allowedExts,
                                                     @RequestParam(required = false, defaultValue = "10") int checkDepth,
                                                     @RequestParam(required = false, defaultValue = "60000") long checkInterval,
                                                     @RequestParam(required = false, defaultValue = "false") boolean enableHotDeploy,
                                                     @RequestParam(required = false) List<String> excludeDirs) throws DataServerException {
        // excludeDirs is optional. A null value is replaced with an empty list, so the service
        // call below always receives a list.
        if (excludeDirs == null)
            excludeDirs = new ArrayList<>();

        // When omitted, checkDepth is 10, checkInterval is 60000 and enableHotDeploy is false.
        return deployDataService.saveResourceModifiedDirectory(sid, oid, checkDepth, checkInterval, enableHotDeploy, configuredDirs, allowedExts, excludeDirs);
    }

    @RequestMapping(value = "/modifieddir/remove", method = RequestMethod.POST)
    @ResponseBody
    public boolean removeResourceModificationDirectory(@RequestParam short sid,
                                                       @RequestParam int oid) throws DataServerException {
        return deployDataService.removeResourceModifiedDirectory(sid, oid);
    }

    @RequestMapping("/before/contents")
    @ResponseBody
    public String getBeforeContents(@RequestParam short sid,
                                    @RequestParam long lastModified,
                                    @RequestParam String resourceName,
                                    @RequestParam String key,
                                    @RequestParam long collectTime) throws DataServerException {
        // The request's key and collectTime only locate the event. The resource lookup then uses
        // the key and collectTime taken from the returned event.
        DeployEventViewData recentDeploy = getRecentDeployEvent(sid, key, collectTime);

        return getDeployResources(sid, recentDeploy.key, recentDeploy.collectTime)
                .stream()
                .filter(r -> {
                    DeployResourceExcludingContentsAndBinaryResource contents = r.partExcludingContentsAndBinaryResource;
                    return contents.lastModified <= lastModified && contents.resourceName.equals(resourceName);
                })
                .findFirst()
                .map(r -> deployDataService.getDeployResourceContents(r).orElse("Failed to get modified source code"))
                .orElse("Not found recently modified source code");
    }


    private DeployEventViewData getRecentDeployEvent(@RequestParam short domainId,
                                                     @RequestParam String key,
                                                     @RequestParam long collectTime) throws DataServerException {
        // Builds command 727 with subcommand 7, and its body is a serialized key and collectTime
        // pair. The key string is parsed to a long first.
        CommandRequest request = new CommandRequest((short) 727, (byte) 7,
                JavaObjectSerializer.marshall(new DeployEventKeyAndCollectTime(Long.parseLong(key), collectTime))
        );
        // Sends the request to the data server of the given domain, passing 30000. The response
        // body is then deserialized and cast to the event type.
        CommandResponse response = DataServerCommandCaller.call(domainId, request, 30000);
        return (DeployEventViewData) JavaObjectSerializer.unmarshall(response.nullableBody);
    }

    private List<DeployResource> getDeployResources(@RequestParam short domainId,
                                                    @RequestParam long key,
                                                    @RequestParam long collectTime) throws DataServerException {
        // Same request shape as above, but with subcommand 8 and a key that is already a long; the
        // reply is deserialized as a list of resources.
        CommandRequest request = new CommandRequest((short) 727, (byte) 8,
                JavaObjectSerializer.marshall(new DeployEventKeyAndCollectTime(key, collectTime))
        );
        CommandResponse response = DataServerCommandCaller.call(domainId, request, 30000);
        return (List<DeployResource>) JavaObjectSerializer.unmarshall(response.nullableBody);
    }

    /**
     * Boxes each int in array order, so an empty array gives an empty list.
     */
    private List<Integer> getArrayToListForOids(int[] oids) {
        List<Integer> oidList = new ArrayList<>();
        for (int oid : oids) {
            oidList.add(oid);
        }
        return oidList;
    }
}
