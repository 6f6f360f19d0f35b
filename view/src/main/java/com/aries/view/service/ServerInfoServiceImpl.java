/*
 * Answers version queries and manages SMTP and event-mail settings by delegating to SmtpDao and
 * MngEventMailDao. The data server version comes from a command sent to the domain's default
 * server, whose reply is read as a TMAP holding "versionNumber". The view server version comes
 * from the running jar. Either version becomes "Unknown" when it is missing. SMTP updates keep the
 * stored password when none is supplied, and listings blank the passwords before returning them.
 */
package com.aries.view.service;

import aries.lang.TMAP;
import aries.net.CommandRequest;
import aries.net.CommandResponse;
import aries.version.VersionFromRunningJar;

import com.aries.view.core.nio.CommandResponseUtil;
import com.aries.view.core.nio.DataServerCommandCaller;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.dao.MngEventMailDao;
import com.aries.view.dao.file.SmtpDao;
import com.aries.view.smtp.def.SMTPProtocolTypeDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ServerInfoServiceImpl implements ServerInfoService {

    private final SmtpDao smtpDao;
    private final MngEventMailDao mngEventMailDao;
    private final DomainService domainService;

    @Autowired
    public ServerInfoServiceImpl(SmtpDao smtpDao, MngEventMailDao mngEventMailDao, DomainService domainService) {
        this.smtpDao = smtpDao;
        this.mngEventMailDao = mngEventMailDao;
        this.domainService = domainService;
    }

    @Override
    public String getDataServer() throws DataServerException {
        CommandRequest commandRequest = new CommandRequest((short) 175,
                                                           (byte) 10,
                                                           new byte[0]);
        // Sends the empty-bodied request to the server returned by domainService.getDefaultSid,
        // with a call limit of 30 * 1000.
        CommandResponse res = DataServerCommandCaller
                .call(domainService.getDefaultSid(), commandRequest, 30 * 1000);
        TMAP tm = CommandResponseUtil.getDataAsTMAP(res);
        String version = tm.stringValue("versionNumber");
        return version == null ? "Unknown" : version;
    }

    @Override
    public String getViewServer() {
        String version = VersionFromRunningJar.getVersionNumberOrNull();
        return version != null ? version : "Unknown";
    }

    @Override
    public void saveSmtpInfo(String sender,
			     String smtpHost,
			     int smtpPort,
			     String smtpId,
			     String smtpPwd,
			     boolean isDebug,
			     boolean isAuth,
			     SMTPProtocolTypeDef smtpProtocol) {
        // The protocol is stored by its enum constant name, so a null protocol throws before
        // anything is saved.
        smtpDao.save(sender, smtpHost, smtpPort, smtpId, smtpPwd, isDebug, isAuth, smtpProtocol.name());
    }

    @Override
    public void updateSmtpInfo(long key,
			     String sender,
			     String smtpHost,
			     int smtpPort,
			     String smtpId,
			     String smtpPwd,
			     boolean isDebug,
			     boolean isAuth,
			     SMTPProtocolTypeDef smtpProtocol) {

        {
            Map<String, Object> old = smtpDao.get(key);
            // A null or blank password means "keep the current one", so the password from the
            // stored entry for this key is reused.
            if(smtpPwd == null || smtpPwd.trim().equals("")){
                smtpPwd = (String)old.get("password");
            }
        }
        smtpDao.update(key, sender, smtpHost, smtpPort, smtpId, smtpPwd, isDebug, isAuth, smtpProtocol.name());
    }

    @Override
    public void removeSmtpInfo(long key) {
        smtpDao.remove(key);
    }

    @Override
    public Map<String, Object> getSmtpInfo(long key) {
        // Key -1 stands for "no SMTP setting" and returns null without reaching the DAO.
        // getEventEmailInfo reports -1 for the same absent case.
        return key != -1? smtpDao.get(key): null;
    }

    @Override
    public List<Map<String, Object>> getSmtpInfoListAfterRemovePassword() {
        List<Map<String, Object>> list = smtpDao.list();
        for (Map<String, Object> item : list) {
            // Each map's password is overwritten with an empty string before the list goes to
            // callers.
            item.put("password", "");
        }
        return list;
    }

    @Override
    public void setEventEmailInfo(long smtpKey, String sender, String receivers) {
        mngEventMailDao.set(smtpKey, sender, receivers);
    }

    @Override
    @Deprecated
    public Map<String, Object> getEventEmailInfo() {
        Map<String, Object> result = new HashMap<>();
        Map<String, Object> info = mngEventMailDao.get();
        List<String> receivers = new ArrayList<>();
        // With no stored event-mail record, the defaults are returned: smtpKey -1, an empty sender
        // and an empty receivers array.
        if (info == null) {
            result.put("smtpKey", -1L);
            result.put("sender", "");
        } else {
            // smtpKey is parsed from its string form, so any stored value whose toString is a
            // number becomes a Long.
            result.put("smtpKey", Long.parseLong(info.get("smtpKey").toString()));
            result.put("sender", info.get("sender"));
            // Receivers are stored as one newline-separated string, and empty lines are dropped,
            // so "r1\n\nr2" yields the two receivers r1 and r2.
            String[] receiverArr = ((String) info.get("receivers")).split("\\n");
            for (String receiver : receiverArr) {
                if( !receiver.equals("") ){
                    receivers.add(receiver);
                }
            }
        }
        result.put("receivers", receivers.toArray(new String[0]));
        return result;
    }
}
