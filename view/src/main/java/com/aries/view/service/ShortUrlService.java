/*
 * Declares saving, reading and deleting short-URL entries, and generating a short URL for a JSON
 * payload.
 */
package com.aries.view.service;

import org.json.JSONObject;

public interface ShortUrlService {
	 String save(String key, String data);
	 String get(String key) throws Exception;
	 int delete(String key);
	 String generateShortUrl(JSONObject obj) throws Exception;
}
