/*
 * Stores execution plans by name through ExecutePlanDao, checking whether a name exists before
 * each get, remove or save.
 */
package com.aries.view.service;

import com.aries.view.dao.ExecutePlanDao;
import com.aries.view.plan.PlanInfo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExecutePlanServiceImpl implements ExecutePlanService {

    private final ExecutePlanDao planDao;

    @Autowired
    public ExecutePlanServiceImpl(ExecutePlanDao planDao) {
        this.planDao = planDao;
    }

    @Override
    public List<PlanInfo> list() {
        return planDao.list();
    }

    @Override
    public void save(PlanInfo data) {

        // Saving replaces any plan with the same name by removing it first, so the DAO never holds
        // two plans under one name.
        if (planDao.exist(data.getName())) {
            planDao.remove(data.getName());
        }

        planDao.save(data);
    }

    @Override
    public void remove(String name) {
        // Removing an unknown name does nothing.
        if (planDao.exist(name)) {
            planDao.remove(name);
        }
    }

    @Override
    public PlanInfo get(String name) {
        // An unknown name returns null without asking the DAO for the entry.
        if (planDao.exist(name)) {
            return planDao.get(name);
        }

        return null;
    }
}
