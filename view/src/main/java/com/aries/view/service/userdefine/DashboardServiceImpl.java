package com.aries.view.service.userdefine;

import com.aries.view.dao.UserDefineDashboardV1DAO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DashboardServiceImpl implements DashboardService {
	private final UserDefineDashboardV1DAO dashboardDao;

	@Autowired
	public DashboardServiceImpl(UserDefineDashboardV1DAO dashboardDao) {
		this.dashboardDao = dashboardDao;
	}

	@Override
	public void save(String key, String groupId, JSONObject dashboardInfo) throws JSONException {
		dashboardDao.save(key, groupId, dashboardInfo);
	}

	@Override
	public JSONObject read(String key) throws JSONException {
		return dashboardDao.read(key);
	}

	@Override
	public JSONArray list(String groupId, boolean all) throws JSONException {
		return dashboardDao.list(groupId, all);
	}

	@Override
	public void delete(String key) throws JSONException {
		dashboardDao.delete(key);
	}
}
