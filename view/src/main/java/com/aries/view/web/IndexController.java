/*
 * Serves the application's page routing, permission checks and logo settings. Every page request
 * under up to three path segments passes through directPage. It first confines users who hold a
 * unique access URL, then redirects the site root to a start page, then checks the URI prefix
 * against the menu keys of the user's group. Each category entry point, such as /dashboard or
 * /report, redirects to the first menu the group is granted. Denials send a 403 and return null so
 * no view is rendered. The logo and title endpoints hand their values straight to LogoService.
 */
package com.aries.view.web;

import com.aries.view.core.Perspective;
import com.aries.view.domain.DataServer;
import com.aries.view.domain.Group;
import com.aries.view.domain.LoginUser;
import com.aries.view.domain.Menu;
import com.aries.view.domain.User;
import com.aries.view.service.DomainService;
import com.aries.view.service.GroupService;
import com.aries.view.service.LogoService;
import com.aries.view.service.MenuService;
import com.aries.view.service.UserService;
import com.aries.view.service.userdefine.DashboardService;
import com.aries.view.util.RequestUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.FlashMap;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.support.RequestContextUtils;
import org.springframework.web.servlet.view.RedirectView;

/**
 * Group data is reloaded through GroupService on each check, so permission changes in storage take
 * effect on the next request.
 */
@Controller
public class IndexController extends BaseController {

    private final DomainService domainService;
    private final MenuService menuService;
    private final LogoService logoService;
    private final GroupService groupService;
    private final DashboardService dashboardService;
    private final UserService userService;

    @Autowired
    public IndexController(DomainService domainService, MenuService menuService, LogoService logoService, GroupService groupService, DashboardService dashboardService, UserService userService) {
        this.domainService = domainService;
        this.menuService = menuService;
        this.logoService = logoService;
        this.groupService = groupService;
        this.dashboardService = dashboardService;
        this.userService = userService;
    }

    /**
     * The three patterns match any path of one to three segments. Mappings with more specific
     * paths, such as /dashboard, take precedence over these wildcards.
     */
    @RequestMapping({"/*", "/*/*", "/*/*/*"})
    public ModelAndView directPage(WebRequest request, HttpServletResponse response, ModelAndView model) {
        LoginUser loginUser = RequestUtils.getUser(request);
        String uri = RequestUtils.getRequest(request).getRequestURI();
        // The token check runs before everything else, so a user confined to one URL is redirected
        // even when the request is for the root.
        ModelAndView mavTokenError = createTokenAuthMav(loginUser, request);
        if (mavTokenError != null) {
            return mavTokenError;
        }

        // For the site root, the stored user's default menu is used, and an empty default falls
        // back to /dashboard. For example, defaultMenuCode "" redirects to /dashboard, while
        // "/realtime" redirects there.
        if (uri.equals("/") || uri.equals("")) {
            User user = this.userService.find(loginUser.getId());
            if (user != null) {
                String page = user.getDefaultMenuCode();
                return directStartPage(!page.equals("") ? page : "/dashboard");
            } else {
                return directStartPage("/dashboard");
            }
        } else if (loginUser.getGroup() != null) {
            return checkGroupPermission(loginUser.getGroup(), uri, request, response, model);
        } else {
            return model;
        }
    }

