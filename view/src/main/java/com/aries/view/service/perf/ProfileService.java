/*
 * Declares settings operations on the data server chosen by sid, grouped as service start points,
 * external-call start points, service naming, URL-based service naming, profile filtering and a
 * per-domain profile storage limit. The first three groups each have list, get, set and remove
 * methods plus a getter and setter for a byte-valued naming rule. Every method may throw
 * DataServerException.
 */
package com.aries.view.service.perf;

import com.aries.view.core.nio.DataServerException;

import java.util.List;
import java.util.Map;

public interface ProfileService {

    public List<Object> listServiceStartPoint(short sid, boolean forceLoad) throws DataServerException;

    /**
     * A service start point is addressed by application type, start point string and subcode
     * together; set and remove take the same three values.
     */
    public Map<String, Object> getServiceStartPoint(short sid, boolean forceLoad, byte applicationType, String startPoint, byte serviceTypeSubcode) throws DataServerException;

    /**
     * On top of the key, set takes exclusion arrays of host oids and method patterns.
     */
    public boolean setServiceStartPoint(short sid, boolean forceLoad, byte applicationType, String startPoint, byte serviceTypeSubcode, int[] excludedHostOids, String[] excludedMethodPatterns) throws DataServerException;

    public boolean removeServiceStartPoint(short sid, boolean forceLoad, byte applicationType, String startPoint, byte serviceTypeSubcode) throws DataServerException;

    public byte getServiceStartPointNamingRule(short sid) throws DataServerException;

    public void setServiceStartPointNamingRule(short sid, byte rule) throws DataServerException;

    /**
     * Only the external-call list takes an extra all flag besides forceLoad.
     */
    public List<Object> listExternalCallStartPoint(short sid, boolean forceLoad, boolean all) throws DataServerException;

    public Map<String, Object> getExternalCallStartPoint(short sid, boolean forceLoad, byte applicationType, String applicationName, byte xcallTypeSubcode) throws DataServerException;

    /**
     * Unlike the service start point setter, this one takes host oids with no exclusion prefix in
     * the name, and it adds an includeSql flag with an array of included SQL types.
     */
    public boolean setExternalCallStartPoint(short sid, boolean forceLoad, byte applicationType, String applicationName, byte xcallTypeSubcode, int[] hostOids, String[] excludedMethodPatterns, boolean includeSql, int[] includedSqlTypes) throws DataServerException;

    public boolean removeExternalCallStartPoint(short sid, boolean forceLoad, byte applicationType, String applicationName, byte xcallTypeSubcode) throws DataServerException;

    public byte getExternalCallNamingRule(short sid) throws DataServerException;

    public void setExternalCallNamingRule(short sid, byte rule) throws DataServerException;

    /**
     * Service naming methods take no forceLoad flag, and an entry is keyed by application type,
     * group type, key and subcode.
     */
    public List<Object> listServiceNaming(short sid, byte applicationType) throws DataServerException;

    public Map<String, Object> getServiceNaming(short sid, byte applicationType, byte groupType, String key, byte subcode) throws DataServerException;

    /**
     * The SQL type array here is named as excluded, whereas the external-call setter names its
     * array as included.
     */
    public boolean setServiceNaming(short sid, byte applicationType, byte groupType, String key, byte subcode, int[] excludeHostOids, String[] excludeUrlPatterns, boolean includeSql, int[] excludeSqlTypes) throws DataServerException;

    public boolean removeServiceNaming(short sid, byte applicationType, byte groupType, String key, byte subcode) throws DataServerException;

    public byte getServiceNamingRule(short sid) throws DataServerException;

    public void setServiceNamingRule(short sid, byte rule) throws DataServerException;


    public List<Map<String, Object>> listServiceNamingUrl(short sid) throws DataServerException;

    /**
     * Add takes no id, while update takes every add parameter plus euId, and remove takes only
     * euId.
     */
    public boolean addServiceNamingUrl(short sid, int[] excludeHostOids, byte matchMethod, String filterString, String applicationName, String description, boolean excludeQueryString) throws DataServerException;

    public boolean updateServiceNamingUrl(short sid, int[] excludeHostOids, byte matchMethod, String filterString, String applicationName, String description, boolean excludeQueryString, int euId) throws DataServerException;

    public boolean removeServiceNamingUrl(short sid, int euId) throws DataServerException;


    public Map<String, Object> getProfileFilteringCondition(short sid) throws DataServerException;

    /**
     * The condition is read back as a map but written as three typed values, with the threshold
     * given in milliseconds.
     */
    public boolean updateProfileFilteringCondition(short sid, boolean doFiltering, boolean excludeSystemMethod, int elapseThresholdInMilli) throws DataServerException;

    public long getProfileStorageLimitForDomain(short sid) throws DataServerException;

    /**
     * The setter takes megabytes, while the getter returns a long whose unit its signature does
     * not state.
     */
    public boolean updateProfileStorageLimitForDomain(short sid, long sizeInMegaByte) throws DataServerException;
}
