/*
 * Holds a web user's id, name, group, language, browser, theme and session details. It answers
 * admin and permission checks through the group. Every constructor stamps lastDt with the creation
 * time, and no setter changes it later. The class is Serializable with a fixed serialVersionUID.
 */
package com.aries.view.domain;

import java.io.Serializable;

public class LoginUser implements Serializable {
    private static final long serialVersionUID = -507838803698229735L;
    private String id;
    private String clientIp;
    private String name;
    private Group group;
    private String language;
    private String browser;
    private boolean realLogIn;
    private long lastDt;
    private String sessionId;
    private String themeName;
    /**
     * The field initializer gives 10 whichever constructor runs.
     */
    private int expandedDashboardTargetCount=10;
    private String uniqueAccessUrl;

    public LoginUser(){
        // Creates a user with null id and name and realLogIn false, and leaves group null.
        this(null,null,false);
    }
    
    public LoginUser(String id,String name,boolean realLogIn){
        this.lastDt=System.currentTimeMillis();
        this.id=id;
        this.name=name;
        this.realLogIn=realLogIn;
    }
    
    /**
     * Sets only language and browser. id and group stay null, so checkPermission returns false and
     * isAdmin returns false.
     */
    public LoginUser(String language,String browser){
        this.lastDt=System.currentTimeMillis();
        this.language=language;
        this.browser=browser;
    }
    
    public LoginUser(String id, Group group,String themeName,String language) {
        this.lastDt=System.currentTimeMillis();
        this.id = id;
        this.group = group;
        this.themeName= themeName;
        this.language= language;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp=clientIp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public boolean isAdmin() {
        // True only when a group is set and its id equals "admin". A group with a null id also
        // gives false.
        return (group!=null)?"admin".equals(group.getId()):false;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language=language;
    }

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser=browser;
    }

    public boolean isRealLogIn() {
        return realLogIn;
    }

    public void setRealLogIn(boolean realLogIn) {
        this.realLogIn = realLogIn;
    }

    public long getLastDt() {
        return lastDt;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName=themeName;
    }
    
    /**
     * Suppose the group's authority map holds type 1 as true and type 2 as false: type 1 gives
     * true, type 2 gives false, and an absent type 3 gives false. A null group or null id gives
     * false, and a stored null value gives false through Boolean.TRUE.equals.
     */
    public boolean checkPermission(short type) {
        if(group==null || getId()==null) return false;
        if(!this.group.getFunctionalAuthority().containsKey(type)) return false;
        return Boolean.TRUE.equals(group.getFunctionalAuthority().get(type));
    }
    
    public int getExpandedDashboardTargetCount() {
        return expandedDashboardTargetCount;
    }

    public void setExpandedDashboardTargetCount(int expandedDashboardTargetCount) {
        this.expandedDashboardTargetCount = expandedDashboardTargetCount;
    }

    public String getUniqueAccessUrl() {
        return uniqueAccessUrl;
    }

    public void setUniqueAccessUrl(String uniqueAccessUrl) {
        this.uniqueAccessUrl = uniqueAccessUrl;
    }
    
}
