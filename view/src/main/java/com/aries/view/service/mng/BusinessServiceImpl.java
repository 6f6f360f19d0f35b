/*
 * Implements the business-group operations. Parameters are packed into a TMAP, or an empty NULL,
 * and wrapped in a CommandRequest whose first code is always 624 and whose byte picks the
 * operation. DataServerCommandCaller sends each request with the caller's timeout as an int, and
 * CommandResponseUtil decodes the reply. The realtime selection methods do not touch the data
 * server; they go through BusinessDao, and saves flatten the oid array into one comma-separated
 * string first.
 */
package com.aries.view.service.mng;

import aries.lang.INT;
import aries.lang.INTS;
import aries.lang.NULL;
import aries.lang.TABLE;
import aries.lang.TMAP;
import aries.lang.TYPE;
import aries.lang.TYPE_MAP;
import aries.net.CommandRequest;
import aries.net.CommandResponse;

import com.aries.view.core.nio.CommandResponseUtil;
import com.aries.view.core.nio.DataServerCommandCaller;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.dao.BusinessDao;
import com.aries.view.service.TYPECommandCaller;
import com.aries.view.service.ViewDataResponseFuture;
import com.aries.view.service.perf.DataServerCallTimeoutMillis;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BusinessServiceImpl implements BusinessService {

    /**
     * The only field; it is set once by the constructor, and every data-server call goes through
     * static helpers.
     */
    private final BusinessDao businessDao;

    @Autowired
    public BusinessServiceImpl(BusinessDao businessDao) {
        this.businessDao = businessDao;
    }

    @Override
    public INTS getLevel1Oids(final short sid, DataServerCallTimeoutMillis timeout) throws DataServerException {
        TMAP param = new TMAP();
        // An empty TMAP is sent here, not NULL as in groupTreeList. The decoded reply is cast to
        // INTS, so a reply of any other type throws ClassCastException.
        CommandRequest commandRequest = new CommandRequest((short) 624, (byte) 18, param.toBytes());
        return (INTS) CommandResponseUtil.getDataAsTYPE(DataServerCommandCaller.call(sid, commandRequest, timeout.intValue()));
    }

    @Override
    public Map<Integer, String> getShortNames(final short sid, INTS keys, DataServerCallTimeoutMillis timeout) throws DataServerException {
        // The result holds only the keys the server answered. If keys is [3, 5] and the reply
        // contains only 3, the map ends up as {3 = its string value}.
        Map<Integer, String> map = new HashMap<>();
        TMAP param = new TMAP();
        param.put("keys", keys);
        CommandRequest commandRequest = new CommandRequest((short) 624, (byte) 16, param.toBytes());
        TYPE_MAP m = (TYPE_MAP)
                CommandResponseUtil.getDataAsTYPE(DataServerCommandCaller.call(sid, commandRequest, timeout.intValue()));
        for ( int i = 0; i < keys.length(); i++ ) {
            // The reply map is queried with each key wrapped in INT, and a missing key yields
            // null.
            TYPE value = m.get(new INT(keys.get(i)));
            if ( value != null ) {
                map.put(keys.get(i), value.getStringValue());
            }
        }
        return map;
    }

    @Override
    public boolean groupTreeSave(final short sid, TABLE businessList, DataServerCallTimeoutMillis timeout) throws DataServerException {
        TMAP param = new TMAP();
        param.put("table", businessList);
        CommandRequest commandRequest = new CommandRequest((short) 624, (byte) 21, param.toBytes());
        // The reply is ignored. The method returns true whenever the call completes, so a failure
        // shows up only as a thrown DataServerException.
        DataServerCommandCaller.call(sid, commandRequest, timeout.intValue());
        return true;
    }

    @Override
    public TABLE groupTreeList(final short sid, DataServerCallTimeoutMillis timeout) throws DataServerException {
        // groupTreeList and getWorkList send the same request (624, byte 12, NULL). This one waits
        // for the response and parses it here.
        CommandRequest commandRequest = new CommandRequest((short) 624, (byte) 12, new NULL().toBytes());
        CommandResponse response = DataServerCommandCaller.call(sid, commandRequest, timeout.intValue());
        return parserGroupTreeListResponse(response);
    }

    /**
     * Depends only on the response passed in, and simply delegates to getDataAsTABLE.
     */
    public static TABLE parserGroupTreeListResponse(CommandResponse response){
        return CommandResponseUtil.getDataAsTABLE(response);
    }

    @Override
    public ViewDataResponseFuture<TABLE> getWorkList(final short sid, DataServerCallTimeoutMillis timeout) throws DataServerException {
        // Same request as groupTreeList, but TYPECommandCaller returns a future instead of a
        // parsed table.
        return TYPECommandCaller.sendNGetType(sid, (short) 624, (byte) 12, new NULL().toBytes(), timeout);
    }

    @Override
    public int[] listForRealtimeManager(final short accountId) {
        return businessDao.listForRealtimeManager(accountId);
    }

    @Override
    public int[] listForRealtimeBusiness(final String userId, final short accountId) {
        return businessDao.listForRealtimeBusiness(userId, accountId);
    }

    @Override
    public void saveForRealtimeManager(final short accountId, final int[] oids) {
        // Saves pass a joined string to the DAO, while the list methods get int arrays back from
        // it.
        businessDao.saveForRealtimeManager(accountId, joinOid(oids));
    }

    @Override
    public void saveForRealtimeBusiness(final String userId, final short accountId, final int[] oids) {
        businessDao.saveForRealtimeBusiness(userId, accountId, joinOid(oids));
    }

    /**
     * Joins the oids with commas and adds none at either end: [7, 12, 30] gives "7,12,30", and [7]
     * gives "7". A null array throws NullPointerException at oids.length.
     */
    private String joinOid(final int[] oids){
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < oids.length; i++){
            // A comma is written before every element except the first, which keeps the separators
            // between values only.
            if ( i > 0 )
                sb.append(',');
            sb.append(oids[i]);
        }
        return sb.toString();
    }
}
