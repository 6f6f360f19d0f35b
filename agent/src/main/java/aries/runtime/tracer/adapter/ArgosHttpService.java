/*
 * At request start, writes a generated key into a response header when the request opts in through
 * a "JAKey" header, a "JAKey" substring in the User-Agent, or a cookie named "JAKey", checked in
 * that order. The key joins the active object's transaction id, start time and the configured
 * domain_id with underscores. The other hooks do nothing, and nothing is rejected.
 */
package aries.runtime.tracer.adapter;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.runtime.IAdapterHttpService;
import aries.runtime.tracer.wrapper.ActiveObjectWrapper;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ArgosHttpService implements IAdapterHttpService {
    @Override
    public boolean reject(Object req, Object res, Object ao) {
        return false;
    }

    @Override
    public boolean rejectMessage(Object req, Object res, Object ao) {
        return false;
    }

    @Override
    public void start(Object req, Object res, Object ao) {
        if (req == null) {
            return;
        }
        try {
            // Any failure, including failed casts when the arguments are not servlet types or the
            // active object is not an ActiveObjectWrapper, is caught below and only logged at
            // debug level.
            HttpServletRequest request = (HttpServletRequest) req;
            HttpServletResponse response = (HttpServletResponse) res;
            String argosKey = request.getHeader("JAKey");
            ActiveObjectWrapper activeObjectWrapper = (ActiveObjectWrapper) ao;
            String guid = activeObjectWrapper.getTxid() + "_" + activeObjectWrapper.getStartTime()
                    + "_" + ConfigCache.getValue("domain_id");
            // An empty header counts as absent, so it falls through to the User-Agent and cookie
            // checks.
            if ("".equals(argosKey) == false && argosKey != null) {
                response.setHeader("Jennifer".toUpperCase() + "_KEY", guid);
            } else {
                String userAgent = request.getHeader("User-Agent");
                if (hasJAKey(userAgent)) {
                    response.setHeader("Jennifer".toUpperCase() + "_KEY", guid);
                } else {
                    Cookie[] cookies = request.getCookies();
                    // Without cookies there is no remaining opt-in, so no header is set.
                    if (cookies == null) {
                        return;
                    }
                    for (Cookie cookie : cookies) {
                        if ("JAKey".equals(cookie.getName())) {
                            response.setHeader("Jennifer".toUpperCase() + "_KEY", guid);
                            return;
                        }
                    }
                }
            }
        } catch (Throwable ignore) {
            Logger.debug("ArgosHttpService", ignore);
        }
    }

    private boolean hasJAKey(String userAgent) {
        return userAgent != null && userAgent.contains("JAKey");
    }

    @Override
    public void end(Object request, Object response, Object activeObject, Throwable throwable) {

    }

    @Override
    public void interceptServicePerformance(Object activePointWrapper) {

    }

    @Override
    public String catchException(Throwable throwable) {
        return null;
    }
}
