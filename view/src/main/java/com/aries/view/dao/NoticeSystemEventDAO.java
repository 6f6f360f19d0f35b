/*
 * System event notice settings for screen and email. Each channel has an on/off switch and
 * per-event-id entries with a mandatory flag and a target or address list. Email also has a
 * server, sender and receivers, and per-event settings come back as maps keyed by event id.
 */
package com.aries.view.dao;

import java.util.List;
import java.util.Map;

public interface NoticeSystemEventDAO {

    void permitOnScreen(boolean permit);

    boolean isActiveOnScreen();

    Map<Short,Map<String,Object>> getSettingsOnScreen();

    void setSettingOnScreen(short eventId,boolean isMandatory,List<String> targets);

    boolean isActiveOnEmail();

    void permitOnEmail(boolean permit);

    Map<String,Object> getEmailInfo();

    void setEmailInfo(String server,String sender,String[] receivers);

    void setSettingOnEmail(short eventId,boolean isMandatory,List<String> address);

    Map<Short,Map<String,Object>> getSettingsOnEmail();
}
