/*
 * Exposes agent control actions under /agent as request handlers. Each handler turns the agent
 * identifier into an OID value and passes it, with the data server id sid, to AgentControlService.
 * The dump handlers catch DataServerException, log it and render the agent/control view whether or
 * not the call succeeded, so a caller sees the same page on failure. Only the gc handler reports a
 * result, as a boolean body, and it first checks the session user's permission.
 */
package com.aries.view.web.mng;

import aries.core.OID;
import aries.core.SystemOidFactory;

import com.aries.view.Logger;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.domain.LoginUser;
import com.aries.view.service.agent.AgentControlService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 에이전트 제어를 위한 Controller
 */
@Controller
@RequestMapping(value = "/agent")
public class AgentDataController {

    /**
     * Every handler delegates to this service; it is set once by constructor injection.
     */
    private final AgentControlService agentControl;

    @Autowired
    public AgentDataController(AgentControlService agentControl) {
        this.agentControl = agentControl;
    }

    @Deprecated
    @RequestMapping(value = "/control")
    public ModelAndView control() {
        // Renders the view without any service call; every dump handler below returns this same
        // view after its call.
        return new ModelAndView("agent/control");
    }

    @RequestMapping(value = "/threadDumpJmx")
    public ModelAndView threadDumpJmx(@RequestParam short sid,
                                      @RequestParam String agent,
                                      @RequestParam int time) {
        try {
            // The agent parameter arrives as a string and is parsed by SystemOidFactory, then
            // getOid() yields the value the service takes; time is passed through unchanged.
            agentControl.threadDumpJmx(sid, SystemOidFactory.create(agent).getOid(), time);
        } catch (DataServerException e) {
            Logger.error(e);
        }
        return new ModelAndView("agent/control");
    }

    /** Agent Service Dump를 Dataserver에게 요청한다.
     * @param sid Dataserver ID
     * @param agent agent's oid string
     * @return agent/control view
     */
    @RequestMapping(value = "/serviceDump")
    public ModelAndView serviceDump(@RequestParam short sid,
                                    @RequestParam String agent) {

        try {
            agentControl.serviceDump(sid, SystemOidFactory.create(agent).getOid());
        } catch (DataServerException e) {
            Logger.error(e);
        }

        return new ModelAndView("agent/control");
    }


    /** Service Dump List를 요청한다.
     * @param sid Dataserver ID
     * @param agent agent's oid string
     * @return agent/control view
     */
    @RequestMapping(value = "/serviceDumpList")
    public ModelAndView serviceDumpList(@RequestParam short sid,
                                        @RequestParam String agent ) {
        try {
            agentControl.serviceDumpList(sid, SystemOidFactory.create(agent).getOid());
        } catch (DataServerException e) {
            Logger.error(e);
        }

        return new ModelAndView("agent/control");
    }


    /** Dump File을 받아 표준 출력에 찍는다.
     * @param sid Dataserver ID
     * @param agent agent's oid string
     * @param fileName dump file name
     * @return agent/control view
     */
    @RequestMapping(value = "/serviceDumpGet")
    public ModelAndView serviceDumpGet(@RequestParam short sid,
                                       @RequestParam String agent,
                                       @RequestParam String fileName ) {
        try {
            // The returned bytes are only written to standard output, decoded with the platform
            // default charset; the response itself carries nothing of the dump.
            byte[] bytes = agentControl.serviceDumpGet(sid, SystemOidFactory.create(agent).getOid(), fileName);

            // A null result is skipped, so nothing is printed.
            if ( bytes != null)
                System.out.println(new String(bytes));

        } catch (DataServerException e) {
            Logger.error(e);
        }

        return new ModelAndView("agent/control");
    }


    /** Delete Service Dump
     * @param sid Dataserver ID
     * @param agent agent's oid string
     * @param fileName String
     * @return agent/control view
     */
    @RequestMapping(value = "/serviceDumpDelete")
    public ModelAndView serviceDumpDelete(@RequestParam short sid,
                                          @RequestParam String agent,
                                          @RequestParam String fileName) {
        try {
            agentControl.serviceDumpDelete(sid, SystemOidFactory.create(agent).getOid(), fileName);
        } catch (DataServerException e) {
            Logger.error(e);
        }
        return new ModelAndView("agent/control");
    }

    @RequestMapping(value = "/gc")
    public @ResponseBody
    boolean gc(@RequestParam short sid,
               @RequestParam int agent,
               HttpServletRequest request) throws DataServerException {

        // Reads the logged-in user stored in the session under the ariesuser key; the cast assumes
        // that attribute holds a LoginUser.
        LoginUser loginUser = (LoginUser) request.getSession().getAttribute("ariesuser");
        // The agent is collected only when checkPermission accepts code 2; otherwise false is
        // returned and no request is sent.
        if(loginUser.checkPermission((short) 2)){
            // Unlike the dump handlers, agent here is an int wrapped in OID directly, and a
            // DataServerException is not caught but propagates out of the handler.
            agentControl.gc(sid, new OID(agent).getOid());
            return true;
        }

        return false;
    }
}
