/*
 * Maps data server management requests under /mng/dataserver onto DataServerService. It covers
 * backup and restore status, stored data size, deletion of stored data, backup options, dumps,
 * garbage collection and status messages. Most handlers pass sid, the data server id, straight
 * through and return the service result as the response body, while a few translate numeric type
 * codes into one of several service calls. DataServerException is declared rather than caught, so
 * a service failure propagates out of the handler. The status handler also uses DomainService to
 * find connected data servers, and the session user's language to choose how messages are
 * returned.
 */
package com.aries.view.web.mng;

import com.aries.view.core.nio.DataServerException;
import com.aries.view.domain.DataServer;
import com.aries.view.domain.LoginUser;
import com.aries.view.service.DomainService;
import com.aries.view.service.mng.DataServerService;
import com.aries.view.util.RequestUtils;
import com.aries.view.web.BaseController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;

/**
 * 데이터서버 관리를 위한 Controller
 */
@Controller
@RequestMapping(value = "/mng/dataserver")
public class DataServerController extends BaseController {

    /**
     * Handles every backup, option, dump, gc and status message request.
     */
    private final DataServerService dsService;
    /**
     * Used only by the status handler, to list the connected data servers.
     */
    private final DomainService domainService;

    @Autowired
    public DataServerController(DataServerService dsService, DomainService domainService) {
        this.dsService = dsService;
        this.domainService = domainService;
    }

    @RequestMapping(value = "/backup/list/status", method = RequestMethod.GET)
    public @ResponseBody
    Map<String, Map<String, Object>> getKeyForDataBackupStatus(@RequestParam short sid,
                                                                       @RequestParam long stime,
                                                                       @RequestParam long etime) throws DataServerException, ParseException {
        // A new formatter is made per request because SimpleDateFormat keeps mutable state and is
        // not thread safe. It uses the JVM default time zone, so stime and etime are cut to
        // calendar days there, and two times on the same local day give equal start and end
        // strings.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String startDate = sdf.format(new Date(stime));
        String endDate = sdf.format(new Date(etime));

        return dsService.getBackupAndRestoreStatus(sid, startDate, endDate);
    }

    /**
     * The params condition means this mapping matches only when the request carries format=json;
     * the same holds for every other mapping here that has that condition.
     */
    @RequestMapping(value = "/backup/list/key", params="format=json", method = RequestMethod.GET)
    public @ResponseBody
    String getKeyForDataBackupList(@RequestParam short sid,
                                    @RequestParam long stime,
                                    @RequestParam long etime) throws DataServerException {
        // Unlike the status handler, stime and etime are passed on as raw longs, not as day
        // strings.
        return dsService.getKeyForDataBackupList(sid, stime, etime);
    }

    @RequestMapping(value = "/backup/list/data", params="format=json", method = RequestMethod.GET)
    public @ResponseBody
    Map<String, Object> getDataBackupInfo(@RequestParam short sid,
                                       @RequestParam String key) throws DataServerException {
        return dsService.getDataBackupList(sid, key);
    }

    @RequestMapping(value = "/backup/size/key", params="format=json", method = RequestMethod.GET)
    public @ResponseBody
    String getKeyForTotalSize(@RequestParam short sid) throws DataServerException {
        return dsService.getKeyForTotalSize(sid);
    }

    @RequestMapping(value = "/backup/size/data", params="format=json", method = RequestMethod.GET)
    public @ResponseBody
    Map<String, Object> getTotalSize(@RequestParam short sid,
                                @RequestParam String key) throws DataServerException {
        return dsService.getTotalSize(sid, key);
    }


    /**
     * type: 0 realtime, 1 statistic, 2 backup file, 3 transaction
     */
    @RequestMapping(value= "/backup/delete", method = RequestMethod.POST)
    public @ResponseBody
    boolean deleteDataBackup(@RequestParam short sid,
                             @RequestParam String date,
                             @RequestParam short type ) throws DataServerException {

        // Type codes follow the comment above; any other value, such as 4, calls no service and
        // returns false.
        boolean result = false;
        if ( type == 0) result = dsService.deleteRealtimeData(sid, date);
        else if ( type == 1) result = dsService.deleteStatisticData(sid, date);
        else if ( type == 2) result = dsService.deleteBackupFile(sid, date);
        else if ( type == 3) result = dsService.deleteTransactionData(sid, date);

        return result;
    }

