/*
 * Spring service that forwards each GroupService call unchanged to GroupV1Dao, with no validation
 * or caching of its own.
 */
package com.aries.view.service;

import com.aries.view.dao.GroupV1Dao;
import com.aries.view.domain.Group;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GroupServiceImpl implements GroupService {
    /**
     * Injected through the constructor; the only dependency.
     */
    private final GroupV1Dao groupDao;

    @Autowired
    public GroupServiceImpl(GroupV1Dao groupDao) {
        this.groupDao = groupDao;
    }

    @Override
    public void save(Group group) {
        groupDao.save(group);
    }

    @Override
    public void remove(String code) {
        groupDao.remove(code);
    }

    @Override
    public Group find(String code) {
        return groupDao.find(code);
    }

    @Override
    public List<Group> list() {
        return groupDao.list();
    }
}
