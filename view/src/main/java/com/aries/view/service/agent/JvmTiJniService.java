/*
 * Declares five agent queries implemented by JvmTiJniServiceImpl: three string lookups taking
 * class filters and a top count, plus a dump call and a loader that share a file name.
 */
package com.aries.view.service.agent;

import com.aries.view.core.nio.DataServerException;

import java.util.List;

public interface JvmTiJniService {

    String getLoadedClassList(short sid, int agentId, String clazz, String prefix, int topCount) throws DataServerException;

    List<String> getLoadedObjectList(short sid, int agentId, String clazz, String prefix, int topCount) throws DataServerException;

    String getLoadedObjectLimit(short sid, int agentId, int count, int topCount, String preFix) throws DataServerException;

    boolean dumpRealtime(short sid, int agentId, String fileName, int topCount, int treeDepth, String preFix) throws DataServerException;

    String loadRealtimeDumpData(short sid, int agentId, String fileName) throws DataServerException;

}