    @RequestMapping(value = "/backup/request", method = RequestMethod.POST)
    public @ResponseBody
    boolean actionDataBackup(@RequestParam short sid,
                             @RequestParam String date,
                             @RequestParam short type) throws DataServerException{
        boolean result = false;
        // Type 0 requests a backup and type 1 a restore for the given date; any other type returns
        // false without contacting the data server.
        if (type == 0) result = dsService.requestBackup(sid, date);
        else if ( type == 1 ) result = dsService.requestRestore(sid, date);

        return result;
    }

    @RequestMapping(value = "/backup/cancel", method = RequestMethod.POST)
    public @ResponseBody
    boolean cancelDataBackup(@RequestParam short sid,
                             @RequestParam String date,
                             @RequestParam short type) throws DataServerException{
        boolean result = false;
        // Uses the same type codes as the backup request: 0 cancels a backup, 1 cancels a restore,
        // and anything else returns false.
        if (type == 0) result = dsService.cancelBackup(sid, date);
        else if ( type == 1 ) result = dsService.cancelRestore(sid, date);

        return result;
    }

    @RequestMapping(value = "/backup/options/get", params="format=json", method = RequestMethod.GET)
    public @ResponseBody
    Map<String, Object> getDataBackupOptions(@RequestParam short sid) throws DataServerException {
        // The two path entries are put into the map the service returned, so that map must accept
        // puts; an existing back_db_path or db_path entry is overwritten. Building this response
        // takes three service calls.
        Map<String, Object> result = dsService.getDataBackupOptions(sid);
        result.put("back_db_path", dsService.getBackupDBPath(sid));
        result.put("db_path", dsService.getDBPath(sid));

        return result;
    }

    @RequestMapping(value = "/backup/options/set", method = RequestMethod.POST)
    public @ResponseBody
    boolean setDataBackupOptions(@RequestParam short sid,
                           @RequestParam int rDayCount,
                           @RequestParam int sDayCount,
                           @RequestParam int tDayCount,
                           @RequestParam boolean isAutoBackup,
                           @RequestParam long afterTime,
                           @RequestParam(required = false, defaultValue = "1") int backupDayOffset) throws DataServerException {
        // backupDayOffset defaults to 1 when the request omits it; every other value is required
        // and passed through in the same order.
        return dsService.setDataBackupOptions(sid, rDayCount, sDayCount, tDayCount, isAutoBackup, afterTime,
                backupDayOffset);
    }

    @RequestMapping(value = "/dump", params="format=json", method = RequestMethod.GET)
    public @ResponseBody
    String getDataServerDump(@RequestParam short sid) throws DataServerException {
        return dsService.getDataServerDump(sid);
    }


    @RequestMapping(value = "/gc", method = RequestMethod.POST)
    public @ResponseBody
    boolean gcDataServer(@RequestParam short sid) throws DataServerException {
        return dsService.gcDataServer(sid);
    }


    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public @ResponseBody
    List<String> getDataServerList() {
        // Delegates to the inherited helper that NoticeSystemEventController also uses for its
        // data server lists.
        return getConnectedDataServerList();
    }

    @RequestMapping(value = "/status", method = RequestMethod.GET)
    public @ResponseBody
    List<Map<String, Object>> getDataServerStatusMessages(WebRequest request) throws DataServerException {
        // The cast assumes the session attribute ariesuser holds a LoginUser; its language is
        // passed to the service with each sid.
        LoginUser loginUser = (LoginUser) RequestUtils.getSession(request).getAttribute("ariesuser");
        List<Map<String, Object>> result = new ArrayList<>();
        Map<String, DataServer> dsMap = new HashMap<>();
        DataServer[] dsList = domainService.connectedList();
        // one entry per ip:port
        for(DataServer dataServer : dsList) {
            // Servers that share an ip and port collapse to the first one in connectedList order.
            // For example, with sids 1 and 2 at the same ip:port, only sid 1's messages are
            // fetched, and only once.
            String key = dataServer.getIp() + ":" + dataServer.getPort();
            if (!dsMap.containsKey(key))
                dsMap.put(key, dataServer);
        }
        // The loop iterates a HashMap key set, so result order is not tied to connectedList order.
        for(String key : dsMap.keySet()){
            Map<String, Object> info = new HashMap<>();
            info.put("name", key);
            info.put("messages", dsService.getDataServerStatusMessages(dsMap.get(key).getSid(), loginUser.getLanguage()));
            // Each entry pairs the ip:port name with that server's status messages.
            result.add(info);
        }
        return result;
    }
}
