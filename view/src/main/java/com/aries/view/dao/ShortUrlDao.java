/*
 * Saves a URL with a property under a short key and reads it back. Keys are deleted with an int
 * result, and share lists are saved and read per URL.
 */
package com.aries.view.dao;

import org.json.JSONArray;
import org.json.JSONException;

public interface ShortUrlDao {

    String save(String url,String property);

    String get(String key);

    int delete(String key);

    JSONArray getShareUrlListForUrl(String url) throws JSONException;

    String saveShareUrl(String url, JSONArray list);
}
