/*
 * While the socket is open, a logged-in user's connection is kept in the shared
 * PushUser.pushWebSocketMap. On opening, it is sent the system events and notices. Incoming
 * messages are ignored, and a user without an id gets no PushUser, so the socket does nothing.
 */
package com.aries.view.websocket;

import com.aries.view.Logger;
import com.aries.view.cache.systemevent.SystemEventStreamTransfer;
import com.aries.view.domain.LoginUser;
import com.aries.view.push.PushUser;
import com.aries.view.service.UserService;

import java.io.IOException;

import javax.servlet.ServletContext;

import org.json.JSONException;

public class PushHandler extends AbstractWebsocketHandler {

    private PushUser pushUser;

    PushHandler(ServletContext servletContext, LoginUser loginUser) {

        super(servletContext, loginUser, WebsocketType.PUSH);

        // Without an id pushUser stays null, and both hooks skip all work.
        if(loginUser.getId() != null) {
            UserService userService = webApplicationContext.getBean(UserService.class);
            this.pushUser = new PushUser();
            this.pushUser.setUser(userService.find(loginUser.getId()));
            this.pushUser.setSession(loginUser.getSessionId());
            this.pushUser.setServletContext(servletContext);
        }
    }

    @Override
    protected void onOpenProcess() {
        if(pushUser != null) {
            this.pushUser.setSocket(connectionWithDataCheck);
            // Keyed by pushUser.hashCode(); onCloseProcess removes by the same key, so that value
            // must stay stable while the socket is open.
            PushUser.pushWebSocketMap.put(pushUser.hashCode(), pushUser);

            SystemEventStreamTransfer systemEventStreamTransfer = SystemEventStreamTransfer.getSystemEventStreamTransfer(webApplicationContext);
            try {
                // An IOException is ignored and a JSONException is logged; neither closes the
                // socket or undoes the registration.
                systemEventStreamTransfer.sendSystemEventsNNoticesOnLoading(pushUser);
            } catch (IOException e) {
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
    }

    @Override
    protected void onCloseProcess(String message) {
        if(pushUser != null) {
            PushUser.pushWebSocketMap.remove(pushUser.hashCode());
        }
    }

	@Override
	public void onMessageProcess(String message) {
	}
}