    @RequestMapping(value = {"/dashboard"}, method = {RequestMethod.GET})
    public ModelAndView authLocationDashboard(WebRequest request, HttpServletResponse response) throws JSONException {
        // The session group only supplies the id; the full group with its menu keys comes from
        // GroupService.
        Group loginUserGroup = findByGroupId(RequestUtils.getUser(request).getGroup());

        // The first menu returned becomes the default target, so the service's ordering decides
        // where the user lands.
        List<Menu> list = this.menuService.list("dashboard", loginUserGroup.getDashboard());
        if (list.size() == 0) {
            return directPermissionDenied(response);
        }

        String redirectUrl = list.get(0).getUrl();
        DataServer[] dataServers = domainService.accessibleList(loginUserGroup.getTarget());
        boolean hasRealtimeAdmin = false;
        // The loop scans every granted menu, so any menu whose URL contains realtimeAdmin enables
        // the platform-specific redirect below.
        for (Menu menu : list) {
            if (menu.getUrl().contains("realtimeAdmin")) {
                hasRealtimeAdmin = true;
            }
        }

        if (!hasRealtimeAdmin) {
            RedirectView rv = new RedirectView(redirectUrl);
            // Keeps model attributes out of the redirect URL's query string; every redirect in
            // this class does the same.
            rv.setExposeModelAttributes(false);
            ModelAndView mav = new ModelAndView(rv);
            return mav;
        }

        // A platform variant is chosen only when the group can reach at least one data server;
        // otherwise the first menu's URL is kept. For example, on the java platform with a first
        // URL containing "resource", the target becomes /dashboard/realtimeAdmin_resource. A
        // platform not listed here also keeps the first URL.
        if (dataServers != null && dataServers.length != 0) {
            if (Perspective.currentPlatform == Perspective.Platform.java) {
                if (redirectUrl.contains("resource")) {
                    redirectUrl = "/dashboard/realtimeAdmin_resource";
                } else {
                    redirectUrl = "/dashboard/realtimeAdmin";
                }
            } else if (Perspective.currentPlatform == Perspective.Platform.php) {
                redirectUrl = "/dashboard/realtimeAdmin_php";
            } else if (Perspective.currentPlatform == Perspective.Platform.net) {
                redirectUrl = "/dashboard/realtimeAdmin_net";
            }
        }

        RedirectView rv = new RedirectView(redirectUrl);
        rv.setExposeModelAttributes(false);
        ModelAndView mav = new ModelAndView(rv);
        return mav;
    }

    @RequestMapping(value = {"/realtime"}, method = {RequestMethod.GET})
    public ModelAndView authLocationRealtime(WebRequest request, HttpServletResponse response) {
        Group loginUserGroup = findByGroupId(RequestUtils.getUser(request).getGroup());

        List<Menu> list = this.menuService.list("realtime", loginUserGroup.getRealtime());
        if (list.size() == 0) {
            return directPermissionDenied(response);
        }
        RedirectView rv = new RedirectView(list.get(0).getUrl());
        rv.setExposeModelAttributes(false);
        ModelAndView mav = new ModelAndView(rv);
        return mav;
    }

    @RequestMapping(value = {"/analysis"}, method = {RequestMethod.GET})
    public ModelAndView authLocationAnalysis(WebRequest request, HttpServletResponse response) {
        Group loginUserGroup = findByGroupId(RequestUtils.getUser(request).getGroup());

        List<Menu> list = this.menuService.list("analysis", loginUserGroup.getAnalysis());
        if (list.size() == 0) {
            return directPermissionDenied(response);
        }
        RedirectView rv = new RedirectView(list.get(0).getUrl());
        rv.setExposeModelAttributes(false);
        ModelAndView mav = new ModelAndView(rv);
        return mav;
    }

    @RequestMapping(value = {"/statistics"}, method = {RequestMethod.GET})
    public ModelAndView authLocationStatistics(WebRequest request, HttpServletResponse response) {
        Group loginUserGroup = findByGroupId(RequestUtils.getUser(request).getGroup());

        List<Menu> list = this.menuService.list("statistics", loginUserGroup.getStatistics());
        if (list.size() == 0) {
            return directPermissionDenied(response);
        }
        RedirectView rv = new RedirectView(list.get(0).getUrl());
        rv.setExposeModelAttributes(false);
        ModelAndView mav = new ModelAndView(rv);
        return mav;
    }

