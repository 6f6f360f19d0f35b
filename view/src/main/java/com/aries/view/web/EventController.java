/*
 * Exposes three POST endpoints under /event/recovery, each turning request parameters into an
 * EventService call with a new CommandCallTimeout. The instance and all-domain endpoints turn oid
 * arrays into pairs through the inherited getOTypeOidPairViewDataList. An empty oid list is
 * replaced by the oids that InstanceCacheManager holds for that domain.
 */
package com.aries.view.web;

import aries.lang.util.TypeConverter;

import com.aries.view.cache.target.InstanceCacheManager;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.perf.CommandCallTimeout;
import com.aries.view.service.perf.EventService;

import java.util.Iterator;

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
@RequestMapping("/event")
public class EventController extends BaseController {
    private final EventService eventService;

    @Autowired
    public EventController(EventService eventService) {
        this.eventService = eventService;
    }

    /**
     * Recovers events for the listed oids of one domain and returns no body. Spring requires both
     * parameters, so "all oids" is asked for by sending an empty array, not by leaving oids out.
     */
    @RequestMapping(value = "/recovery/instance", method = RequestMethod.POST)
    @ResponseBody
    public void recoveryEventsByInstance(@RequestParam short sid, @RequestParam int[] oids) throws DataServerException {
        if (oids.length == 0) {
            oids = TypeConverter.toArray(InstanceCacheManager.getOidList(sid, 104));
        }
        // The pairs use otype 1 for every oid.
        eventService.recoveryEventsByInstance(sid, getOTypeOidPairViewDataList((byte) 1, oids), new CommandCallTimeout());
    }

    @RequestMapping(value = "/recovery/all", method = RequestMethod.POST)
    @ResponseBody
    public void recoveryEventAllDatas(@RequestParam String domainJson, @RequestParam(required = false, defaultValue = "false") boolean isBiz) throws DataServerException, JSONException {
        // Keys are domain ids and values are oid arrays, e.g. {"1000":[5,7],"1001":[]} recovers
        // oids 5 and 7 of domain 1000 and every cached oid of domain 1001. A non-numeric or
        // out-of-range key makes Short.parseShort throw, and a non-array value makes getJSONArray
        // throw JSONException.
        JSONObject json = new JSONObject(domainJson);
        Iterator itr = json.keys();
        while (itr.hasNext()) {
            String key = (String)itr.next();
            JSONArray values = json.getJSONArray(key);
            short sid = Short.parseShort(key);
            int[] oids;
            if (values.length() == 0) {
                oids = TypeConverter.toArray(InstanceCacheManager.getOidList(sid, 104));
            } else {
                oids = new int[values.length()];
                for (int i = 0; i < values.length(); i++) {
                    oids[i] = values.getInt(i);
                }
            }
            // Each domain gets its own service call, so a failure part-way leaves the earlier
            // domains already sent. isBiz picks otype 2 instead of 1 for every pair.
            eventService.recoveryEventsByInstance(sid, getOTypeOidPairViewDataList(isBiz ? (byte) 2 : 1, oids), new CommandCallTimeout());
        }
    }

    @RequestMapping(value = "/recovery/keys", method = RequestMethod.POST)
    @ResponseBody
    public void recoveryEventsByKeys(@RequestParam short sid, @RequestParam byte otype, @RequestParam int oid, @RequestParam String key) throws DataServerException {
        // key arrives as text and is parsed as a long, so a non-numeric key throws
        // NumberFormatException before the service is called.
        eventService.recoveryEventsByKeys(sid, otype, oid, Long.parseLong(key), new CommandCallTimeout());
    }
}
