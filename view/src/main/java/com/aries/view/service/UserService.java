package com.aries.view.service;

import com.aries.view.domain.LoginUserPolicy;
import com.aries.view.domain.User;
import com.aries.view.domain.UserPasswordPolicy;

import java.util.List;
import java.util.Map;

public interface UserService {
	List<User> list();
	User authenticate(String id, String password);
	User authenticateEncrypt(String id, String encryptPassword);
	User find(String id);
	boolean exist(String id);
	void save(User user);
	void modify(User modifyUser);
	void changePassword(User user);
	void remove(String id);
	void saveLanguage(String id, String language);
	void saveThemeName(String id, String themeName);
	void savePasswordPolicy(UserPasswordPolicy p);
	UserPasswordPolicy getPasswordPolicy();
	boolean checkUserId(String id);
	boolean checkUserPasswordPolicy(String password);
	void addLoginFailCount(String id);
	void resetLoginFailCount(String id);
	void saveLoginUserPolicy(LoginUserPolicy p);
	LoginUserPolicy getLoginUserPolicy();
	void updateCheckAlarmDate(String id);
	void changePasswordDate(String id);
	void changePasswordDate(String id, long time);
	String getPassword(String id);
	void addBookmark(String userId, String menuUrl, String menuCode, short order);
	void removeBookmark(String userId, String menuUrl);
	void removeBookmarkByUserDefineDashboard(String key);
	Map<Short, Map<String, Object>> getBookmarks(String userId);
	boolean isActiveBookmark(String userId, String menuUrl, Map<String, String[]> paramMap);
}
