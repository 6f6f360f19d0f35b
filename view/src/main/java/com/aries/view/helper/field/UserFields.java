/*
 * Property-name keys for a user record: account and contact details, login tracking, default menu,
 * preferences, and notification and sound settings. Unlike the statistics key classes, it builds
 * no name collection.
 */
package com.aries.view.helper.field;

public class UserFields {

	public static final String id = "id" ;
	public static final String groupId = "groupId" ;
	public static final String password = "password" ;
	public static final String name = "name" ;
	public static final String email = "email" ;
	public static final String company = "company" ;
	public static final String dept = "dept" ;
	public static final String jobTitle = "jobTitle" ;
	public static final String phone = "phone" ;
	public static final String cellphone = "cellphone" ;
	/**
	 * Last-login address, date and time, kept as separate keys, are followed by the login count,
	 * failed-login count and lock flag.
	 */
	public static final String lastIp = "lastIp" ;
	public static final String lastDt = "lastDt" ;
	public static final String lastTm = "lastTm" ;
	public static final String loginCnt = "loginCnt" ;
	public static final String loginFailCnt = "loginFailCnt" ;
	public static final String loginLock = "loginLock" ;
	
	/**
	 * The default menu is described by three parallel keys: id, name and code.
	 */
	public static final String defaultMenuId = "defaultMenuId" ;
	public static final String defaultMenuName = "defaultMenuName" ;
	public static final String defaultMenuCode = "defaultMenuCode" ;
	
	public static final String userType = "userType" ;
	
	public static final String language = "language" ;
	public static final String changePwdDt = "changePwdDt" ;
	public static final String checkAlarmDt = "checkAlarmDt" ;
	public static final String themeName = "themeName" ;
	
	/**
	 * Each push flag selects a delivery channel: browser, desktop or sound. emailPush is declared
	 * separately below.
	 */
	public static final String browserPush = "browserPush" ;
	public static final String desktopPush = "desktopPush" ;
	public static final String soundPush = "soundPush" ;
	
	/**
	 * One sound key for each alarm level: normal, warning and fatal.
	 */
	public static final String normalSound = "normalSound" ;
	public static final String warningSound = "warningSound" ;
	public static final String fatalSound = "fatalSound" ;
	
	public static final String expandedDashboardTargetCount = "expandedDashboardTargetCount" ;
	
	public static final String emailPush = "emailPush" ;
	
	public static final String adapterMode = "adapterMode" ;
	
}
