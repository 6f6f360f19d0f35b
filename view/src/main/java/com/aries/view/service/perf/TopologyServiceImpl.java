/*
 * Carries out topology operations in two ways. search sends a command to a data server, while
 * every save, read and delete call is passed unchanged to the injected TopologyDao.
 */
package com.aries.view.service.perf;

import aries.lang.LONG;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.net.CommandRequest;

import com.aries.view.core.nio.CommandResponseUtil;
import com.aries.view.core.nio.DataServerCommandCaller;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.dao.TopologyDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TopologyServiceImpl implements TopologyService {


    private final TopologyDao topologyDao;

    @Autowired
    public TopologyServiceImpl(TopologyDao topologyDao) {
        this.topologyDao = topologyDao;
    }


    @Override
    public JSONArray readSaveList(String userId) throws JSONException {
        return topologyDao.readSaveList(userId);
    }

    @Override
    public TLIST search(short sid, long time) throws DataServerException {
        TMAP param = new TMAP();
        param.put("time", new LONG(time));
        // Command 710 with sub-code 30 carries only the requested time, and after a 30-second call
        // the response is read as a TLIST.
        CommandRequest request = new CommandRequest((short) 710, (byte) 30, param.toBytes());
        return CommandResponseUtil.getDataAsTLIST(DataServerCommandCaller.call(sid, request, 30000));
    }

    @Override
    public void saveLocation(String userId, short[] sids, String title, float nodeScale, boolean isDefaultDisplayName, JSONObject locationInfo, String mapId) throws JSONException {
        topologyDao.saveLocation(userId, sids, title, nodeScale, isDefaultDisplayName, locationInfo, mapId);
    }

    @Override
    public JSONObject readLocation(String userId) throws JSONException {
        // readLocation delegates to readLastLocation, so it returns whatever the DAO treats as the
        // user's last saved location.
        return topologyDao.readLastLocation(userId);
    }

    @Override
    public void delete(String userId, String mapId) throws JSONException {
        topologyDao.delete(userId, mapId);
    }

    @Override
    public void saveMapConfigTimeMin(String userId, int mapConfigTimeMin) throws JSONException {
        topologyDao.saveMapConfigTimeMin(userId, mapConfigTimeMin);
    }

    @Override
    public int readMapConfigTimeMin(String userId) throws JSONException {
        // JSON errors from the DAO propagate as JSONException, and no default value is supplied
        // here.
        return topologyDao.readMapConfigTimeMin(userId);
    }
}
