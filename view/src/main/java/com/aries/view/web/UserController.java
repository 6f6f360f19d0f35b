/*
 * Handles user accounts and per-user preferences: creating, editing and removing accounts,
 * password and login policies, notification and screen settings, themes, bookmarks, and the user's
 * own files in the work directory. Handlers read the current LoginUser from the session attribute
 * "ariesuser" and hand persistence to UserService. Most return a message code string such as
 * "M0107" for the client to show, and "" marks success in remove and modifyUserData. The save and
 * modify paths HTML-escape free-text profile fields with XssPreventer before storing them. Work
 * files are matched to their owner by extractUserName, which keeps the file name up to its last
 * underscore.
 */
package com.aries.view.web;

import com.aries.view.config.ConfigValue;
import com.aries.view.dao.file.InitialData;
import com.aries.view.domain.LoginUser;
import com.aries.view.domain.LoginUserPolicy;
import com.aries.view.domain.User;
import com.aries.view.domain.UserPasswordPolicy;
import com.aries.view.listener.LoginUserStore;
import com.aries.view.service.UserService;
import com.aries.view.service.userdefine.DashboardService;
import com.aries.view.util.FileUtil;
import com.aries.view.util.RequestUtils;
import com.aries.view.util.ServerPathUtil;
import com.nhncorp.lucy.security.xss.XssPreventer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;

@Controller
@RequestMapping("/user")
public class UserController extends BaseController {
	private final UserService userService;
	private final DashboardService dashboardService;

	@Autowired
	public UserController(UserService userService, DashboardService dashboardService) {
		this.userService = userService;
		this.dashboardService = dashboardService;
	}

	@RequestMapping(value = "/list", params = "format=json")
	@ResponseBody
	public List<User> list() {
		return userService.list();
	}

	@RequestMapping(value = "/find")
	@ResponseBody
	public User find(WebRequest request) {
		// The session attribute is cast directly, so this handler and the others that read
		// "ariesuser" require a logged-in session.
		LoginUser loginUser = (LoginUser) RequestUtils.getSession(request).getAttribute("ariesuser");
		return userService.find(loginUser.getId());
	}

	@RequestMapping(value = "/save")
	@ResponseBody
	public String save(@ModelAttribute User user, WebRequest request) {
		UserPasswordPolicy policy = userService.getPasswordPolicy();
		// Checks run in a fixed order and the first failure decides the code: an empty id,
		// password or name gives M0103, a bad id format gives M0118, and an existing id gives
		// M0101. After that, a password the policy rejects gives M0104, but only while the policy
		// is enabled.
		if (user.getId().equals("") || user.getPassword().equals("") || user.getName().equals("")) {
			return "M0103";
		} else {
			if (!userService.checkUserId(user.getId())) {
				// User Id format prohibit
				return "M0118";
			} else {
				// exist
				if (userService.exist(user.getId())) {
					// Already Exist.
					return "M0101";
				} else {
					// Password policy prohibit
					if (policy.isEnablePasswordPolicy() && !userService.checkUserPasswordPolicy(user.getPassword())) {
						return "M0104";
					} else {
						// Only the free-text profile fields are escaped; the id and password are
						// stored as submitted.
						user.setName(XssPreventer.escape(user.getName()));
						user.setCompany(XssPreventer.escape(user.getCompany()));
						user.setDept(XssPreventer.escape(user.getDept()));
						user.setJobTitle(XssPreventer.escape(user.getJobTitle()));
						user.setCellphone(XssPreventer.escape(user.getCellphone()));
						user.setEmail(XssPreventer.escape(user.getEmail()));
						userService.save(user);
						return "M0107";
					}
				}
			}
		}
	}