    @RequestMapping(value = {"/userdefine"}, method = {RequestMethod.GET})
    public ModelAndView authLocationUserdefine(WebRequest request, HttpServletResponse response) throws JSONException {
        // Unlike the other entry points, this one redirects without consulting group menus; access
        // to /userdefine is checked in checkGroupPermission.
        String url = "/userdefine/dashboard";

        RedirectView rv = new RedirectView(url);
        rv.setExposeModelAttributes(false);
        ModelAndView mav = new ModelAndView(rv);
        return mav;
    }

    @RequestMapping(value = {"/report"}, method = {RequestMethod.GET})
    public ModelAndView authLocationReport(WebRequest request, HttpServletResponse response) {
        Group loginUserGroup = findByGroupId(RequestUtils.getUser(request).getGroup());

        List<Menu> list = this.menuService.list("report", loginUserGroup.getReport());
        if (list.size() == 0) {
            return directPermissionDenied(response);
        }
        String url = list.get(0).getUrl();
        // Template and document reports open on their list page, so "/report/template" becomes
        // "/report/template/list". Other report URLs are used as they are.
        url += url.startsWith("/report/template") || url.startsWith("/report/document") ? "/list" : "";

        RedirectView rv = new RedirectView(url);
        rv.setExposeModelAttributes(false);
        ModelAndView mav = new ModelAndView(rv);
        return mav;
    }

    @RequestMapping({"/logo/title/set"})
    @ResponseBody
    public void setTitleOnBrowser(String title) {
        this.logoService.setTitleOnBrowser(title);
    }

    @RequestMapping({"/logo/title/get"})
    @ResponseBody
    public String getTitleOnBrowser() {
        return this.logoService.getTitleOnBrowser();
    }

    @RequestMapping({"/logo/set"})
    @ResponseBody
    public void setLogoPath(String path) {
        this.logoService.setLogoPath(path);
    }

    @RequestMapping({"/logo/get"})
    @ResponseBody
    public String getLogoPath(String path) {
        return this.logoService.getLogoPath();
    }

    /**
     * The multipart part named mng_file must be present for the mapping to bind.
     */
    @RequestMapping(value = {"/logo/upload"}, method = {RequestMethod.POST})
    @ResponseBody
    public boolean uploadLogo(@RequestParam(value = "mng_file") MultipartFile file,
                              HttpServletRequest request, HttpServletResponse response) {
        // The value stored as the logo path is the mng_file_base64 form parameter. The method
        // returns true whatever the service does.
        this.logoService.setLogoPath(request.getParameter("mng_file_base64"));
        return true;
    }

    private Group findByGroupId(Group group) {
        return this.groupService.find(group.getId());
    }

    /**
     * Returns true only when the URI falls under the prefix and the menu service does not grant it
     * for these keys, so true means the request is refused.
     */
    private boolean isPermission(String uri, String prefix, String type, String[] authKeys) {
        return (uri.startsWith(prefix)) && (!this.menuService.isPermission(type, uri, authKeys));
    }

    /**
     * Checks run in a fixed order. Dashboard and realtime refusals always deny. An analysis
     * refusal denies unless isPermissionTargetMenu accepts the URI; when it is accepted, the later
     * statistics, report, userdefine and management checks are skipped.
     */
    private ModelAndView checkGroupPermission(Group loginUserGroup, String uri, WebRequest request, HttpServletResponse response, ModelAndView model) {
        Group group = findByGroupId(loginUserGroup);
        if (isPermission(uri, "/dashboard", Menu.TYPE_DASHBOARD, group.getDashboard())) {
            return directPermissionDenied(response);
        }
        if (isPermission(uri, "/realtime", Menu.TYPE_REALTIME, group.getRealtime())) {
            return directPermissionDenied(response);
        }
        if (isPermission(uri, "/analysis", Menu.TYPE_ANALYSIS, group.getAnalysis())) {
            if (!isPermissionTargetMenu(uri)) {
                return directPermissionDenied(response);
            }
        } else {
            if (isPermission(uri, "/statistics", Menu.TYPE_STATISTICS, group.getStatistics())) {
                return directPermissionDenied(response);
            }

            if (isPermission(uri, "/report", Menu.TYPE_REPORT, group.getReport())) {
                // Report URIs under /report/window pass even when the report keys do not grant
                // them.
                if (!uri.startsWith("/report/window")) {
                    return directPermissionDenied(response);
                }
            } else {
                if (uri.startsWith("/userdefine") && !group.getUserDefine()) {
                    return directPermissionDenied(response);
                }
                // The query string is appended before the management check, so the menu service
                // sees for example "/mng/user?tab=1" rather than "/mng/user".
                String query = RequestUtils.getRequest(request).getQueryString();
                if (query != null) {
                    uri += "?" + query;
                }

                // A refused /mng URI outside the target list returns null without a view. A URI
                // the list accepts falls through to the model.
                if ((isPermission(uri, "/mng", Menu.TYPE_MANAGEMENT, group.getManagement()))
                        && (!isPermissionTargetMenu(uri))) {
                    return null;
                }

            }
        }
        return model;
    }

