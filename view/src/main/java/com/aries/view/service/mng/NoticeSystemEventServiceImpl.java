/*
 * Thin Spring service that passes each notice system event call to the injected
 * NoticeSystemEventDAO. Getters return the DAO's result unchanged. Every setter returns true once
 * the DAO call returns normally, so false is never returned and failure shows up only as an
 * exception from the DAO.
 */
package com.aries.view.service.mng;

import com.aries.view.dao.NoticeSystemEventDAO;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NoticeSystemEventServiceImpl implements NoticeSystemEventService {
    private final NoticeSystemEventDAO noticeSystemEventDAO;

    @Autowired
    public NoticeSystemEventServiceImpl(NoticeSystemEventDAO noticeSystemEventDAO) {
        this.noticeSystemEventDAO = noticeSystemEventDAO;
    }

    @Override
    public boolean isActiveOnScreen() {
        return noticeSystemEventDAO.isActiveOnScreen();
    }

    @Override
    public boolean permitOnScreen(boolean isActive) {
        noticeSystemEventDAO.permitOnScreen(isActive);

        return true;
    }

    @Override
    public Map<Short, Map<String, Object>> getSettingsOnScreen() {
        return noticeSystemEventDAO.getSettingsOnScreen();
    }

    @Override
    public boolean setSettingOnScreen(short event, boolean isActive, List<String> inactiveDataserverList) {
        noticeSystemEventDAO.setSettingOnScreen(event, isActive, inactiveDataserverList);
        return true;
    }

    @Override
    public boolean isActiveOnEmail() {
        return noticeSystemEventDAO.isActiveOnEmail();
    }

    @Override
    public boolean permitOnEmail(boolean isActive) {
        noticeSystemEventDAO.permitOnEmail(isActive);

        return true;
    }

    @Override
    public boolean setEmailInfo(String smtpKey, String senderName, String[] receivers) {
        noticeSystemEventDAO.setEmailInfo(smtpKey, senderName, receivers);

        return true;
    }

    @Override
    public Map<String, Object> getEmailInfo() {
        return noticeSystemEventDAO.getEmailInfo();
    }

    @Override
    public boolean setSettingOnEmail(short event, boolean isActive, List<String> activeDataserverList) {
        noticeSystemEventDAO.setSettingOnEmail(event, isActive, activeDataserverList);

        return true;
    }

    @Override
    public Map<Short, Map<String, Object>> getSettingsOnEmail() {
        return noticeSystemEventDAO.getSettingsOnEmail();
    }
}