	@RequestMapping(value = "/remove")
	@ResponseBody
	public String remove(@RequestParam String id, WebRequest request) {
		LoginUser loginUser = (LoginUser) RequestUtils.getSession(request).getAttribute("ariesuser");
		// Removal is refused for the caller's own id (M0331), an unknown id (M0114) and any id
		// present in LoginUserStore (M0272). Only when none of these apply does it reach remove
		// and return "".
		if (loginUser.getId().equals(id)) {
			// The current user can not remove itself
			return "M0331";
		} else {
			if (!userService.exist(id)) {
				// Not exist user
				return "M0114";
			} else {
				for (LoginUser targetLoginUser : LoginUserStore.INSTANCE.getAll()) {
					// Null slots in the store are skipped rather than compared.
					if (targetLoginUser != null )
						if( targetLoginUser.getId().equals(id) ) {
							// Login user can not be removed
							return "M0272";
					}
				}
			}
		}
		userService.remove(id);
		return "";
	}

	@RequestMapping("/modify/admin")
	@ResponseBody
	public String modifyByAdminGroup(@ModelAttribute User user, WebRequest request) {
		LoginUser loginUser = (LoginUser) RequestUtils.getSession(request).getAttribute("ariesuser");
		// The admin path passes true, so the submitted group id is kept; the self path passes
		// false.
		return modifyUserData(user, loginUser, true);
	}

	@RequestMapping("/modify/self")
	@ResponseBody
	public String modifyBySelf(@ModelAttribute User user, WebRequest request) {
		LoginUser loginUser = (LoginUser) RequestUtils.getSession(request).getAttribute("ariesuser");
		// Through this path a user may edit only their own record; any other id gives M0328.
		if (!loginUser.getId().equals(user.getId())) {
			return "M0328";
		} else {
			return modifyUserData(user, loginUser, false);
		}
	}

	private String modifyUserData(User user, LoginUser loginUser, boolean overWriteGroupId) {
		UserPasswordPolicy policy = userService.getPasswordPolicy();
		// Unlike save, a password is not required here. An empty password skips the policy check
		// entirely, so a profile edit without a new password still passes while the policy is on.
		if (user.getId().equals("") || user.getName().equals("")) {
			return "M0103";
		} else {
			if (!userService.checkUserId(user.getId())) {
				// User Id format prohibit
				return "M0118";
			} else {
				// Password policy prohibit
				if (policy.isEnablePasswordPolicy()) {
					if (!user.getPassword().equals("")) {
						if (!userService.checkUserPasswordPolicy(user.getPassword())) {
							return "M0104";
						}
					}
				}
				if (userService.exist(user.getId())) {
					user.setName(XssPreventer.escape(user.getName()));
					user.setCompany(XssPreventer.escape(user.getCompany()));
					user.setDept(XssPreventer.escape(user.getDept()));
					user.setJobTitle(XssPreventer.escape(user.getJobTitle()));
					user.setCellphone(XssPreventer.escape(user.getCellphone()));
					user.setEmail(XssPreventer.escape(user.getEmail()));
					// When users edit themselves, the session's display name is updated too, so
					// the change shows without signing in again.
					if (loginUser.getId().equals(user.getId())) {
						loginUser.setName(user.getName());
					}
					// For self edits the group id is reloaded from the stored record, which
					// discards whatever group the request carried.
					if (!overWriteGroupId)
						user.setGroupId(userService.find(user.getId()).getGroupId());
					userService.modify(user);

					return "";
				} else {
					return "M0114";
				}
			}
		}
	}

	@RequestMapping("/modify/password/changedate")
	@ResponseBody
	public boolean modifyChangeDate(@RequestParam String id,
			@RequestParam(required = false, defaultValue = "0") long time, WebRequest request) {
		LoginUser loginUser = (LoginUser) RequestUtils.getSession(request).getAttribute("ariesuser");
		if (!loginUser.getId().equals(id)) {
			return false;
		} else {
			// time defaults to 0, which selects the service overload without an explicit time; any
			// other value is passed through.
			if (time == 0) {
				userService.changePasswordDate(id);
			} else {
				userService.changePasswordDate(id, time);
			}
			return true;
		}
	}

