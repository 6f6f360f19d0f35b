/*
 * Declares the menu lookups for an auth token, with an optional filter by authority keys, and a
 * check of whether a URI is permitted.
 */
package com.aries.view.service;

import com.aries.view.domain.Menu;

import java.util.List;

public interface MenuService {
    List<Menu> list(String authToken);

    List<Menu> list(String authToken, String[] userAuthKeyList);

    boolean isPermission(String authToken, String uri, String[] authKeys);
}
