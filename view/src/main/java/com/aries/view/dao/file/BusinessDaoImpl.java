/*
 * Keeps comma-separated integer id lists as strings in two domain 0 property stores.
 * realtimeManagerForBiz is keyed by domain id and realtimeBusiness by a user and business path.
 * Saves store the caller's string as given, and reads split it on commas and parse each piece with
 * Integer.parseInt. Any piece that is not a plain integer makes the read throw
 * NumberFormatException.
 */
package com.aries.view.dao.file;

import aries.util.ByteUtil;

import com.aries.view.dao.BusinessDao;
import com.aries.view.db.DomainScopePropertyDB;

import org.springframework.stereotype.Repository;

@Repository
public class BusinessDaoImpl implements BusinessDao {

    /**
     * The key has the form /userId/businessId; for example, user admin with business 3 gives
     * /admin/3.
     */
    private String getKey(String userId,short businessId){
        return "/" + userId + "/" + businessId;
    }

    @Override
    public int[] listForRealtimeManager(short domainId) {
        byte[] bytes = DomainScopePropertyDB.getInstance((short)0,"realtimeManagerForBiz").get(String.valueOf(domainId));
        if(bytes==null){
            return null;
        }

        String oidStr = ByteUtil.getstring(bytes,0);

        // An empty stored string gives null here, the same as no record, while
        // listForRealtimeBusiness returns an empty array in that case.
        if(oidStr.equals("")){
            return null;
        }

        // For example, "12,7,40" becomes {12, 7, 40}. Pieces are not trimmed, so "12, 7" throws on
        // " 7".
        String[] strOids = oidStr.split(",");
        int[] oids = new int[strOids.length];
        for(int i=0;i<oids.length;i++){
            oids[i] = Integer.parseInt(strOids[i]);
        }
        return oids;
    }

    @Override
    public void saveForRealtimeManager(short domainId, String oids) {
        // The string is stored without checking, so its format decides whether the list methods
        // can parse it back.
        byte[] bytes = ByteUtil.setstring(oids);
        DomainScopePropertyDB.getInstance((short)0,"realtimeManagerForBiz").put(String.valueOf(domainId),bytes);
    }

    @Override
    public int[] listForRealtimeBusiness(String userId, short businessId) {
        String key = getKey(userId,businessId);
        byte[] bytes = DomainScopePropertyDB.getInstance((short)0,"realtimeBusiness").get(key);
        if(bytes==null){
            return null;
        }
        String oidStr = ByteUtil.getstring(bytes,0);

        // An empty string is a saved but empty list, returned as a zero-length array so callers
        // can tell it from null, which means no record.
        if(oidStr.equals("")){
            return new int[0];
        }

        String[] strOids = oidStr.split(",");
        int[] oids = new int[strOids.length];
        for(int i=0;i<oids.length;i++){
            oids[i] = Integer.parseInt(strOids[i]);
        }
        return oids;
    }

    @Override
    public void saveForRealtimeBusiness(String userId, short businessId, String oids) {
        byte[] bytes = ByteUtil.setstring(oids);
        String key = getKey(userId, businessId);
        DomainScopePropertyDB.getInstance((short)0,"realtimeBusiness").put(key,bytes);
    }
}
