/*
 * Builds the menu lists the client shows for the user stored in the session under "ariesuser". It
 * combines menus from MenuService, the group's access rules, plugin pages and user-defined
 * dashboards. Each list is then changed in place: localized names and theme thumbnail paths
 * replace raw values, menus whose URL ends in "/plugin" are dropped, and the front realtime admin
 * dashboard is dropped when its config flag is off. Access-filtered lists use the group's
 * accessible menus for the current platform, while the unfiltered endpoints list every menu of the
 * requested types.
 */
package com.aries.view.web;

import aries.util.StringUtils;

import com.aries.extension.data.PluginData;
import com.aries.view.AdapterLoader;
import com.aries.view.ExtensionLoader;
import com.aries.view.config.ConfigValue;
import com.aries.view.core.Perspective;
import com.aries.view.domain.Group;
import com.aries.view.domain.LoginUser;
import com.aries.view.domain.Menu;
import com.aries.view.domain.User;
import com.aries.view.service.ExtensionService;
import com.aries.view.service.GroupService;
import com.aries.view.service.MenuService;
import com.aries.view.service.UserService;
import com.aries.view.service.userdefine.DashboardService;
import com.aries.view.util.I18nManager;
import com.aries.view.util.RequestUtils;
import com.google.api.client.repackaged.org.apache.commons.codec.binary.Base64;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;

@Controller
@RequestMapping("/menu")
public class MenuController extends BaseController {
    private final UserService userService;
    private final MenuService menuService;
    private final GroupService groupService;
    private final DashboardService dashboardService;
    private final ExtensionService extensionService;

    @Autowired
    public MenuController(UserService userService, MenuService menuService, GroupService groupService,
                          DashboardService dashboardService, ExtensionService extensionService) {
        this.userService = userService;
        this.menuService = menuService;
        this.groupService = groupService;
        this.dashboardService = dashboardService;
        this.extensionService = extensionService;
    }

    @RequestMapping("/list/all")
    @ResponseBody
    public List<Menu> listAll(WebRequest request) {
        // Lists all six standard types in a fixed order with no group filtering. Unlike list, it
        // removes neither plugin menus nor the front dashboard menu.
        LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("ariesuser");
        List<Menu> list = new ArrayList<>();
        list.addAll(menuService.list("dashboard"));
        list.addAll(menuService.list("realtime"));
        list.addAll(menuService.list("userdefine"));
        list.addAll(menuService.list("analysis"));
        list.addAll(menuService.list("statistics"));
        list.addAll(menuService.list("report"));
        replaceMenuInfo(list, user);
        return list;
    }

    @RequestMapping("/list")
    @ResponseBody
    public List<Menu> list(@RequestParam String type, WebRequest request) {
        LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("ariesuser");
        List<Menu> list = menuService.list(type);
        replaceMenuInfo(list, user);
        // Both removals change the list returned by MenuService in place, so that list must be
        // modifiable.
        updateOfficialPluginMenus(list);
        checkJenniferFrontDashboard(list);
        return list;
    }

    private void checkJenniferFrontDashboard(List<Menu> menus) {
        // Menus whose URL ends with "/realtimeAdmin_front" are kept only when the config flag is
        // on.
        if (!ConfigValue.use_jennifer_front_on_dashboard) {
            menus.removeIf(menu -> menu.getUrl().endsWith("/realtimeAdmin_front"));
        }
    }

    /**
     * 사용자가 사용 가능한 메뉴 목록 반환
     */
    @RequestMapping("/accessbleList")
    @ResponseBody
    public List<Menu> accessibleList(@RequestParam String type, WebRequest request) {
        LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("ariesuser");
        List<Menu> result = new ArrayList<>();

        // The labs type comes only from plugins, never from MenuService or group rules. It
        // therefore skips name localization and the front dashboard check.
        if (type.equals(Menu.TYPE_LABS)) {
            addPluginMenus(result, user, Menu.TYPE_LABS);
        } else {
            Group group = groupService.find(user.getGroup().getId());
            // Which menu ids are accessible depends on both the type and the current platform.
            String[] accessbleMenus = group.getAccessibleMenus(type, Perspective.currentPlatform.toString());
            result = menuService.list(type, accessbleMenus);
            replaceMenuInfo(result, user);
            checkJenniferFrontDashboard(result);
        }
        updateOfficialPluginMenus(result);
        return result;
    }

