/*
 * Contract for saving, removing, finding by code and listing Group records.
 */
package com.aries.view.service;

import com.aries.view.domain.Group;

import java.util.List;

public interface GroupService {
    void save(Group group);

    void remove(String code);

    Group find(String code);

    List<Group> list();
}
