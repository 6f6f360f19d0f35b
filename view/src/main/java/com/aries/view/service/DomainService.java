package com.aries.view.service;

import com.aries.view.core.nio.DataServerException;
import com.aries.view.dao.file.RealTimeXViewConfigDao;
import com.aries.view.domain.DataServer;
import com.aries.view.service.perf.DataServerCallTimeoutMillis;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Defines operations on data server domains. These cover lookup by sid, several filtered lists,
 * the default domain, and adding, updating and removing domains. Further groups handle cache-limit
 * configuration from RealTimeXViewConfigDao, instance naming rules and display order, SQL
 * parameter collection and domain grouping. Methods that take a DataServerCallTimeoutMillis and
 * throw DataServerException involve a data server call bounded by that timeout, while the rest
 * declare no such failure. The boolean returns report whether a change took effect.
 */
public interface DomainService {

    DataServer get(short sid);

    DataServer[] list();

    DataServer[] listCacheLimit();

    /**
     * The host string selects which domains are accessible, and JSONException can surface from
     * this lookup.
     */
    DataServer[] accessibleList(String host) throws JSONException;

    DataServer[] connectedList();

    DataServer getDefaultOrNull();

    Map<Short, Boolean> statusList();

    Map<Short, DataServer> toMap();

    short getDefaultSid();

    boolean isValid(short sid);

    boolean saveDomain(DataServer dataServer);

    boolean updateDomain(DataServer dataServer);

    boolean updateCacheLimit(RealTimeXViewConfigDao.XViewConfig item);

    boolean removeDomain(short sid);

    RealTimeXViewConfigDao.XViewConfig getMinTimeForDomain(short sid);

    Map<String, Object> getInstanceManagePolicy(short sid, DataServerCallTimeoutMillis timeoutMillis)
            throws DataServerException;

    boolean setInstanceNamingRule(short sid, byte namingRule, boolean effectImmediately,
                                  DataServerCallTimeoutMillis timeoutMillis) throws DataServerException;

    /**
     * The oids and orders arrays are passed together, and getInstanceOrders returns the same
     * oid-to-order pairing as a map.
     */
    boolean setInstanceOrders(short sid, int[] oids, short[] orders);

    Map<Integer, Short> getInstanceOrders(short sid);

    Map<String, Boolean> getSqlParameterCollection(short sid, DataServerCallTimeoutMillis timeoutMillis)
            throws DataServerException;

    boolean setSqlParameterCollection(short sid, boolean enabled, boolean clear,
                                      DataServerCallTimeoutMillis timeoutMillis) throws DataServerException;

    boolean setDomainGroups(String[] group, short[] domains, String[] items);

    List<Map<String, Object>> getDomainGroups();

    boolean isDomainGroupUsage();

    void setDomainGroupUsage(boolean use);

    /**
     * Both grouping queries take the domain list to classify, so the result depends on which sids
     * the caller passes in.
     */
    List<Map<String, Object>> getDomainGroupsWithUncategory(short[] listDomains);

    List<Map<String, Object>> getUnknownDomainGroups(short[] listDomains);
}
