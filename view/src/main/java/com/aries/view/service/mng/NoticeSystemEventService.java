/*
 * Contract for reading and changing how system events are announced, on screen and by email. It
 * covers one on/off switch per channel, per-event settings keyed by short event code, and the
 * email sender details. The screen setter takes inactive data servers, while the email setter
 * takes active ones.
 */
package com.aries.view.service.mng;

import java.util.List;
import java.util.Map;

public interface NoticeSystemEventService {
    boolean isActiveOnScreen();
    boolean permitOnScreen(boolean isActive);

    Map<Short, Map<String, Object>> getSettingsOnScreen();

    boolean setSettingOnScreen(short event, boolean isActive, List<String> inactiveDataserverList);
    boolean isActiveOnEmail();
    boolean permitOnEmail(boolean isActive);

    boolean setEmailInfo(String smtpKey, String senderName, String[] receivers);
    Map<String, Object> getEmailInfo();

    boolean setSettingOnEmail(short event, boolean isActive, List<String> activeDataserverList);
    Map<Short, Map<String, Object>> getSettingsOnEmail();
}
