/*
 * Serves a logged-in user's saved topology map layouts over HTTP and hands all storage to
 * TopologyService, keyed by the session user's id. Each handler first resolves the user through
 * RequestUtils, so every read, save and delete works only on that user's own list. The read
 * endpoints walk the JSONArray the service returns, whose entries carry at least "key" and "title"
 * strings.
 */
package com.aries.view.web;

import com.aries.view.domain.LoginUser;
import com.aries.view.service.perf.TopologyService;
import com.aries.view.util.RequestUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;

@Controller
@RequestMapping("/topology")
public class TopologyController extends BaseController {
    private final TopologyService topologyService;

    @Autowired
    public TopologyController(TopologyService topologyService) {
        this.topologyService = topologyService;
    }

    @RequestMapping("/mapConfigTimeMin")
    @ResponseBody
    public int mapConfigTimeMin(WebRequest request) throws JSONException{
        LoginUser loginUser = RequestUtils.getUser(request);
        return topologyService.readMapConfigTimeMin(loginUser.getId());
    }


    @RequestMapping("/read")
    @ResponseBody
    public String readInfo(WebRequest request, @RequestParam(required = false) String key) throws JSONException {
        LoginUser loginUser = RequestUtils.getUser(request);
        JSONArray saveList = topologyService.readSaveList(loginUser.getId());
        // With no key, the last entry of the saved list is returned, so a list of three layouts
        // yields the third; an empty list falls through to the empty string.
        if(key == null){
            if(saveList.length() > 0)
                return saveList.get(saveList.length()-1).toString();
        }else {
            // This is a linear scan for an exact "key" match, and the first match wins if keys
            // repeat.
            for (int i = 0; i < saveList.length(); i++) {
                if (((JSONObject) saveList.get(i)).getString("key").equals(key))
                    return saveList.get(i).toString();
            }
        }
        // An empty string, not an error status, signals that there is no saved layout or no match.
        return "";
    }

    @RequestMapping("/saveList")
    @ResponseBody
    public Map<String, String> readSaveList(WebRequest request) throws JSONException {
        LoginUser loginUser = RequestUtils.getUser(request);
        // TreeMap orders the result by title; if two layouts share a title, the later one's key
        // replaces the earlier one.
        Map<String, String> saveMap = new TreeMap<>();
        JSONArray saveList = topologyService.readSaveList(loginUser.getId());
        for(int i=0; i<saveList.length(); i++) {
            String title = ((JSONObject) saveList.get(i)).getString("title");
            String key = ((JSONObject) saveList.get(i)).getString("key");
            saveMap.put(title, key);
        }
        return saveMap;
    }


    @RequestMapping(value = "/delete", method = RequestMethod.POST)
    @ResponseBody
    public void delete (WebRequest request, String key ) throws JSONException {
        LoginUser loginUser = RequestUtils.getUser(request);
        topologyService.delete(loginUser.getId(), key );
    }


    @RequestMapping(value = "/save", method = RequestMethod.POST)
    @ResponseBody
    public void saveLocation( WebRequest request, short[] sids, String title, float nodeScale,
                              boolean isDefaultDisplayName, String locationInfo,
                              @RequestParam(required = false) String key) throws JSONException {
        LoginUser loginUser = RequestUtils.getUser(request);
        // locationInfo must be JSON object text; malformed text throws JSONException before the
        // service is called. A null key is passed on to the service unchanged.
        topologyService.saveLocation(loginUser.getId(), sids, title, nodeScale, isDefaultDisplayName,
                                    new JSONObject(locationInfo), key);
    }
}
