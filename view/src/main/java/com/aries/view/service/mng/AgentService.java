/*
 * Declares the agent-management operations that the view layer requests for one account, each
 * keyed by a short account id and each declaring DataServerException. Results come back in three
 * forms: raw TABLE rows, lists of Agent objects, or maps keyed by column name or object id. The
 * single-account getWorkList is the only method that returns a ViewDataResponseFuture, so its
 * caller chooses when to collect the table.
 */
package com.aries.view.service.mng;

import aries.lang.INTS;
import aries.lang.TABLE;

import com.aries.view.core.nio.DataServerException;
import com.aries.view.domain.Agent;
import com.aries.view.service.ViewDataResponseFuture;
import com.aries.view.service.perf.DataServerCallTimeoutMillis;

import java.util.List;
import java.util.Map;

public interface AgentService {
    /**
     * isPendingAgentOptions and applyPendingAgentOptions share the same account and oid key, and
     * both report their outcome only as a boolean.
     */
    boolean isPendingAgentOptions(short accountId, int oid, DataServerCallTimeoutMillis timeout)
            throws DataServerException;
    boolean applyPendingAgentOptions(short accountId, int oid, DataServerCallTimeoutMillis timeoutMillis)
            throws DataServerException;
    TABLE getSessionList(short accountId, DataServerCallTimeoutMillis timeout) throws DataServerException;
    TABLE getAllList(short accountId, DataServerCallTimeoutMillis timeout) throws DataServerException;
    TABLE getAllInstanceList(short accountId, DataServerCallTimeoutMillis timeout) throws DataServerException;
    /**
     * This overload takes several account ids and returns an array of tables, while the
     * single-account form above returns one TABLE.
     */
    TABLE[] getAllInstanceList(final short[] accountIds, DataServerCallTimeoutMillis timeout) throws DataServerException;
    List<Agent> findHost(short accountId, DataServerCallTimeoutMillis timeout) throws DataServerException;
    List<Agent> getOnlyAgentList(short accountId, DataServerCallTimeoutMillis timeout) throws DataServerException;
    /**
     * These overloads narrow the result to the given oids, whereas the form above takes no oid
     * filter.
     */
    List<Agent> getOnlyAgentList(short accountId, List<Integer> oids, DataServerCallTimeoutMillis timeout) throws DataServerException;
    List<Agent> getOnlyHostList(short accountId, List<Integer> oids, DataServerCallTimeoutMillis timeout) throws DataServerException;
    ViewDataResponseFuture<TABLE> getWorkList(short accountId, DataServerCallTimeoutMillis timeout) throws DataServerException;
    /**
     * Unlike the single-account getWorkList, which hands back a future, this multi-account form
     * returns the tables themselves.
     */
    TABLE[] getWorkList(final short[] accountIds, DataServerCallTimeoutMillis timeout) throws DataServerException;
    boolean modifyName(short accountId, int oid, String agentName, String oldName, DataServerCallTimeoutMillis timeout) throws DataServerException;
    /**
     * findPeriodAgentList bounds the period with two longs, while findPeriodHostList bounds it
     * with startHhmm and endHhmm strings, so the two cannot share range arguments.
     */
    List<Agent> findPeriodAgentList(short accountId, long stime, long etime, List<Integer> oid, DataServerCallTimeoutMillis timeout) throws DataServerException;
    List<Agent> findPeriodHostList(short accountId, String startHhmm, String endHhmm, List<Integer> oid, DataServerCallTimeoutMillis timeout) throws DataServerException;
    Map<Integer, String> getShortNames(short asccountId, INTS keys, DataServerCallTimeoutMillis timeout) throws DataServerException;
    boolean remove(short accountId, int agentId, DataServerCallTimeoutMillis timeout) throws DataServerException;
    List<Map<String, Object>> getAgentUpgradeList(short accountId, DataServerCallTimeoutMillis timeout) throws DataServerException;
    /**
     * setAgentUpgrade is one of two methods here that take no timeout. It takes the version and
     * raw payload bytes for the object identified by objHash, and reports its result as a single
     * byte.
     */
    byte setAgentUpgrade(short accountId, int objHash, String version, byte[] data) throws DataServerException;
    List<Agent> findAgent(short accountId, DataServerCallTimeoutMillis timeout) throws DataServerException;
    Agent findAgent(short accountId, int agentId, DataServerCallTimeoutMillis timeout) throws DataServerException;
    List<Map<String, Object>> getAgentLogList(short accountId, int agentId, DataServerCallTimeoutMillis timeout) throws DataServerException;
    List<Map<String, Object>> findPeriodAgentLogList(short accountId, int agentId, DataServerCallTimeoutMillis timeout) throws DataServerException;
    /**
     * Like setAgentUpgrade, this method takes no timeout; it returns the named log file as raw
     * bytes.
     */
    byte[] getAgentLogFile(short accountId, int agentId, String fname) throws DataServerException;
    /**
     * The ordered list and session methods take an extra orderSid beside the account id;
     * getSessionMapByOid returns the same kind of row maps, keyed by integer oid.
     */
    List<Map<String, Object>> getOrderedAgentList(short accountId, short orderSid, DataServerCallTimeoutMillis timeout) throws DataServerException;
    List<Map<String, Object>> getOrderedSessionList(short accountId, short orderSid, DataServerCallTimeoutMillis timeout) throws DataServerException;
    Map<Integer, Map<String, Object>> getSessionMapByOid(short accountId, short orderSid, DataServerCallTimeoutMillis timeout) throws DataServerException;
    int[] getAliveOidList(short accountId, DataServerCallTimeoutMillis timeout) throws DataServerException;
}
