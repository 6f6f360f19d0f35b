/*
 * Fetches numeric series from a data server by server id. Each query puts a formatted date and the
 * store key's long value into a TMAP, serializes it into a command 550 request, calls with a
 * 30-second timeout and casts the payload to NUMBERA. The sub-code picks the series kind. Methods
 * that take a string date turn it into a Date and delegate.
 */
package com.aries.view.service.perf;

import aries.lang.BYTE;
import aries.lang.LONG;
import aries.lang.NUMBERA;
import aries.lang.TMAP;
import aries.lang.util.TypeConverter;
import aries.net.CommandRequest;
import aries.net.CommandResponse;
import aries.util.DateConvertor;

import com.aries.data.db.StoreKey;
import com.aries.view.core.nio.CommandResponseUtil;
import com.aries.view.core.nio.DataServerCommandCaller;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.util.StringUtils;

import java.util.Date;

import org.springframework.stereotype.Service;

@Service
public class StandardDataServiceImpl implements StandardDataService {


    @Override
    public NUMBERA findData5Min(short sid, StoreKey key, Date date) throws DataServerException {

        TMAP param = getParam(key, date);

        // Sub-code 30 is the five-minute query; 24-hour queries use 20, and getData uses 10.
        CommandRequest commandRequest = new CommandRequest((short) 550, (byte) 30, param.toBytes());
        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        // If the payload is any other type, the cast throws ClassCastException.
        return (NUMBERA) CommandResponseUtil.getDataAsTYPE(res);

    }

    @Override
    public TMAP getParam(StoreKey key, Date date) {

        TMAP param = new TMAP();

        param.put("date", TypeConverter.toSTRING(DateConvertor.getDateFormat(date)));
        param.put("skey", new LONG(key.getKey()));

        return param;
    }

    @Override
    public NUMBERA getData(short sid, StoreKey key, String date) throws DataServerException {

        // Only null is replaced here, and an empty string goes on to be parsed; getData24H tests
        // for emptiness instead.
        if (date == null) {
            date = DateConvertor.getDateFormat();
        }

        // The string is parsed to a Date, and getParam then formats it back into the "date" entry.
        TMAP param = getParam(key, DateConvertor.getDateFormat(date));
        CommandRequest commandRequest = new CommandRequest((short) 550, (byte) 10, param.toBytes());
        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        return (NUMBERA) CommandResponseUtil.getDataAsTYPE(res);

    }

    @Override
    public NUMBERA getData24H(short sid, StoreKey key, String date) throws DataServerException {

        if (StringUtils.isEmpty(date)) {
            date = DateConvertor.getDateFormat();
        }

        return findData24H(sid, key, DateConvertor.getDateFormat(date));
    }

    @Override
    public NUMBERA findData24H(short sid, StoreKey key, Date date) throws DataServerException {

        TMAP param = getParam(key, date);

        CommandRequest commandRequest = new CommandRequest((short) 550, (byte) 20, param.toBytes());
        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        return (NUMBERA) CommandResponseUtil.getDataAsTYPE(res);
    }

    @Override
    public NUMBERA findData24H(short sid, StoreKey key, String date, byte mode) throws DataServerException {

        // The map is built by hand rather than through getParam, so the date string is sent
        // without reformatting, together with the mode.
        TMAP param = new TMAP();

        param.put("date", TypeConverter.toSTRING(date));
        param.put("skey", new LONG(key.getKey()));
        param.put("mode", new BYTE(mode));

        CommandRequest commandRequest = new CommandRequest((short) 550, (byte) 20, param.toBytes());
        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        return (NUMBERA) CommandResponseUtil.getDataAsTYPE(res);
    }

    @Override
    public NUMBERA getData5Min(short sid, StoreKey key, String date) throws DataServerException {
        // No default is applied here, so a null or empty date goes straight to convertToDate.
        return findData5Min(sid, key, DateConvertor.convertToDate(date));
    }

}
