/*
 * Serves the JSON endpoints under /eventRule that the UI uses to read and edit event rules for one
 * data server (sid): error rules and their targets, metric rules and their targets, and intelli
 * metric rules. Each of these is passed to EventRuleService, and any TABLE result is turned into a
 * list by ViewFormatHelper. The same controller manages notification options, notices and alarm
 * sound files. The notify endpoints share one options map from getNotifyOptions. Each save
 * endpoint reads that map first, so any field the request does not carry keeps its stored value.
 * eventNotifyListAll combines the user's group target, the data servers the group can reach and
 * those options to decide which events count as new alarms.
 */
package com.aries.view.web;

import aries.core.EventLevelDef;
import aries.def.ErrorTypeDef;
import aries.lang.TABLE;
import aries.util.Assertion;

import com.aries.view.Logger;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.domain.DataServer;
import com.aries.view.domain.Group;
import com.aries.view.domain.LoginUser;
import com.aries.view.domain.User;
import com.aries.view.helper.ViewFormatHelper;
import com.aries.view.service.DomainService;
import com.aries.view.service.GroupService;
import com.aries.view.service.UserService;
import com.aries.view.service.mng.EventRuleService;
import com.aries.view.util.I18nManager;
import com.aries.view.util.RequestUtils;
import com.nhncorp.lucy.security.xss.XssPreventer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/eventRule")
public class EventRuleController extends BaseController {

    private final EventRuleService eventRuleService;
    private final DomainService domainService;
    private final UserService userService;
    private final GroupService groupService;

    @Autowired
    public EventRuleController(EventRuleService eventRuleService,
                               DomainService domainService,
                               UserService userService, GroupService groupService) {
        this.eventRuleService = eventRuleService;
        this.domainService = domainService;
        this.userService = userService;
        this.groupService = groupService;
    }

    /**
     * Returns {"list": [...]} holding the error rules of data server sid. When the service returns
     * a null table the map stays empty, so the client receives {} rather than an empty list; the
     * other list endpoints follow the same pattern.
     */
    @RequestMapping(value = "/error/list", params = "format=json", method = RequestMethod.GET)
    public
    @ResponseBody
    Map<String, Object> eventErrorList(@RequestParam short sid) throws DataServerException {
        Map<String, Object> map = new HashMap<>();
        TABLE table = eventRuleService.errorList(sid);
        if (table != null) {
            map.put("list", new ViewFormatHelper().formatEventRuleErrorToList(sid, table));
        }
        return map;
    }

    /**
     * Builds two code-to-name maps from the ErrorTypeDef and EventLevelDef registries and returns
     * them under "type" and "level", so the UI can show a label for each numeric code.
     */
    @RequestMapping(value = "/event/type/list", params = "format=json", method = RequestMethod.GET)
    public
    @ResponseBody
    Map<String, Map> eventTypeList(@RequestParam short sid){

        Map<Integer, String> map = new HashMap<>();
        int[] list = ErrorTypeDef.names.keyArray();
        if (list.length > 0) {
            for(int aList : list) {
                map.put(aList, ErrorTypeDef.names.getName(aList));
            }
        }

        Map<Integer, String> mapLv = new HashMap<>();
        int[] listLv = EventLevelDef.names.keyArray();
        if (listLv.length > 0) {
            for(int aListLv : listLv) {
                mapLv.put(aListLv, EventLevelDef.names.getName(aListLv));
            }
        }

        Map<String, Map> result = new HashMap<>();

        result.put("type", map);
        result.put("level", mapLv);

        return result;
    }

    /**
     * Only sid and errorType reach the service. errorType defaults to 0 when the request leaves it
     * out.
     */
    @RequestMapping(value = "/error/target/list", params = "format=json", method = RequestMethod.GET)
    public
    @ResponseBody
    Map<String, Object> eventErrorTargetList(@RequestParam short sid,
                                             @RequestParam(defaultValue = "0") String agent,
                                             @RequestParam(defaultValue = "0") short errorType) throws DataServerException {
        Map<String, Object> map = new HashMap<>();
        TABLE table = eventRuleService.errorTargetList(sid, errorType);
        if (table != null) {
            map.put("list", new ViewFormatHelper().formatEventRuleErrorTargetToList(table));
        }
        return map;
    }

