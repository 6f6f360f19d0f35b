/*
 * User account store. Users can be looked up by id or by id and password, saved, and modified or
 * removed with an int result. It also keeps per-user language and theme, the global password and
 * login policies, and map bookmarks per user and domain id, including the list of user ids that
 * use bookmarks.
 */
package com.aries.view.dao;

import com.aries.view.domain.LoginUserPolicy;
import com.aries.view.domain.User;
import com.aries.view.domain.UserPasswordPolicy;

import java.util.List;
import java.util.Map;

public interface UserDao {

    List<User> list();
    User find(String id);
    User find(String id,String password);

    void save(User user);
    int modify(User user);
    int remove(String id);

    void saveLanguage(String userId, String langKey);
    void saveThemeName(String userId, String themeName);

    void setUserPasswordPolicy(UserPasswordPolicy policy);
    UserPasswordPolicy getUserPasswordPolicy();

    void setLoginUserPolicy(LoginUserPolicy policy);
    LoginUserPolicy getLoginUserPolicy();

    void addBookmark(String userId,String mapId,String path,short domainId);
    void removeBookmark(String userId,short domainId);

    List<String> getUserIdListUsedBookmark();
    Map<Short,Map<String,Object>> getBookmarks(String userId);
}