    /**
     * 사용자가 사용 가능한 메뉴 목록 반환
     */
    @RequestMapping("/accessbleList/all")
    @ResponseBody
    public List<Menu> accessibleListAll(WebRequest request) throws JSONException {
        LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("ariesuser");
        List<Menu> result = getAccessibleListAll(user);
        updateOfficialPluginMenus(result);
        checkJenniferFrontDashboard(result);
        return result;
    }

    /**
     *  user 가 접근 가능한 메뉴 목록 반환
     */
    @RequestMapping("/accessbleList/all/user")
    @ResponseBody
    public List<Menu> accessibleListAllForUser(@RequestParam String userId, WebRequest request) throws JSONException {
        LoginUser loginUser = (LoginUser) RequestUtils.getSession(request).getAttribute("ariesuser");
        // Returns an empty list rather than failing when the user id or that user's group is
        // unknown.
        User user = this.userService.find(userId);

        if (user == null)
            return new ArrayList<>();

        Group group = this.groupService.find(user.getGroupId());

        if (group == null)
            return new ArrayList<>();

        // The target user's id and group decide access, while the caller's theme and language
        // decide names and thumbnails. Unlike accessibleListAll, this path does not apply the
        // front dashboard check.
        List<Menu> result = getAccessibleListAll(new LoginUser(user.getId(), group, loginUser.getThemeName(), loginUser.getLanguage()));
        updateOfficialPluginMenus(result);
        return result;

    }

    /**
     * Removes entries through the iterator, so the list is changed in place while it is being
     * walked without a ConcurrentModificationException.
     */
    public void updateOfficialPluginMenus(List<Menu> menus)
    {
        Iterator<Menu> iter = menus.iterator();
        while (iter.hasNext())
        {
            if (iter.next().getUrl().endsWith("/plugin"))
                iter.remove();
        }
    }

    private List<Menu> getAccessibleListAll(LoginUser user) throws JSONException {
        Group group = groupService.find(user.getGroup().getId());
        List<Menu> list = new ArrayList<>();
        // Standard types are added in a fixed order, each narrowed to the ids the group may access
        // on the current platform.
        list.addAll(menuService.list(Menu.TYPE_DASHBOARD, group.getAccessibleMenus(Menu.TYPE_DASHBOARD, Perspective.currentPlatform.toString())));
        list.addAll(menuService.list(Menu.TYPE_REALTIME, group.getAccessibleMenus(Menu.TYPE_REALTIME, Perspective.currentPlatform.toString())));
        list.addAll(menuService.list(Menu.TYPE_USERDEFINE, group.getAccessibleMenus(Menu.TYPE_USERDEFINE, Perspective.currentPlatform.toString())));
        list.addAll(menuService.list(Menu.TYPE_ANALYSIS, group.getAccessibleMenus(Menu.TYPE_ANALYSIS, Perspective.currentPlatform.toString())));
        list.addAll(menuService.list(Menu.TYPE_STATISTICS, group.getAccessibleMenus(Menu.TYPE_STATISTICS, Perspective.currentPlatform.toString())));
        list.addAll(menuService.list(Menu.TYPE_REPORT, group.getAccessibleMenus(Menu.TYPE_REPORT, Perspective.currentPlatform.toString())));
        // Labs plugin menus are added here, subject to the permission check inside addPluginMenus.
        addPluginMenus(list, user, Menu.TYPE_LABS);

        // Permission code 8 is passed to the dashboard service together with the group id to
        // choose which user-defined dashboards are listed.
        boolean isAllAccessUserDefineDashboard = user.checkPermission((short) 8);
        JSONArray dashboardInfoList = dashboardService.list(user.getGroup().getId(), isAllAccessUserDefineDashboard);
        for (int i = 0; i < dashboardInfoList.length(); i++) {
            JSONObject obj = (JSONObject) dashboardInfoList.get(i);
            // Each dashboard becomes a menu of type userdefineddashboard that links by its key;
            // for example, key 12 gives "/userdefine/dashboard?key=12".
            String url = "/userdefine/dashboard?key=" + obj.get("key");
            Menu menu = new Menu();
            menu.setType("userdefineddashboard");
            menu.setName((String) obj.get("title"));
            menu.setUrl(url);
            list.add(menu);
        }
        // Localization runs last, so it also covers any plugin or dashboard menu that has an i18
        // code.
        replaceMenuInfo(list, user);
        return list;
    }

