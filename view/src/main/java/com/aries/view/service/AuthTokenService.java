/*
 * Declares token handling: creating a token from a type, user, time window, use count, memo, group
 * and url, then listing, resolving, updating and removing tokens by hashed key, and finding a
 * shared url's entry by author.
 */
package com.aries.view.service;

import com.aries.view.util.jwt.JWTTypeDef;

import java.util.List;
import java.util.Map;

public interface AuthTokenService {
    String createToken(JWTTypeDef type, String userId, long startTime, long expirationMillis, int maxCount, String memo, String group, String url);
    void removeToken(String hashedToken);
    List<Map<String, Object>> getTokenList();
    String getRealToken(String hashedToken);
    void updateTokenRemainCount(String hashedToken, int maxCount);
    void updateTokenMemo(String hashedToken, String memo);
    Map<String, Object> getDataInShareUrl(String url, String author);
}
