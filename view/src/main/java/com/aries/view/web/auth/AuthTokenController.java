/*
 * Serves the /auth/token endpoints to create, list, reset, remove and re-memo access tokens, with
 * AuthTokenService handling storage. createToken validates the requested type and limits, then
 * issues a token for the session user. For share-URL tokens it first looks for an existing token
 * for the same url and user and returns that key instead of making a new one. The list endpoint
 * adds a derived usage count to each row, and reset acts on AuthenticationManager's static state
 * rather than on the service.
 */
package com.aries.view.web.auth;

import com.aries.data.util.Assertion;
import com.aries.view.cache.AuthenticationManager;
import com.aries.view.domain.LoginUser;
import com.aries.view.service.AuthTokenService;
import com.aries.view.util.RequestUtils;
import com.aries.view.util.jwt.JWTTypeDef;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;

@Controller
@RequestMapping("/auth/token")
public class AuthTokenController {

    private final AuthTokenService authTokenService;

    @Autowired
    public AuthTokenController(AuthTokenService authTokenService) {
        this.authTokenService = authTokenService;
    }

    @RequestMapping(value = "/create", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> createToken(WebRequest request,
                                           @RequestParam int tokenType,
                                           @RequestParam(required = false, defaultValue = "315360000000") long validTime,
                                           @RequestParam(required = false, defaultValue = "1000000000") int tokenCount,
                                           @RequestParam(required = false, defaultValue = "") String memo,
                                           @RequestParam(required = false, defaultValue = "") String url) {

        // Only the OPEN_API, PLUGIN_API and SHARE_URL ordinals pass, so the values()[tokenType]
        // lookups further down cannot go out of range.
        Assertion.check(tokenType == JWTTypeDef.OPEN_API.ordinal() || tokenType == JWTTypeDef.PLUGIN_API.ordinal() || tokenType == JWTTypeDef.SHARE_URL.ordinal(), "Unsupported token type");
        Assertion.check(validTime <= 315360000000L, "The maximum validity period is 10 years");
        Assertion.check(tokenCount <= 1000000000, "The maximum number of tokens used is 1 billion");

        Map<String, Object> result = new HashMap<>();

        LoginUser loginUser = RequestUtils.getUser(request);
        // With no logged-in user nothing is created and the response is an empty map.
        if (loginUser != null) {
            boolean isShareUrl = tokenType == JWTTypeDef.SHARE_URL.ordinal();

            // 检查共享URL是否已经存在
            if (isShareUrl) {
                // A non-null result means this user already has a token for this url, so its
                // stored key is returned with exist=true.
                Map<String, Object> data = authTokenService.getDataInShareUrl(url, loginUser.getId());
                if (data == null) {
                    result.put("exist", false);
                    // The arguments are the token type taken from its ordinal, the owner id, the
                    // validity in ms, the current time as the creation time, the usage limit, the
                    // memo, the owner's group id and the url.
                    result.put("key", authTokenService.createToken(JWTTypeDef.values()[tokenType], loginUser.getId(), validTime, System.currentTimeMillis(), tokenCount, memo, loginUser.getGroup().getId(), url));
                } else {
                    result.put("exist", true);
                    result.put("key", data.get("key"));
                }
            } else {
                result.put("exist", false);
                result.put("key", authTokenService.createToken(JWTTypeDef.values()[tokenType], loginUser.getId(), validTime, System.currentTimeMillis(), tokenCount, memo, loginUser.getGroup().getId(), url));
            }
        }

        return result;
    }

    @RequestMapping(value = "/reset", method = RequestMethod.POST)
    @ResponseBody
    public void resetTokenRemainCount(@RequestParam String key) {
        // Goes straight to the static AuthenticationManager instead of AuthTokenService.
        AuthenticationManager.resetTokenCountMap(key);
    }


    @RequestMapping(value = "/remove", method = RequestMethod.POST)
    @ResponseBody
    public void removeToken(@RequestParam String key) {
        authTokenService.removeToken(key);
    }

    @RequestMapping(value = "/list", method = RequestMethod.GET)
    @ResponseBody
    public List<Map<String, Object>> tokenList() {
        List<Map<String, Object>> list = authTokenService.getTokenList();
        for (Map<String, Object> row : list) {
            // usageCount is limitCount minus remainCount, so a limit of 1000 with 250 remaining
            // gives 750. Both casts need Integer values in the row.
            row.put("usageCount", (int) row.get("limitCount") - (int) row.get("remainCount"));
        }
        return list;
    }

    @RequestMapping(value = "/update/memo", method = RequestMethod.POST)
    @ResponseBody
    public void updateTokenMemo(@RequestParam String key, @RequestParam String memo) {
        authTokenService.updateTokenMemo(key, memo);
    }
}
