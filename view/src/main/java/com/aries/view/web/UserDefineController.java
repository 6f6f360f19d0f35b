/*
 * Stores, reads, lists and deletes user-defined dashboards through DashboardService, with each
 * dashboard belonging to a user group. On write paths the "admin" group may act on any dashboard,
 * while other groups are limited to their own. Reads and lists widen to all groups only for users
 * holding permission code 8. Before a dashboard is returned, charts whose domainBarSync is "false"
 * have their target lists cut down to what the caller's group may see and to data servers with a
 * live session.
 */
package com.aries.view.web;

import com.aries.view.core.DataServerConnectionManager;
import com.aries.view.domain.LoginUser;
import com.aries.view.service.UserService;
import com.aries.view.service.userdefine.DashboardService;
import com.aries.view.util.ID;
import com.aries.view.util.RequestUtils;
import com.nhncorp.lucy.security.xss.XssPreventer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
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
@RequestMapping("/userdefine")
public class UserDefineController extends BaseController {
    private final DashboardService dashboardService;
    private final UserService userService;

    @Autowired
    public UserDefineController(DashboardService dashboardService, UserService userService) {
        this.dashboardService = dashboardService;
        this.userService = userService;
    }

    @RequestMapping(value = "/dashboard/save", method = RequestMethod.POST)
    @ResponseBody
    public void save(String key, String dashboardInfo, @RequestParam(required = false) String groupId, WebRequest request) throws JSONException {
        LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("ariesuser");

        JSONObject dashboardInfoObj = new JSONObject(dashboardInfo);
        // The title is HTML-escaped before saving; a dashboardInfo without a title throws
        // JSONException.
        dashboardInfoObj.put("title", XssPreventer.escape(dashboardInfoObj.getString("title")));
        String loginGroupId = user.getGroup().getId();
        // A missing groupId saves into the caller's own group.
        if (groupId == null)
            groupId = loginGroupId;

        // Non-admin callers may save only into their own group and may not overwrite a key that
        // already belongs to another group. Both cases return silently without saving.
        if (!loginGroupId.equals("admin")) {
            if (!loginGroupId.equals(groupId))
                return;
            // Calling list with true fetches every group's dashboards, so keys owned by other
            // groups are found.
            JSONArray dashboardInfoList = dashboardService.list(loginGroupId, true);
            for (int i = 0; i < dashboardInfoList.length(); i++) {
                JSONObject existingInfoObj = dashboardInfoList.getJSONObject(i);
                if (existingInfoObj.getString("key").equals(key) && !loginGroupId.equals(existingInfoObj.getString("groupId")))
                    return;
            }
        }

        dashboardService.save(key, groupId, dashboardInfoObj);
    }

    @RequestMapping(value = "/dashboard/read", method = RequestMethod.GET)
    @ResponseBody
    public String read(String key, WebRequest request, HttpServletResponse response) throws JSONException {
        LoginUser user = RequestUtils.getUser(request);
        boolean viewAllAccess = user.checkPermission((short) 8);

        JSONObject dashboardInfoObj = dashboardService.read(key);
        // For an unknown key the handler sets a 404 status with a Location header and also returns
        // the error path as the body.
        if (dashboardInfoObj == null) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            response.setHeader("Location", "/error/404");
            return "/error/404";
        }

        // A group mismatch without view-all access gets status 405, with Location pointing at the
        // 403 page.
        if (!viewAllAccess &&
                !user.getGroup().getId().equals(dashboardInfoObj.getString("groupId"))) {
            response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            response.setHeader("Location", "/error/403");
            return "/error/403";
        }

        // Holds the accessible instance ids of the user's group, keyed by sid.
        Map<Short, int[]> accessibleTargetInstanceByDomain = getAccessibleOidArrayMap(user.getGroup());

