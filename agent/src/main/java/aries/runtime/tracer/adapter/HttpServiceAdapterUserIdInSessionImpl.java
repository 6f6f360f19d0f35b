/*
 * Tags a traced HTTP request with a user id read from its existing session. Every other hook of
 * this HTTP service adapter does nothing: it never rejects a request or message and reports no
 * exception text.
 */
package aries.runtime.tracer.adapter;

import aries.base.config.ConfigCache;
import aries.runtime.IAdapterHttpService;
import aries.runtime.tracer.wrapper.ActiveObjectWrapper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class HttpServiceAdapterUserIdInSessionImpl extends AbstractDefaultAdapter implements IAdapterHttpService {

    @Override
    public boolean reject(Object request, Object response, Object activeObjectWrapper) {
        return false;
    }

    @Override
    public boolean rejectMessage(Object request, Object response, Object activeObjectWrapper) {
        return false;
    }

    @Override
    public void start(Object request, Object response, Object activeObjectWrapper) {
        if (request != null) {
            HttpServletRequest httpServletRequest = (HttpServletRequest) request;
            // Passing false returns null rather than creating a session, so a request without a
            // session leaves the user id unset, and tracing never adds a session.
            HttpSession session = httpServletRequest.getSession(false);
            if (session != null) {
                // The session attribute name comes from the config key userid_by_http_session, and
                // a missing or empty value falls back to "userid".
                String userId_user_by_http_session = ConfigCache.getValue("userid_by_http_session");
                if (userId_user_by_http_session == null || userId_user_by_http_session.length() == 0) {
                    userId_user_by_http_session = "userid";
                }
                String userId = (String) session.getAttribute(userId_user_by_http_session);
                // The id is stored only when the attribute is present and the wrapper really is an
                // ActiveObjectWrapper; anything else is ignored.
                if (userId != null && activeObjectWrapper instanceof ActiveObjectWrapper) {
                    ActiveObjectWrapper activeObject = (ActiveObjectWrapper) activeObjectWrapper;
                    activeObject.setUserId(userId);
                }
            }
        }
    }

    @Override
    public void end(Object request, Object response, Object activeObjectWrapper, Throwable throwable) {

    }

    @Override
    public void interceptServicePerformance(Object xviewPointRecordWrapper) {

    }

    @Override
    public String catchException(Throwable throwable) {
        return null;
    }
}
