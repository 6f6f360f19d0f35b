/*
 * Serves the settings for pushing events to external targets: a rule list, global on/off flags per
 * event level, one-time and daily ignore windows, and per-key mail rules. Each handler forwards to
 * EventExternalPushService, which holds the state, and each setter returns true once that call
 * returns. The mail-rule read also adds default HTML and text body formats built from %-prefixed
 * tokens and the style constants below, plus a subject rendered by EventMailTemplate from fixed
 * event data.
 */
package com.aries.view.web;

import aries.core.EventLevelDef;
import aries.core.OTypeDef;

import com.aries.view.service.mng.EventExternalPushService;
import com.aries.view.smtp.EventSMTPData;
import com.aries.view.smtp.tpl.EventMailTemplate;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/event/external/push")
public class EventExternalPushController extends BaseController {
    /**
     * Inline style for each row of the default HTML body. It is concatenated into all sixteen
     * rows, so a change here alters every row, including the final empty one.
     */
    private static final String eventMailDataLabelStyle = "font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;";
    /**
     * Left cell of a row, holding the label in bold inside a fixed 200px width so the value cells
     * line up.
     */
    private static final String eventMailDataLabelLeftStyle = "position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;";
    /**
     * Right cell of a row, floated next to the label and holding the %-token for the value.
     */
    private static final String eventMailDataLabelRightStyle = "position: relative; float: left; box-sizing: border-box;";

    private final EventExternalPushService eventExternalPushService;

    @Autowired
    public EventExternalPushController(EventExternalPushService eventExternalPushService) {
        this.eventExternalPushService = eventExternalPushService;
    }

    @RequestMapping("/list")
    @ResponseBody
    public List<Map<String, Object>> getEventExternalRuleList() {
        return eventExternalPushService.getRuleList();
    }

    @RequestMapping("/info/get")
    @ResponseBody
    public Map<String, Boolean> getEventExternalOptions() {
        return eventExternalPushService.getGlobalActiveRule();
    }

    @RequestMapping(value = "/info/set", method = RequestMethod.POST)
    @ResponseBody
    public boolean setEventExternalOptions(@RequestParam boolean all, @RequestParam boolean normal, @RequestParam boolean warning, @RequestParam boolean fatal) {
        eventExternalPushService.setGlobalActiveRule(all, normal, warning, fatal);
        return true;
    }

    @RequestMapping("/ignore/get")
    @ResponseBody
    public Map<String, Object> getEventExternalIgnoreTimes() {
        // Hour and minute are cleared to give today's early-day instant, used as both start and
        // end when no one-time window is stored.
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        // Flattens both ignore windows into one map so the client always gets every key, whether
        // or not a window exists.
        Map<String, Object> options = new HashMap<>();
        Map<String, Long> timeAtOnce = eventExternalPushService.getIgnoreTimeAtOnce();
        Map<String, Short> timeEveryDay = eventExternalPushService.getIgnoreTimeEveryDay();
        // isReservation is true only when the service returned a one-time window map. Without one,
        // startTime equals endTime, giving an empty range.
        options.put("isReservation", timeAtOnce != null);
        options.put("startTime", timeAtOnce == null ? now.getTimeInMillis() : timeAtOnce.get("startTime"));
        options.put("endTime", timeAtOnce == null ? now.getTimeInMillis() : timeAtOnce.get("endTime"));
        // The daily window defaults to 0:00 to 0:00 as shorts when absent, so the response keeps
        // the same value types either way.
        options.put("isRepeat", timeEveryDay != null);
        options.put("startHour", timeEveryDay == null ? (short) 0 : timeEveryDay.get("startHour"));
        options.put("startMinute", timeEveryDay == null ? (short) 0 : timeEveryDay.get("startMinute"));
        options.put("endHour", timeEveryDay == null ? (short) 0 : timeEveryDay.get("endHour"));
        options.put("endMinute", timeEveryDay == null ? (short) 0 : timeEveryDay.get("endMinute"));
        return options;
    }

    @RequestMapping(value = "/ignore/set", method = RequestMethod.POST)
    @ResponseBody
    public boolean setEventExternalIgnoreTimes(@RequestParam boolean isReservation, @RequestParam boolean isRepeat, @RequestParam long startTime, @RequestParam long endTime, @RequestParam short startHour, @RequestParam short startMinute, @RequestParam short endHour, @RequestParam short endMinute) {
        // Each flag either stores or removes its window, so every request rewrites both windows.
        // The unused time parameters are still required by Spring and are simply ignored when
        // their flag is false.
        if (isReservation) {
            eventExternalPushService.setIgnoreTimeAtOnce(startTime, endTime);
        } else {
            eventExternalPushService.removeIgnoreTimeAtOnce();
        }
        if (isRepeat) {
            eventExternalPushService.setIgnoreTimeEveryDay(startHour, startMinute, endHour, endMinute);
        } else {
            eventExternalPushService.removeIgnoreTimeEveryDay();
        }

        return true;
    }

