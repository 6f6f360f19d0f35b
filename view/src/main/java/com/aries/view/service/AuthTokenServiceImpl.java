/*
 * Keeps token records through AuthTokenDao and mirrors use counts in AuthenticationManager's count
 * map: creation adds an entry and removal drops it. Listing enriches each DAO row with issuer,
 * expiry, group and url parsed from the real JWT, then sorts the rows newest first. The share-url
 * lookup scans that enriched list.
 */
package com.aries.view.service;

import com.aries.view.cache.AuthenticationManager;
import com.aries.view.dao.AuthTokenDao;
import com.aries.view.util.jwt.JWTClaims;
import com.aries.view.util.jwt.JWTStatusDef;
import com.aries.view.util.jwt.JWTTypeDef;
import com.aries.view.util.jwt.JWTUtil;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AuthTokenServiceImpl implements AuthTokenService {

    private final AuthTokenDao authTokenDao;

    @Autowired
    public AuthTokenServiceImpl(AuthTokenDao authTokenDao) {
        this.authTokenDao = authTokenDao;
    }

    @Override
    public String createToken(JWTTypeDef type, String userId, long startTime, long expirationMillis, int maxCount, String memo, String group, String url) {
        String key = this.authTokenDao.createToken(type, userId, startTime, expirationMillis, maxCount, memo, group, url);
        // Both slots of the count array start at maxCount, so maxCount 5 stores {5, 5} under the
        // key the DAO returned.
        AuthenticationManager.putTokenCountMap(key, new int[] { maxCount, maxCount });
        return key;
    }

    @Override
    public void removeToken(String hashedToken) {
        this.authTokenDao.removeToken(hashedToken);
        AuthenticationManager.removeTokenCountMap(hashedToken);
    }

    @Override
    public List<Map<String, Object>> getTokenList() {
        List<Map<String, Object>> tokens = this.authTokenDao.getTokenList();
        for(Map<String, Object> row: tokens) {
            // Each row's key is resolved to its stored JWT and parsed. Only a SUCCESS status fills
            // the four fields; otherwise they are set to null, so every row carries the same keys.
            String token = getRealToken((String) row.get("key"));
            JWTClaims data = JWTUtil.parseJWT(token);
            if(data != null && data.status == JWTStatusDef.SUCCESS) {
                row.put("author", data.issuer);
                row.put("expirationDate", data.expiration.getTime());
                row.put("group", data.claims.get("group"));
                row.put("url", data.claims.get("url"));
            } else {
                row.put("author", null);
                row.put("expirationDate", null);
                row.put("group", null);
                row.put("url", null);
            }
        }

        // createdDate must be a Long in each row for the unboxing cast. Long.compare(time2, time1)
        // puts the newest first, so 200 sorts before 100.
        tokens.sort((o1, o2) -> {
            long time1 = (long) o1.get("createdDate");
            long time2 = (long) o2.get("createdDate");
            return Long.compare(time2, time1);
        });
        return tokens;
    }

    @Override
    public String getRealToken(String hashedToken) {
        return this.authTokenDao.getRealToken(hashedToken);
    }

    @Override
    public void updateTokenRemainCount(String hashedToken, int maxCount) {
        this.authTokenDao.updateTokenRemainCount(hashedToken, maxCount);
    }

    @Override
    public void updateTokenMemo(String hashedToken, String memo) {
        this.authTokenDao.updateTokenMemo(hashedToken, memo);
    }

    @Override
    public Map<String, Object> getDataInShareUrl(String url, String author) {
        // Rebuilds and parses the whole token list on each call. The first row whose url and
        // author both match is returned, or null when none matches.
        List<Map<String, Object>> rows = getTokenList();
        for(Map<String, Object> tk : rows) {
            if(url.equals(tk.get("url"))) {
                if(author.equals(tk.get("author"))) return tk;
            }
        }
        return null;
    }

}