	@RequestMapping("/modify/password")
	@ResponseBody
	public String modifyPassword(@RequestParam String id, @RequestParam String password,
			@RequestParam String newPassword, WebRequest request) {
		LoginUser loginUser = (LoginUser) RequestUtils.getSession(request).getAttribute("ariesuser");
		if (!loginUser.getId().equals(id)) {
			return "M0328";
		} else {
			UserPasswordPolicy policy = userService.getPasswordPolicy();
			// The current password must authenticate first; a null result gives M0117 before the
			// new password is compared or checked.
			User user = userService.authenticate(id, password);

			if (user == null) {
				return "M0117";
			} else {
				// Reusing the current password is rejected with M0111, whether or not the policy
				// is enabled.
				if (password.equals(newPassword)) {
					return "M0111";
				} else {
					if (policy.isEnablePasswordPolicy() && !userService.checkUserPasswordPolicy(newPassword)) {
						return "M0104";
					} else {
						user.setPassword(newPassword);
						userService.save(user);
						return "M0116";
					}
				}
			}
		}
	}

	@RequestMapping("/modify/push")
	@ResponseBody
	public boolean modifyPush(@RequestParam boolean browser, @RequestParam boolean desktop, @RequestParam boolean sound,
			@RequestParam(defaultValue = "false", required = false) boolean email, WebRequest request) {
		LoginUser loginUser = (LoginUser) RequestUtils.getSession(request).getAttribute("ariesuser");
		User user = userService.find(loginUser.getId());
		// The record is loaded fresh from the service, so its other stored fields go back as they
		// were. Its password is set to the empty value, the same value modifyUserData treats as no
		// new password.
		user.setPassword("");
		user.setBrowserPush(browser);
		user.setDesktopPush(desktop);
		user.setSoundPush(sound);
		user.setEmailPush(email);
		userService.modify(user);

		return true;
	}

	@RequestMapping("/modify/screen")
	@ResponseBody
	public boolean modifyScreen(@RequestParam String startPage, @RequestParam int targetCount, WebRequest request) {
		LoginUser loginUser = (LoginUser) RequestUtils.getSession(request).getAttribute("ariesuser");
		// The session copy is updated as well as the stored record, so the new target count
		// applies to this session at once.
		loginUser.setExpandedDashboardTargetCount(targetCount);
		// HTML-escaped ampersands are undone before the page is stored as the default menu code,
		// e.g. "/a?x=1&amp;y=2" becomes "/a?x=1&y=2".
		startPage = startPage.replaceAll("&amp;","&");
		
		User user = userService.find(loginUser.getId());
		user.setPassword("");
		user.setDefaultMenuCode(startPage);
		user.setExpandedDashboardTargetCount(targetCount);
		userService.modify(user);

		return true;
	}

	@RequestMapping("/password/policy/save")
	@ResponseBody
	public String savePasswordPolicy(@ModelAttribute UserPasswordPolicy policy) {
		// The policy is saved only when checkPasswordLength passes; otherwise nothing is stored
		// and M0113 is returned.
		if(policy.checkPasswordLength()){
			userService.savePasswordPolicy(policy);
			//VD. 비밀번호 정책이 설정되었습니다. Password policy is configured.M0112
			return "M0112";
		} else {
			//VD. 최소 길이는 최대 길이보다 작아야 합니다. Min length must be smaller than max length.
			return "M0113";
		}
	}

	@RequestMapping("/password/policy/get")
	@ResponseBody
	public UserPasswordPolicy getPasswordPolicy() {
		return userService.getPasswordPolicy();
	}

	@RequestMapping("/loginuser/policy/save")
	@ResponseBody
	public boolean saveLoginUserPolicy(@ModelAttribute LoginUserPolicy policy) {
		UserPasswordPolicy pwdPolicy = userService.getPasswordPolicy();
		// The sign-in lock count lives in the password policy, so it is copied there and saved
		// before the rest of the login policy; getLoginUserPolicy copies it back the other way.
		pwdPolicy.setSignLockCount(policy.getSignLockCount());
		userService.savePasswordPolicy(pwdPolicy);

		userService.saveLoginUserPolicy(policy);
		return true;
	}

	@RequestMapping("/loginuser/policy/get")
	@ResponseBody
	public LoginUserPolicy getLoginUserPolicy() {
		UserPasswordPolicy pwdPolicy = userService.getPasswordPolicy();
		LoginUserPolicy lgPolicy = userService.getLoginUserPolicy();
		// Lays the lock count from the password policy over the returned login policy object.
		lgPolicy.setSignLockCount(pwdPolicy.getSignLockCount());
		return lgPolicy;
	}

