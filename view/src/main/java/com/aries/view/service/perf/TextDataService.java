/*
 * Declares lookups that turn integer text keys into strings over a time range for one text type,
 * returned as a typed map, a single string or a plain map.
 */
package com.aries.view.service.perf;

import aries.lang.TYPE_MAP;

import com.aries.view.core.nio.DataServerException;

import java.util.Map;

public interface TextDataService {

    TYPE_MAP getTexts(short sid, long stime, long etime, int[] textKeys, byte textType, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException;

    String getTextV2(short sid, long stime, long etime, int textKey, byte textType) throws DataServerException;

    Map<Integer, String> getTextsV2(short sid, long stime, long etime, int[] textKeys, byte textType) throws DataServerException;
}
