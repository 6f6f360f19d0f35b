/*
 * Declares the template operations: listing, reading, saving and deleting template models; reading
 * and setting the automatic build time and destination; starting automatic or manual builds
 * against the data server; building a document from a template; and rendering a sample image from
 * JSON and data text.
 */
package com.aries.view.service;

import com.aries.view.core.nio.DataServerException;
import com.aries.view.dao.json.Collection;
import com.aries.view.dao.json.Model;

import org.json.JSONException;
import org.json.JSONObject;

public interface TemplateService {

    void delete(String key);

    Collection list(String userId);

    void setAutoBuildTime(String time);

    Model readConfig();

    void buildStart(String key, String userId) throws DataServerException, JSONException;

    Model read(String key);

    String save(Model template);

    void setAutoBuildDist(Model config);

    String makeSampleImage(JSONObject jsonObject, String dataString) throws DataServerException;

    void manualBuildStart(String key, String from, long[] cmdNos, String toPath) throws DataServerException, JSONException;

    Collection list();

    void buildDocument(Model template, boolean isDownload, String path) throws DataServerException, JSONException;


}
