/*
 * Serves two popup pages from data read off the HTTP session. The active-service detail page asks
 * the active service for one running transaction's detail and looks up the agent's status text for
 * the session. Only when detail comes back does it wrap that detail, set SQL parameter visibility
 * from the user's permissions and load the active profile. The page always gets the request keys,
 * a five-minute window and a thread-control permission flag. The database plan page fetches query
 * text by key and time range and echoes the inputs back with a plan permission flag.
 */
package com.aries.view.web;

import aries.lang.TMAP;

import com.aries.view.core.nio.DataServerException;
import com.aries.view.domain.LoginUser;
import com.aries.view.helper.ActiveServiceHelper;
import com.aries.view.service.mng.AgentService;
import com.aries.view.service.perf.ActiveServiceService;
import com.aries.view.service.perf.CommandCallTimeout;
import com.aries.view.service.perf.TextDataService;
import com.aries.view.wrapper.ActiveServiceDetailWrap;

import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/popup")
public class PopupController extends BaseController {

    /**
     * Used only to build the ActiveServiceHelper for the detail page.
     */
    private final ServletContext servletContext;
    private final ActiveServiceService activeService;
    private final TextDataService textDataService;
    private final AgentService agentService;

    @Autowired
    public PopupController(
            ServletContext servletContext, ActiveServiceService activeService
            , TextDataService textDataService, AgentService agentService) {
        this.servletContext = servletContext;
        this.activeService = activeService;
        this.textDataService = textDataService;
        this.agentService = agentService;
    }

    @RequestMapping("/activeServiceDetail")
    public String getActiveServiceDetail(
            @RequestParam short sid, @RequestParam long txid, @RequestParam int session, @RequestParam int threadHash
            , ModelMap model, HttpServletRequest request
    ) throws DataServerException {
        LoginUser loginUser = (LoginUser) request.getSession().getAttribute("ariesuser");
        // Each remote call in this class builds its own CommandCallTimeout. The trailing 0 is
        // passed as is.
        TMAP map = activeService.getActiveServiceDetail(new ActiveServiceService.ThreadControlData(sid, session, txid, threadHash, 0), new CommandCallTimeout());
        // Status is looked up whether or not detail was found, so the page gets a status message
        // even when the detail map is empty.
        String statusMsg = getAgentStatusMessage(sid, session);

        // The page's default window is the last 300 seconds. For example, with etime 1,000,000 ms,
        // stime is 1,000,000 − 300,000 = 700,000.
        long etime = System.currentTimeMillis();
        long stime = etime - 300 * 1000;
        // An empty map leaves data and activeProfile out of the model entirely, so the view must
        // cope with their absence.
        if (!map.isEmpty()) {
            // Both permission flags go to the wrapper and to the profile search, so the detail and
            // the profile show SQL parameters the same way.
            boolean isAuthInline = loginUser.checkPermission((short) 14);
            boolean isAuthBound = loginUser.checkPermission((short) 5);
            ActiveServiceHelper helper = new ActiveServiceHelper(null, servletContext);
            ActiveServiceDetailWrap data = helper.getDetail(sid, map);
            data.updateSqlParams(isAuthInline, isAuthBound);
            
            model.addAttribute("data", data);
            // The profile search uses the transaction's own start and end from the wrapped detail,
            // not the five-minute window put in the model below.
            model.addAttribute("activeProfile", activeService.getActiveProfiles(new ActiveServiceService.ActiveProfileSearchData(sid, session, txid, threadHash, data.getStime(), data.getEtime(), isAuthInline, isAuthBound),
                    new CommandCallTimeout()));
        }
        
        model.addAttribute("sid", sid);
        model.addAttribute("thread", threadHash);
        model.addAttribute("session", session);
        model.addAttribute("txid", txid);
        model.addAttribute("stime", stime);
        model.addAttribute("etime", etime);
        model.addAttribute("profileStatus", statusMsg);
        model.addAttribute("permThreadControl", loginUser.checkPermission((short) 1));
        return "popup/activeServiceDetail";
    }

    /**
     * Scans the session list for this sid and returns the statusMsg of the first entry whose
     * session matches. With no match or an empty list it returns an empty string.
     */
    private String getAgentStatusMessage(short sid, int session) throws DataServerException {
        List<Map<String, Object>> agentList = agentService.getOrderedSessionList(sid, (short) 51, new CommandCallTimeout());
        for(Map<String, Object> agent : agentList){
            int targetSession = (int) agent.get("session");
            String targetStatusMsg = (String) agent.get("statusMsg");
            if(session == targetSession){
                return targetStatusMsg;
            }
        }
        return "";
    }
    
    @RequestMapping(value = "/dbplan", method = RequestMethod.POST)
    public ModelAndView get (
            @RequestParam short sid, @RequestParam int key, @RequestParam long stime, @RequestParam long etime
            , @RequestParam(required = false) String params, @RequestParam(required = false) String bindParams
            , HttpServletRequest request, ModelMap model) throws DataServerException {
        LoginUser loginUser = (LoginUser) request.getSession().getAttribute("ariesuser");
        boolean authPlanFunc = loginUser.checkPermission((short) 15);
        // Query text is requested for this key within stime–etime, with the fixed byte 2. params
        // and bindParams are optional and reach the model as null when absent.
        String query = textDataService.getTextV2(sid, stime, etime, key, (byte) 2);
        model.put("sid", sid);
        model.put("key", key);
        model.put("stime", stime);
        model.put("etime", etime);
        model.put("query", query);
        model.put("params", params);
        model.put("bindParams", bindParams);
        model.put("authPlanFunc", authPlanFunc);
        return new ModelAndView("popup/dbplan", model);
    }
    
}
