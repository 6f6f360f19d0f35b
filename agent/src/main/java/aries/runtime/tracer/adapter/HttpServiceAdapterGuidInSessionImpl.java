/*
 * At request start, copies a GUID from an existing HTTP session onto the active object, reading
 * the session attribute named by the guid_by_http_session config entry. The other hooks do
 * nothing, and nothing is rejected.
 */
package aries.runtime.tracer.adapter;

import aries.base.config.ConfigRegister;
import aries.runtime.IAdapterHttpService;
import aries.runtime.tracer.wrapper.ActiveObjectWrapper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class HttpServiceAdapterGuidInSessionImpl extends AbstractDefaultAdapter implements IAdapterHttpService {

    @Override
    public boolean reject(Object request, Object response, Object activeObject) {
        return false;
    }

    @Override
    public boolean rejectMessage(Object request, Object response, Object activeObject) {
        return false;
    }

    @Override
    public void start(Object request, Object response, Object activeObject) {
        if (request == null) {
            return;
        }
        HttpServletRequest httpServletRequest = (HttpServletRequest) request;
        // getSession(false) never creates a session, so requests without one are left untouched.
        HttpSession session = httpServletRequest.getSession(false);
        if (session == null) {
            return;
        }

        String guidString = ConfigRegister.find("guid_by_http_session");
        // A missing or empty config entry falls back to the attribute name "guid".
        if (guidString == null || guidString.length() == 0) {
            guidString = "guid";
        }

        final String guid = (String) session.getAttribute(guidString);
        // The GUID is set only when the attribute is present and the active object is an
        // ActiveObjectWrapper.
        if (guid != null && activeObject instanceof ActiveObjectWrapper) {
            ActiveObjectWrapper aow = (ActiveObjectWrapper) activeObject;
            aow.setGuid(guid);
        }
    }

    @Override
    public void end(Object request, Object response, Object activeObject, Throwable throwable) {
    }

    @Override
    public void interceptServicePerformance(Object activePointRecordWrapper) {

    }

    @Override
    public String catchException(Throwable t) {
        return null;
    }
}