    /**
     * The raw JSON string goes to the service unparsed, so a JSONException raised while parsing it
     * propagates to the caller.
     */
    @RequestMapping("/error/save")
    public
    @ResponseBody
    void eventErrorSave(@RequestParam short sid,
                        @RequestParam String json) throws DataServerException, JSONException {
        eventRuleService.errorSave(sid, json);
    }

    @RequestMapping("/error/target/save")
    public
    @ResponseBody
    void eventErrorTargetSave(@RequestParam short sid,
                              @RequestParam String json) throws DataServerException, JSONException {
        eventRuleService.errorTargetSave(sid, json);
    }

    /**
     * Overloads the name eventErrorTargetSave with a different parameter list. Spring routes
     * requests by the mapping, so this handler serves deletes. instanceOid defaults to 0 when it
     * is absent.
     */
    @RequestMapping("/error/target/delete")
    public
    @ResponseBody
    void eventErrorTargetSave(@RequestParam short sid,
                              @RequestParam short errorType,
                              @RequestParam(defaultValue = "0") int instanceOid) throws DataServerException {
        eventRuleService.errorTargetDelete(sid, errorType, instanceOid);
    }

    @RequestMapping(value = "/metric/list", params = "format=json", method = RequestMethod.GET)
    public
    @ResponseBody
    Map<String, Object> eventMetricList(@RequestParam short sid,
                                        @RequestParam byte gtype) throws DataServerException {
        Map<String, Object> map = new HashMap<>();
        // The rules are fetched through the static Companion of EventRuleService, not through the
        // injected instance. gtype is passed on to the formatter as well, so it can shape the
        // rows.
        TABLE table = EventRuleService.Companion.metricList(sid, gtype);
        if (table != null) {
            map.put("list", new ViewFormatHelper().formatEventRuleMetricToList(sid, table, gtype));
        }
        return map;
    }

    @RequestMapping("/metric/save")
    public
    @ResponseBody
    boolean eventMetricSave(@RequestParam short sid,
                            @RequestParam String json) throws DataServerException, JSONException {
        // The service's boolean result is the response body, and the client reads it as success or
        // failure.
        return eventRuleService.metricSave(sid, json);
    }

    @RequestMapping("/metric/delete")
    public
    @ResponseBody
    boolean eventMetricDelete(@RequestParam short sid,
                              @RequestParam byte gtype,
                              @RequestParam short metricId,
                              @RequestParam byte eventLevel) throws DataServerException {
        return eventRuleService.metricDelete(sid, gtype, metricId, eventLevel);
    }

    @RequestMapping(value = "/metric/target/list", params = "format=json", method = RequestMethod.GET)
    public
    @ResponseBody
    Map<String, Object> eventMetricTargetList(@RequestParam short sid,
                                              @RequestParam byte gtype,
                                              @RequestParam short metricId,
                                              @RequestParam byte eventLevel) throws DataServerException {
        Map<String, Object> map = new HashMap<>();
        TABLE table = eventRuleService.metricTargetList(sid, gtype, metricId, eventLevel);
        if (table != null) {
            map.put("list", new ViewFormatHelper().formatEventRuleMetricTargetToList(table, gtype));
        }
        return map;
    }

    @RequestMapping("/metric/target/save")
    public
    @ResponseBody
    boolean eventMetricTargetSave(@RequestParam short sid,
                                  @RequestParam String json) throws DataServerException, JSONException {
        return eventRuleService.metricTargetSave(sid, json);
    }

    /**
     * oid comes before gtype in the request, but the service receives it last. It defaults to 0
     * when absent.
     */
    @RequestMapping("/metric/target/delete")
    public
    @ResponseBody
    boolean eventMetricTargetDelete(@RequestParam short sid,
                                    @RequestParam(defaultValue = "0") int oid,
                                    @RequestParam byte gtype,
                                    @RequestParam short metricId,
                                    @RequestParam byte eventLevel) throws DataServerException {
        return eventRuleService.metricTargetDelete(sid, gtype, metricId, eventLevel, oid);
    }

