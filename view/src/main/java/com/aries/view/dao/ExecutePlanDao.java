/*
 * Named store of PlanInfo entries with listing, lookup by name, existence checks, removal and
 * saving.
 */
package com.aries.view.dao;

import com.aries.view.plan.PlanInfo;

import java.util.List;

public interface ExecutePlanDao {

    List<PlanInfo> list();

    PlanInfo get(String name);

    boolean exist(String name);

    void remove(String name);

    void save(PlanInfo data);
}
