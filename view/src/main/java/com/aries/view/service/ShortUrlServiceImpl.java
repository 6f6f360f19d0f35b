/*
 * Maps short keys to encrypted JSON payloads through ShortUrlDao, and also keeps, for each target
 * URL, an array of the short keys issued for it. generateShortUrl reuses an existing key when the
 * stored payload behind it has the same userId. Otherwise renderShortUrl derives a new key, stores
 * the encrypted payload and appends the key to that URL's array.
 */
package com.aries.view.service;

import com.aries.view.Logger;
import com.aries.view.dao.ShortUrlDao;
import com.aries.view.util.CryptUtil;
import com.aries.view.util.Password;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ShortUrlServiceImpl implements ShortUrlService {
    private final ShortUrlDao shortUrlDao;
    private static final int MAX_LENGTH = 20;

    @Autowired
    public ShortUrlServiceImpl(ShortUrlDao shortUrlDao) {
        this.shortUrlDao = shortUrlDao;
    }

    @Override
    public String save(String key, String data) {
        return shortUrlDao.save(key, data);
    }

    private void saveShortUrlForDefinedUrl(String url, String shortUrl) throws JSONException {
        JSONArray arr = shortUrlDao.getShareUrlListForUrl(url);
        arr.put(shortUrl);
        shortUrlDao.saveShareUrl(url, arr);
    }

    @Override
    public String get(String key) {
        try {
            // Decrypts the stored value. Any failure is logged and turned into an empty string,
            // which getObject treats as an empty object.
            return CryptUtil.decrypt(shortUrlDao.get(key));
        } catch (Exception e) {
            Logger.error(e);
        }
        return "";
    }

    private JSONObject getObject(String shortUrl) throws Exception {
        String temp = get(shortUrl);
        if (!temp.contains("{")) {
            return new JSONObject();
        } else {
            return new JSONObject(temp);
        }
    }

    @Override
    public int delete(String key) {
        return shortUrlDao.delete(key);
    }

    private String renderShortUrl(JSONObject data) throws Exception {
        String dataStr = data.toString();
        // The key is the first MAX_LENGTH (20) characters of Password.encryptString applied to the
        // payload text. A result shorter than 20 characters makes substring throw before anything
        // is saved.
        String shortUrl = Password.encryptString(dataStr).substring(0, MAX_LENGTH);
        save(shortUrl, CryptUtil.encrypt(dataStr));
        // data must hold a string "url", or getString throws after the payload entry has already
        // been saved.
        saveShortUrlForDefinedUrl(data.getString("url"), shortUrl);
        return shortUrl;
    }

    @Override
    public String generateShortUrl(JSONObject obj) throws Exception {
        // A payload with no "url" is looked up under the placeholder URL. The render that follows
        // would still throw on getString("url").
        JSONArray arr = shortUrlDao.getShareUrlListForUrl(obj.optString("url", "/xxxxxxxxxxxx"));
        String shortUrl = null;
        for (int i = 0, len = arr.length(); i < len; i++) {
            String temp = arr.optString(i);
            if (temp != null) {
                JSONObject o = getObject(temp);
                // The stored side defaults to a fixed placeholder, so a stored payload with no
                // userId never matches a request with no userId, whose optString gives "".
                if (obj.optString("userId").equals(o.optString("userId", "xxxxxxxxxx"))) {
                    shortUrl = temp;
                    break;
                }
            }
        }

        if (shortUrl == null || "".equals(shortUrl)) {
            shortUrl = renderShortUrl(obj);
        }
        return shortUrl;
    }
}