    @RequestMapping(value = "/intelli/metrics/list", method = RequestMethod.GET)
    public
    @ResponseBody
    List<Map<String, Object>> getIntelliMetricsList(@RequestParam short sid,
                                                    @RequestParam byte gtype) throws DataServerException {
        // Only gtype 100 or 103 reaches the service; Assertion.check stops any other value. The
        // set and delete endpoints below apply the same check.
        Assertion.check(gtype == 100 || gtype == 103, "otype is not allowed.");
        return eventRuleService.intelliMetricsList(sid, gtype);
    }

    @RequestMapping(value = "/intelli/metrics/set", method = RequestMethod.POST)
    public
    @ResponseBody
    boolean setIntelliMetricsList(@RequestParam short sid,
                                  @RequestParam byte gtype,
                                  @RequestParam short metricId,
                                  @RequestParam byte eventLevel,
                                  @RequestParam int iconRecoveryTime,
                                  @RequestParam String metricComparator,
                                  @RequestParam String metricPosition,
                                  @RequestParam int basePercent,
                                  @RequestParam boolean applied,
                                  @RequestParam boolean filterApplied,
                                  @RequestParam short filterMetricId,
                                  @RequestParam float filterValue) throws DataServerException {
        Assertion.check(gtype == 100 || gtype == 103, "otype is not allowed.");
        // All twelve values are passed through unchanged. The comparator and position strings are
        // not checked here.
        return eventRuleService.intelliMetricsSave(sid, gtype, metricId, eventLevel, iconRecoveryTime, metricComparator, metricPosition, basePercent, applied, filterApplied, filterMetricId, filterValue);
    }

    @RequestMapping(value = "/intelli/metrics/delete", method = RequestMethod.POST)
    public
    @ResponseBody
    boolean deleteIntelliMetricsList(@RequestParam short sid,
                                     @RequestParam byte gtype,
                                     @RequestParam short metricId,
                                     @RequestParam byte eventLevel,
                                     @RequestParam String metricComparator,
                                     @RequestParam String metricPosition,
                                     @RequestParam short filterMetricId) throws DataServerException {
        Assertion.check(gtype == 100 || gtype == 103, "otype is not allowed.");
        return eventRuleService.intelliMetricsDelete(sid, gtype, metricId, eventLevel, metricComparator, metricPosition, filterMetricId);
    }

    /**
     * Returns the events the user's notify options allow, an "isNew" flag on each, the count of
     * new ones and the current options.
     */
    @RequestMapping(value = "/notifyAll", method = RequestMethod.GET)
    public
    @ResponseBody
    Map<String, Object> eventNotifyListAll(WebRequest request) throws JSONException {
        LoginUser loginUser = RequestUtils.getUser(request);
        User user = userService.find(loginUser.getId());

        // Holds data-server sids as keys with null values; only the keys carry meaning here. It
        // stays empty when no user is found or the group target is an empty string.
        Map<Short, String> domains = new HashMap<>();

        if (user != null) {
            Group group = groupService.find(user.getGroupId());

            if (!group.getTarget().equals("")) {
                // Sids are collected only from the data servers accessible for the group's target
                // string.
                DataServer[] tmpDsList = domainService.accessibleList(group.getTarget());
                if (tmpDsList != null) {
                    for (DataServer dataServer : tmpDsList) {
                        domains.put(dataServer.getSid(), null);
                    }
                }
            }
        }

        int alarmCount = 0;
        List<Map<String, Object>> events = new ArrayList<>();
        List<Map<String, Object>> filteredEvents = new ArrayList<>();

        // These casts unbox the stored values, so each of these keys must be present as a Boolean.
        // A missing key would throw a NullPointerException.
        Map<String, Object> options = eventRuleService.getNotifyOptions();
        boolean normalStatus = (boolean) options.get("normalStatus");
        boolean warningStatus = (boolean) options.get("warningStatus");
        boolean fatalStatus = (boolean) options.get("fatalStatus");

        // A DataServerException is logged as a warning and the event list stays empty. The
        // response then still returns, with alarmCount 0.
        try {
            events = eventRuleService.eventNotifyListAll(domains);
        } catch (DataServerException e) {
            Logger.warn(e);
        }

        for (Map<String, Object> event : events) {
            byte level = (byte) event.get("eventLevel");
            long time = (long) event.get("time");

            // userTime is the time the user last checked alarms, parsed from checkAlarmDt. A blank
            // or non-numeric value leaves it 0, which makes every event that passes the level
            // filter new.
            long userTime = 0;
            String checkAlarmDt = user.getCheckAlarmDt();
            try {
                if (checkAlarmDt != null && !checkAlarmDt.equals("")) {
                    userTime = Long.parseLong(checkAlarmDt);
                }
            } catch (NumberFormatException ignore) {
            }

            // event levels: 1 = normal, 3 = warning, 5 = fatal
            if ((level == 1 && normalStatus)
                    || (level == 3 && warningStatus)
                    || (level == 5 && fatalStatus)) {

                // Strictly later counts as new. With userTime 1000, an event at 1500 gets isNew
                // true and raises alarmCount, while an event at exactly 1000 gets isNew false.
                if (time > userTime) {
                    alarmCount++;
                    event.put("isNew", true);
                } else {
                    event.put("isNew", false);
                }
                // Events at a disabled level, or at any other level value, are dropped from the
                // result entirely, not merely marked as old.
                filteredEvents.add(event);
            }
        }

        Map<String, Object> result = new HashMap<>();
        result.put("list", filteredEvents);
        result.put("alarmCount", alarmCount);
        // The options are read again from the service rather than reusing the map read above.
        result.put("options", eventRuleService.getNotifyOptions());

        return result;
    }

