/*
 * Declares the server information operations: the version strings of the data server and the view
 * server, the management of stored SMTP settings by numeric key, and the sender and receivers used
 * for event emails.
 */
package com.aries.view.service;

import com.aries.view.core.nio.DataServerException;
import com.aries.view.smtp.def.SMTPProtocolTypeDef;

import java.util.List;
import java.util.Map;

public interface ServerInfoService {

    String getDataServer() throws DataServerException;

    String getViewServer();

    void saveSmtpInfo(String sender,
		      String smtpHost,
		      int smtpPort,
		      String smtpId,
		      String smtpPwd,
		      boolean isDebug,
		      boolean isAuth,
		      SMTPProtocolTypeDef smtpProtocol);

    void updateSmtpInfo(long key,
                        String sender,
                        String smtpHost,
                        int smtpPort,
                        String smtpId,
                        String smtpPwd,
                        boolean isDebug,
                        boolean isAuth,
                        SMTPProtocolTypeDef smtpProtocol);

    void removeSmtpInfo(long key);

    /**
     * Returns every stored SMTP setting with its password blanked out.
     */
    List<Map<String, Object>> getSmtpInfoListAfterRemovePassword();

    Map<String, Object> getSmtpInfo(long key);

    void setEventEmailInfo(long smtpKey, String sender, String receivers);

    Map<String, Object> getEventEmailInfo();
}
