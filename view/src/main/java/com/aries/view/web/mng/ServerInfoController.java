package com.aries.view.web.mng;

import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.ServerInfoService;
import com.aries.view.smtp.def.SMTPProtocolTypeDef;
import com.aries.view.web.BaseController;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 서버 정보, SMTP 서버, 이벤트 메일 관리를 위한 Controller
 */
@Controller
@RequestMapping(value = "/mng/serverinfo")
public class ServerInfoController extends BaseController {

    private final ServerInfoService serverInfoService;

    @Autowired
    public ServerInfoController(ServerInfoService serverInfoService) {
        this.serverInfoService = serverInfoService;
    }

    @RequestMapping(value = "/dataserver", method = RequestMethod.GET)
    public @ResponseBody
    String getDataServer() throws DataServerException {
        return serverInfoService.getDataServer();
    }

    @RequestMapping(value = "/viewserver", method = RequestMethod.GET)
    public @ResponseBody
    String getViewServer() {
        return serverInfoService.getViewServer();
    }

    @RequestMapping(value = "/smtp/list", method = RequestMethod.GET)
    public @ResponseBody
    List<Map<String, Object>> getSmtpInfoList() {
        return serverInfoService.getSmtpInfoListAfterRemovePassword();
    }

    @RequestMapping(value = "/smtp/save", method = RequestMethod.POST)
    public @ResponseBody
    boolean saveSmtpInfo(@RequestParam String sender,
                         @RequestParam String smtpHost,
                         @RequestParam int smtpPort,
                         @RequestParam(required = false) String smtpId,
                         @RequestParam(required = false) String smtpPwd,
                         @RequestParam boolean isDebug,
                         @RequestParam boolean isAuth,
                         @RequestParam SMTPProtocolTypeDef smtpProtocol) {
        serverInfoService.saveSmtpInfo(sender, smtpHost, smtpPort, smtpId, smtpPwd, isDebug, isAuth, smtpProtocol);
        return true;
    }

    /**
     * smtpPwd: empty keeps the saved password
     */
    @RequestMapping(value = "/smtp/update", method = RequestMethod.POST)
    public @ResponseBody
    boolean updateSmtpInfo(@RequestParam long key,
                           @RequestParam String sender,
                           @RequestParam String smtpHost,
                           @RequestParam int smtpPort,
                           @RequestParam(required = false) String smtpId,
                           @RequestParam(required = false) String smtpPwd,
                           @RequestParam boolean isDebug,
                           @RequestParam boolean isAuth,
                           @RequestParam SMTPProtocolTypeDef smtpProtocol) {
        serverInfoService.updateSmtpInfo(key, sender, smtpHost, smtpPort, smtpId, smtpPwd, isDebug, isAuth, smtpProtocol);
        return true;
    }

    @RequestMapping(value = "/smtp/remove", method = RequestMethod.POST)
    public @ResponseBody
    boolean removeSmtpInfo(@RequestParam long key) {
        serverInfoService.removeSmtpInfo(key);
        return true;
    }

    /**
     * receivers: one mail address a line
     */
    @RequestMapping(value = "/eventEmail/set", method = RequestMethod.POST)
    public @ResponseBody
    boolean setEventEmailInfo(@RequestParam long smtpKey,
                              @RequestParam String sender,
                              @RequestParam String receivers) {
        serverInfoService.setEventEmailInfo(smtpKey, sender, receivers);
        return true;
    }

    @RequestMapping(value = "/eventEmail/get", method = RequestMethod.GET)
    public @ResponseBody
    Map<String, Object> getEventEmailInfo() {
        return serverInfoService.getEventEmailInfo();
    }
}
