/*
 * Contract for managing response rules and related settings on the data server chosen by sid. It
 * covers the rule table and its config values, the Plc V2 list and groups, repetitive-call
 * settings and blocked IP lists. Every method declares DataServerException. The V2 add and update
 * calls take several arrays side by side, such as interval, condition, threshold and unit, or
 * duration, expression, action and argument.
 */
package com.aries.view.service.mng;

import aries.lang.TABLE;

import com.aries.view.core.nio.DataServerException;
import com.aries.view.domain.ResponseRule;

import java.util.List;
import java.util.Map;

public interface ResponseRuleService {
    TABLE list(short sid) throws DataServerException;
    void saveConfig(short sid, int configDisable, int configV1, int configV2) throws DataServerException;
    boolean save(short sid, ResponseRule data) throws DataServerException;
    /**
     * Rules are removed by a long oid, unlike the int oids taken by the V2 and repetitive-call
     * methods.
     */
    boolean remove(short sid, long oid) throws DataServerException;

    List<Map<String, Object>> getPlcListV2(short sid) throws DataServerException;
    Map<String, List<Map<String, Object>>> getPlcGroupV2(short sid, int oid) throws DataServerException;
    boolean addPlcDataV2(short sid, int[] oids, int oid, byte agentType, String propertyName, String propertyValue, int[] interval, String[] condition, int[] threshold, String[] unit) throws DataServerException;
    boolean updatePlcDataV2(short sid, int[] oids, int itemOid, int groupOid, byte agentType, String groupName, String description, int[] durationList, String[] expressionList, int[] actionList, String[] argumentList) throws DataServerException;
    boolean removePlcDataV2(short sid, int dataOid) throws DataServerException;
    List<Map<String, Object>> getRepetitiveCallSettings(short sid) throws DataServerException;
    /**
     * Despite its name, settingOidLong is an int, the same type that saveRepetitiveCallSetting
     * uses for settingOid.
     */
    void removeRepetitiveCallSetting(short sid, int settingOidLong) throws DataServerException;
    void saveRepetitiveCallSetting(short sid, int settingOid, int yearMonthDayHourMinuteIndex, int count, byte agentType,
                                   boolean isExposure, boolean isFilter, String filterSql, String filterCondition,
                                   String[] nameList, String[] countList) throws DataServerException;
    List<Map<String, Object>> getBlockedIpList(short sid, int instanceOidOrN1) throws DataServerException;
}