    private void replaceMenuInfo(List<Menu> list, LoginUser user) {
        for (Menu menu : list) {
            // Menus without an i18 code keep both their name and their image URL. For the others,
            // a missing translation leaves the code itself as the name.
            if (StringUtils.isNotNone(menu.getI18code())) {
                replaceThemeImageUrl(user, menu);
                String name = I18nManager.get(user, menu.getI18code());
                menu.setName(StringUtils.isNotNone(name) ? name : menu.getI18code());
            }
        }
    }

    private void addPluginMenus(List<Menu> list, LoginUser user, String menuType) {
        List<PluginData> pluginDataList = new ArrayList<>();
        // Plugins from the adapter loader and extension plugins of kind 1 are collected first.
        // Users without permission 9 then get no plugin menus.
        pluginDataList.addAll(AdapterLoader.plugins);
        pluginDataList.addAll(ExtensionLoader.getPlugins((byte) 1));
        if (!user.checkPermission((short) 9)) {
            return;
        }

        for (PluginData pluginData : pluginDataList) {
            // A plugin is shown only when it has a page, an extension record of kind 2 exists for
            // its main URL, and its menu type equals the requested type.
            if (!(pluginData.existPage()
                    && extensionService.existExtensionInfo((byte) 2, pluginData.getMainUrl()))
                    || !pluginData.getMenuType().equals(menuType)) {
                continue;
            }

            com.aries.extension.util.I18nManager manager = new com.aries.extension.util.I18nManager(pluginData,
                    user.getLanguage());
            Menu menu = new Menu();
            menu.setName(manager.get(pluginData.getTitle()));
            menu.setType(pluginData.getMenuType());
            menu.setEnable((byte) 1);
            menu.setDescription(manager.get(pluginData.getDescription()));
            menu.setUrl(pluginData.getMainUrl());

            String theme = user.getThemeName();
            byte[] datas = pluginData.getThumbnail(theme);
            // For the classic theme, a missing thumbnail falls back to one fixed other theme. With
            // no thumbnail at all, the image URL is an empty string rather than null.
            if (datas == null && theme.equals("classic")) {
            	datas = pluginData.getThumbnail("jennifer");
            }
            // Thumbnail bytes are embedded as a base64 data URI labeled as JPEG.
            menu.setImageUrl(datas != null ? "data:image/jpg;base64," + Base64.encodeBase64String(datas) : "");
            list.add(menu);
        }
    }

    private void replaceThemeImageUrl(LoginUser user, Menu menu) {
        String theme = user.getThemeName();
        String url = menu.getImageUrl();
        // Inserts the theme as a path segment; for example, "/image/thumbnail/a.png" with theme
        // dark becomes "/image/thumbnail/dark/a.png". Every occurrence is replaced, and URLs
        // without that segment stay unchanged.
        menu.setImageUrl(url.replace("/image/thumbnail/", "/image/thumbnail/" + theme + "/"));
    }
}
