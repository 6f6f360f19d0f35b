/*
 * Implements user account operations over UserDao: login checks, account create and update,
 * password hashing and policy checks, login-failure and date stamps, and menu bookmarks. Passwords
 * are hashed with Password.encryptString before they reach the DAO. find blanks the password on
 * the user it returns, so read-modify-write helpers such as addLoginFailCount depend on modify
 * treating an empty password as "keep the stored hash". Dates are stored as the decimal text of
 * epoch milliseconds. When no policy row exists, the policy getters build defaults instead of
 * returning null.
 */
package com.aries.view.service;

import com.aries.view.dao.UserDao;
import com.aries.view.domain.LoginUserPolicy;
import com.aries.view.domain.User;
import com.aries.view.domain.UserPasswordPolicy;
import com.aries.view.util.Password;
import com.nhncorp.lucy.security.xss.XssPreventer;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserServiceImpl implements UserService {

	private final UserDao userDao;

	@Autowired
	public UserServiceImpl(UserDao userDao) {
		this.userDao = userDao;

	}

	@Override
	public List<User> list() {
		return userDao.list();
	}

	@Override
	public User authenticate(String id, String password) {
		// The plain password is hashed first so the DAO matches on the stored hash;
		// authenticateEncrypt below is for callers that already hold the hash.
		return userDao.find(id, Password.encryptString(password));
	}

	@Override
	public User authenticateEncrypt(String id, String encryptPassword) {
		return userDao.find(id, encryptPassword);
	}

	@Override
	public User find(String id) {
		User u = userDao.find(id);
		if (u != null) {
			// Blanks the hash so callers never receive it; getPassword reads the DAO directly when
			// the hash is needed.
			u.setPassword("");
		}
		return u;
	}

	@Override
	public boolean exist(String id) {
		return (userDao.find(id) != null);
	}

	@Override
	public void save(User user) {
		// The change date is the decimal text of System.currentTimeMillis(), and the plain
		// password is replaced by its hash before saving.
		user.setChangePwdDt("" + System.currentTimeMillis());
		user.setPassword(Password.encryptString(user.getPassword()));
		userDao.save(user);
	}

	@Override
	public void modify(User modifyUser) {
		// The stored record must exist, since its password and group are read below, and
		// modifyUser's password must be non-null.
		User user = userDao.find(modifyUser.getId());

		String pwd = modifyUser.getPassword();
		// A non-empty password is a new plain password to hash and re-date; an empty one, as find
		// returns, keeps the stored hash and leaves the change date as the caller set it.
		if (!pwd.equals("")) {
			modifyUser.setChangePwdDt("" + System.currentTimeMillis());
			modifyUser.setPassword(Password.encryptString(modifyUser.getPassword()));
		} else {
			modifyUser.setPassword(user.getPassword());
		}

		// The stored group is copied over only when the caller left groupId null and the stored
		// group is non-empty.
		if (!user.getGroupId().equals("")) {
			if (modifyUser.getGroupId() == null) {
				modifyUser.setGroupId(user.getGroupId());
			}
		}

		userDao.save(modifyUser);
	}

	@Override
	public void changePassword(User user) {
		user.setChangePwdDt("" + System.currentTimeMillis());
		user.setPassword(Password.encryptString(user.getPassword()));
		// Unlike save, this goes through userDao.modify rather than userDao.save.
		userDao.modify(user);
	}

	@Override
	public void remove(String id) {
		userDao.remove(id);
	}

	@Override
	public void saveLanguage(String id, String language) {
		userDao.saveLanguage(id, language);
	}

	@Override
	public void saveThemeName(String id, String themeName) {
		userDao.saveThemeName(id, themeName);
	}

	@Override
	public void savePasswordPolicy(UserPasswordPolicy p) {
		userDao.setUserPasswordPolicy(p);
	}

	@Override
	public UserPasswordPolicy getPasswordPolicy() {
		// Defaults when nothing is stored: policy disabled, delay period off, minimum length 4, no
		// per-class minimums, changing date 60 and sign lock count 0.
		UserPasswordPolicy p = userDao.getUserPasswordPolicy();
		if (p == null) {
			p = new UserPasswordPolicy();
			p.setEnablePasswordPolicy(false);
			p.setDelayPeriod(false);
			p.setPasswordLength((short) 4);
			p.setMinDigit((short) 0);
			p.setMinLowercase((short) 0);
			p.setMinUppercase((short) 0);
			p.setMinSpecial((short) 0);
			p.setChangingDate((short) 60);
			p.setSignLockCount((short) 0);
		}
		return p;
	}

	@Override
	public boolean checkUserId(String id) {
		// Whole-string match of 4 to 20 letters, digits, underscores or dots, so "ab.c" passes
		// while "abc" and "ab-cd" fail.
		return Pattern.matches("^[a-zA-Z0-9_.]{4,20}$", id);
	}

	@Override
	public boolean checkUserPasswordPolicy(String password) {
		// The policy's enable flag is not consulted here; every minimum in the stored or default
		// policy is checked.
		UserPasswordPolicy policy = getPasswordPolicy();

		// Length is measured on the XSS-unescaped form, while the class counts below run on the
		// string as passed.
		if (XssPreventer.unescape(password).length() < policy.getPasswordLength())
			return false;
		if (patternCount("[A-Z]", password) < policy.getMinUppercase())
			return false;
		if (patternCount("[a-z]", password) < policy.getMinLowercase())
			return false;
		if (patternCount("[0-9]", password) < policy.getMinDigit())
			return false;
		// \W matches anything but letters, digits and underscore, so "Ab1!" has one each of
		// uppercase, lowercase, digit and special, and "_" counts as none.
		if (patternCount("\\W", password) < policy.getMinSpecial())
			return false;
		return true;

	}

	@Override
	public void addLoginFailCount(String id) {
		// find returns the user with a blank password, so modify keeps the stored hash.
		User user = find(id);
		if (user != null) {
			// 원래 수치에 1 을 더해준다.
			user.setLoginFailCnt(user.getLoginFailCnt() + 1);

			// update
			modify(user);
		}
	}

	@Override
	public void resetLoginFailCount(String id) {
		User user = find(id);
		if (user != null) {
			// 현재 시간을 설정한다.
			user.setLastDt("" + System.currentTimeMillis());

			// 수치를 초기화한다.
			user.setLoginFailCnt(0);
			// update
			modify(user);
		}
	}

	private int patternCount(String pt, String t) {
		int count = 0;
		Pattern p = Pattern.compile(pt);
		Matcher m = p.matcher(t);

		// Each search resumes where the previous match ended; for the single-character patterns
		// used above this counts every matching character, e.g. "[0-9]" on "a1b22" gives 3.
		for (int i = 0; m.find(i); i = m.end())
			count++;

		return count;
	}

	@Override
	public void saveLoginUserPolicy(LoginUserPolicy p) {
		userDao.setLoginUserPolicy(p);
	}

	@Override
	public LoginUserPolicy getLoginUserPolicy() {
		LoginUserPolicy p = userDao.getLoginUserPolicy();
		if (p == null) {
			p = new LoginUserPolicy();
			// Default when none is stored: total session count 0 and duplicated login set to true.
			p.setTotalSessionCount(0);
			p.setIsDuplicatedLogin(true);
		}
		return p;
	}

	@Override
	@Deprecated
	public void updateCheckAlarmDate(String id) {
		User user = find(id);
		if (user != null) {
			// 현재 시간을 설정한다.
			user.setCheckAlarmDt("" + System.currentTimeMillis());

			// update
			modify(user);
		}
	}

	@Override
	public void changePasswordDate(String id) {
		User user = find(id);
		if (user != null) {
			// 현재 시간을 설정한다.
			user.setChangePwdDt("" + System.currentTimeMillis());

			// update modify(user)시에는 ChangePwdDt가 바뀌지 않는다.
			modify(user);
		}
	}

	@Override
	public void changePasswordDate(String id, long time) {
		User user = find(id);
		if (user != null) {
			// 인자 시간을 설정한다.
			user.setChangePwdDt("" + time);

			// update
			modify(user);
		}
	}

	@Override
	public String getPassword(String id) {
		User user = userDao.find(id);
		if (user != null) {
			// Returns the hash as the DAO holds it, unlike find which blanks it.
			return user.getPassword();
		}
		return null;
	}

	@Override
	public void addBookmark(String userId, String menuUrl, String menuCode, short order) {
		userDao.addBookmark(userId, menuUrl, menuCode, order);
	}

	@Override
	public void removeBookmark(String userId, String menuUrl) {
		Map<Short, Map<String, Object>> bookmarks = getBookmarks(userId);

		// Matching is by URL prefix and stops at the first hit in the map's iteration order, so at
		// most one bookmark is removed per call.
		for (Short order : bookmarks.keySet()) {
			Map<String, Object> data = bookmarks.get(order);
			String url = (String) data.get("menuUrl");
			if (url.startsWith(menuUrl)) {
				userDao.removeBookmark(userId, order);
				break;
			}
		}
	}

	@Override
	public void removeBookmarkByUserDefineDashboard(String key) {
		String menuUrl = "/userdefine/dashboard?key=" + key;
		// Each listed user's bookmarks are fetched and scanned separately by removeBookmark.
		List<String> userIdList = userDao.getUserIdListUsedBookmark();
		for (String userId : userIdList) {
			removeBookmark(userId, menuUrl);
		}
	}

	@Override
	public Map<Short, Map<String, Object>> getBookmarks(String userId) {
		return userDao.getBookmarks(userId);
	}

	@Override
	public boolean isActiveBookmark(String userId, String menuUrl, Map paramMap) {

		// HINT: key값이 있는 경우에는 추가 처리함
		if (menuUrl.equals("/userdefine/dashboard") && paramMap.containsKey("key")) {
			// The parameter map holds a String array per name, as a servlet request's does; only
			// the first key value is appended, e.g. "/userdefine/dashboard?key=abc", so dashboard
			// bookmarks are told apart by key.
			menuUrl += "?key=" + ((String[]) paramMap.get("key"))[0];
		}

		Map<Short, Map<String, Object>> bookmarks = getBookmarks(userId);
		for (Short order : bookmarks.keySet()) {
			Map<String, Object> data = bookmarks.get(order);
			String url = (String) data.get("menuUrl");
			if (url.startsWith(menuUrl)) {
				return true;
			}
		}
		return false;
	}
}
