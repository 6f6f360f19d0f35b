/*
 * Declares the view's analysis calls to the data server, each keyed by a short domain id and, for
 * most calls, an int object id, and each able to throw DataServerException. It covers browsing and
 * searching loaded classes, listing matching or modified files, managing received stack classes by
 * key, and a two-step user-agent summary where a session is created and its results are then
 * fetched by a progress string.
 */
package com.aries.view.service;

import aries.lang.TLIST;
import aries.lang.TMAP;

import com.aries.view.core.nio.DataServerException;

import java.util.Map;

public interface AnalysisService {

	TLIST getChildLoadedClassTreeNodes(short domainId, int oid, String[] treePath, boolean onlyProfilable) throws DataServerException;

	TMAP getLoadedClassList(short domainId, int oid, String keyword, byte searchType, int countLimit, boolean onlyProfilable) throws DataServerException;
	
	Map<String, Object> getSearchClassList(short domainId, int oid, byte searchType, String keyword, int countLimit) throws DataServerException;
	
	Map<String, Object> getModifiedFileList(short domainId, int oid, String dir, int countLimit, long stime, long etime) throws DataServerException;

	byte addReceivedStackClass(short domainId, int oid, String key) throws DataServerException;

    Map<String, Object> getReceivedStackClasses(short domainId, int oid) throws DataServerException;

    byte receiveNewStack(short domainId, int oid, long key) throws DataServerException;

    byte clearAllNewStack(short domainId, int oid) throws DataServerException;

    byte removeStackClasses(short domainId, int oid, long[] keys) throws DataServerException;

	String createUserAgentSummarySession(short domainId, long stime, long etime, byte otype, int[] oids) throws DataServerException;

    Map<String, Object> getUserAgentSummaryBySession(short domainId, String progress) throws DataServerException;
}
