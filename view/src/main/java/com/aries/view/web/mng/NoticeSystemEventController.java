/*
 * Exposes notification settings for system events under /mng/notice/systemEvent, delegating to
 * NoticeSystemEventService for two channels, on-screen and email. Each channel has a global on/off
 * switch, a per-event-type settings list and a per-type setter. For the screen channel the service
 * deals in data servers to exclude, while the client works with servers to include. The handlers
 * convert between the two using the currently connected data server list from BaseController. The
 * email handlers pass settings through without that conversion, and they also read and write the
 * SMTP key, sender name and receivers.
 */
package com.aries.view.web.mng;

import com.aries.view.constant.SystemEventConstantsOnEmail;
import com.aries.view.constant.SystemEventConstantsOnScreen;
import com.aries.view.service.mng.NoticeSystemEventService;
import com.aries.view.web.BaseController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/mng/notice/systemEvent")
public class NoticeSystemEventController extends BaseController {

    private final NoticeSystemEventService noticeSystemEventService;

    @Autowired
    public NoticeSystemEventController(NoticeSystemEventService noticeSystemEventService) {
        this.noticeSystemEventService = noticeSystemEventService;
    }

    @RequestMapping(value = "/isActiveOnScreen", method = RequestMethod.GET)
    public @ResponseBody
    boolean isActiveOnScreen() {
        return noticeSystemEventService.isActiveOnScreen();
    }

    @RequestMapping(value = "/permitOnScreen", method = RequestMethod.POST)
    public @ResponseBody
    boolean permitOnScreen(@RequestParam boolean isActive) {
        return noticeSystemEventService.permitOnScreen(isActive);
    }

    @RequestMapping(value = "/listOnScreen", method = RequestMethod.GET)
    public @ResponseBody
    List<Map<String, Object>> getSettingsOnScreen() {
        // Read once and copied per type below, so each setting gets its own active list.
        List<String> dataServerList = getConnectedDataServerList();
        Map<Short, Map<String, Object>> settingsOnScreen = noticeSystemEventService.getSettingsOnScreen();
        List<Map<String, Object>> settingListOnScreen = new ArrayList<>();
        for (Iterator<Short> typeOnScreen = settingsOnScreen.keySet().iterator(); typeOnScreen.hasNext(); ) {
            short type = typeOnScreen.next();
            Map<String, Object> setting = settingsOnScreen.get(type);
            // The cast assumes the service stores a List of data server names under
            // inactiveDataserverList; that entry must be present because removeAll does not accept
            // null.
            List<String> inactiveDataserverList = (List<String>) setting.get("inactiveDataserverList");
            // Active servers are the connected ones minus the inactive ones. For example,
            // connected [A, B, C] with inactive [B] gives [A, C]; an inactive name that is not
            // connected has no effect.
            List<String> activeDataserverList = new ArrayList<>(dataServerList);
            activeDataserverList.removeAll(inactiveDataserverList);
            // type, name and the active list are added to the service's own map, which must accept
            // puts, and that map becomes the response element.
            setting.put("type", type);
            setting.put("name", SystemEventConstantsOnScreen.names.getName(type));
            setting.put("activeDataserverList", activeDataserverList);
            settingListOnScreen.add(setting);
        }

        return settingListOnScreen;
    }

    @RequestMapping(value = "/setSettingOnScreen", method = RequestMethod.POST)
    public @ResponseBody
    boolean setSettingOnScreen(@RequestParam short type,
                               @RequestParam boolean isActive,
                               @RequestParam(value = "activeDataserverList[]") String[] activeDataserverList) {
        // Reverses the list handler: connected [A, B, C] with submitted [A] stores inactive [B,
        // C]. removeAll runs on the list the helper returned, so that list must be modifiable. A
        // server that is not connected at save time is left out of the stored inactive list.
        List<String> inactiveDataserverList = getConnectedDataServerList();
        inactiveDataserverList.removeAll(Arrays.asList(activeDataserverList));

        return noticeSystemEventService.setSettingOnScreen(type, isActive, inactiveDataserverList);
    }


    @RequestMapping(value = "/isActiveOnEmail", method = RequestMethod.GET)
    public @ResponseBody
    boolean isActiveOnEmail() {
        return noticeSystemEventService.isActiveOnEmail();
    }

    @RequestMapping(value = "/permitOnEmail", method = RequestMethod.POST)
    public @ResponseBody
    boolean permitOnEmail(@RequestParam boolean isActive) {
        return noticeSystemEventService.permitOnEmail(isActive);
    }

    @RequestMapping(value = "/setEmailInfo", method = RequestMethod.POST)
    public @ResponseBody
    boolean setEmailInfo(@RequestParam String smtpKey,
                         @RequestParam(required = false) String senderName,
                         @RequestParam(required = false, value = "receivers[]") String[] receivers) {
        // senderName and receivers are optional and reach the service as null when the request
        // omits them.
        return noticeSystemEventService.setEmailInfo(smtpKey, senderName, receivers);
    }

    @RequestMapping(value = "/getEmailInfo", method = RequestMethod.GET)
    public @ResponseBody
    Map<String, Object> getEmailInfo() {
        return noticeSystemEventService.getEmailInfo();
    }

    @RequestMapping(value = "/listOnEmail", method = RequestMethod.GET)
    public @ResponseBody
    List<Map<String, Object>> getSettingsOnEmail() {
        Map<Short, Map<String, Object>> settingsOnEmail = noticeSystemEventService.getSettingsOnEmail();
        List<Map<String, Object>> settingListOnEmail = new ArrayList<>();
        for (Iterator<Short> typeOnScreen = settingsOnEmail.keySet().iterator(); typeOnScreen.hasNext(); ) {
            short type = typeOnScreen.next();
            Map<String, Object> setting = settingsOnEmail.get(type);
            // Only type and a display name are added; unlike the screen list, no active or
            // inactive server list is derived here.
            setting.put("type", type);
            setting.put("name", SystemEventConstantsOnEmail.names.getName(type));
            settingListOnEmail.add(setting);
        }

        return settingListOnEmail;
    }

    @RequestMapping(value = "/setSettingOnEmail", method = RequestMethod.POST)
    public @ResponseBody
    boolean getSettingsOnEmail(@RequestParam short type,
                               @RequestParam boolean isActive,
                               @RequestParam(value = "activeDataserverList[]") List<String> activeDataserverList) {
        // The submitted active list is passed on as is, without the conversion to inactive servers
        // that setSettingOnScreen does.
        return noticeSystemEventService.setSettingOnEmail(type, isActive, activeDataserverList);
    }

}