    @RequestMapping(value = "/noticeAll", method = RequestMethod.GET)
    public
    @ResponseBody
    List<Map<String, Object>> noticeListAll() {
        return eventRuleService.getActiveNoticeList();
    }

    /**
     * isPush is not a request parameter. It is copied from the stored options, so this endpoint
     * never changes it. isSystemPush defaults to false and soundLoop to true when absent.
     */
    @RequestMapping("/notify/options/save")
    public
    @ResponseBody
    void eventNotifySaveOptions(@RequestParam boolean normalStatus,
                                @RequestParam boolean warningStatus,
                                @RequestParam boolean fatalStatus,
                                @RequestParam int normalTimeout,
                                @RequestParam int warningTimeout,
                                @RequestParam int fatalTimeout,
                                @RequestParam int maxCount,
                                @RequestParam int maxAge,
                                @RequestParam(required = false, defaultValue = "false") boolean isSystemPush,
                                @RequestParam int normalSound,
                                @RequestParam int warningSound,
                                @RequestParam int fatalSound,
                                @RequestParam(required = false, defaultValue = "true") boolean soundLoop) {
        Map<String, Object> opts = eventRuleService.getNotifyOptions();
        eventRuleService.saveNotifyOptions(normalStatus, warningStatus, fatalStatus, normalTimeout, warningTimeout, fatalTimeout, maxCount, maxAge, (boolean) opts.get("isPush"), isSystemPush,
                normalSound, warningSound, fatalSound, soundLoop);
    }

    @RequestMapping(value = "/notify/options/get", params = "format=json", method = RequestMethod.GET)
    public
    @ResponseBody
    Map<String, Object> eventNotifyGetOptions() {
        return eventRuleService.getNotifyOptions();
    }

    @RequestMapping("/notify/push")
    public
    @ResponseBody
    void eventNotifyPushStatus(@RequestParam boolean isPush) {
        Map<String, Object> opts = eventRuleService.getNotifyOptions();
        // Saves every stored option again unchanged except isPush. Each cast requires its key to
        // be present with the matching boxed type.
        eventRuleService.saveNotifyOptions((boolean) opts.get("normalStatus"),
                (boolean) opts.get("warningStatus"),
                (boolean) opts.get("fatalStatus"),
                (int) opts.get("normalTimeout"),
                (int) opts.get("warningTimeout"),
                (int) opts.get("fatalTimeout"),
                (int) opts.get("maxCount"),
                (int) opts.get("maxAge"),
                isPush, (boolean) opts.get("isSystemPush"),
                (int) opts.get("normalSound"),
                (int) opts.get("warningSound"),
                (int) opts.get("fatalSound"),
                (boolean) opts.get("soundLoop"));
    }

