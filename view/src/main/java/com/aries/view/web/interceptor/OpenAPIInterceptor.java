/*
 * Guards open API requests in two stages. The client IP must first match a configured pattern, and
 * then the request's token key is resolved to its stored JWT and checked as an OPEN_API token. If
 * the IP check fails, the request is logged at debug level and answered with 403 before any token
 * lookup.
 */
package com.aries.view.web.interceptor;

import com.aries.view.Logger;
import com.aries.view.config.ConfigValue;
import com.aries.view.service.AuthTokenService;
import com.aries.view.util.IPAddrPattern;
import com.aries.view.util.InterceptorUtil;
import com.aries.view.util.jwt.JWTTypeDef;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * This class is an interceptor for open apis.
 */
@Service
public class OpenAPIInterceptor extends HandlerInterceptorAdapter {

    @Autowired
    private AuthTokenService authTokenService;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        if (!ipAuthCheck(request.getRemoteAddr())) {
            logAccessDenied(request);
            try {
                // An IOException while sending the 403 is only logged, and the request is still
                // stopped by returning false.
                response.sendError(HttpServletResponse.SC_FORBIDDEN);
            } catch (IOException e) {
                Logger.error(e);
            }
            return false;
        }

        String key = InterceptorUtil.getTokenKey(request);
        // The key read from the request is swapped for the stored JWT, and InterceptorUtil decides
        // whether to continue and writes any refusal.
        String jwt = authTokenService.getRealToken(key);

        return InterceptorUtil.isTokenCheck(JWTTypeDef.OPEN_API, key, jwt, request, response);
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView mv) {
    }

    /**
     * Static and reading only ConfigValue, so it can be called without an interceptor instance.
     */
    public static boolean ipAuthCheck(String ip) {
        IPAddrPattern[] patternArray = ConfigValue.openapi_permission_ip_pattern_array;
        // When no pattern list is configured, every address is allowed. An empty array allows
        // none, because the loop never runs and the method returns false.
        if (patternArray == null) {
            return true;
        }
        for (IPAddrPattern aPatternArray : patternArray) {
            if (aPatternArray.match(ip)) {
                return true;
            }
        }
        return false;
    }

    public static void logAccessDenied(HttpServletRequest request) {
        Logger.debug("OpenAPI Access Denied IP = " + request.getRemoteAddr());
    }
}
