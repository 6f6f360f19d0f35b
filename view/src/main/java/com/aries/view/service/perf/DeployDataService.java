/*
 * Declares the deploy-event operations for a server id: monthly counts, range listings, and
 * changed resources with their contents. It also covers the per-instance directory-monitoring
 * settings, which can be read, saved and removed on the data server.
 */
package com.aries.view.service.perf;

import com.aries.data.viewdata.DeployResource;
import com.aries.view.core.nio.DataServerException;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public interface DeployDataService {
    Map<Date, Integer> searchMonthlyDeployCount(short sid, int year, int month, List<Integer> instanceOids) throws DataServerException;

    /**
     * 変更イベント範囲検索
     */
    List<Map<String, Object>> searchRangeDeployList(short sid, long stime, long etime, List<Long> keys, String filename, List<Integer> instanceOids) throws DataServerException;

    List<Map<String, Object>> searchModifiedResource(short sid, long collectTime, long key) throws DataServerException;

    /**
     * Returns the same resources that searchModifiedResource works from, but as DeployResource
     * objects instead of maps.
     */
    List<DeployResource> searchModifiedResourceAsJavaObject(short sid, long collectTime, long key) throws DataServerException;

    List<Map<String, Object>> getResourceModifiedDirectories(short sid) throws DataServerException;

    boolean saveResourceModifiedDirectory(short sid, int oid, int checkDepth, long checkIntervalMillis, boolean enableHotDeployMonitoring, List<String> directories, List<String> allowedFileExtentions, List<String> excludesDirectories) throws DataServerException;

    boolean removeResourceModifiedDirectory(short sid, int oid) throws DataServerException;

    /**
     * Takes a resource that was already fetched and declares no DataServerException; an empty
     * result means the resource has no text content.
     */
    Optional<String> getDeployResourceContents(DeployResource data);
}