        JSONArray charts = dashboardInfoObj.getJSONArray("charts");
        for (int i = 0; i < charts.length(); i++) {
            JSONObject chart = charts.getJSONObject(i);
            // Only charts that opted out of domain bar sync are filtered; all others are returned
            // as stored.
            if (chart.has("domainBarSync") && chart.getString("domainBarSync").equals("false")) {
                if (chart.getString("datatype").equals("agent")) {
                    // Agent charts hold a comma-separated id list. Entries that are not string
                    // ids, or whose oid is not accessible under their sid, are dropped.
                    String[] oidArray = chart.getString("oid").split(",");
                    List<String> filteredOidList = new ArrayList<>();
                    for (String oidStr : oidArray) {
                        if (ID.hasStringId(oidStr)) {
                            ID id = ID.parse(oidStr);
                            short sid = id.getSid();
                            int oid = id.getOid();

                            int[] accessibleOidArray = accessibleTargetInstanceByDomain.containsKey(sid) ? accessibleTargetInstanceByDomain.get(sid) : new int[0];
                            // binarySearch needs a sorted array. For example, accessible ids [30,
                            // 10] sort to [10, 30], so oid 10 is kept and 20 is dropped. A sid
                            // missing from the map gets an empty array, which drops all of its
                            // entries.
                            Arrays.sort(accessibleOidArray);
                            if (Arrays.binarySearch(accessibleOidArray, oid) > -1) {
                                filteredOidList.add(oidStr);
                            }
                        }
                    }
                    chart.put("oid", StringUtils.join(filteredOidList, ','));
                } else {
                    // Other charts keep only sids with an alive data server session, and the value
                    // keeps its shape: a JSON array stays an array and a comma string stays a
                    // string.
                    if (chart.get("sid") instanceof JSONArray) {
                        List<Short> liveSidList = new ArrayList<>();
                        JSONArray sidList = chart.getJSONArray("sid");
                        for (int d = 0; d < sidList.length(); d++) {
                            int sid = sidList.getInt(d);
                            if (DataServerConnectionManager.hasAliveSession((short) sid))
                                liveSidList.add((short) sid);
                        }
                        chart.put("sid", liveSidList);
                    } else {
                        List<String> liveSidList = new ArrayList<>();
                        String[] sidArray = chart.getString("sid").split(",");
                        for (String sid : sidArray) {
                            // Non-numeric and empty pieces are skipped, so "1,,x,2" can keep at
                            // most "1,2".
                            if (StringUtils.isNumeric(sid) && !sid.equals("")) {
                                if (DataServerConnectionManager.hasAliveSession(Short.parseShort(sid)))
                                    liveSidList.add(sid);
                            }
                        }
                        chart.put("sid", StringUtils.join(liveSidList, ','));
                    }
                }
            }
        }

        return dashboardInfoObj.toString();
    }

    @RequestMapping(value = "/dashboard/delete", method = RequestMethod.POST)
    @ResponseBody
    public void delete(String key, HttpServletRequest request, HttpServletResponse response) throws JSONException {
        LoginUser user = (LoginUser) request.getSession().getAttribute("ariesuser");
        JSONObject dashboardInfoObj = dashboardService.read(key);
        String loginGroupId = user.getGroup().getId();
        // The rule matches save: admin deletes any dashboard and others only their own group's.
        // Otherwise the handler sets 405 with Location at the 403 page and removes nothing.
        if (!loginGroupId.equals("admin") && !loginGroupId.equals(dashboardInfoObj.getString("groupId"))) {
            response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            response.setHeader("Location", "/error/403");
            return;
        }

        dashboardService.delete(key);
        // Also drops the bookmarks that reference the deleted key, which UserController creates as
        // dashboard links.
        userService.removeBookmarkByUserDefineDashboard(key);
    }

    @RequestMapping(value = "/dashboard/list", method = RequestMethod.GET)
    @ResponseBody
    public String list(@RequestParam(defaultValue = "false") boolean isAll, WebRequest request) {
        LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("ariesuser");
        // isAll takes effect only with permission code 8; otherwise only the caller's group is
        // listed.
        boolean isAllStatus = user.checkPermission((short) 8) && isAll;
        JSONArray dashboardInfoList = dashboardService.list(user.getGroup().getId(), isAllStatus);

        return dashboardInfoList.toString();
    }
}
