/*
 * Persists system-event notice preferences in two domain-scoped property stores, one for on-screen
 * notices and one for email. Each store holds an "isActive" flag and a "settings" record, and the
 * email store also holds sender details under "emailSendingInfo". Setters serialize aries.lang
 * values with toBytes. Getters decode them with TypeUtil.next and fall back to
 * SystemEventNoticeDefault values when a key has never been written.
 */
package com.aries.view.dao.file;

import aries.lang.BOOL;
import aries.lang.BYTE;
import aries.lang.LONG_STRING;
import aries.lang.LONG_STRINGS;
import aries.lang.TMAP;
import aries.lang.TypeUtil;

import com.aries.data.db.PropertyDB;
import com.aries.view.constant.SystemEventNoticeDefault;
import com.aries.view.dao.NoticeSystemEventDAO;
import com.aries.view.db.DomainScopePropertyDB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class NoticeSystemEventDAOImpl implements NoticeSystemEventDAO {

    /**
     * Both stores use scope 0 and are obtained once when the class loads, so every instance of
     * this DAO reads and writes the same data.
     */
    private static final PropertyDB screenDB = DomainScopePropertyDB.getInstance((short) 0, "mng_notice_systemevent_screen");
    private static final PropertyDB emailDB = DomainScopePropertyDB.getInstance((short) 0, "mng_notice_systemevent_email");

    @Override
    public void permitOnScreen(boolean isActive) {
        screenDB.put("isActive", new BOOL(isActive).toBytes());
    }

    @Override
    public boolean isActiveOnScreen() {
        byte[] bytes = screenDB.get("isActive");
        // Screen notices count as enabled until permitOnScreen has stored a flag; the email flag
        // below defaults the other way.
        if (bytes == null) return true; // default value
        return ((BYTE) TypeUtil.next(bytes, 0)).isTrue();
    }

    @Override
    public Map<Short, Map<String, Object>> getSettingsOnScreen() {
        byte[] bytes = screenDB.get("settings");
        // With nothing stored, the shared default constant is returned as is; otherwise
        // createDefaultSettingsOnScreen supplies the base map that stored rows are laid over.
        if (bytes == null) return SystemEventNoticeDefault.DEFAULT_SETTINGS_SCREEN;
        Map<Short, Map<String, Object>> settingsMap = SystemEventNoticeDefault.createDefaultSettingsOnScreen();
        TMAP settings = (TMAP) TypeUtil.next(bytes, 0);
        // Each stored row replaces the default entry for its type as a whole, and types never
        // saved keep their defaults. Keys are the type as a decimal string, e.g. type 3 is stored
        // under "3" and parsed back to (short) 3.
        Enumeration keys = settings.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            TMAP row = (TMAP) settings.get(key);
            boolean isActive = ((BYTE) row.get("isActive")).isTrue();
            Map<String, Object> mapFromDB = new HashMap<>();
            mapFromDB.put("isActive", isActive);
            mapFromDB.put("inactiveDataserverList", Arrays.asList(((LONG_STRINGS) row.get("inactiveDataserverList")).value));
            settingsMap.put(Short.parseShort(key), mapFromDB);
        }
        return settingsMap;
    }

    @Override
    public void setSettingOnScreen(short type, boolean isActive, List<String> inactiveDataserverList) {
        // Read-modify-write: the existing settings record is decoded, only the row for this type
        // is replaced, and the whole record is written back, so rows for other types are kept.
        byte[] bytes = screenDB.get("settings");
        TMAP settings = bytes == null ? new TMAP() : (TMAP) TypeUtil.next(bytes, 0);
        TMAP row = new TMAP();
        row.put("isActive", new BOOL(isActive));
        row.put("inactiveDataserverList", new LONG_STRINGS(inactiveDataserverList.toArray(new String[0])));
        settings.put(String.valueOf(type), row);
        screenDB.put("settings", settings.toBytes());
    }

    @Override
    public boolean isActiveOnEmail() {
        byte[] bytes = emailDB.get("isActive");
        // Email notices stay off until permitOnEmail has stored a flag.
        if (bytes == null) return false;
        return ((BYTE) TypeUtil.next(bytes, 0)).isTrue();
    }

    @Override
    public void permitOnEmail(boolean isActive) {
        emailDB.put("isActive", new BOOL(isActive).toBytes());
    }

    @Override
    public Map<String, Object> getEmailInfo() {
        byte[] bytes = emailDB.get("emailSendingInfo");
        // A missing record decodes as an empty TMAP so the lookups below still run; receivers
        // falls back to an empty list when absent.
        TMAP emailSendingInfo = bytes == null ? new TMAP() : (TMAP) TypeUtil.next(bytes, 0);
        Map<String, Object> result = new HashMap<>();
        result.put("smtpKey", emailSendingInfo.stringValue("smtpKey"));
        result.put("senderName", emailSendingInfo.stringValue("senderName"));
        result.put("receivers", emailSendingInfo.get("receivers") != null ? Arrays.asList(((LONG_STRINGS) emailSendingInfo.get("receivers")).value) : new ArrayList<>());
        return result;
    }

    @Override
    public void setEmailInfo(String smtpKey, String senderName, String[] receivers) {
        // Builds a new record each time rather than merging, so all three fields are overwritten
        // together.
        TMAP row = new TMAP();
        row.put("smtpKey", new LONG_STRING(smtpKey));
        row.put("senderName", new LONG_STRING(senderName));
        row.put("receivers", new LONG_STRINGS(receivers));
        emailDB.put("emailSendingInfo", row.toBytes());
    }

    @Override
    public void setSettingOnEmail(short type, boolean isActive, List<String> activeDataserverList) {
        byte[] bytes = emailDB.get("settings");
        TMAP settings = bytes == null ? new TMAP() : (TMAP) TypeUtil.next(bytes, 0);
        TMAP row = new TMAP();
        row.put("isActive", new BOOL(isActive));
        row.put("activeDataserverList", new LONG_STRINGS(activeDataserverList.toArray(new String[0])));
        settings.put(String.valueOf(type), row);
        emailDB.put("settings", settings.toBytes());
    }

    @Override
    public Map<Short, Map<String, Object>> getSettingsOnEmail() {
        byte[] bytes = emailDB.get("settings");
        // Mirrors getSettingsOnScreen, reading "activeDataserverList" instead of the inactive
        // list.
        if (bytes == null) return SystemEventNoticeDefault.DEFAULT_SETTINGS_EMAIL;
        Map<Short, Map<String, Object>> settingsMap = SystemEventNoticeDefault.createDefaultSettingsOnEmail();
        TMAP settings = (TMAP) TypeUtil.next(bytes, 0);
        Enumeration keys = settings.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            TMAP row = (TMAP) settings.get(key);
            boolean isActive = ((BYTE) row.get("isActive")).isTrue();
            Map<String, Object> mapFromDB = new HashMap<>();
            mapFromDB.put("isActive", isActive);
            mapFromDB.put("activeDataserverList", Arrays.asList(((LONG_STRINGS) row.get("activeDataserverList")).value));
            settingsMap.put(Short.parseShort(key), mapFromDB);
        }
        return settingsMap;
    }
}
