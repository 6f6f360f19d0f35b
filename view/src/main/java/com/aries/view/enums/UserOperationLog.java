package com.aries.view.enums;

/** User operations written to the operation log, by request path. */
public enum UserOperationLog {
	USER_SAVE("/user/save", "Save user"),
	USER_REMOVE("/user/remove", "Remove user"),
	USER_MODIFY_ADMIN("/user/modify/admin", "Modify user by administrator"),
	USER_MODIFY_SELF("/user/modify/self", "Modify own user information"),
	USER_MODIFY_PASSWORD("/user/modify/password", "Change password"),
	PASSWORD_POLICY_SAVE("/user/password/policy/save", "Save password policy"),
	LOGIN_USER_POLICY_SAVE("/user/loginuser/policy/save", "Save login user policy"),
	GROUP_SAVE("/group/save", "Save group"),
	GROUP_REMOVE("/group/remove", "Remove group"),
	THREAD_KILL("/activeService/detail/threadkill", "Kill thread of active service"),
	AGENT_CONTROL("/agent/control", "Control agent"),
	AGENT_GC("/agent/gc", "Run garbage collection on agent"),
	SERVICE_DUMP("/agent/serviceDump", "Create service dump"),
	SERVICE_DUMP_DELETE("/agent/serviceDumpDelete", "Delete service dump"),
	LOGOUT("/logout", "Logout");

	private final String path;
	private final String log;

	UserOperationLog(String path, String log) {
		this.path = path;
		this.log = log;
	}

	/** @param url request URL, with or without scheme, host and query */
	public static String getLog(String url) {
		if (url == null) {
			return null;
		}
		String path = url;
		int scheme = path.indexOf("://");
		if (scheme >= 0) {
			int slash = path.indexOf('/', scheme + 3);
			path = slash >= 0 ? path.substring(slash) : "/";
		}
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		while (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		for (UserOperationLog op : values()) {
			if (op.path.equals(path)) {
				return op.log;
			}
		}
		return null;
	}
}
