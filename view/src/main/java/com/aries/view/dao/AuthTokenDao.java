/*
 * Storage contract for auth tokens. A token is created from a type, author, times, count and memo,
 * then it can be listed, resolved from its key to the full token, have its remaining count or memo
 * updated, or be removed.
 */
package com.aries.view.dao;

import com.aries.view.util.jwt.JWTTypeDef;

import java.util.List;
import java.util.Map;

public interface AuthTokenDao {

    String createToken(JWTTypeDef type,String author,long validTime,long createdDate,int tokenCount,String memo,String group,String url);

    void removeToken(String key);

    List<Map<String,Object>> getTokenList();

    String getRealToken(String key);

    void updateTokenRemainCount(String key,int remainCount);

    void updateTokenMemo(String key,String memo);
}
