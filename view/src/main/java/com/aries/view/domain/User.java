package com.aries.view.domain;

import aries.lang.BOOL;
import aries.lang.INT;
import aries.lang.STRING;
import aries.lang.TMAP;

/** A view user, stored as a TMAP in the user key/value store. */
public class User {
	private String id = "";
	private String password = "";
	private String name = "";
	private String groupId = "";
	private String email = "";
	private String company = "";
	private String dept = "";
	private String jobTitle = "";
	private String cellphone = "";
	private String language = "";
	private String themeName = "";
	private String defaultMenuCode = "";
	private String changePwdDt = "";
	private String lastDt = "";
	private String checkAlarmDt = "";
	private int loginFailCnt;
	private boolean loginLock;
	private boolean adapterMode;
	private boolean browserPush;
	private boolean desktopPush;
	private boolean soundPush;
	private boolean emailPush;
	private boolean fatalSound = true;
	private boolean warningSound = true;
	private boolean normalSound = true;
	private int expandedDashboardTargetCount = 10;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getThemeName() {
		return themeName;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	public String getDefaultMenuCode() {
		return defaultMenuCode;
	}

	public void setDefaultMenuCode(String defaultMenuCode) {
		this.defaultMenuCode = defaultMenuCode;
	}

	public String getChangePwdDt() {
		return changePwdDt;
	}

	public void setChangePwdDt(String changePwdDt) {
		this.changePwdDt = changePwdDt;
	}

	public String getLastDt() {
		return lastDt;
	}

	public void setLastDt(String lastDt) {
		this.lastDt = lastDt;
	}

	public String getCheckAlarmDt() {
		return checkAlarmDt;
	}

	public void setCheckAlarmDt(String checkAlarmDt) {
		this.checkAlarmDt = checkAlarmDt;
	}

	public int getLoginFailCnt() {
		return loginFailCnt;
	}

	public void setLoginFailCnt(int loginFailCnt) {
		this.loginFailCnt = loginFailCnt;
	}

	public boolean isLoginLock() {
		return loginLock;
	}

	public void setLoginLock(boolean loginLock) {
		this.loginLock = loginLock;
	}

	public boolean isAdapterMode() {
		return adapterMode;
	}

	public void setAdapterMode(boolean adapterMode) {
		this.adapterMode = adapterMode;
	}

	public boolean isBrowserPush() {
		return browserPush;
	}

	public void setBrowserPush(boolean browserPush) {
		this.browserPush = browserPush;
	}

	public boolean isDesktopPush() {
		return desktopPush;
	}

	public void setDesktopPush(boolean desktopPush) {
		this.desktopPush = desktopPush;
	}

	public boolean isSoundPush() {
		return soundPush;
	}

	public void setSoundPush(boolean soundPush) {
		this.soundPush = soundPush;
	}

	public boolean isEmailPush() {
		return emailPush;
	}

	public void setEmailPush(boolean emailPush) {
		this.emailPush = emailPush;
	}

	public boolean isFatalSound() {
		return fatalSound;
	}

	public void setFatalSound(boolean fatalSound) {
		this.fatalSound = fatalSound;
	}

	public boolean isWarningSound() {
		return warningSound;
	}

	public void setWarningSound(boolean warningSound) {
		this.warningSound = warningSound;
	}

	public boolean isNormalSound() {
		return normalSound;
	}

	public void setNormalSound(boolean normalSound) {
		this.normalSound = normalSound;
	}

	public int getExpandedDashboardTargetCount() {
		return expandedDashboardTargetCount;
	}

	public void setExpandedDashboardTargetCount(int expandedDashboardTargetCount) {
		this.expandedDashboardTargetCount = expandedDashboardTargetCount;
	}

	public TMAP toMap() {
		TMAP map = new TMAP();
		if (id != null) map.put("id", new STRING(id));
		if (password != null) map.put("password", new STRING(password));
		if (name != null) map.put("name", new STRING(name));
		if (groupId != null) map.put("groupId", new STRING(groupId));
		if (email != null) map.put("email", new STRING(email));
		if (company != null) map.put("company", new STRING(company));
		if (dept != null) map.put("dept", new STRING(dept));
		if (jobTitle != null) map.put("jobTitle", new STRING(jobTitle));
		if (cellphone != null) map.put("cellphone", new STRING(cellphone));
		if (language != null) map.put("language", new STRING(language));
		if (themeName != null) map.put("themeName", new STRING(themeName));
		if (defaultMenuCode != null) map.put("defaultMenuCode", new STRING(defaultMenuCode));
		if (changePwdDt != null) map.put("changePwdDt", new STRING(changePwdDt));
		if (lastDt != null) map.put("lastDt", new STRING(lastDt));
		if (checkAlarmDt != null) map.put("checkAlarmDt", new STRING(checkAlarmDt));
		map.put("loginFailCnt", new INT(loginFailCnt));
		map.put("loginLock", new BOOL(loginLock));
		map.put("adapterMode", new BOOL(adapterMode));
		map.put("browserPush", new BOOL(browserPush));
		map.put("desktopPush", new BOOL(desktopPush));
		map.put("soundPush", new BOOL(soundPush));
		map.put("emailPush", new BOOL(emailPush));
		map.put("fatalSound", new BOOL(fatalSound));
		map.put("warningSound", new BOOL(warningSound));
		map.put("normalSound", new BOOL(normalSound));
		map.put("expandedDashboardTargetCount", new INT(expandedDashboardTargetCount));
		return map;
	}

	public void fromMap(TMAP map) {
		id = map.stringValue("id");
		password = map.stringValue("password");
		name = map.stringValue("name");
		groupId = map.stringValue("groupId");
		email = map.stringValue("email");
		company = map.stringValue("company");
		dept = map.stringValue("dept");
		jobTitle = map.stringValue("jobTitle");
		cellphone = map.stringValue("cellphone");
		language = map.stringValue("language");
		themeName = map.stringValue("themeName");
		defaultMenuCode = map.stringValue("defaultMenuCode");
		changePwdDt = map.stringValue("changePwdDt");
		lastDt = map.stringValue("lastDt");
		checkAlarmDt = map.stringValue("checkAlarmDt");
		loginFailCnt = map.intValue("loginFailCnt");
		loginLock = map.boolValue("loginLock");
		adapterMode = map.boolValue("adapterMode");
		browserPush = map.boolValue("browserPush");
		desktopPush = map.boolValue("desktopPush");
		soundPush = map.boolValue("soundPush");
		emailPush = map.boolValue("emailPush");
		if (map.containsKey("fatalSound")) fatalSound = map.boolValue("fatalSound");
		if (map.containsKey("warningSound")) warningSound = map.boolValue("warningSound");
		if (map.containsKey("normalSound")) normalSound = map.boolValue("normalSound");
		if (map.containsKey("expandedDashboardTargetCount")) expandedDashboardTargetCount = map.intValue("expandedDashboardTargetCount");
	}
}