	@RequestMapping("/alarm/check")
	@ResponseBody
	public boolean checkAlarmDate(WebRequest request) {
		LoginUser loginUser = (LoginUser) RequestUtils.getSession(request).getAttribute("ariesuser");
		userService.updateCheckAlarmDate(loginUser.getId());
		return true;
	}

	@RequestMapping(value = "/theme/{themeName}", method = RequestMethod.GET)
	@ResponseBody
	public boolean changeTheme(@PathVariable String themeName, ModelMap model, WebRequest request) {
		LoginUser loginUser = RequestUtils.getUser(request);

		// themeName comes straight from the path. The session attribute is reset and the name
		// persisted, so both the live session and later logins see it.
		loginUser.setThemeName(themeName);
		RequestUtils.getSession(request).setAttribute("ariesuser", loginUser);
		userService.saveThemeName(loginUser.getId(), themeName);

		return true;
	}

	@RequestMapping("/bookmark/add")
	@ResponseBody
	public boolean addBookmarkStatus(HttpServletRequest request, @RequestParam String uri,
			@RequestParam(required = false) String key) throws JSONException {
		LoginUser loginUser = (LoginUser) request.getSession().getAttribute("ariesuser");
		String code = "";

		Map<Short, Map<String, Object>> bookmarks = userService.getBookmarks(loginUser.getId());
		// A user may hold at most ten bookmarks. A new one takes the lowest free slot from 1 to
		// 10, so with slots 1, 2 and 4 taken it gets 3.
		if (bookmarks.size() >= 10) {
			return false;
		} else {
			short index = 1;
			for (short i = 1; i <= 10; i++) {
				if (!bookmarks.containsKey(i)) {
					index = i;
					break;
				}
			}

			// A known menu URI uses its menu code, and unknown report URIs map to fixed label keys
			// by path. Anything else is treated as a user-defined dashboard: it is titled from the
			// dashboard read by key, and its URI is rewritten to the dashboard view for that key.
			code = InitialData.DefaultMenu.findCode(uri);
			if (code.equals("")) {
				if (uri.startsWith("/report")) {
					if (uri.contains("/document/list")) {
						code = "ui.label.document.box";
					} else if (uri.contains("/template/list")) {
						code = "ui.label.template";
					} else {
						code = "ui.title.board";
					}
				} else {
					JSONObject obj = dashboardService.read(key);
					code = (String) obj.get("title");

					uri = "/userdefine/dashboard?key=" + key;
				}
			}

			userService.addBookmark(loginUser.getId(), uri, code, index);
			return true;
		}
	}

	@RequestMapping("/bookmark/remove")
	@ResponseBody
	public boolean removeBookmarkStatus(HttpServletRequest request, @RequestParam String uri) {
		LoginUser loginUser = (LoginUser) request.getSession().getAttribute("ariesuser");

		userService.removeBookmark(loginUser.getId(), uri);
		return true;
	}

	@RequestMapping("/bookmark/list")
	@ResponseBody
	public List<Map<String, Object>> getBookmarkList(HttpServletRequest request) {
		LoginUser loginUser = (LoginUser) request.getSession().getAttribute("ariesuser");
		List<Map<String, Object>> result = new ArrayList<>();

		Map<Short, Map<String, Object>> bookmarks = userService.getBookmarks(loginUser.getId());

		// This always returns ten entries, with slot i at index i-1 and null for empty slots, so
		// the client can lay them out by position.
		for (short i = 1; i <= 10; i++) {
			Map<String, Object> data = bookmarks.get(i);
			if (data != null) {
				result.add(data);
			} else {
				result.add(null);
			}
		}
		return result;
	}