    @RequestMapping("/notify/notice/add")
    public
    @ResponseBody
    void eventNotifyNoticeAdd(@RequestParam long startTime,
                              @RequestParam long endTime,
                              @RequestParam boolean enable,
                              @RequestParam String subject) {
        // The subject is escaped by XssPreventer before it is stored. The times and the enable
        // flag are stored as given.
        eventRuleService.addNotice(startTime, endTime, enable, XssPreventer.escape(subject));
    }

    @RequestMapping("/notify/notice/update")
    public
    @ResponseBody
    void eventNotifyNoticeUpdate(@RequestParam long key,
                                 @RequestParam long startTime,
                                 @RequestParam long endTime,
                                 @RequestParam boolean enable,
                                 @RequestParam String subject) {
        // key selects the notice to replace. The subject is escaped in the same way as on add.
        eventRuleService.updateNotice(key, startTime, endTime, enable, XssPreventer.escape(subject));
    }

    @RequestMapping("/notify/notice/remove")
    public
    @ResponseBody
    void eventNotifyNoticeRemove(@RequestParam long key) {
        eventRuleService.removeNotice(key);
    }

    @RequestMapping(value = "/notify/notice/list", params = "format=json", method = RequestMethod.GET)
    public
    @ResponseBody
    List<Map<String, Object>> eventNotifyNoticeList() {
        return eventRuleService.getNoticeList();
    }

    @RequestMapping(value = "/notify/sound/upload", method = RequestMethod.POST)
    public
    @ResponseBody
    String uploadSoundFile(@RequestParam("mng_file") MultipartFile file) throws IOException {
        String fileName = file.getOriginalFilename();
        // The file is accepted only when its content type starts with "audio/" and its name ends
        // with ".mp3". The name check is case-sensitive, so "alert.MP3" is rejected and the
        // response body is null.
        if ((file.getContentType().startsWith("audio/")) && fileName.endsWith(".mp3")) {
            eventRuleService.addSoundFile(fileName, file.getBytes());
            return fileName;
        } else {
            return null;
        }
    }

    @RequestMapping(value = "/notify/sound/remove", method = RequestMethod.GET)
    public
    @ResponseBody
    void removeSoundFile(@RequestParam long key) {
        eventRuleService.removeSoundFile(key);
    }

    @RequestMapping(value = "/notify/sound/list", method = RequestMethod.GET)
    public
    @ResponseBody
    List<Map<String, Object>> getSoundFiles() {
        // Each row's audio bytes are replaced by their length under "size", and "data" is set to
        // null so the bytes are not sent. This changes the maps the service returned.
        List<Map<String, Object>> result = eventRuleService.getSoundFiles();
        for (Map<String, Object> row : result) {
            byte[] data = (byte[]) row.get("data");
            row.put("size", data.length);
            row.put("data", null);
        }
        return result;
    }

    @RequestMapping(value = "/notify/sound/list/all", method = RequestMethod.GET)
    public
    @ResponseBody
    List<Map<String, Object>> getSoundFileAll() {
        // Keys 0 to 3 are fixed entries: 0 is the localized "none" label and 1 to 3 are the
        // default files. Uploaded files follow them, taken from getSoundFiles, so they also arrive
        // without their bytes.
        List<Map<String, Object>> result = new ArrayList<>();

        Map<Integer, String> nameMap = new HashMap<>();
        nameMap.put(0, I18nManager.get("ui.label.none"));
        nameMap.put(1, "default_normal.mp3");
        nameMap.put(2, "default_warning.mp3");
        nameMap.put(3, "default_fatal.mp3");

        for (int i = 0; i <= 3; i++) {
            Map<String, Object> row = new HashMap<>();
            row.put("key", i);
            row.put("name", nameMap.get(i));
            result.add(row);
        }
        result.addAll(getSoundFiles());
        return result;
    }
}
