/*
 * Builds each result from the default menu set for the current platform and the given token. The
 * filtered list keeps only the menus whose key StringUtils.linearSearch finds in the user's key
 * array, and a non-negative index counts as a match. The permission check grants access when a
 * menu's URL is a prefix of the request URL and StringUtils.indexOfIfStartswith matches that
 * menu's key against the given keys.
 */
package com.aries.view.service;

import com.aries.view.core.Perspective;
import com.aries.view.dao.file.InitialData;
import com.aries.view.domain.Menu;
import com.aries.view.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class MenuServiceImpl implements MenuService {
    @Override
    public List<Menu> list(final String authToken) {
        return InitialData.DefaultMenu.getMenus(Perspective.currentPlatform, authToken);
    }

    @Override
    public List<Menu> list(String authToken, String[] userAuthKeyList) {
        List<Menu> resultList = new ArrayList<>();
        List<Menu> menuList = InitialData.DefaultMenu.getMenus(Perspective.currentPlatform, authToken);
        for (Menu menu : menuList) {
            if (StringUtils.linearSearch(userAuthKeyList, menu.getKey()) > -1) {
                resultList.add(menu);
            }
        }
        return resultList;
    }

    @Override
    public boolean isPermission(String authToken, String reqUrl, String[] authKeys) {
        List<Menu> serverHaveMenuList = InitialData.DefaultMenu.getMenus(Perspective.currentPlatform, authToken);
        for (Menu menu : serverHaveMenuList) {
            // Menus are checked in list order, and the first that passes both tests returns true.
            // A menu whose URL is a prefix of the request but whose key does not match lets the
            // scan go on to later menus.
            if (reqUrl.startsWith(menu.getUrl())) {
                if (StringUtils.indexOfIfStartswith(authKeys, menu.getKey()) > -1) {
                    return true;
                }
            }
        }
        return false;
    }
}
