/*
 * Basic store of Group objects keyed by group id: list, find, save and remove.
 */
package com.aries.view.dao;

import com.aries.view.domain.Group;

import java.util.List;

public interface GroupV1Dao {
    List<Group> list();

    Group find(String groupId);

    void save(Group group);

    void remove(String groupId);
}