	@RequestMapping("/myjob/list")
	@ResponseBody
	public List<Map<String, Object>> getMyJobList(HttpServletRequest request) {
		LoginUser loginUser = (LoginUser) request.getSession().getAttribute("ariesuser");
		List<Map<String, Object>> result = new ArrayList<>();

		// Both work subdirectories are listed without a time or size filter (-1), then cut down to
		// files whose name prefix matches the caller's id.
		List<Map<String, Object>> profiles = FileUtil.getWorkFiles("profiles", -1, -1, false);
		List<Map<String, Object>> mustget = FileUtil.getWorkFiles("mustget", -1, -1, false);

		for (Map<String, Object> row : profiles) {
			String name = (String) row.get("name");
			if (extractUserName(name).equals(loginUser.getId())) {
				// Each row is tagged with its subdirectory so the client can pass it back as dir
				// to the download and delete endpoints.
				row.put("dir", "profiles");
				result.add(row);
			}
		}

		for (Map<String, Object> row : mustget) {
			String name = (String) row.get("name");
			if (extractUserName(name).equals(loginUser.getId())) {
				row.put("dir", "mustget");
				result.add(row);
			}
		}

		return result;
	}

	@RequestMapping("/myjob/download")
	public ResponseEntity<Void> downloadMustGetFile(@RequestParam long time, @RequestParam long size,
			@RequestParam String dir,

			HttpServletResponse response, WebRequest request) throws IOException {

		String workRoot = ServerPathUtil.getRootAbsPath(ConfigValue.work_path);
		// dir comes from the request, and the normalized path must stay under the work root, so a
		// value such as "../x" gets 404 before any listing.
		String root = workRoot + File.separator + dir;
		if (!new File(root).toPath().toAbsolutePath().normalize()
				.startsWith(new File(workRoot).toPath().toAbsolutePath().normalize())) {
			return new ResponseEntity<Void>(HttpStatus.NOT_FOUND);
		}
		// time and size pick out the file within dir.
		List<Map<String, Object>> files = FileUtil.getWorkFiles(dir, time, size, false);

		// An exact single match is checked for ownership and then streamed to the response, and no
		// match gives 404. With several matches nothing is streamed and OK is returned.
		if (files.size() == 1) {
			Map<String, Object> fileInfo = files.get(0);

			LoginUser loginUser = RequestUtils.getUser(request);
			// A missing user, or a file whose name prefix is another user's id, gets 403.
			if (loginUser == null || !extractUserName((String) fileInfo.get("name")).equals(loginUser.getId())) {
				return new ResponseEntity<Void>(HttpStatus.FORBIDDEN);
			}

			String path = root + File.separator + fileInfo.get("name");

			FileUtil.downloadLocalFile(path, response);
		} else if (files.size() == 0) {
			return new ResponseEntity<Void>(HttpStatus.NOT_FOUND);
		}

		return new ResponseEntity<Void>(HttpStatus.OK);
	}

	@RequestMapping(value = "/myjob/delete", method = RequestMethod.POST)
	@ResponseBody
	public boolean deleteMustGetFile(@RequestParam String dir, @RequestParam String name, WebRequest request) {
		String workRoot = ServerPathUtil.getRootAbsPath(ConfigValue.work_path);
		String root = workRoot + File.separator + dir;
		String path = root + File.separator + name;

		LoginUser loginUser = RequestUtils.getUser(request);
		// Ownership is checked on the submitted name before the path containment check, and a
		// failure of either returns false.
		if (loginUser == null || !extractUserName(name).equals(loginUser.getId())) {
			return false;
		}

		File file = new File(path);

		// Reject paths that resolve outside the work directory
		if (!file.toPath().toAbsolutePath().normalize()
				.startsWith(new File(workRoot).toPath().toAbsolutePath().normalize())) {
			return false;
		}

		// Only an existing regular file is deleted, and the result of File.delete is returned.
		if (file.exists() && file.isFile()) {
			return file.delete();
		}

		return false;
	}

	/**
	 * Removes the last underscore-separated token, e.g. "admin_x_dump.txt" splits into admin, x
	 * and dump.txt and becomes "admin_x". A name with no underscore gives the empty string.
	 */
	static String extractUserName(String path) {
		String[] tokens = path.split("_");
		String[] newTokens = new String[tokens.length - 1];
		if (newTokens.length > 0)
			System.arraycopy(tokens, 0, newTokens, 0, newTokens.length);

		return String.join("_", newTokens);
	}
}
