/*
 * Saves and lists integer id lists, per domain for the realtime manager and per user and business
 * id for realtime business.
 */
package com.aries.view.dao;

public interface BusinessDao {

    int[] listForRealtimeManager(short domainId);

    void saveForRealtimeManager(short domainId,String oidString);

    int[] listForRealtimeBusiness(String userId,short businessId);

    void saveForRealtimeBusiness(String userId,short businessId,String oidString);
}
