/*
 * Contract for listing, fetching, saving and removing execution plans by name.
 */
package com.aries.view.service;

import com.aries.view.plan.PlanInfo;

import java.util.List;

public interface ExecutePlanService {
    List<PlanInfo> list();

    PlanInfo get(String name);

    void save(PlanInfo data);

    void remove(String name);
}
