/*
 * Persists users, password and login-user policies, and per-user menu bookmarks in four
 * domain-scoped property stores. Users and policies are turned into TMAP with toMap, stored as
 * bytes, and rebuilt with fromMap. Users are keyed by id, each policy sits under the single key
 * "policy", and bookmarks are one TMAP per user id. Updates to a single user field load the user,
 * change it and save the whole record again.
 */
package com.aries.view.dao.file;

import aries.lang.LONG_STRING;
import aries.lang.TMAP;
import aries.lang.TypeUtil;

import com.aries.data.db.PropertyDB;
import com.aries.view.dao.UserDao;
import com.aries.view.db.DomainScopePropertyDB;
import com.aries.view.domain.LoginUserPolicy;
import com.aries.view.domain.User;
import com.aries.view.domain.UserPasswordPolicy;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class UserDaoImpl implements UserDao {

    /**
     * Stores are obtained once when the class loads and shared by all instances.
     */
    private static final PropertyDB USER_DB = DomainScopePropertyDB.getInstance((short) 0, "user");
    private static final PropertyDB MNG_PASSWORD_DB = DomainScopePropertyDB.getInstance((short) 0, "mng_password");
    private static final PropertyDB MNG_LOGINUSER_DB = DomainScopePropertyDB.getInstance((short) 0, "mng_loginuser");
    private static final PropertyDB USER_BOOKMARKS_DB = DomainScopePropertyDB.getInstance((short) 0, "user_bookmarks");

    @Override
    public void save(User user) {
        USER_DB.put(user.getId(), user.toMap().toBytes());
    }

    @Override
    public void setUserPasswordPolicy(UserPasswordPolicy policy) {
        MNG_PASSWORD_DB.put("policy", policy.toMap().toBytes());
    }

    @Override
    public UserPasswordPolicy getUserPasswordPolicy() {
        byte[] policyBytes = MNG_PASSWORD_DB.get("policy");
        // Returns null, not a default policy, when none has been stored.
        if (policyBytes == null) return null;
        UserPasswordPolicy policy = new UserPasswordPolicy();
        policy.fromMap((TMAP) TypeUtil.next(policyBytes, 0));
        return policy;
    }

    @Override
    public void setLoginUserPolicy(LoginUserPolicy policy) {
        MNG_LOGINUSER_DB.put("policy", policy.toMap().toBytes());
    }

    @Override
    public LoginUserPolicy getLoginUserPolicy() {
        byte[] policyBytes = MNG_LOGINUSER_DB.get("policy");
        // Same null-when-absent rule as the password policy.
        if (policyBytes == null) return null;
        LoginUserPolicy policy = new LoginUserPolicy();
        policy.fromMap((TMAP) TypeUtil.next(policyBytes, 0));
        return policy;
    }

    @Override
    public List<User> list(){
        List<User> list = new ArrayList<>();
        Map<String, byte[]> values = USER_DB.getAll();
        // Every stored user is decoded; order follows the map returned by getAll.
        for(String key: values.keySet()) {
            User user = new User();
            user.fromMap((TMAP) TypeUtil.next(values.get(key), 0));
            list.add(user);
        }
        return list;
    }

    @Override
    public User find(String id) {
        User user = findById(id);
        if(user == null)
            return null;
        return user;
    }

    @Override
    public User find(String id, String encryptPwd) {
        User user = findById(id);
        if(user == null) {
            return null;
        }
        // The caller supplies the password already encrypted. It is compared as a string with the
        // stored value, and a mismatch returns null just like an unknown id.
        if (user.getPassword().equals(encryptPwd)) {
            return user;
        }
        return null;
    }

    @Override
    public void saveLanguage(String id, String language) {
        // Unknown ids are ignored; otherwise the whole user record is rewritten with the new
        // language.
        User user = findById(id);
        if(user == null) return;
        user.setLanguage(language);
        save(user);
    }

    @Override
    public void saveThemeName(String id, String themeName) {
        // Same load, change and rewrite as saveLanguage, for the theme name.
        User user = findById(id);
        if(user == null) return;
        user.setThemeName(themeName);
        save(user);
    }

    private byte[] findUser(String id) {
        byte[] findUserBytes = USER_DB.get(id);
        if (findUserBytes == null) return null;
        return findUserBytes;
    }

    private User findById(String id) {
        byte[] findUserBytes = findUser(id);
        if (findUserBytes == null) return  null;
        User user = new User();
        user.fromMap((TMAP)TypeUtil.next(findUserBytes,0));
        return user;
    }

    @Override
    public int remove(String id) {
        USER_DB.remove(id);
        // Always returns 0, whether or not the id existed.
        return 0;
    }

    @Override
    public int modify(User user) {
        USER_DB.put(user.getId(), user.toMap().toBytes());
        // Same write as save; always returns 0.
        return 0;
    }

    @Override
    public void addBookmark(String userId, String menuUrl, String menuCode, short order) {
        // Bookmarks are keyed by their order as a decimal string, e.g. order 2 is stored under
        // "2", so adding at an order already in use replaces that bookmark.
        TMAP rows = getBookmarkMap(userId);
        TMAP row = new TMAP();
        row.put("menuCode", new LONG_STRING(menuCode));
        row.put("menuUrl", new LONG_STRING(menuUrl));
        rows.put("" + order, row);
        USER_BOOKMARKS_DB.put(userId, rows.toBytes());
    }

    @Override
    public void removeBookmark(String userId, short order) {
        TMAP data = getBookmarkMap(userId);
        // The map is written back even if no bookmark had that order, so a user with no bookmarks
        // ends up with an empty record.
        data.remove("" + order);
        USER_BOOKMARKS_DB.put(userId, data.toBytes());
    }

    @Override
    public List<String> getUserIdListUsedBookmark() {
        // Lists every user id that has a bookmark record, including records that are empty.
        return USER_BOOKMARKS_DB.getKeys();
    }

    @Override
    public Map<Short, Map<String, Object>> getBookmarks(String userId) {
        Map<Short, Map<String, Object>> result = new HashMap<>();
        TMAP data = getBookmarkMap(userId);
        Enumeration keys = data.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            // Keys are parsed back to short, and each value is the bookmark's TMAP converted with
            // toMap, holding menuCode and menuUrl.
            result.put(Short.parseShort(key), ((TMAP) data.get(key)).toMap());
        }
        return result;
    }

    private TMAP getBookmarkMap(String userId) {
        byte[] bookmarkBytes = USER_BOOKMARKS_DB.get(userId);
        // A user without a record gets a new empty TMAP, so callers can add to it and save it.
        if (bookmarkBytes != null) {
            return (TMAP) TypeUtil.next(bookmarkBytes, 0);
        } else return new TMAP();
    }
}
