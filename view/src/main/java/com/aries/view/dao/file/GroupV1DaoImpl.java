/*
 * Keeps every group in one TMAP under the key "data" in the "group_v1" store, mapping each group
 * id to that group's map form. Each call decodes the whole map first. save and remove then change
 * it and write the entire map back, so every write rewrites all groups.
 */
package com.aries.view.dao.file;

import aries.lang.TMAP;
import aries.lang.TypeUtil;

import com.aries.data.db.PropertyDB;
import com.aries.view.dao.GroupV1Dao;
import com.aries.view.db.DomainScopePropertyDB;
import com.aries.view.domain.Group;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class GroupV1DaoImpl implements GroupV1Dao {
	private final static PropertyDB GROUP_DB = DomainScopePropertyDB.getInstance((short)0, "group_v1");
	
	@Override
	public List<Group> list() {
		List<Group> list = new ArrayList<>();
		TMAP groupMap = (TMAP) TypeUtil.next(GROUP_DB.get("data"), 0);
		// List order follows the TMAP's key enumeration.
		for(Enumeration<String> keys = groupMap.keys();keys.hasMoreElements();) {
			String groupId = keys.nextElement();
			
			Group group = new Group();
			group.fromMap((TMAP) groupMap.get(groupId));
			list.add(group);
		}
		return list;
	}
	
	@Override
	public Group find(String key) {
		TMAP groupMap = (TMAP) TypeUtil.next(GROUP_DB.get("data"), 0);
		if (groupMap.get(key) != null) {
			Group group = new Group();
			group.fromMap((TMAP) groupMap.get(key));
			return group;
		}

		return null;
	}

	@Override
	public void save(Group group) {
		TMAP groupMap = (TMAP) TypeUtil.next(GROUP_DB.get("data"), 0);
		// An existing group with the same id is replaced.
		groupMap.put(group.getId(), group.toMap());
		GROUP_DB.put("data", groupMap.toBytes());
	}

	@Override
	public void remove(String key) {
		TMAP groupMap = (TMAP) TypeUtil.next(GROUP_DB.get("data"), 0);
		groupMap.remove(key);
		GROUP_DB.put("data", groupMap.toBytes());
	}

}
