/*
 * Base Jetty WebSocket listener that keeps per-type connection and inbound-size counters in
 * WebsocketMonitor and forwards lifecycle events to subclass hooks. On connect it wraps the Jetty
 * session in a ConnectionWithDataCheck before calling onOpenProcess, so subclasses can use that
 * field from the hook onward. Each text message first re-checks the login stored in the HTTP
 * session. An expired login closes the socket with code 3400, and the message never reaches
 * onMessageProcess.
 */
package com.aries.view.websocket;

import com.aries.view.Logger;
import com.aries.view.domain.LoginUser;
import com.aries.view.selfmonitor.WebsocketMonitor;

import javax.servlet.ServletContext;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketListener;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public abstract class AbstractWebsocketHandler implements WebSocketListener {

    protected WebApplicationContext webApplicationContext;
    /**
     * Set only in onWebSocketConnect and null before it.
     */
    ConnectionWithDataCheck connectionWithDataCheck;
    protected LoginUser user;
    private WebsocketType type;

    AbstractWebsocketHandler(ServletContext context, LoginUser user, WebsocketType type) {
        // Spring's getRequiredWebApplicationContext throws IllegalStateException when no root
        // context is registered, so construction fails instead of keeping a null context.
        this.webApplicationContext = WebApplicationContextUtils.getRequiredWebApplicationContext(context);
        this.user = user;
        this.type = type;
    }

    @Override
    public void onWebSocketConnect(Session session) {
        // Paired with the decrement in onWebSocketClose; the monitor map needs an entry for type,
        // or get returns null here.
        WebsocketMonitor.INSTANCE.getResourceByType().get(type).getWsCount().incrementAndGet();
        this.connectionWithDataCheck = new ConnectionWithDataCheck(session, type);
        onOpenProcess();
    }

    protected abstract void onOpenProcess();

    @Override
    public void onWebSocketClose(int statusCode, String reason) {
        WebsocketMonitor.INSTANCE.getResourceByType().get(type).getWsCount().decrementAndGet();
        // Expected close codes are not logged.
        if (statusCode != 1000 && statusCode != 1001 && statusCode != 3300 && statusCode != 3400 && statusCode != 3200 && statusCode != 1011) {
            Logger.warn(this.getClass().getName() + "closeCode = " + statusCode + " " + reason);
        }
        onCloseProcess(reason);
    }

    protected abstract void onCloseProcess(String reason);

    @Override
    public void onWebSocketError(Throwable cause) {
    }

    @Override
    public void onWebSocketBinary(byte[] payload, int offset, int len) {
    }

    @Override
    public void onWebSocketText(String message) {
        // Counts characters, not encoded bytes, and counts every message, including ones later
        // dropped for an expired login.
        WebsocketMonitor.INSTANCE.getResourceByType().get(type).getInBoundBytes().addAndGet(message.length());
        boolean isValidSession = checkValidSessionAndWebsocketClose();
        if(isValidSession) {
            onMessageProcess(message);
        }
    }

    protected abstract void onMessageProcess(String message);

    /**
     * Closes the connection when the login session is no longer valid.
     */
    private boolean checkValidSessionAndWebsocketClose() {
        LoginUser loginUser = connectionWithDataCheck.getLoginUser();
        if(loginUser == null || !loginUser.isRealLogIn()) {
            connectionWithDataCheck.getSession().close(3400, "session is expired.");
            return false;
        }
        return true;
    }
}
