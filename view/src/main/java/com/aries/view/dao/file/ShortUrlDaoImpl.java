/*
 * Maps short-URL codes to stored payload strings, and full URLs to JSON arrays of share entries,
 * in two domain-scoped property stores. Strings are converted to bytes and back with the platform
 * default charset.
 */
package com.aries.view.dao.file;

import com.aries.view.dao.ShortUrlDao;
import com.aries.view.db.DomainScopePropertyDB;

import org.json.JSONArray;
import org.json.JSONException;
import org.springframework.stereotype.Repository;

@Repository
public class ShortUrlDaoImpl implements ShortUrlDao {

    private static final String SHORTURL = "shorturl";

    @Override
    public String save(String shortUrl, String data) {
        DomainScopePropertyDB.getInstance((short) 0, SHORTURL).put(shortUrl, data.getBytes());
        // Always returns null, whatever the write did.
        return null;
    }

    @Override
    public String get(String shortUrl) {
        byte[] data = DomainScopePropertyDB.getInstance((short) 0, SHORTURL).get(shortUrl);
        // An unknown code yields an empty string rather than null.
        if (data == null) return "";
        return new String(data);
    }

    @Override
    public int delete(String shortUrl) {
        DomainScopePropertyDB.getInstance((short) 0, SHORTURL).remove(shortUrl);
        // Always returns 0, whether or not the code existed.
        return 0;
    }

    private static final String URL = "definedurl";

    @Override
    public JSONArray getShareUrlListForUrl(String url) throws JSONException {
        JSONArray resultAll;
        byte[] data = DomainScopePropertyDB.getInstance((short) 0, URL).get(url);
        // An unknown URL yields a new empty array; a stored value that is not a valid JSON array
        // makes the constructor throw JSONException.
        if (data == null) resultAll = new JSONArray();
        else resultAll = new JSONArray(new String(data));
        return resultAll;
    }

    @Override
    public String saveShareUrl(String url, JSONArray arr) {
        DomainScopePropertyDB.getInstance((short) 0, URL).put(url, arr.toString().getBytes());
        return null;
    }
}