    @RequestMapping("/smtp/get")
    @ResponseBody
    public Map<String, Object> getEventExternalTargetInfo(@RequestParam String key) {
        // Event data built from constant values, used only to render the subject shown below and
        // returned to the client as sampleData. The event level and otype names come from the name
        // tables for code 1.
        EventSMTPData sampleData = new EventSMTPData((short) 1000, Collections.emptyList(), "System", System.currentTimeMillis(), 10000, "Jira", "ERROR", "METRICS", EventLevelDef.names.getName(1), "java.io.IOException: java.io.IOException: io error", 0d, OTypeDef.names.getName(1), "", "/index.jsp", 100000L, "", null, (byte)1, null);
        // The stored rule map is extended in place with the default formats and the rendered
        // subject, so one response carries both the saved settings and the defaults.
        Map<String, Object> rule = eventExternalPushService.getRuleOnEventAdapterAndSMTP(key);
        // Default HTML body: a header with %subject and %deliveryTime, then one label/value row
        // per event field using the style constants, and a footer line. The tokens are left as
        // literal text here for the sender to replace.
        rule.put("defaultHtmlContentsFormat",
                "<div style='font-family: arial; background-color: #f5f5f5; padding: 26px 26px 46px 26px;'>\n" +
                "    <div style='border-radius: 4px; border: 1px solid #dbdbdb;'>\n" +
                "        <div style='padding: 20px; border-bottom: 1px solid #e8e8e8; background-color: #fafafa; border-top-left-radius: 4px; border-top-right-radius: 4px;'>\n" +
                "            <div style='font-size: 16px; font-weight: bold; color: #333;'>%subject</div>\n" +
                "            <div style='font-size: 12px; color: #666;'>%deliveryTime</div>\n" +
                "        </div>\n" +
                "        <div style='padding: 30px 40px 1px 40px; background-color: #fff; border-bottom-left-radius: 4px; border-bottom-right-radius: 4px;'>\n" +
                "            <div style='" + eventMailDataLabelStyle + "'>\n" +
                "                <div style='" + eventMailDataLabelLeftStyle + "'>Domain ID</div>\n" +
                "                <div style='" + eventMailDataLabelRightStyle + "'>%domainId</div>\n" +
                "            </div>\n" +
                "            <div style='" + eventMailDataLabelStyle + "'>\n" +
                "                <div style='" + eventMailDataLabelLeftStyle + "'>Domain Name</div>\n" +
                "                <div style='" + eventMailDataLabelRightStyle + "'>%domainName</div>\n" +
                "            </div>\n" +
                "            <div style='" + eventMailDataLabelStyle + "'>\n" +
                "                <div style='" + eventMailDataLabelLeftStyle + "'>Instance ID</div>\n" +
                "                <div style='" + eventMailDataLabelRightStyle + "'>%instanceId</div>\n" +
                "            </div>\n" +
                "            <div style='" + eventMailDataLabelStyle + "'>\n" +
                "                <div style='" + eventMailDataLabelLeftStyle + "'>Instance Name</div>\n" +
                "                <div style='" + eventMailDataLabelRightStyle + "'>%instanceName</div>\n" +
                "            </div>\n" +
                "            <div style='" + eventMailDataLabelStyle + "'>\n" +
                "                <div style='" + eventMailDataLabelLeftStyle + "'>Business Name</div>\n" +
                "                <div style='" + eventMailDataLabelRightStyle + "'>%businessName</div>\n" +
                "            </div>\n" +
                "            <div style='" + eventMailDataLabelStyle + "'>\n" +
                "                <div style='" + eventMailDataLabelLeftStyle + "'>Value</div>\n" +
                "                <div style='" + eventMailDataLabelRightStyle + "'>%value</div>\n" +
                "            </div>\n" +
                "            <div style='" + eventMailDataLabelStyle + "'>\n" +
                "                <div style='" + eventMailDataLabelLeftStyle + "'>Time</div>\n" +
                "                <div style='" + eventMailDataLabelRightStyle + "'>%time</div>\n" +
                "            </div>\n" +
                "            <div style='" + eventMailDataLabelStyle + "'>\n" +
                "                <div style='" + eventMailDataLabelLeftStyle + "'>Metrics Name</div>\n" +
                "                <div style='" + eventMailDataLabelRightStyle + "'>%metricsName</div>\n" +
                "            </div>\n" +
                "            <div style='" + eventMailDataLabelStyle + "'>\n" +
                "                <div style='" + eventMailDataLabelLeftStyle + "'>Error Type</div>\n" +
                "                <div style='" + eventMailDataLabelRightStyle + "'>%errorType</div>\n" +
                "            </div>\n" +
                "            <div style='" + eventMailDataLabelStyle + "'>\n" +
                "                <div style='" + eventMailDataLabelLeftStyle + "'>Event Level</div>\n" +
                "                <div style='" + eventMailDataLabelRightStyle + "'>%eventLevel</div>\n" +
                "            </div>\n" +
                "            <div style='" + eventMailDataLabelStyle + "'>\n" +
                "                <div style='" + eventMailDataLabelLeftStyle + "'>OType</div>\n" +
                "                <div style='" + eventMailDataLabelRightStyle + "'>%otype</div>\n" +
                "            </div>\n" +
                "            <div style='" + eventMailDataLabelStyle + "'>\n" +
                "                <div style='" + eventMailDataLabelLeftStyle + "'>Service Name</div>\n" +
                "                <div style='" + eventMailDataLabelRightStyle + "'>%serviceName</div>\n" +
                "            </div>\n" +
                "            <div style='" + eventMailDataLabelStyle + "'>\n" +
                "                <div style='" + eventMailDataLabelLeftStyle + "'>Message</div>\n" +
                "                <div style='" + eventMailDataLabelRightStyle + "'>%message</div>\n" +
                "            </div>\n" +
                "            <div style='" + eventMailDataLabelStyle + "'>\n" +
                "                <div style='" + eventMailDataLabelLeftStyle + "'>Detail Message</div>\n" +
                "                <div style='" + eventMailDataLabelRightStyle + "'>%detailMessage</div>\n" +
                "            </div>\n" +
                "            <div style='" + eventMailDataLabelStyle + "'>\n" +
                "                <div style='" + eventMailDataLabelLeftStyle + "'>Custom Message</div>\n" +
                "                <div style='" + eventMailDataLabelRightStyle + "'>%customMessage</div>\n" +
                "            </div>\n" +
                "            <div style='" + eventMailDataLabelStyle + "'>\n" +
                "                <div style='" + eventMailDataLabelLeftStyle + "'></div>\n" +
                "                <div style='" + eventMailDataLabelRightStyle + "'></div>\n" +
                "            </div>\n" +
                "            <div style='height: 50px;'>&nbsp;</div>\n" +
                "        </div>\n" +
                "    </div>\n" +
                "    <div style='height: 46px; line-height: 46px;'>\n" +
                "        <span style='font-size: 11px; color: #b5b5b5;'>This message was sent by JENNIFER5 View Server</span>\n" +
                "        <span style='float: right;'></span>\n" +
                "    </div>\n" +
                "</div>");
        // Plain-text form of the same body, with one "Label : %token" line per field in the same
        // order as the HTML rows.
        rule.put("defaultTextContentsFormat",
                "%subject (%deliveryTime)\n\n" +
                "Domain ID : %domainId\n" +
                "Domain Name : %domainName\n" +
                "Instance ID : %instanceId\n" +
                "Instance Name : %instanceName\n" +
                "Business Name : %businessName\n" +
                "Value : %value\n" +
                "Time : %time\n" +
                "Metrics Name : %metricsName\n" +
                "Error Type : %errorType\n" +
                "Event Level : %eventLevel\n" +
                "OType : %otype\n" +
                "Service Name : %serviceName\n" +
                "Message : %message\n" +
                "Detail Message : %detailMessage\n" +
                "Custom Message : %customMessage"
        );
        rule.put("sampleData", sampleData);
        // The subject uses the stored subjectFormat when the rule has that key; otherwise null is
        // passed. This step must follow the rule lookup because it reads that key.
        rule.put("sampleSubject", new EventMailTemplate(sampleData,
                rule.containsKey("subjectFormat") ? (String)rule.get("subjectFormat") : null,
                null,
                true
            ).getSubject()
        );
        return rule;
    }

    @RequestMapping(value = "/smtp/set", method = RequestMethod.POST)
    @ResponseBody
    public boolean setEventExternalTargetInfo(@RequestParam String key, @RequestParam byte type, @RequestParam boolean isActive, @RequestParam(value = "domains[]") short[] domains, @RequestParam(required = false) String senderName, @RequestParam(required = false, value = "receivers[]") String[] receivers, @RequestParam(required = false) String subjectFormat, @RequestParam(required = false) String contentsFormat, @RequestParam(required = false, defaultValue = "html") String contentsType) {
        // Optional parameters that are absent arrive as null, except contentsType, which defaults
        // to "html". domains and receivers are read from parameter names ending in "[]", the
        // form-encoding style for arrays, so clients must send them that way.
        eventExternalPushService.putRuleOnEventAdapterAndSMTP(key, type, isActive, domains, senderName, receivers, subjectFormat, contentsFormat, contentsType);
        return true;
    }
}