    /**
     * Shared redirect builder for the root start page.
     */
    private ModelAndView directStartPage(String uri) {
        RedirectView rv = new RedirectView(uri);
        rv.setExposeModelAttributes(false);
        ModelAndView mav = new ModelAndView(rv);
        return mav;
    }

    private ModelAndView directPermissionDenied(HttpServletResponse response) {
        // The 403 goes through the base class helper. Returning null tells Spring the handler
        // produced no view.
        sendErrorResponse(response, 403);

        return null;
    }

    private ModelAndView directTokenPermissionDenied(String accessibleUrl, WebRequest request) {
        // The message code goes into the output flash map, so it survives the redirect and is
        // readable on the next request.
        FlashMap redirectMap = RequestContextUtils.getOutputFlashMap(RequestUtils.getRequest(request));
        redirectMap.put("messageCode", "M0528");

        RedirectView rv = new RedirectView(accessibleUrl);
        rv.setExposeModelAttributes(false);
        ModelAndView mav = new ModelAndView(rv, redirectMap);
        return mav;
    }

    /**
     * Returns null when the user has no unique access URL or the request fits it; otherwise it
     * returns a redirect back to that URL.
     */
    private ModelAndView createTokenAuthMav(LoginUser loginUser, WebRequest request) {
        String accessibleUrl = loginUser.getUniqueAccessUrl();
        if (accessibleUrl == null) {
            return null;
        }

        String uri = RequestUtils.getRequest(request).getRequestURI();

        // 플러그인, 서브차트, 에러, 팝업은 체크 패스
        if (!(uri.startsWith("/include/plugin") || uri.startsWith("/analysis/sub/") ||
                uri.startsWith("/error/") || uri.startsWith("/popup/"))) {
            // The user-defined dashboard is matched together with its key parameter. For example,
            // accessibleUrl "/userdefine/dashboard?key=7" admits a request carrying key=7 and
            // redirects any other key.
            if (uri.equals("/userdefine/dashboard")) {
                if (!accessibleUrl.startsWith(uri + "?key=" + request.getParameter("key"))) {
                    return directTokenPermissionDenied(accessibleUrl, request);
                }
            } else if (!accessibleUrl.startsWith(uri)) {
                return directTokenPermissionDenied(accessibleUrl, request);
            }
        }

        return null;
    }

    /**
     * Lists the management prefixes that checkGroupPermission lets through after a menu refusal.
     * The match is on prefix only, so "/mng/indexFoo" also passes.
     */
    private boolean isPermissionTargetMenu(String uri) {
        if (uri.startsWith("/mng/index") ||
                uri.startsWith("/mng/eventRuleMetrics") ||
                uri.startsWith("/mng/intelliEventRule") ||
                uri.startsWith("/mng/viewserver") ||
                uri.startsWith("/mng/mustget") ||
                uri.startsWith("/mng/noticeSystemEventEmail")) {
            return true;
        } else {
            return false;
        }
    }
}
