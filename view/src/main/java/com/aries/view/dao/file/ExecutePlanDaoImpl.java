/*
 * Stores PlanInfo objects in the domain 0 dbplan property store, keyed by plan name. Each plan is
 * written as PlanInfo.toMap().toBytes(), and rebuilt by decoding a TMAP with TypeUtil.next and
 * passing it to fromMap.
 */
package com.aries.view.dao.file;

import aries.lang.TMAP;
import aries.lang.TypeUtil;

import com.aries.view.dao.ExecutePlanDao;
import com.aries.view.db.DomainScopePropertyDB;
import com.aries.view.plan.PlanInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class ExecutePlanDaoImpl implements ExecutePlanDao {

    @Override
    public List<PlanInfo> list() {
        List<PlanInfo> list = new ArrayList<>();
        // Result order follows the store's key set; keys are only used to fetch each value.
        Map<String, byte[]> values = DomainScopePropertyDB.getInstance((short)0,"dbplan").getAll();
        for(String key:values.keySet()){
            PlanInfo planData = new PlanInfo();
            planData.fromMap((TMAP) TypeUtil.next(values.get(key),0));
            list.add(planData);
        }
        return list;
    }

    @Override
    public PlanInfo get(String name) {
        PlanInfo planData = new PlanInfo();
        byte[] planDataBytes = DomainScopePropertyDB.getInstance((short)0,"dbplan").get(name);
        // An unknown name returns null before any decoding.
        if(planDataBytes==null){
            return null;
        }
        return planData.fromMap((TMAP) TypeUtil.next(planDataBytes,0));
    }

    @Override
    public boolean exist(String name) {
        // Existence is tested by loading and decoding the whole plan.
        return get(name)!=null;
    }

    @Override
    public void remove(String name) {
        // Checks existence first, so the store's remove is called only for a name that is present.
        if(exist(name)) {
            DomainScopePropertyDB.getInstance((short) 0, "dbplan").remove(name);
        }
    }

    @Override
    public void save(PlanInfo data) {
        // The plan's name is the key, so two plans with the same name are written under one key.
        DomainScopePropertyDB.getInstance((short)0,"dbplan").put(data.getName(),data.toMap().toBytes());
    }
}
